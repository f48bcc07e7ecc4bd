/*
 * Binds upcoming bids to list rows and lets a signed-in user toggle a per-bid reminder flag stored
 * in the realtime database at bid_notify/<bidId>/<userId>. Binding fills the row's text and image,
 * starts a countdown held by the ViewHolder, and calls setupNotifyButton, which reads the flag
 * once before installing the click handler. Turning the flag on schedules two delayed checks on
 * the shared Handler, one five minutes before the start and one at the start; each rereads the
 * flag and sends a notice only while it is still true. The button's keyed tag holds the bound bid
 * id and its plain tag holds the on/off state.
 */
package com.example.marketplace;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UpcomingBidAdapter extends RecyclerView.Adapter<UpcomingBidAdapter.ViewHolder> {

    /**
     * Root node of the reminder flags; each flag holds true while that user is subscribed to that
     * bid.
     */
    private static final String NOTIFY_NODE = "bid_notify";
    /**
     * Lead time of the first reminder: 300,000 ms before the bid's start.
     */
    private static final long FIVE_MINUTES_MS = 5 * 60 * 1000L;

    final Context context;
    /**
     * Replaced by reference in updateList; the adapter reads it by position and never copies it.
     */
    private List<Bid> bidList;

    /**
     * Bound to the looper of the thread that creates the adapter, so reminder callbacks run there;
     * it is shared by all rows and is not tied to any single row's binding.
     */
    private final Handler handler = new Handler();

    public UpcomingBidAdapter(Context context, List<Bid> bidList) {
        this.context = context;
        this.bidList = bidList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_upcoming_bid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A recycled holder may still carry the previous bid's timer; cancelling it first stops
        // that timer from writing its countdown over this row.
        Bid bid = bidList.get(position);
        holder.cancelTimer();

        setText(holder.txtProductName, bid.getProductName());
        setText(holder.txtStall,       bid.getStallName());
        setText(holder.txtCategory,    bid.getCategory());
        setText(holder.txtQuantity,    bid.getQuantity() + " " + bid.getUnit());
        // The price is rounded to a whole number, e.g. 149.6 shows as "Starting at ₱150".
        setText(holder.txtStartPrice,  "Starting at ₱" + Math.round(bid.getStartingPrice()));

        // ✅ Load image
        if (holder.imgProduct != null) {
            // Null-checked because the layout may lack the image view; the text views go through
            // setText, which skips missing views.
            loadBidImage(holder.imgProduct, bid.getImageBase64());
        }

        // Time range
        setText(holder.txtTimeRange, formatTimeRange(bid.getStartTime(), bid.getEndTime()));
        // Stores a new timer on the holder, or shows fixed text if the start has already passed.
        startCountdownToStart(holder, bid.getStartTime());

        // ✅ Notification
        String bidId = bid.getProductId();
        // The button remembers the id of the bid it now shows and drops the previous bid's click
        // handler, so a flag read or a tap meant for the row's previous bid does nothing here.
        holder.btnNotifyMe.setTag(R.id.btnNotifyMe, bidId);
        holder.btnNotifyMe.setOnClickListener(null);
        // Without an id there is no flag path, so the button is hidden.
        if (bidId != null && !bidId.isEmpty()) {
            setupNotifyButton(holder, bid);
        } else {
            holder.btnNotifyMe.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> openBidDescription(bid, v));
    }

    @Override
    public int getItemCount() { return bidList.size(); }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the countdown of a row leaving the screen; reminders already posted on the handler
        // are not tied to the row and stay scheduled.
        holder.cancelTimer();
    }

    // ✅ Load image from URL or Base64
    private void loadBidImage(ImageView imageView, String imageData) {
        // Missing or empty data shows the placeholder, centered rather than cropped.
        if (imageData == null || imageData.isEmpty()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.ic90_image_placeholder);
            return;
        }

        // Only values starting with an http or https scheme go to Glide; everything else is
        // treated as Base64.
        if (imageData.startsWith("http://") || imageData.startsWith("https://")) {
            // ✅ URL → use Glide
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(imageView.getContext())
                    .load(imageData)
                    .into(imageView);
        } else {
            // ✅ Base64 → decode
            try {
                // Drops everything up to the first comma, so a data URI such as
                // "data:image/png;base64,AAAA" decodes only "AAAA"; text without a comma is
                // decoded whole.
                String pure = imageData.contains(",")
                        ? imageData.substring(imageData.indexOf(",") + 1)
                        : imageData;
                // Malformed Base64 throws and lands in the catch, and bytes that are not an image
                // make decodeByteArray return null; both cases show the placeholder.
                byte[] bytes = Base64.decode(pure, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);

                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setImageResource(R.drawable.ic90_image_placeholder);
                }
            } catch (Exception e) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.ic90_image_placeholder);
            }
        }
    }

    /**
     * Passes the bid to the detail screen as extras; both prices are rounded to int, so 99.5
     * arrives as 100.
     */
    void openBidDescription(Bid bid, View v) {
        Intent intent = new Intent(context, BiddingDescriptionActivity.class);
        intent.putExtra("bidId",           bid.getProductId());
        intent.putExtra("productName",     bid.getProductName());
        intent.putExtra("stallName",       bid.getStallName());
        intent.putExtra("dispatcherName",  bid.getDispatcherName());
        intent.putExtra("quantity",        bid.getQuantity());
        intent.putExtra("unit",            bid.getUnit());
        intent.putExtra("category",        bid.getCategory());
        intent.putExtra("startingPrice",   (int) Math.round(bid.getStartingPrice()));
        intent.putExtra("currentBid",      (int) Math.round(bid.getCurrentBid()));
        intent.putExtra("imageUrl",        bid.getImageUrl());
        intent.putExtra("startTime",       bid.getStartTime());
        intent.putExtra("endTime",         bid.getEndTime());
        context.startActivity(intent);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Notification logic
    // ─────────────────────────────────────────────────────────────────────────

    private void setupNotifyButton(ViewHolder holder, Bid bid) {
        // Reminders are per user, so with no signed-in user the button stays hidden.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            holder.btnNotifyMe.setVisibility(View.GONE);
            return;
        }

        holder.btnNotifyMe.setVisibility(View.VISIBLE);
        String userId = user.getUid();
        String bidId = bid.getProductId();
        DatabaseReference notifyRef = FirebaseDatabase.getInstance()
                .getReference(NOTIFY_NODE)
                .child(bidId)
                .child(userId);

        // Reads the flag only once; the click handler is installed only when this read returns, so
        // until then a tap does nothing.
        notifyRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The row may have been rebound to another bid while the read was pending; the
                // keyed tag shows this, and a stale result is then ignored.
                if (!bidId.equals(holder.btnNotifyMe.getTag(R.id.btnNotifyMe))) return;
                // Only an existing true value counts as subscribed; a missing node or any other
                // value leaves the button off.
                boolean alreadyNotified = snapshot.exists() &&
                        Boolean.TRUE.equals(snapshot.getValue(Boolean.class));

                updateNotifyButton(holder.btnNotifyMe, alreadyNotified);

                holder.btnNotifyMe.setOnClickListener(v -> onSaveClick(holder, notifyRef, userId, bid, v));
            }

            // On a failed read the button stays visible but has no click handler.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    /**
     * Toggles according to the plain tag that updateNotifyButton keeps, without rereading the
     * database.
     */
    void onSaveClick(ViewHolder holder, DatabaseReference notifyRef, String userId, Bid bid, View v) {
        if (holder.btnNotifyMe.getTag() != null &&
                (boolean) holder.btnNotifyMe.getTag()) {
            // Only the flag is removed; reminders already on the handler still fire later, find no
            // flag and send nothing.
            notifyRef.removeValue();
            updateNotifyButton(holder.btnNotifyMe, false);
            Toast.makeText(context, "Notification cancelled", Toast.LENGTH_SHORT).show();
        } else {
            // The button turns on, the toast shows and reminders are scheduled only after the
            // write succeeds; a failed write changes nothing on screen.
            notifyRef.setValue(true)
                    .addOnSuccessListener(unused -> onSaveSuccess(holder, userId, bid, unused));
        }
    }

    void onSaveSuccess(ViewHolder holder, String userId, Bid bid, Void unused) {
        // The write may finish after the row was rebound, so the button is updated only if it
        // still shows this bid; the reminders are scheduled either way.
        if (bid.getProductId().equals(holder.btnNotifyMe.getTag(R.id.btnNotifyMe)))
            updateNotifyButton(holder.btnNotifyMe, true);
        Toast.makeText(context,
                "We'll notify you before the bid starts!",
                Toast.LENGTH_SHORT).show();
        scheduleBidNotifications(userId, bid);
    }

    final void scheduleBidNotifications(String userId, Bid bid) {
        String bidId = bid.getProductId();
        String bidName = bid.getProductName();
        long startTime = bid.getStartTime();
        long now = System.currentTimeMillis();

        DatabaseReference flagRef = FirebaseDatabase.getInstance()
                .getReference(NOTIFY_NODE)
                .child(bidId)
                .child(userId);
        // One token per flag: subscribing again first drops the notices posted for it before.
        Object token = (bidId + "/" + userId).intern();
        handler.removeCallbacksAndMessages(token);

        // Example: a start ten minutes away gives 5 minutes here and 10 minutes below; a start
        // three minutes away makes this negative, so only the start reminder is posted.
        long delayFiveMin = (startTime - FIVE_MINUTES_MS) - now;
        if (delayFiveMin > 0) {
            // The wall-clock delay is added to uptime because postAtTime measures its target time
            // against SystemClock.uptimeMillis.
            handler.postAtTime(() -> {
                notifyStartingSoon(flagRef, userId, bidName);
            }, token, SystemClock.uptimeMillis() + delayFiveMin);
        }

        // If the start has already passed, neither reminder is posted.
        long delayStart = startTime - now;
        if (delayStart > 0) {
            handler.postAtTime(() -> {
                notifyBidStarted(flagRef, userId, bidName);
            }, token, SystemClock.uptimeMillis() + delayStart);
        }
    }

    /**
     * Rechecks the flag when the reminder fires, so a flag cancelled in the meantime sends
     * nothing; the flag is left in place for the start reminder.
     */
    void notifyStartingSoon(DatabaseReference flagRef,
                                    String userId, String bidName) {
        flagRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists() ||
                        !Boolean.TRUE.equals(snapshot.getValue(Boolean.class))) return;
                NotificationHelper.sendNotification(
                        userId,
                        "Bidding Starting Soon ⏳",
                        "Bidding for " + bidName + " is starting soon. Get ready to place your bid!",
                        "bid_starting_soon"
                );
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    /**
     * Same check as notifyStartingSoon, but after sending it deletes the flag, which ends the
     * subscription once the bid has begun.
     */
    void notifyBidStarted(DatabaseReference flagRef,
                                  String userId, String bidName) {
        flagRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists() ||
                        !Boolean.TRUE.equals(snapshot.getValue(Boolean.class))) return;
                NotificationHelper.sendNotification(
                        userId,
                        "Bidding Has Started! 🔥",
                        "Bidding for " + bidName + " has started. Place your bid now!",
                        "bid_started"
                );
                // With the flag gone, a later bind of this bid's row shows the button off.
                snapshot.getRef().removeValue();
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────────

    private void setText(TextView tv, String text) {
        // Missing views are skipped and null text shows as empty.
        if (tv != null) tv.setText(text != null ? text : "");
    }

    /**
     * Stores the on/off state in the plain tag that onSaveClick reads, and applies one tint for on
     * and another for off.
     */
    final void updateNotifyButton(ImageView btn, boolean isActive) {
        btn.setTag(isActive);
        btn.setBackgroundTintList(
                ColorStateList.valueOf(Color.parseColor(isActive ? "#2E7D32" : "#629BB5")));
        btn.setImageResource(R.drawable.ic_notification);
    }

    private String formatTimeRange(long start, long end) {
        // Uses the device's default zone and locale, e.g. "9:00 AM – 10:30 AM" in English; the
        // date itself is not shown.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        return sdf.format(new Date(start)) + " – " + sdf.format(new Date(end));
    }

    private void startCountdownToStart(ViewHolder holder, long startTime) {
        long diff = startTime - System.currentTimeMillis();
        // A start at or before now gets fixed text and no timer, so the holder's timer stays null.
        if (diff <= 0) {
            setText(holder.txtCountdown, "Starting soon…");
            return;
        }
        // Counts the remaining time down in one-second ticks; the timer is stored on the holder so
        // cancelTimer can stop it.
        holder.countDownTimer = new CountDownTimer(diff, 1000) {
            @Override
            public void onTick(long ms) {
                // Hours are not wrapped, so more than a day shows as e.g. 27 hours; example:
                // 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as "Starts in
                // 01:02:05".
                long h = TimeUnit.MILLISECONDS.toHours(ms);
                long m = TimeUnit.MILLISECONDS.toMinutes(ms) % 60;
                long s = TimeUnit.MILLISECONDS.toSeconds(ms) % 60;
                setText(holder.txtCountdown,
                        String.format(Locale.getDefault(), "Starts in %02d:%02d:%02d", h, m, s));
            }
            @Override
            public void onFinish() {
                setText(holder.txtCountdown, "Starting now!");
            }
        }.start();
    }

    /**
     * Swaps in the new list by reference and redraws every row, which rebinds each row and
     * restarts its countdown.
     */
    public void updateList(List<Bid> newList) {
        this.bidList = newList;
        notifyDataSetChanged();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ViewHolder
    // ─────────────────────────────────────────────────────────────────────────

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgProduct;
        TextView txtProductName, txtStall, txtCategory,
                txtQuantity, txtStartPrice, txtTimeRange, txtCountdown;
        ImageView btnNotifyMe;
        /**
         * Set by startCountdownToStart and cleared by cancelTimer.
         */
        CountDownTimer countDownTimer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgProduct     = itemView.findViewById(R.id.imgProduct);
            txtProductName = itemView.findViewById(R.id.txtProductName);
            txtStall       = itemView.findViewById(R.id.txtStall);
            txtCategory    = itemView.findViewById(R.id.txtCategory);
            txtQuantity    = itemView.findViewById(R.id.txtQuantity);
            txtStartPrice  = itemView.findViewById(R.id.txtStartPrice);
            txtTimeRange   = itemView.findViewById(R.id.txtTimeRange);
            txtCountdown   = itemView.findViewById(R.id.txtCountdown);
            btnNotifyMe    = itemView.findViewById(R.id.btnNotifyMe);
        }

        /**
         * Does nothing when no timer is running, so both binding and recycling can call it.
         */
        public void cancelTimer() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }
}
