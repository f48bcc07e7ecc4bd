/*
 * Shows one chat's messages with a single row layout that holds both a sent and a received bubble.
 * onBindViewHolder compares each message's sender id with the signed-in user's id, read once in
 * the constructor, to choose which half is visible and which views receive the time and content.
 * Image messages are decoded from Base64 into the row's image view and pass their raw Base64
 * string to the click listener. Text messages just show their text. The item count follows the
 * caller's list, so the owner must notify the adapter after changing it.
 */
package com.example.marketplace;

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

/**
 * Binds the messages of one chat. The list is the activity's own instance, which its message
 * listener appends to. Own messages show in the sent bubble, the other user's in the received one.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    private final List<ChatMessage> messageList;
    private final OnImageClickListener imageClickListener;
    private final String currentUserId;

    /**
     * Receives the Base64 string of the tapped image message, not a decoded bitmap.
     */
    public interface OnImageClickListener {
        void onImageClick(String imageData);
    }

    public ChatAdapter(List<ChatMessage> messageList, OnImageClickListener imageClickListener) {
        this.messageList = messageList;
        this.imageClickListener = imageClickListener;
        // Requires a signed-in user. The id decides which side each message is drawn on.
        this.currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout because viewType is ignored; the sent or received
        // choice is made later, by visibility, in onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        ChatMessage message = messageList.get(position);
        // A message whose sender id is null or differs from the current user's id is drawn as
        // received.
        boolean sent = currentUserId.equals(message.getSenderId());

        holder.layoutSent.setVisibility(sent ? View.VISIBLE : View.GONE);
        holder.layoutReceived.setVisibility(sent ? View.GONE : View.VISIBLE);
        TextView tvMessage = sent ? holder.tvSentMessage : holder.tvReceivedMessage;
        TextView tvTime = sent ? holder.tvSentTime : holder.tvReceivedTime;
        ImageView ivImage = sent ? holder.ivSentImage : holder.ivReceivedImage;

        // The timestamp is read as epoch milliseconds; the 12-hour pattern gives times such as
        // 02:05 PM, with the marker in the device locale.
        tvTime.setText(new SimpleDateFormat("hh:mm a", Locale.getDefault())
                .format(new Date(message.getTimestamp())));

        // Both branches set both views' visibility, because recycled holders keep the previous
        // message's state.
        if (message.isImage()) {
            tvMessage.setVisibility(View.GONE);
            ivImage.setVisibility(View.VISIBLE);
            try {
                // A null or malformed string throws and falls to the catch, which shows the system
                // broken-image icon. Valid Base64 that is not an image makes decodeByteArray
                // return null, which clears the view instead of throwing.
                byte[] bytes = Base64.decode(message.getImageBase64(), Base64.NO_WRAP);
                ivImage.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } catch (Exception e) {
                ivImage.setImageResource(android.R.drawable.ic_menu_report_image);
            }
            // The activity decodes the same data again for the full-screen view.
            ivImage.setOnClickListener(v -> imageClickListener.onImageClick(message.getImageBase64()));
        } else {
            ivImage.setVisibility(View.GONE);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message.getText());
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Looks up both bubbles' views once per row, so each bind only toggles visibility and sets
     * content.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        View layoutSent, layoutReceived;
        TextView tvSentMessage, tvSentTime, tvReceivedMessage, tvReceivedTime;
        ImageView ivSentImage, ivReceivedImage;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutSent        = itemView.findViewById(R.id.layoutSent);
            layoutReceived    = itemView.findViewById(R.id.layoutReceived);
            tvSentMessage     = itemView.findViewById(R.id.tvSentMessage);
            tvSentTime        = itemView.findViewById(R.id.tvSentTime);
            tvReceivedMessage = itemView.findViewById(R.id.tvReceivedMessage);
            tvReceivedTime    = itemView.findViewById(R.id.tvReceivedTime);
            ivSentImage       = itemView.findViewById(R.id.ivSentImage);
            ivReceivedImage   = itemView.findViewById(R.id.ivReceivedImage);
        }
    }
}
