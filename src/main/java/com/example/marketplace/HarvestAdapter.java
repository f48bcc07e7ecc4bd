/*
 * Binds Product records to RecyclerView rows that show the name, category, stall, rounded price, a
 * picture decoded from Base64 and an availability label, and lets the user open a detail screen or
 * subscribe to a "notify me" flag. Each binding tags the row with its product and posts a
 * one-minute availability refresh on a shared Handler. That delayed work and the Firebase reads
 * check the tag before touching the row. The subscription is stored in the Realtime Database as
 * true under product_notify/<productId>/<uid>. Saving it posts a delayed local check that, at the
 * scheduled time, sends a notification and deletes the entry if the flag is still true.
 */
package com.example.marketplace;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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

public class HarvestAdapter extends RecyclerView.Adapter<HarvestAdapter.ViewHolder> {

    /**
     * Used to inflate rows, start the detail activity and show toasts.
     */
    Context context;
    private List<Product> productList;
    /**
     * When true, rows for future-scheduled products stay enabled and open details. When false,
     * those rows are dimmed and disabled until their time.
     */
    private boolean isUpcomingScreen;
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that builds the
     * adapter. It runs both the one-minute refreshes and the availability checks.
     */
    private android.os.Handler handler;
    /**
     * The stored value true at product_notify/<productId>/<uid> marks one user's subscription to
     * one product.
     */
    private static final String NOTIFY_NODE = "product_notify"; // root

    public HarvestAdapter(Context context, List<Product> productList, boolean isUpcomingScreen) {
        handler = new Handler();
        this.context = context;
        this.productList = productList;
        this.isUpcomingScreen = isUpcomingScreen;
    }
    /**
     * Accepts plain Base64 or a data URI. Null, empty or undecodable text, and bytes that are not
     * an image, all show the placeholder with CENTER_INSIDE; only a decoded bitmap uses
     * CENTER_CROP.
     */
    public static void loadProductImage(ImageView imageView, String base64Image) {

        if (base64Image == null || base64Image.isEmpty()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.ic90_image_placeholder);

            return;
        }

