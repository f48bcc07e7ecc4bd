/*
 * Shows one row per order in a list of balances, in one of two modes picked by paymentStatus: a
 * proof-review mode with the customer's uploaded image and an "amount received" field, or a manual
 * mode for adding a payment, reminding the customer or marking the order paid. Both payment paths
 * validate the typed amount against the outstanding balance, then write the new cumulative amount
 * to the order's node under "orders" in Firebase Realtime Database. The local Order is changed
 * only in the success callback, and notifyItemChanged then rebinds the row, which recomputes
 * balances and may switch its mode. Marking as paid is handed to the supplied listener.
 */
package com.example.marketplace;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import util.TextHelper;

public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept as the caller's list, not a copy. getItemCount reads its size on each call, and the
     * success callbacks change the Order objects in it directly so that a rebind shows the new
     * values.
     */
    private final List<Order> orders;
    /**
     * May be null; markOrderAsPaid checks it and does nothing in that case.
     */
    private final OnMarkAsPaidListener paidListener;
    private final OnVerifyProofListener verifyListener;

    /**
     * Age in days at which the overdue badge switches from the warning background to the red one:
     * 2 days gives the warning background, 3 or more gives red.
     */
    private static final int OVERDUE_RED_THRESHOLD_DAYS = 3;

    public interface OnMarkAsPaidListener {
        void onMarkAsPaid(Order order);
    }

    public interface OnVerifyProofListener {
        void onVerifyProof(Order order);
    }

    /**
     * Looks up each view of item_balance once per holder. The fields are package-private so the
     * adapter's helpers can read and clear the two amount fields directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCustomerName, txtDateTime, txtOverdueBadge, txtProduct, txtQuantity,
                txtTotalAmount, txtAmountPaid, txtOutstandingBalance, txtPaymentType,
                txtAmountReceivedLabel, txtProofLabel;
        EditText etPaymentAmount, etAmountReceived;
        Button btnAddPayment, btnMarkAsPaid, btnVerifyProof, btnRemindUser;
        ImageView imgProof;
        LinearLayout layoutAmountReceived;
        TextView txtEnterAmount;
        View divider;

        public ViewHolder(View v) {
            super(v);
            txtCustomerName       = v.findViewById(R.id.txtCustomerName);
            txtDateTime           = v.findViewById(R.id.txtDateTime);
            txtOverdueBadge       = v.findViewById(R.id.txtOverdueBadge);
            txtProduct            = v.findViewById(R.id.txtProduct);
            txtQuantity           = v.findViewById(R.id.txtQuantity);
            txtTotalAmount        = v.findViewById(R.id.txtTotalAmount);
            txtAmountPaid         = v.findViewById(R.id.txtAmountPaid);
            txtOutstandingBalance = v.findViewById(R.id.txtOutstandingBalance);
            txtPaymentType        = v.findViewById(R.id.txtPaymentType);
            txtEnterAmount        = v.findViewById(R.id.txtEnterAmount);
            txtProofLabel         = v.findViewById(R.id.txtProofLabel);
            txtAmountReceivedLabel = v.findViewById(R.id.txtAmountReceivedLabel);
            etPaymentAmount       = v.findViewById(R.id.etPaymentAmount);
            etAmountReceived      = v.findViewById(R.id.etAmountReceived);
            btnAddPayment         = v.findViewById(R.id.btnAddPayment);
            btnMarkAsPaid         = v.findViewById(R.id.btnMarkAsPaid);
            btnVerifyProof        = v.findViewById(R.id.btnVerifyProof);
            btnRemindUser         = v.findViewById(R.id.btnRemindUser);
            imgProof              = v.findViewById(R.id.imgProof);
            layoutAmountReceived  = v.findViewById(R.id.layoutAmountReceived);
            divider               = v.findViewById(R.id.divider);
        }
    }

    public BalanceAdapter(Context context, List<Order> orders,
                          OnMarkAsPaidListener paidListener,
                          OnVerifyProofListener verifyListener) {
        this.context = context;
        this.orders  = orders;
        this.paidListener  = paidListener;
        this.verifyListener = verifyListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_balance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Order order = orders.get(position);

        holder.txtCustomerName.setText(
                order.customerName != null ? order.customerName : "Unknown");

        // A timestamp of 0 means "no date". It hides both the formatted date and the overdue
        // badge.
        if (order.timestamp != 0) {
            // Built on every bind with the device locale, so month names and the AM/PM marker
            // follow the user's language.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MMMM dd, yyyy • hh:mm a", Locale.getDefault());
            holder.txtDateTime.setText(sdf.format(new Date(order.timestamp)));
        } else {
            holder.txtDateTime.setText("No Date");
        }

        if (order.timestamp != 0) {
            // Whole days since the order's timestamp, truncated. For example, 47 hours gives 1
            // ("Overdue for 1 Day", warning colour) and 72 hours gives 3 (red). A timestamp in the
            // future gives a negative count, and the badge stays hidden.
            long days = TimeUnit.MILLISECONDS.toDays(
                    System.currentTimeMillis() - order.timestamp);
            if (days >= 1) {
                holder.txtOverdueBadge.setVisibility(View.VISIBLE);
                // The suffix is empty for exactly one day and "s" for any larger count.
                TextHelper.setLabeledText(new StringBuilder("Overdue for ").append(days).append(" Day"),
                        days == 1 ? "" : "s",
                        holder.txtOverdueBadge);
                holder.txtOverdueBadge.setBackgroundResource(
                        days >= OVERDUE_RED_THRESHOLD_DAYS
                                ? R.drawable.badge_overdue_bg
                                : R.drawable.badge_overdue_warning_bg);
            } else {
                // Visibility is set on every path because recycled rows keep whatever the previous
                // order left.
                holder.txtOverdueBadge.setVisibility(View.GONE);
            }
        } else {
            holder.txtOverdueBadge.setVisibility(View.GONE);
        }

        holder.txtProduct.setText(
                order.productName != null ? order.productName : "Unknown");

        holder.txtQuantity.setText("Quantity: " + order.quantity);
        holder.txtTotalAmount.setText(
                "Total Amount: ₱" + String.format("%.2f", order.totalPrice));

        // downpaymentAmount holds the running total paid: both payment paths write the cumulative
        // sum into it. With a total of 1000 and 250 paid, the balance is 750. The balance can
        // reach zero or go below, and later checks test <= 0.
        double paid  = order.downpaymentAmount;
        double total = order.totalPrice;
        double outstandingBalance = total - paid;
        holder.txtAmountPaid.setText(
                "Amount Paid: ₱" + String.format("%.2f", paid));
        holder.txtOutstandingBalance.setText(
                "Outstanding Balance: ₱" + String.format("%.2f", outstandingBalance));

        TextHelper.setLabeledText(new StringBuilder("Type of Payment: "),
                formatPaymentMethod(order.paymentMethod),
                holder.txtPaymentType);

        // The literal comes first, so a null status is just false and selects manual mode.
        boolean hasProof = "proof_submitted".equalsIgnoreCase(order.paymentStatus);

        // Proof mode hides every manual control, including Mark as Paid, so the proof must be
        // confirmed before any other action.
        if (hasProof) {
            holder.divider.setVisibility(View.GONE);
            holder.txtEnterAmount.setVisibility(View.GONE);
            holder.etPaymentAmount.setVisibility(View.GONE);
            holder.btnAddPayment.setVisibility(View.GONE);
            holder.btnMarkAsPaid.setVisibility(View.GONE);
            holder.btnRemindUser.setVisibility(View.GONE);

            holder.txtProofLabel.setVisibility(View.VISIBLE);
            holder.imgProof.setVisibility(View.VISIBLE);
            holder.txtAmountReceivedLabel.setVisibility(View.VISIBLE);
            holder.layoutAmountReceived.setVisibility(View.VISIBLE);
            holder.btnVerifyProof.setVisibility(View.VISIBLE);

            // A recycled row may still hold the last order's proof; it is cleared before binding.
            holder.imgProof.setImageDrawable(null);
            holder.imgProof.setOnClickListener(null);
            // With a null or empty proof the image stays blank and has no click handler, because
            // both were cleared just above.
            if (order.paymentProofBase64 != null && !order.paymentProofBase64.isEmpty()) {
                try {
                    byte[] bytes = Base64.decode(order.paymentProofBase64, Base64.DEFAULT);
                    // Malformed Base64 throws and falls back to the placeholder icon. Bytes that
                    // decode but are not an image give a null bitmap instead of an exception.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    holder.imgProof.setImageBitmap(bitmap);

                    holder.imgProof.setOnClickListener(v ->
                            showProofPreview(holder, bitmap, v));
                } catch (Exception e) {
                    holder.imgProof.setImageResource(
                            android.R.drawable.ic_menu_report_image);
                }
            }

            // Captures the balance and paid amount as they were at bind time. A successful write
            // rebinds the row, which replaces this listener with fresh values.
            holder.btnVerifyProof.setOnClickListener(v ->
                    confirmProofAmount(holder, outstandingBalance, paid, order, position, v));

        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.txtEnterAmount.setVisibility(View.VISIBLE);
            holder.etPaymentAmount.setVisibility(View.VISIBLE);
            holder.btnAddPayment.setVisibility(View.VISIBLE);
            holder.btnRemindUser.setVisibility(View.VISIBLE);

            holder.txtProofLabel.setVisibility(View.GONE);
            holder.imgProof.setVisibility(View.GONE);
            holder.txtAmountReceivedLabel.setVisibility(View.GONE);
            holder.layoutAmountReceived.setVisibility(View.GONE);
            holder.btnVerifyProof.setVisibility(View.GONE);

            // Mark as Paid appears only once nothing is owed. With a total of 1000 and 1000 paid,
            // the balance is 0 and the button shows.
            if (outstandingBalance <= 0) {
                holder.btnMarkAsPaid.setVisibility(View.VISIBLE);
                holder.btnMarkAsPaid.setOnClickListener(v -> markOrderAsPaid(order, v));
            } else {
                holder.btnMarkAsPaid.setVisibility(View.GONE);
            }

            // Both listeners are set again on every bind so they close over this row's order
            // rather than one from a recycled row.
            holder.btnAddPayment.setOnClickListener(v ->
                    handleAddPayment(holder, outstandingBalance, paid, order, position, v));

            holder.btnRemindUser.setOnClickListener(v ->
                    remindCustomer(order, outstandingBalance, v));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return orders != null ? orders.size() : 0;
    }

    /**
     * Wraps the row's bitmap in a new drawable using the row's resources and shows it in a dialog
     * inflated without a parent. "Close" only dismisses it.
     */
    void showProofPreview(ViewHolder holder, Bitmap bitmap, View v) {
        android.graphics.drawable.BitmapDrawable drawable =
                new android.graphics.drawable.BitmapDrawable(
                        holder.imgProof.getResources(), bitmap);

        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_image_preview, null);
        ImageView img = dialogView.findViewById(R.id.previewImage);
        img.setImageDrawable(drawable);

        new AlertDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton("Close", (d, w) -> d.dismiss())
                .show();
    }

    // ── Confirm Proof Amount ──────────────────────────────────────────────

    void confirmProofAmount(ViewHolder holder, double outstandingBalance,
                                    double paid, Order order, int position, View v) {

        // The checks run in a fixed order: empty, unparsable, not positive, above the balance.
        // Each one sets an error on the field and returns before anything is written. With a
        // balance of 750, "800" fails the last check and "abc" fails the parse.
        String input = TextHelper.textOf(holder.etAmountReceived);

        if (input.isEmpty()) {
            holder.etAmountReceived.setError("Enter the amount received");
            return;
        }

        double amountReceived;

        try {
            amountReceived = Double.parseDouble(input);
        } catch (NumberFormatException e) {
            holder.etAmountReceived.setError("Invalid amount");
            return;
        }

        if (amountReceived <= 0) {
            holder.etAmountReceived.setError("Amount must be greater than 0");
            return;
        }

        // An amount equal to the balance passes and leads to the fully-paid branch below.
        if (amountReceived > outstandingBalance) {
            holder.etAmountReceived.setError(
                    "Amount exceeds outstanding balance of ₱"
                            + String.format("%.2f", outstandingBalance));
            return;
        }

        // With a total of 1000 and 250 paid, receiving 750 gives newPaid 1000 and newBalance 0, so
        // the order becomes "paid". Receiving 300 gives 550 and 450, so it takes the partial
        // branch.
        double newPaid    = paid + amountReceived;
        double newBalance = order.totalPrice - newPaid;

        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference("orders")
                .child(order.id);

        // The amount and the status are stored in one write, so a failed write keeps neither. The
        // local order is updated only once it succeeds, and the following notifyItemChanged redraws
        // the row from those fields.
        Map<String, Object> payment = new HashMap<>();
        payment.put("downpaymentAmount", newPaid);

        if (newBalance <= 0) {
            payment.put("paymentStatus", "paid");
            ref.updateChildren(payment)
                    .addOnSuccessListener(aVoid -> {
                        Toast.makeText(context, "Fully paid! ₱"
                                        + String.format("%.2f", newPaid),
                                Toast.LENGTH_SHORT).show();

                        // The customer is notified through NotificationHelper only after the write
                        // succeeds, using the order, customer and stall identifiers.
                        NotificationHelper.notifyCustomerOrderAccepted(
                                order.id, order.customerId, order.stallName);

                        order.downpaymentAmount = newPaid;
                        order.paymentStatus = "paid";
                        // After the rebind the status is no longer "proof_submitted", so the row
                        // switches to manual mode. With a balance of 0, Mark as Paid is then
                        // visible.
                        notifyItemChanged(position);
                    })
                    .addOnFailureListener(this::showPaymentFailure);
        } else {
            // A partial confirmation keeps "credit" for credit orders and sets "downpayment" for
            // every other method. Either way the row leaves proof mode.
            String newStatus = "credit".equalsIgnoreCase(order.paymentMethod)
                    ? "credit" : "downpayment";

            payment.put("paymentStatus", newStatus);
            ref.updateChildren(payment)
                    .addOnSuccessListener(aVoid -> onPartialPaymentSaved(amountReceived, newBalance, order,
                            newPaid, newStatus, holder, position, aVoid))
                    .addOnFailureListener(this::showPaymentFailure);
        }
    }

    /**
     * Runs only after the partial write succeeds. It notifies the customer of the remaining
     * amount, then updates the local order to match what was stored. It clears the typed amount,
     * because the recycled holder would otherwise keep it, and rebinds. productName and stallName
     * are passed as stored, with no defaults.
     */
    void onPartialPaymentSaved(double amountReceived, double newBalance, Order order, double newPaid,
                               String newStatus, ViewHolder holder, int position, Void aVoid) {
        Toast.makeText(context,
                "₱" + String.format("%.2f", amountReceived)
                        + " received. Remaining: ₱"
                        + String.format("%.2f", newBalance),
                Toast.LENGTH_LONG).show();

        NotificationHelper.notifyCustomerOutstandingBalance(
                order.id,
                order.customerId,
                ("₱" + String.format("%.2f", newBalance)),
                order.productName,
                order.stallName);

        order.downpaymentAmount = newPaid;
        order.paymentStatus     = newStatus;
        holder.etAmountReceived.setText("");
        notifyItemChanged(position);
    }

    /**
     * Applies the same validation as confirmProofAmount, but against the manual payment field and
     * the balance captured at bind time.
     */
    void handleAddPayment(ViewHolder holder, double outstandingBalance,
                                  double currentPaid, Order order,
                                  int position, View v) {

        String paymentInput = TextHelper.textOf(holder.etPaymentAmount);

        if (paymentInput.isEmpty()) {
            holder.etPaymentAmount.setError("Enter amount");
            return;
        }

        double paymentToAdd;

        try {
            paymentToAdd = Double.parseDouble(paymentInput);
        } catch (NumberFormatException e) {
            holder.etPaymentAmount.setError("Invalid amount");
            return;
        }

        if (paymentToAdd <= 0) {
            holder.etPaymentAmount.setError("Amount must be greater than 0");
            return;
        }

        if (paymentToAdd > outstandingBalance) {
            holder.etPaymentAmount.setError(
                    "Amount exceeds outstanding balance of ₱"
                            + String.format("%.2f", outstandingBalance));
            return;
        }

        // With a total of 1000 and 400 paid, adding 600 gives 1000 paid and 0 remaining, so the
        // status also becomes "paid". Adding 100 gives 500 paid and 500 remaining.
        double newTotalPaid = currentPaid + paymentToAdd;
        double remaining    = order.totalPrice - newTotalPaid;

        DatabaseReference orderRef = FirebaseDatabase.getInstance()
                .getReference("orders")
                .child(order.id);

        // The status becomes "paid" in the same write as the new amount, and only when nothing
        // remains. A partial payment leaves paymentStatus as it was.
        Map<String, Object> payment = new HashMap<>();
        payment.put("downpaymentAmount", newTotalPaid);
        if (remaining <= 0) payment.put("paymentStatus", "paid");
        orderRef.updateChildren(payment)
                .addOnSuccessListener(aVoid -> onPaymentAdded(paymentToAdd, orderRef, order, newTotalPaid,
                        holder, position, remaining, aVoid))
                .addOnFailureListener(this::showPaymentFailure);
    }

    /**
     * Stores the new cumulative amount locally and rebinds, so the paid and outstanding lines and
     * the Mark as Paid button are recomputed. When 0 remains, the button appears.
     */
    void onPaymentAdded(double paymentToAdd, DatabaseReference orderRef, Order order, double newTotalPaid,
                        ViewHolder holder, int position, double remaining, Void aVoid) {

        order.downpaymentAmount = newTotalPaid;

        holder.etPaymentAmount.setText("");
        notifyItemChanged(position);

        Toast.makeText(context,
                "Payment of ₱"
                        + String.format("%.2f", paymentToAdd)
                        + " added!",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by every payment write. The local order is left as it was, so the row keeps its old
     * figures and the typed amount stays in the field for another try.
     */
    void showPaymentFailure(Exception e) {
        Toast.makeText(context,
                "Failed: " + e.getMessage(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes nothing itself; the listener decides what marking as paid does. Without a listener,
     * the tap has no effect.
     */
    void markOrderAsPaid(Order order, View v) {
        if (paidListener != null) paidListener.onMarkAsPaid(order);
    }

    void remindCustomer(Order order, double outstandingBalance, View v) {
        sendReminder(order, outstandingBalance);
    }

    private void sendReminder(Order order, double outstandingBalance) {

        // Without a customer id there is nowhere to send the reminder, so it returns without a
        // notification or a toast.
        if (order.customerId == null) return;

        // Uses the balance captured when the row was bound.
        String formatted = "₱" + String.format("%.2f", outstandingBalance);

        // Falls back to generic wording when the product or stall name is missing, unlike the
        // partial-payment notification.
        NotificationHelper.notifyCustomerOutstandingBalance(
                order.id,
                order.customerId,
                formatted,
                order.productName != null ? order.productName : "your order",
                order.stallName   != null ? order.stallName   : "our stall");

        Toast.makeText(context,
                "Reminder sent to " +
                        (order.customerName != null ? order.customerName : "customer"),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches the method ignoring case, using the default locale, so "CASH" shows as "Cash". A
     * null or unrecognised method shows "Unknown".
     */
    private String formatPaymentMethod(String method) {
        if (method == null) return "Unknown";

        switch (method.toLowerCase()) {
            case "credit":  return "Credit";
            case "ewallet": return "E-Wallet";
            case "cash":    return "Cash";
            default:        return "Unknown";
        }
    }
}
