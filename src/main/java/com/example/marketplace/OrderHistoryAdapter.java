/*
 * Binds each Order in a caller-supplied list to a read-only history row showing the product, the
 * quantity in kilograms, the stall, the purchase type, the total price and separate date and time
 * lines. The rows offer no actions of their own; a tap is only forwarded to the listener
 * registered through setOnItemClickListener, if there is one.
 */
package com.example.marketplace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import util.TextHelper;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Order> details;

    public OrderHistoryAdapter(Context context, ArrayList<Order> details) {
        this.context = context;
        this.details = details;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to the parent here, because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(
                AppResources.layout.order_history_item,
                parent,
                false
        );
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Missing product or stall names show as "Unknown"; the quantity is printed as stored,
        // with "kg" appended.
        Order order = details.get(position);

        // -------- Product / Description --------
        TextHelper.setLabeledText(
                new StringBuilder("Product Name: "),
                order.productName != null ? order.productName : "Unknown",
                holder.txtDescription
        );

        // -------- Quantity --------
        holder.txtQuantity.setText("Quantity: " + order.quantity + "kg");

        // -------- Stall --------
        TextHelper.setLabeledText(
                new StringBuilder("Stall: "),
                order.stallName != null ? order.stallName : "Unknown",
                holder.txtStall
        );

        // Only "direct", ignoring case, is labelled Direct; null and every other value read as
        // Bid, the reverse of OrderAdapter's formatPurchaseType, where unknown values become
        // Direct.
        String purchaseLabel =
                "direct".equalsIgnoreCase(order.purchaseType)
                        ? "Direct"
                        : "Bid";

        holder.txtPurchaseType.setText(
                "Type of Purchase: " + purchaseLabel
        );

        // -------- Price --------
        holder.txtPrice.setText("Total Price: \u20b1" + String.format("%.2f", order.totalPrice));

        // -------- Date & Time --------
        if (order.timestamp != 0) {
            // The same epoch-millisecond timestamp feeds two formatters, one for month name, day
            // and year and one for 12-hour time with AM/PM; a timestamp of 0 is treated as no
            // date, and both lines read N/A.
            Date date = new Date(order.timestamp);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            holder.txtDate.setText("Date: " + dateFormat.format(date));
            holder.txtTime.setText("Time: " + timeFormat.format(date));
        } else {
            holder.txtDate.setText("Date: N/A");
            holder.txtTime.setText("Time: N/A");
        }

        // -------- Item Click --------
        holder.itemView.setOnClickListener(v ->
                onItemViewClick(order, v)
        );
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return details != null ? details.size() : 0;
    }

    /**
     * Finds each row's text views once, so binding only sets their text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDescription, txtQuantity, txtStall, txtPurchaseType, txtPrice, txtDate, txtTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtDescription = itemView.findViewById(AppResources.id.txtDescription);
            txtQuantity = itemView.findViewById(AppResources.id.txtQuantity);
            txtStall = itemView.findViewById(AppResources.id.txtStall);
            txtPurchaseType =
                    itemView.findViewById(AppResources.id.txtPurchaseType);

            txtPrice = itemView.findViewById(AppResources.id.txtPrice);
            txtDate = itemView.findViewById(AppResources.id.txtDate);
            txtTime = itemView.findViewById(AppResources.id.txtTime);
        }
    }

    /**
     * Taps are dropped while no listener is set.
     */
    void onItemViewClick(Order order, View v) {
        if (listener != null) listener.onItemClick(order);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Order order);
    }

    private OnItemClickListener listener;
}