        try {

            String pureBase64 = base64Image;

            // remove data:image prefix
            if (pureBase64.contains(",")) {
                // Keeps only the text after the first comma, so "header,payload" becomes
                // "payload".
                pureBase64 = pureBase64.substring(pureBase64.indexOf(",") + 1);
            }

            // Base64.decode throws IllegalArgumentException on bad input, and the catch below
            // turns that into the placeholder.
            byte[] decodedBytes =
                    android.util.Base64.decode(
                            pureBase64,
                            android.util.Base64.DEFAULT
                    );

            // decodeByteArray returns null instead of throwing when the bytes are not a known
            // image format.
            android.graphics.Bitmap bitmap =
                    android.graphics.BitmapFactory.decodeByteArray(
                            decodedBytes,
                            0,
                            decodedBytes.length
                    );

            // successfully converted
            if (bitmap != null) {

                imageView.setScaleType(
                        ImageView.ScaleType.CENTER_CROP
                );

                imageView.setImageBitmap(bitmap);

            } else {

                imageView.setScaleType(
                        ImageView.ScaleType.CENTER_INSIDE
                );

                imageView.setImageResource(
                        R.drawable.ic90_image_placeholder
                );
            }

        } catch (Exception e) {

            imageView.setScaleType(
                    ImageView.ScaleType.CENTER_INSIDE
            );

            imageView.setImageResource(
                    R.drawable.ic90_image_placeholder
            );
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgProduct;
        TextView txtName, txtCategory, txtPrice, txtStall, txtAvailability;
        ImageView btnNotifyMe;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgProduct = itemView.findViewById(R.id.imgProduct);
            txtName = itemView.findViewById(R.id.txtName);
            txtCategory = itemView.findViewById(R.id.txtCategory);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtStall = itemView.findViewById(R.id.txtStall);
            txtAvailability = itemView.findViewById(R.id.txtAvailability);
            btnNotifyMe = itemView.findViewById(R.id.btnNotifyMe);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout params from item_harvest apply.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_harvest, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The list is read live, so changes to it must go through a notify call such as
        // updateList.
        Product product = productList.get(position);

        holder.txtName.setText(product.getProductName());

        // Category
        holder.txtCategory.setText(product.getCategory());

        // Stall
        holder.txtStall.setText(
                product.getStallName() != null ? product.getStallName() : "No Stall"
        );

        // Price
        long roundedPrice = Math.round(product.getPrice());
        // Math.round rounds half up: a price of 12.5 shows as "₱13 / " plus the pricing type.
        holder.txtPrice.setText("₱" + roundedPrice + " / " + product.getPricingType());

        // Image
        loadProductImage(holder.imgProduct, product.getImageBase64());

        // Availability
        updateAvailability(holder, product);
        // The row's tag is the product it shows now, so delayed work for an earlier binding of a
        // recycled row can tell and skip it.
        holder.itemView.setTag(product);

        // Refresh availability after a minute
        handler.postDelayed(() -> {
            // Runs once, 60000 ms after binding, unless the row has been rebound since. The
            // countdown is not refreshed again unless the row is rebound.
            if (holder.itemView.getTag() == product) updateAvailability(holder, product);
        }, 60000);

        // The button shows only for a product scheduled in the future, with an id to use as its
        // database key and stock above zero. Otherwise it is hidden, so a recycled row doesn't
        // keep an earlier product's button.
        long now = System.currentTimeMillis();

        if (product.getScheduledTime() > now && product.getId() != null && product.getStock() > 0) {
            // Product is scheduled for later and still in stock
            holder.btnNotifyMe.setVisibility(View.VISIBLE);
            // This may hide the button again when no user is signed in.
            setupNotifyButton(holder, product);
        } else {
            holder.btnNotifyMe.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so it always refers to the product this row
        // shows now.
        holder.itemView.setOnClickListener(v -> onProductItemClick(product, v));
    }

    /**
     * If neither condition holds, the click does nothing. The whole product travels to the detail
     * screen as intent extras.
     */
    void onProductItemClick(Product product, View v) {
        // Open details only on the upcoming screen or once the product is available
        if (isUpcomingScreen || product.getScheduledTime() <= System.currentTimeMillis()) {
            Intent intent = new Intent(context, HarvestDescriptionActivity.class);

            intent.putExtra("name", product.getProductName());
            intent.putExtra("stall", product.getStallName());
            intent.putExtra("unit", product.getPricingType());
            intent.putExtra("stock", product.getStock());
            intent.putExtra("price", product.getPrice());

            intent.putExtra("dispatcherName", product.getDispatcherName());
            intent.putExtra("dispatcherId", product.getDispatcherId());
            intent.putExtra("productId", product.getId());

            intent.putExtra("image", product.getImageBase64());
            intent.putExtra("addedDate", product.getAddedDate());
            intent.putExtra("category", product.getCategory());

            // A null purchase type is sent as "direct".
            intent.putExtra("purchaseType", product.getPurchaseType() != null ? product.getPurchaseType() : "direct");
            intent.putExtra("scheduledTime", product.getScheduledTime());
            intent.putExtra("createdAt", product.getCreatedAt());

            context.startActivity(intent);
        }
    }

    /**
     * The delay is the time left until scheduledTime. For example, a product scheduled 90000 ms
     * from now is checked 90000 ms later. The wait lives only on the in-memory handler.
     */
    final void scheduleProductAvailableNotification(String uid, Product product) {

        long delay = product.getScheduledTime() - System.currentTimeMillis();

        // Zero or a negative delay means the time has already passed, so nothing is posted.
        if (delay <= 0) return; // already available

        handler.postDelayed(() -> {

            // The flag is read again when the check fires, so a subscription cancelled in the
            // meantime sends nothing.
            FirebaseDatabase.getInstance()
                    .getReference(NOTIFY_NODE)
                    .child(product.getId())
                    .child(uid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            // Only a stored true triggers the notification; a missing node or a
                            // false value is ignored.
                            if (snapshot.exists() &&
                                    Boolean.TRUE.equals(snapshot.getValue(Boolean.class))) {

                                NotificationHelper.sendNotification(
                                        uid,
                                        "Product Now Available 🎣",
                                        "The " + product.getProductName() +
                                                " is now available to order. From " +
                                                product.getStallName() + ".",
                                        "product_available"
                                );
                                // Delete notify entry after sending, no longer needed
                                snapshot.getRef().removeValue();
                            }
                        }

                        // A failed read is ignored, so no notification is sent.
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {}
                    });

        }, delay);
    }

    /**
     * Hides the button when nobody is signed in. Otherwise it reads the user's flag once and, when
     * the read returns, tints the button and installs its click handler.
     */
    private void setupNotifyButton(ViewHolder holder, Product product) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            holder.btnNotifyMe.setVisibility(View.GONE);
            return;
        }

        String uid = user.getUid();
        String productId = product.getId();

        // The product id is non-null here because onBindViewHolder checks it before calling this
        // method.
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference(NOTIFY_NODE)
                .child(productId)
                .child(uid);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The row now shows another product, whose own binding sets up the button.
                if (holder.itemView.getTag() != product) return;

                boolean isNotified = snapshot.exists() &&
                        Boolean.TRUE.equals(snapshot.getValue(Boolean.class));

                // This also stores the state in the button's tag, which onSaveClick reads.
                updateNotifyButton(holder.btnNotifyMe, isNotified);

                holder.btnNotifyMe.setOnClickListener(v -> onSaveClick(holder, ref, uid, product, v));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    /**
     * The button's tag decides the action, and a null tag counts as not subscribed. Cancelling
     * removes the entry and updates the UI at once, without waiting for the write. Subscribing
     * writes true and updates the UI only once the write succeeds. A check already posted is not
     * removed, but it re-reads the flag before sending.
     */
    void onSaveClick(ViewHolder holder, DatabaseReference ref, String uid, Product product, View v) {
        if (holder.btnNotifyMe.getTag() != null && (Boolean) holder.btnNotifyMe.getTag()) {
            // Remove entry completely
            ref.removeValue();
            updateNotifyButton(holder.btnNotifyMe, false);
            Toast.makeText(context, "Notification cancelled", Toast.LENGTH_SHORT).show();
        } else {
            // Add notify entry
            ref.setValue(true).addOnSuccessListener(aVoid -> onSaveSuccess(holder, uid, product, aVoid));
        }
    }

    /**
     * Runs from the write's success listener; aVoid carries nothing.
     */
    void onSaveSuccess(ViewHolder holder, String uid, Product product, Void aVoid) {
        updateNotifyButton(holder.btnNotifyMe, true);
        Toast.makeText(context,
                "We'll notify you when it's available!",
                Toast.LENGTH_SHORT).show();
        // Each successful subscribe posts its own delayed check for this user and product.
        scheduleProductAvailableNotification(uid, product);
    }

    /**
     * Chooses one label in priority order: sold out, then no dispatcher, then a future time, then
     * available. Sold-out and awaiting-dispatcher rows are dimmed to 0.6 but stay enabled.
     */
    private void updateAvailability(ViewHolder holder, Product product) {
        long now = System.currentTimeMillis();
        long schedule = product.getScheduledTime();

        if (product.getStock() <= 0) {
            holder.txtAvailability.setText("Sold Out");
            holder.txtAvailability.setTextColor(Color.parseColor("#D32F2F"));
            holder.itemView.setAlpha(0.6f);
            holder.itemView.setEnabled(true);
            return;
        }

        // An empty dispatcher id is treated the same as null.
        if (product.getDispatcherId() == null || product.getDispatcherId().isEmpty()) {
            holder.txtAvailability.setText("Awaiting Dispatcher");
            holder.txtAvailability.setTextColor(Color.parseColor("#F57C00"));
            holder.itemView.setAlpha(0.6f);
            holder.itemView.setEnabled(true);
            return;
        }

        if (schedule > now) {
            long diff = schedule - now;

            // For example, a diff of 5400000 ms gives 1 hour and 90 % 60 = 30 minutes, shown as
            // "1h 30m". Hours are not capped at 24, so a two-day wait shows 48h.
            long hours = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(diff);
            long minutes = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(diff) % 60;

            // Shows the time of day only, on a 12-hour clock in the device locale, so a schedule
            // on a later day shows just its clock time.
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            String timeString = timeFormat.format(new Date(schedule));

            holder.txtAvailability.setText(
                    "Available at " + timeString + "\n" +
                            "Available in " + hours + "h " + minutes + "m"
            );
            holder.txtAvailability.setTextColor(Color.parseColor("#F57C00"));

            // On other screens a future row is dimmed and disabled, and the method returns before
            // the reset below.
            if (!isUpcomingScreen) {
                holder.itemView.setAlpha(0.5f);
                holder.itemView.setEnabled(false);
                return;
            }

        } else {
            holder.txtAvailability.setText("Available now");
            holder.txtAvailability.setTextColor(Color.parseColor("#2E7D32"));
        }

        // A recycled row may still carry 0.5 alpha and a disabled state from an earlier product,
        // so both are reset here.
        holder.itemView.setAlpha(1f);
        holder.itemView.setEnabled(true);
    }

    /**
     * The Boolean tag is the state that onSaveClick toggles. Subscribed uses the same green as
     * "Available now".
     */
    final void updateNotifyButton(ImageView btn, boolean isNotified) {
        btn.setTag(isNotified);

        String colorHex = isNotified ? "#2E7D32" : "#629BB5";
        btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorHex)));

        // The icon is the same in both states; only the tint tells them apart.
        btn.setImageResource(R.drawable.ic_notification);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Replaces the list reference and rebinds every row. Refreshes posted earlier still check each
     * row's tag before updating it.
     */
    public void updateList(List<Product> newList) {
        this.productList = newList;
        notifyDataSetChanged();
    }
}
