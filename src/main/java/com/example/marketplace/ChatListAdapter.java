/*
 * Binds ChatInbox items to chat rows: name, a stall or role label, a message preview, the time, a
 * profile picture and an unread badge. The activity calls updateList with its displayList after
 * each refilter, and calls setCurrentUserDispatcher once the role is known. Both calls redraw
 * every row. A tap on a row sends its item back through OnChatClickListener.
 */
package com.example.marketplace;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {

    private List<ChatInbox> chatList;
    OnChatClickListener listener;
    /**
     * Compared with each item's last sender id to decide whether the preview gets the "You: "
     * prefix.
     */
    private String currentUserId;

    // True when the logged-in user is a dispatcher — suppresses role labels.
    private boolean currentUserIsDispatcher = false;

    public interface OnChatClickListener {
        void onChatClick(ChatInbox item);
    }

    public ChatListAdapter(List<ChatInbox> chatList, OnChatClickListener listener) {
        this.chatList      = chatList;
        this.listener      = listener;
        // Needs a signed-in user; the uid is read once, when the adapter is created.
        this.currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Called after the adapter is created to inform it whether the current logged-in
     * user is a dispatcher. When true, role labels are suppressed for the other user.
     */
    public void setCurrentUserDispatcher(boolean isDispatcher) {
        this.currentUserIsDispatcher = isDispatcher;
        // A full redraw is needed because the setting decides whether every row shows its role
        // label.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        ChatInbox item = chatList.get(position);
        // "..." is shown while the other user's name is still being fetched.
        holder.tvName.setText(item.getOtherUserName() != null ? item.getOtherUserName() : "...");

        // ── Role / stall label ─────────────────────────────────────────────
        // Dispatchers see no role labels; others see the stall name,
        // or the other user's role if there is no stall name.
        if (currentUserIsDispatcher) {
            // Dispatchers see no label; for other users the label is always visible, even when it
            // is empty.
            holder.tvRole.setVisibility(View.GONE);
        } else {
            holder.tvRole.setVisibility(View.VISIBLE);
            String roleLabel = item.getStallName();
            // Falls back to the other user's role when the stall name is missing or empty, and to
            // an empty label when both are.
            if (roleLabel == null || roleLabel.isEmpty()) {
                roleLabel = item.getOtherUserRole() != null ? item.getOtherUserRole() : "";
            }
            holder.tvRole.setText(roleLabel);
        }

        String preview = item.getLastMessage() != null ? item.getLastMessage() : "";
        // Example: preview "See you" whose sender is the current user is shown as "You: See you".
        if (item.getLastMessageSenderId() != null
                && item.getLastMessageSenderId().equals(currentUserId)) {
            preview = "You: " + preview;
        }
        holder.tvLastMessage.setText(preview);
        holder.tvTimestamp.setText(formatTime(item.getLastTimestamp()));

        String imageBase64 = item.getProfileImage();
        // The placeholder image is used when the string is missing, when it does not decode to a
        // bitmap, or when decoding throws.
        if (imageBase64 != null && !imageBase64.isEmpty()) {
            try {
                byte[] decodedBytes = Base64.decode(imageBase64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                if (bitmap != null) {
                    holder.imgProfile.setImageBitmap(bitmap);
                } else {
                    holder.imgProfile.setImageResource(R.drawable.ic_profile85);
                }
            } catch (Exception e) {
                holder.imgProfile.setImageResource(R.drawable.ic_profile85);
            }
        } else {
            holder.imgProfile.setImageResource(R.drawable.ic_profile85);
        }

        // Both branches set the badge, typeface and color, because a recycled row may still carry
        // another item's unread styling.
        if (item.getUnreadCount() > 0) {
            holder.tvUnreadCount.setVisibility(View.VISIBLE);
            holder.tvUnreadCount.setText(String.valueOf(item.getUnreadCount()));
            holder.tvLastMessage.setTypeface(null, android.graphics.Typeface.BOLD);
            holder.tvLastMessage.setTextColor(
                    holder.itemView.getContext().getResources()
                            .getColor(android.R.color.black, null)
            );
        } else {
            holder.tvUnreadCount.setVisibility(View.GONE);
            holder.tvLastMessage.setTypeface(null, android.graphics.Typeface.NORMAL);
            holder.tvLastMessage.setTextColor(
                    holder.itemView.getContext().getResources()
                            .getColor(android.R.color.darker_gray, null)
            );
        }

        // The listener gets the item bound to this row at the time of binding.
        holder.itemView.setOnClickListener(v ->
                listener.onChatClick(item)
        );
    }

    private String formatTime(long timestamp) {
        // Treats the value as milliseconds since the epoch and shows only the 12-hour time of day,
        // with no date; the default 0 is shown as midnight at the epoch in the local time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    public void updateList(List<ChatInbox> newList) {
        // Swaps in the reference and redraws every row; the activity passes the same list instance
        // each time.
        this.chatList = newList;
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's child views once, so binding does not search the row again.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProfile;
        TextView  tvName, tvLastMessage, tvTimestamp;
        TextView  tvUnreadCount, tvRole;

        public ChatViewHolder(@NonNull View itemView) {
            super(itemView);
            imgProfile    = itemView.findViewById(R.id.imgProfile);
            tvName        = itemView.findViewById(R.id.tvName);
            tvLastMessage = itemView.findViewById(R.id.tvLastMessage);
            tvRole        = itemView.findViewById(R.id.tvRole);
            tvTimestamp   = itemView.findViewById(R.id.tvTimestamp);
            tvUnreadCount = itemView.findViewById(R.id.tvUnreadCount);
        }
    }
}
