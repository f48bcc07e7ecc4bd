/*
 * Binds a list of Order objects to balance cards in a RecyclerView, showing product, date,
 * quantity, money totals, payment type and approval status. The outstanding balance is worked out
 * at bind time as total minus downpayment and is not stored on the order. A Pay Balance button is
 * shown enabled, shown disabled or hidden, based on approval and payment status. Tapping the
 * enabled button opens BalancePaymentActivity with the order's identity, money and stall fields as
 * intent extras.
 */
package com.example.marketplace;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserBalanceAdapter extends RecyclerView.Adapter<UserBalanceAdapter.ViewHolder> {

    private final Context context;
    /**
     * The adapter reads this list but never changes it, so the caller must call a notify method
     * after changing its contents.
     */
    private final List<Order> orders;

    public UserBalanceAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_user_balance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Order order = orders.get(position);

        // ──────────────────────── BASIC INFO ────────────────────────
        holder.txtProduct.setText(order.productName != null ? order.productName : "Unknown");

        // A timestamp of 0 is treated as no date rather than formatted as the epoch.
        if (order.timestamp != 0) {
            // Milliseconds are formatted in the device locale, for example "March 05, 2024 • 03:30
            // PM". A new formatter is built on every bind.
            String formattedDate = new SimpleDateFormat("MMMM dd, yyyy • hh:mm a", Locale.getDefault())
                    .format(new Date(order.timestamp));
            holder.txtDateTime.setText(formattedDate);
        } else {
            holder.txtDateTime.setText("No Date");
        }

        holder.txtQuantity.setText("Quantity: " + order.quantity);

        // ──────────────────────── FINANCIALS ────────────────────────
        double totalPrice        = order.totalPrice;
        double amountPaid        = order.downpaymentAmount;
        // Example: a total of 1000.00 with a 250.00 downpayment gives 750.00. Any downpayment
        // larger than the total would show as a negative balance.
        double outstandingBalance = totalPrice - amountPaid;

        // %.2f follows the default locale, so some devices show a comma as the decimal separator.
        holder.txtTotalAmount.setText("Total Amount: ₱" + String.format("%.2f", totalPrice));
        holder.txtAmountPaid.setText("Amount Paid: ₱" + String.format("%.2f", amountPaid));
        holder.txtOutstandingBalance.setText("Outstanding Balance: ₱" + String.format("%.2f", outstandingBalance));

        // ──────────────────────── PAYMENT & APPROVAL STATUS ────────────────────────
        holder.txtPaymentType.setText("Type of Payment: " + formatPaymentMethod(order.paymentMethod));

        // A null status is shown and tested as "pending", so such an order never counts as
        // accepted.
        String approvalStatus = order.approvalStatus != null ? order.approvalStatus : "pending";
        holder.txtApprovalStatus.setText("Approval Status: " + capitalize(approvalStatus));

        // ──────────────────────── PAY BALANCE BUTTON LOGIC ────────────────────────
        // Only show the button when:
        //   1. The order has been accepted (approvalStatus == "accepted")
        //   2. The user has NOT yet submitted payment proof (paymentStatus != "proof_submitted")
        boolean isAccepted        = "accepted".equalsIgnoreCase(approvalStatus);
        // The literal is the receiver here, so a null paymentStatus just gives false and counts as
        // not yet submitted.
        boolean proofAlreadySubmitted = "proof_submitted".equalsIgnoreCase(order.paymentStatus);

        // The accepted check comes first. A submitted proof still shows the disabled button even
        // when the order is not accepted, so only orders with neither condition hide it.
        if (isAccepted && !proofAlreadySubmitted) {
            // Order accepted — show the Pay Balance button
            holder.btnPayBalance.setVisibility(View.VISIBLE);
            holder.btnPayBalance.setEnabled(true);
            holder.btnPayBalance.setText("Pay Balance");
            // outstandingBalance is captured as it was at bind time, so the amount passed on is
            // the one shown on this card.
            holder.btnPayBalance.setOnClickListener(v ->
                    handlePayBalanceClick(order, outstandingBalance, v));

        } else if (proofAlreadySubmitted) {
            // User already submitted payment proof — show disabled "Proof Submitted" button
            holder.btnPayBalance.setVisibility(View.VISIBLE);
            holder.btnPayBalance.setEnabled(false);
            holder.btnPayBalance.setText("Proof Submitted — Awaiting Verification");

        } else {
            // Order not accepted yet — hide the button entirely
            holder.btnPayBalance.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called on it.
        return orders != null ? orders.size() : 0;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    private String formatPaymentMethod(String method) {
        // Matching ignores case: "EWallet" and "ewallet" both give "E-Wallet". Any other value
        // becomes "Unknown".
        if (method == null) return "Unknown";
        switch (method.toLowerCase()) {
            case "cash":    return "Cash";
            case "ewallet": return "E-Wallet";
            case "credit":  return "Credit";
            default:        return "Unknown";
        }
    }

    private String capitalize(String text) {
        // Null and empty strings are returned unchanged, which avoids a substring error on an
        // empty string.
        if (text == null || text.isEmpty()) return text;
        // Only the first letter is upper-cased and the rest lowered: "ACCEPTED" becomes
        // "Accepted".
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * The extra keys below are a contract with BalancePaymentActivity; renaming one here means the
     * other screen reads nothing under the old name.
     */
    void handlePayBalanceClick(Order order, double outstandingBalance, View view) {
        Intent intent = new Intent(context, BalancePaymentActivity.class);

        // Order identity
        intent.putExtra("orderId",            order.id);
        intent.putExtra("productName",         order.productName);
        intent.putExtra("quantity",            order.quantity);

        // Financials
        intent.putExtra("totalPrice",          order.totalPrice);
        // The downpayment field is sent under the key "amountPaid", matching what the card shows
        // as Amount Paid.
        intent.putExtra("amountPaid",          order.downpaymentAmount);
        intent.putExtra("outstandingBalance",  outstandingBalance);

        // Stall / dispatcher info
        intent.putExtra("dispatcherId",        order.dispatcherId);
        intent.putExtra("paymentMethod",       order.paymentMethod);
        intent.putExtra("stallName",           order.stallName);

        // The activity is started from the adapter's own context, not from the clicked view.
        context.startActivity(intent);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // VIEW HOLDER
    // ─────────────────────────────────────────────────────────────────────────

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder so that rebinding does not repeat findViewById.
         */
        TextView txtProduct, txtDateTime, txtQuantity,
                txtTotalAmount, txtAmountPaid, txtOutstandingBalance,
                txtPaymentType, txtApprovalStatus;
        Button btnPayBalance;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtProduct            = itemView.findViewById(R.id.txtProduct);
            txtDateTime           = itemView.findViewById(R.id.txtDateTime);
            txtQuantity           = itemView.findViewById(R.id.txtQuantity);
            txtTotalAmount        = itemView.findViewById(R.id.txtTotalAmount);
            txtAmountPaid         = itemView.findViewById(R.id.txtAmountPaid);
            txtOutstandingBalance = itemView.findViewById(R.id.txtOutstandingBalance);
            txtPaymentType        = itemView.findViewById(R.id.txtPaymentType);
            txtApprovalStatus     = itemView.findViewById(R.id.txtApprovalStatus);
            btnPayBalance         = itemView.findViewById(R.id.btnPayBalance);
        }
    }
}
