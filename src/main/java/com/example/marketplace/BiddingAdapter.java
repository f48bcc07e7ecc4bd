/*
 * Binds each Bid to a row of item_live_bidding: texts, image, a start–end time range and an
 * availability label. For live sessions, that label is driven by a per-row CountDownTimer. The
 * caller owns the displayed list and replaces it through updateList. Each holder keeps its own
 * timer, which is cancelled on rebind and in onViewRecycled, so a reused row never runs two
 * countdowns or shows another session's time. Tapping a row opens BiddingDescriptionActivity with
 * the session's fields as extras.
 */
package com.example.marketplace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BiddingAdapter extends RecyclerView.Adapter<BiddingAdapter.ViewHolder> {

    private Context context;
    /**
     * The same list object the activity filters in place, since the constructor stores the
     * reference rather than copying it.
     */
    private List<Bid> bidList;

    public BiddingAdapter(Context context, List<Bid> bidList) {
        this.context = context;
        this.bidList = bidList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_live_bidding, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Bid bid = bidList.get(position);

        // Null safety checks
        safeSetText(holder.txtStall, bid.getStallName());
        safeSetText(holder.txtProductName, bid.getProductName());
        safeSetText(holder.txtQuantity, "Qty: " + bid.getQuantity() + " " + bid.getUnit());

        // Prices are rounded to whole numbers, so 149.5 becomes 150, and a current bid of zero or
        // below shows as 0. The click handler sends these rounded values too.
        int startingPrice = (int) Math.round(bid.getStartingPrice());
        int currentBid = (int) Math.round(bid.getCurrentBid() > 0 ? bid.getCurrentBid() : 0);

        safeSetText(holder.txtStartPrice, "₱ " + startingPrice);
        safeSetText(holder.txtBid, "₱ " + currentBid);
        safeSetText(holder.txtCategory, "Category: " + bid.getCategory());

        // Load image — supports base64, URL, and a drawable placeholder
        if (holder.imgProduct != null) {
            loadBidImage(holder.imgProduct, bid.getImageBase64());
        }

        // === Format Start Time ===
        Calendar calStart = Calendar.getInstance();
        // Calendar.getInstance uses the device time zone. HOUR runs 0–11, so 0 is shown as 12: a
        // start of 00:30 reads "12:30 AM" and 13:05 reads "1:05 PM".
        calStart.setTimeInMillis(bid.getStartTime());

        int hourStart = calStart.get(Calendar.HOUR);
        if (hourStart == 0) hourStart = 12;
        int minuteStart = calStart.get(Calendar.MINUTE);
        String amPmStart = calStart.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        // === Format End Time ===
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(bid.getEndTime());

        int hourEnd = calEnd.get(Calendar.HOUR);
        if (hourEnd == 0) hourEnd = 12;
        int minuteEnd = calEnd.get(Calendar.MINUTE);
        String amPmEnd = calEnd.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        // Final Time Display
        String timeDisplay = String.format("%d:%02d %s - %d:%02d %s",
                hourStart, minuteStart, amPmStart,
                hourEnd, minuteEnd, amPmEnd);

        safeSetText(holder.txtTime, timeDisplay);

        // === Availability Status Logic ===
        long currentTime = System.currentTimeMillis();
        // Cancels any timer left from the session this holder showed before. Otherwise that timer
        // would keep writing into the reused row.
        holder.countDownTimerCancel();

        // Times are epoch milliseconds. At exactly the end time the live branch is taken, and
        // startCountdown then finds 0 ms left and shows "Ended".
        if (currentTime < bid.getStartTime()) {
            safeSetText(holder.txtAvailability, "Upcoming");
        } else if (currentTime > bid.getEndTime()) {
            safeSetText(holder.txtAvailability, "Ended");
        } else {
            safeSetText(holder.txtAvailability, "Live Now");
            startCountdown(holder, bid.getEndTime());
        }

        // === Click Event: Go to BiddingDescriptionActivity ===
        holder.itemView.setOnClickListener(v -> {
            android.content.Intent intent = new android.content.Intent(context, BiddingDescriptionActivity.class);
            // The bidId extra is the database child key that the activity stored as the product
            // id.
            intent.putExtra("bidId", bid.getProductId());
            intent.putExtra("productName", bid.getProductName());
            intent.putExtra("stallName", bid.getStallName());
            intent.putExtra("dispatcherName", bid.getDispatcherName());
            intent.putExtra("quantity", bid.getQuantity());
            intent.putExtra("unit", bid.getUnit());
            intent.putExtra("category", bid.getCategory());
            intent.putExtra("startingPrice", startingPrice);
            intent.putExtra("currentBid", currentBid);
            intent.putExtra("imageUrl", bid.getImageUrl());
            intent.putExtra("startTime", bid.getStartTime());
            intent.putExtra("endTime", bid.getEndTime());
            context.startActivity(intent);
        });
    }

    private void safeSetText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    // Decodes base64 image → Bitmap, or uses URL / drawable fallback
    private void loadBidImage(ImageView imageView, String imageBase64) {
        // Logs only the length and the first 50 characters of the image data.
        android.util.Log.d("BidImage", "imageData: " + (imageBase64 == null ? "NULL" : "length=" + imageBase64.length() + ", first50=" + imageBase64.substring(0, Math.min(50, imageBase64.length()))));

        if (imageBase64 != null && !imageBase64.isEmpty()) {
            // The value may hold a URL instead of base64. A URL is handed to Glide, which loads it
            // asynchronously.
            if (imageBase64.startsWith("http://") || imageBase64.startsWith("https://")) {
                android.util.Log.d("BidImage", "Loading via Glide (URL)");
                Glide.with(imageView.getContext()).load(imageBase64).into(imageView);
            } else {
                try {
                    // Drops everything up to the first comma, which removes a data URI prefix such
                    // as "data:image/png;base64," so that only the encoded bytes are decoded.
                    String base64Data = imageBase64.contains(",")
                            ? imageBase64.substring(imageBase64.indexOf(",") + 1)
                            : imageBase64;
                    byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    if (bitmap != null) {
                        android.util.Log.d("BidImage", "Decoded bitmap OK: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                        imageView.setImageBitmap(bitmap);
                    } else {
                        android.util.Log.e("BidImage", "BitmapFactory returned null");
                        imageView.setImageResource(R.drawable.ic90_image_placeholder);
                    }
                } catch (Exception e) {
                    // Malformed base64 makes Base64.decode throw IllegalArgumentException, which
                    // lands here and shows the placeholder.
                    android.util.Log.e("BidImage", "Decode failed: " + e.getMessage(), e);
                    imageView.setImageResource(R.drawable.ic90_image_placeholder);
                }
            }
        } else {
            android.util.Log.d("BidImage", "No image data — showing placeholder");
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.ic90_image_placeholder);
        }
    }

    private void startCountdown(ViewHolder holder, long endTime) {
        // The remaining time is measured when the row is bound.
        long millis = endTime - System.currentTimeMillis();
        if (millis <= 0) {
            safeSetText(holder.txtAvailability, "Ended");
            return;
        }

        // Ticks once per second. For example, 3,725,000 ms left gives 1 h, 2 min and 5 s, shown as
        // "01:02:05 left". Hours are not wrapped, so 26 hours shows as "26:…". The timer is stored
        // on the holder so it can be cancelled later.
        holder.countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
                safeSetText(holder.txtAvailability,
                        String.format("%02d:%02d:%02d left", hours, minutes, seconds));
            }

            @Override
            public void onFinish() {
                safeSetText(holder.txtAvailability, "Ended");
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        return bidList.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // A row leaving for the pool stops its countdown.
        holder.countDownTimerCancel();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProduct;
        TextView txtStall, txtProductName, txtAvailability, txtBid, txtQuantity, txtCategory, txtTime, txtStartPrice;
        /**
         * Non-null only while a live countdown runs for this row.
         */
        CountDownTimer countDownTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            // Any view missing from the layout stays null, which safeSetText and the imgProduct
            // check tolerate.
            imgProduct = itemView.findViewById(R.id.imgProduct);
            txtStall = itemView.findViewById(R.id.txtStall);
            txtProductName = itemView.findViewById(R.id.txtProductName);
            txtCategory = itemView.findViewById(R.id.txtCategory);
            txtQuantity = itemView.findViewById(R.id.txtQuantity);
            txtStartPrice = itemView.findViewById(R.id.txtStartingPrice);
            txtBid = itemView.findViewById(R.id.txtBid);
            txtAvailability = itemView.findViewById(R.id.txtAvailability);
            txtTime = itemView.findViewById(R.id.txtTime);
        }

        public void countDownTimerCancel() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                // Clearing the reference makes a second cancel a no-op.
                countDownTimer = null;
            }
        }
    }

    public void updateList(List<Bid> newList) {
        // Redraws every row rather than computing a diff.
        this.bidList = newList;
        notifyDataSetChanged();
    }
}
