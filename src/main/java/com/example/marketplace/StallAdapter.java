/*
 * Binds a list of StallModel objects to RecyclerView rows that show each stall's name and open
 * StallDescriptionActivity when tapped. The adapter reads the very list it was given, not a copy,
 * so the owner changes rows by editing that list and then notifying the adapter.
 */
package com.example.marketplace;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StallAdapter extends RecyclerView.Adapter<StallAdapter.StallViewHolder> {

    private List<StallModel> stallList;

    public StallAdapter(List<StallModel> stallList) {
        this.stallList = stallList;
    }

    public static class StallViewHolder extends RecyclerView.ViewHolder {
        TextView stallName;

        public StallViewHolder(View itemView) {
            super(itemView);
            stallName = itemView.findViewById(R.id.tvStallName);
        }
    }

    @NonNull
    @Override
    public StallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stall, parent, false);
        return new StallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StallViewHolder holder, int position) {
        // Runs whenever a holder is reused for a position, so both the text and the click listener
        // are overwritten for the stall now shown.
        StallModel stall = stallList.get(position);

        holder.stallName.setText(stall.getStallName());

        // OPEN STALL DESCRIPTION WHEN CLICKED
        holder.itemView.setOnClickListener(new NavigationClickListener(stall, 1));
    }

    @Override
    public int getItemCount() {
        return stallList.size();
    }

    private static void startStallDescription(StallModel stall, View v) {
        // The "stallId" extra carries the dispatcher's ID, not the Firestore document ID kept in
        // the model's stallId.
        Intent intent = new Intent(v.getContext(), StallDescriptionActivity.class);

        // DISPATCHER ID
        intent.putExtra("stallId", stall.getDispatcherId());

        // STALL NAME
        intent.putExtra("stallName", stall.getStallName());

        // DISPATCHER NAME
        intent.putExtra("dispatcherName", stall.getDispatcherName());

        v.getContext().startActivity(intent);
    }

    public static void openStallDetails(StallModel stall, View v) {
        startStallDescription(stall, v);
    }
}
