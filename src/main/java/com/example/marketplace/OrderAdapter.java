/*
 * Binds each Order in a caller-supplied list to a request card for a collector, and lets the
 * collector accept or reject orders that are still pending. Binding formats the order's fields and
 * decodes an optional Base64 payment proof into a tappable thumbnail. It shows the Accept and
 * Reject buttons only for pending orders. Accepting first fetches the signed-in user's name from
 * the Firestore "staff" collection, then writes the status under "orders" in the Realtime
 * Database, lowers the product's stock in a transaction and sends notifications; rejecting asks
 * for a reason in a dialog before writing. Both paths also change the Order object in place and
 * rebind its row, so the card shows the new status without a reload.
 */
package com.example.marketplace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import util.TextHelper;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    /**
     * Stored as given, not copied, so the caller's list and the in-place status changes made here
     * share the same Order objects.
     */
    private final ArrayList<Order> orders;
    private final Context context;

    public OrderAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(context)
                .inflate(AppResources.layout.item_order_requests_collector, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The position read here is captured by the Accept and Reject click handlers and later
        // passed to notifyItemChanged to refresh this row.
        Order order = orders.get(position);

        // Customer name
        holder.txtCustomerName.setText(
                order.customerName != null ? order.customerName : "Unknown"
        );

        // Date + Time
        if (order.timestamp != 0) {
            // Full month name, two-digit day and year, a bullet, then 12-hour time with an AM/PM
            // marker, all in the device locale; the timestamp is read as milliseconds since the
            // epoch, and 0 is treated as having no date.
            SimpleDateFormat sdf =
                    new SimpleDateFormat(
                            "MMMM dd, yyyy \u2022 hh:mm a",
                            Locale.getDefault()
                    );

            String dateTime = sdf.format(new Date(order.timestamp));
            holder.txtDateTime.setText(dateTime);
        } else {
            holder.txtDateTime.setText("No Date");
        }

        // Product
        holder.txtProduct.setText(
                order.productName != null ? order.productName : "Unknown"
        );

        holder.txtQuantity.setText("Quantity: " + order.quantity);

        // String.format without a locale uses the default one for its decimal separator; a total
        // of 150.5 prints with two decimals as 150.50.
        holder.txtTotalAmount.setText(
                "Total Amount: \u20b1" + String.format("%.2f", order.totalPrice)
        );

        TextHelper.setLabeledText(
                new StringBuilder("Type of Purchase: "),
                formatPurchaseType(order.purchaseType),
                holder.txtPurchaseType
        );
        TextHelper.setLabeledText(
                new StringBuilder("Type of Payment: "),
                formatPaymentMethod(order.paymentMethod),
                holder.txtPayment
        );

        // A missing status counts as pending, which drives both the label and, further down,
        // whether the Accept and Reject buttons show.
        String approvalStatus = order.approvalStatus != null
                ? order.approvalStatus
                : "pending";

        TextHelper.setLabeledText(
                new StringBuilder("Approval Status: "),
                formatStatus(approvalStatus),
                holder.txtApprovalStatus
        );

        // Proof of payment is shown only for non-credit payments
        boolean showProof =
                order.paymentProofBase64 != null
                        && !order.paymentProofBase64.isEmpty()
                        && !"credit".equalsIgnoreCase(order.paymentMethod);

        // Credit orders hide the proof even when one is stored, and an empty string counts as no
        // proof.
        if (showProof) {
            holder.imgProofPayment.setVisibility(View.VISIBLE);

            // Base64.decode throws IllegalArgumentException on malformed input, which lands in the
            // catch that swaps in a placeholder icon.
            try {
                // Decode Base64
                byte[] decodedBytes =
                        Base64.decode(order.paymentProofBase64, Base64.DEFAULT);

                Bitmap bitmap =
                        BitmapFactory.decodeByteArray(
                                decodedBytes,
                                0,
                                decodedBytes.length
                        );

                // Show in imageview
                holder.imgProofPayment.setImageBitmap(bitmap);

                // Click to enlarge
                holder.imgProofPayment.setOnClickListener(v ->
                        onProofImageClick(holder, bitmap, v)
                );

            } catch (Exception e) {
                // If base64 is invalid
                holder.imgProofPayment.setImageResource(
                        android.R.drawable.ic_menu_report_image
                );
                // The holder may be recycled from a row that had a working proof, so its old click
                // listener, which would enlarge that other order's image, has to be cleared.
                holder.imgProofPayment.setOnClickListener(null);
            }

        }
        else {
            holder.imgProofPayment.setVisibility(View.GONE);

        }

        // Buttons visibility
        boolean isPending = "pending".equalsIgnoreCase(approvalStatus);
        // Only a status equal to "pending", ignoring case, shows the buttons; once accept or
        // reject changes the status and the row is rebound, both disappear.
        holder.btnAccept.setVisibility(isPending ? View.VISIBLE : View.GONE);
        holder.btnReject.setVisibility(isPending ? View.VISIBLE : View.GONE);

        // Listeners are set on every bind, even while the buttons are hidden, so a recycled holder
        // never keeps handlers that point at an earlier order.
        holder.btnAccept.setOnClickListener(v ->
                onAcceptClick(order, position, v)
        );

        holder.btnReject.setOnClickListener(v ->
                onRejectClick(order, position, v)
        );

        holder.itemView.setOnClickListener(v ->
                onItemViewClick(order, v)
        );
    }


    @Override
    public int getItemCount() {
        // A null list yields an empty view rather than an exception.
        return orders != null ? orders.size() : 0;
    }

    // -----------------------------
    // Helpers
    // -----------------------------
    private String formatPurchaseType(String type) {

        // Null and any value other than "bid" show as "Direct"; for example "bid" becomes "Bid"
        // while "auction" becomes "Direct".
        if (type == null) return "Direct";

        switch (type.toLowerCase()) {
            // "direct" falls through to default, so both share the return below.
            case "direct":
            default:
                return "Direct";
            case "bid":
                return "Bid";
        }
    }

    /**
     * Lower-cases the input before matching, so "CASH" and "cash" both show as "Cash" and
     * "EWALLET" shows as "E-Wallet"; null or any other value shows "Unknown".
     */
    private String formatPaymentMethod(String method) {
        if (method == null) return "Unknown";

        switch (method.toLowerCase()) {
            case "cash":
                return "Cash";
            case "credit":
                return "Credit";
            case "ewallet":
                return "E-Wallet";
            default:
                return "Unknown";
        }
    }
    /**
     * Looks up the collector's display name first and does every write only inside the lookup's
     * success callback, so a failed lookup leaves the order untouched and only shows a toast.
     */
    private void acceptOrder(Order order, int position) {

        // Without an id there is no database path to write to, so the tap is ignored.
        if (order.id == null) return;

        // The signed-in user's uid is the document key in the "staff" collection.
        String collectorUid = FirebaseAuth.getInstance()
                .getCurrentUser()
                .getUid();

        FirebaseFirestore.getInstance()
                .collection("staff")
                .document(collectorUid)
                .get()
                .addOnSuccessListener(doc -> {

                    // A second tap before this lookup returned finds the order already accepted.
                    if ("accepted".equalsIgnoreCase(order.approvalStatus)) return;
                    String firstName = doc.getString("firstName");
                    String lastName  = doc.getString("lastName");

                    // Joins the first and last name with a space and trims, so with only a first
                    // name the trailing space disappears; if both are missing, the empty result
                    // becomes "Collector".
                    String collectorName =
                            ((firstName != null ? firstName : "") + " " +
                                    (lastName  != null ? lastName  : "")).trim();

                    if (collectorName.isEmpty()) {
                        collectorName = "Collector";
                    }

                    // The two field writes below are issued separately and not awaited; the local
                    // model, toast, stock change and notifications follow at once rather than
                    // after the server confirms.
                    DatabaseReference orderRef =
                            FirebaseDatabase.getInstance()
                                    .getReference("orders")
                                    .child(order.id);

                    // Update order
                    orderRef.child("approvalStatus").setValue("accepted");
                    orderRef.child("approvedBy").setValue(collectorName);

                    // Update local model
                    order.approvalStatus = "accepted";
                    order.approvedBy = collectorName;

                    // Rebinding this row re-reads the status, which hides the Accept and Reject
                    // buttons now that it is no longer pending.
                    notifyItemChanged(position);

                    Toast.makeText(
                            context,
                            "Order accepted",
                            Toast.LENGTH_SHORT
                    ).show();

                    // Decrement product stock
                    reduceStock(order);
                    // Notifications go out right after the stock transaction is started, not after
                    // it commits.
                    NotificationHelper.notifyCustomerOrderAccepted(
                            order.id,
                            order.customerId,
                            order.stallName
                    );

                    // Notify dispatcher
                    NotificationHelper.notifyDispatcherOrderProcessing(
                            order.id,
                            order.dispatcherId,
                            order.customerName
                    );



                })
                .addOnFailureListener(this::onAcceptFailure);
    }

    /**
     * Runs only when the staff lookup fails; at that point nothing has been written.
     */
    void onAcceptFailure(Exception e) {
        Toast.makeText(
                context,
                "Failed to get collector info",
                Toast.LENGTH_SHORT
        ).show();
    }
    private String formatStatus(String status) {

        // Null and unknown values both fall back to "Pending"; a status such as "shipped" would be
        // labelled Pending while the buttons stay hidden, since only "pending" shows them.
        if (status == null) return "Pending";

        switch (status.toLowerCase()) {
            case "accepted":
                return "Accepted";
            case "rejected":
                return "Rejected";
            case "pending":
            default:
                return "Pending";
        }
    }

    /**
     * Finds every child view once per inflated row, so binding only has to set values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtCustomerName,
                txtDateTime,
                txtProduct,
                txtQuantity,
                txtPayment,
                txtTotalAmount,
                txtApprovalStatus,
                txtPurchaseType;

        Button btnAccept, btnReject;

        ImageView imgProofPayment;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtCustomerName = itemView.findViewById(AppResources.id.txtCustomerName);
            txtProduct = itemView.findViewById(AppResources.id.txtProduct);
            txtQuantity = itemView.findViewById(AppResources.id.txtQuantity);
            txtPayment = itemView.findViewById(AppResources.id.txtPayment);
            txtTotalAmount = itemView.findViewById(AppResources.id.txtTotalAmount);
            txtApprovalStatus = itemView.findViewById(AppResources.id.txtApprovalStatus);
            txtDateTime = itemView.findViewById(AppResources.id.txtDateTime);
            txtPurchaseType =itemView.findViewById(AppResources.id.txtPurchaseType);
            btnAccept = itemView.findViewById(AppResources.id.btnAccept);
            btnReject = itemView.findViewById(AppResources.id.btnReject);
            imgProofPayment = itemView.findViewById(AppResources.id.imgProofPayment);
        }
    }

    /**
     * Static so it can serve as the method reference for the preview dialog's Close button.
     */
    static void onDialogDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Wraps the decoded bitmap in a drawable built with the image view's resources and shows it at
     * full size in a dialog whose layout is inflated without a parent, since the dialog supplies
     * its own container.
     */
    void onProofImageClick(
            @NonNull ViewHolder holder,
            Bitmap bitmap,
            View view
    ) {

        BitmapDrawable drawable =
                new BitmapDrawable(
                        holder.imgProofPayment.getResources(),
                        bitmap
                );

        LayoutInflater inflater =
                LayoutInflater.from(context);

        View dialogView =
                inflater.inflate(
                        AppResources.layout.dialog_image_preview,
                        null
                );

        ImageView previewImage =
                dialogView.findViewById(
                        AppResources.id.previewImage
                );

        previewImage.setImageDrawable(drawable);

        // The dialog is built and shown on each tap, so nothing is cached between previews.
        new AlertDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton("Close", OrderAdapter::onDialogDismiss)
                .show();
    }
    /**
     * Thin wrapper that lets the bind-time lambda reach the private accept flow.
     */
    private void onAcceptClick(
            Order order,
            int position,
            View view
    ) {
        acceptOrder(order, position);
    }
    /**
     * Thin wrapper that lets the bind-time lambda reach the private reject flow.
     */
    private void onRejectClick(
            Order order,
            int position,
            View view
    ) {
        rejectOrder(order, position);
    }
    /**
     * With no listener registered, row taps are ignored.
     */
    void onItemViewClick(Order order, View v) {
        if (listener != null) {
            listener.onItemClick(order);
        }
    }
    /**
     * Static because it needs nothing but the dialog it closes.
     */
    static void onCancelRejectClick(
            AlertDialog dialog,
            View view
    ) {
        dialog.dismiss();
    }
    /**
     * Lowers products/{productId}/stock by the order quantity inside a transaction, so concurrent
     * accepts on the same product don't overwrite each other's decrement.
     */
    private void reduceStock(Order order) {

        DatabaseReference productRef =
                FirebaseDatabase.getInstance()
                        .getReference("products")
                        .child(order.productId)
                        .child("stock");

        // doTransaction may run more than once, each time with the latest value it knows, so the
        // result is derived only from currentData.
        productRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {

                Integer stock = currentData.getValue(Integer.class);

                // If stock node is missing, leave it unchanged
                if (stock == null) {
                    // A null here can also mean there is no locally cached value yet; if the
                    // server holds a number, the transaction is retried with it.
                    return Transaction.success(currentData);
                }

                // Stock never goes below zero
                int newStock = Math.max(stock - order.quantity, 0);

                // Example: a stock of 10 with quantity 4 becomes 6, and a stock of 3 with quantity
                // 5 gives max(-2, 0) = 0.
                currentData.setValue(newStock);
                return Transaction.success(currentData);
            }

            // Neither success nor failure of the transaction is reported to the user.
            @Override
            public void onComplete(
                    DatabaseError error,
                    boolean committed,
                    DataSnapshot currentData
            ) {
            }
        });
    }
    /**
     * Builds and shows a dialog where the collector picks or types a reason; nothing is written
     * until Confirm passes the empty check and calls submitRejection.
     */
    private void rejectOrder(Order order, int position) {

        if (order.id == null) return;

        // =============================
        // INFLATE DIALOG
        // =============================
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView =
                inflater.inflate(
                        AppResources.layout.dialog_reject_reason,
                        null
                );

        RadioGroup radioGroup =
                dialogView.findViewById(
                        AppResources.id.radioGroupReasons
                );

        RadioButton rbOutOfStock =
                dialogView.findViewById(
                        AppResources.id.radioOutOfStock
                );

        RadioButton rbInvalidPayment =
                dialogView.findViewById(
                        AppResources.id.radioInvalidPayment
                );

        RadioButton rbOther =
                dialogView.findViewById(
                        AppResources.id.radioOther
                );

        EditText edtReason =
                dialogView.findViewById(
                        AppResources.id.edtRejectReason
                );

        TextView txtError =
                dialogView.findViewById(
                        AppResources.id.txtRejectError
                );

        Button btnCancel =
                dialogView.findViewById(
                        AppResources.id.btnCancelReject
                );

        Button btnConfirm =
                dialogView.findViewById(
                        AppResources.id.btnConfirmReject
                );

        AlertDialog dialog =
                new AlertDialog.Builder(context)
                        .setView(dialogView)
                        .setCancelable(true)
                        .create();

        // Transparent window background
        if (dialog.getWindow() != null) {
            // A transparent window lets the dialog layout's own background and shape show instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent
            );
        }

        // =============================
        // RADIO BUTTON LOGIC
        // =============================
        radioGroup.setOnCheckedChangeListener(
                (group, checkedId) -> {

                    // Any new choice clears an earlier "reason required" error.
                    txtError.setVisibility(View.GONE);

                    // The two preset reasons fill in the text and lock the field; "Other" empties
                    // and unlocks it and moves focus there for typing.
                    if (checkedId == rbOutOfStock.getId()) {

                        edtReason.setText("Item out of stock");
                        edtReason.setEnabled(false);

                    } else if (checkedId == rbInvalidPayment.getId()) {

                        edtReason.setText(
                                "Invalid or unclear payment proof"
                        );
                        edtReason.setEnabled(false);

                    } else if (checkedId == rbOther.getId()) {

                        edtReason.setText("");
                        edtReason.setEnabled(true);
                        edtReason.requestFocus();
                    }
                }
        );

        // =============================
        // BUTTON ACTIONS
        // =============================
        btnCancel.setOnClickListener(v ->
                onCancelRejectClick(dialog, v)
        );


        btnConfirm.setOnClickListener(v -> {

            String reason =
                    TextHelper.textOf(edtReason);

            // An empty reason keeps the dialog open and shows the error, which is hidden again
            // when the radio choice changes.
            if (reason.isEmpty()) {
                txtError.setVisibility(View.VISIBLE);
                return;
            }

            // The dialog closes before the writes start, because submitRejection reports nothing
            // back to wait for.
            dialog.dismiss();
            submitRejection(order, position, reason);
        });

        dialog.show();
    }

    /**
     * Writes "rejected" and the reason under orders/{id}, updates the local Order, rebinds the row
     * and notifies the customer with the reason; unlike accepting, there is no staff lookup and
     * stock is left unchanged. A non-null id is ensured by rejectOrder's early return.
     */
    private void submitRejection(
            Order order,
            int position,
            String reason
    ) {

        DatabaseReference orderRef =
                FirebaseDatabase.getInstance()
                        .getReference("orders")
                        .child(order.id);

        orderRef.child("approvalStatus")
                .setValue("rejected");

        orderRef.child("rejectionReason")
                .setValue(reason);

        order.approvalStatus = "rejected";
        order.rejectionReason = reason;

        // Rebinding hides the Accept and Reject buttons and shows the Rejected label.
        notifyItemChanged(position);

        Toast.makeText(
                context,
                "Order rejected",
                Toast.LENGTH_SHORT
        ).show();

        NotificationHelper.notifyCustomerOrderRejected(
                order.id,
                order.customerId,
                order.stallName,
                reason
        );
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Order order);
    }

    /**
     * Null until setOnItemClickListener is called; onItemViewClick checks for that.
     */
    private OnItemClickListener listener;
}
