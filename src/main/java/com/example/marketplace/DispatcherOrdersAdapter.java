/*
 * Binds DispatcherOrder objects to item_order rows, turns stored codes into display text, and
 * chooses per row between a complete button, a completed label, or neither. It reads the list it
 * was given without copying it, so the owner must change that same list and then call a notify
 * method. Button clicks go to OnOrderActionListener; in DispatcherOrdersActivity that starts the
 * database write.
 */
package com.example.marketplace;

import android.content.Context;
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

public class DispatcherOrdersAdapter
        extends RecyclerView.Adapter<DispatcherOrdersAdapter.OrderViewHolder> {

    /**
     * Callback for the complete button; the adapter itself changes no order data.
     */
    public interface OnOrderActionListener {
        void onCompleteOrder(DispatcherOrder order);
    }

    private final Context context;
    /**
     * Shared with the activity, which clears and refills it; getItemCount and onBindViewHolder
     * always read its current contents.
     */
    private final List<DispatcherOrder> orderList;
    private final OnOrderActionListener listener;

    public DispatcherOrdersAdapter(Context context, List<DispatcherOrder> orderList,
                                   OnOrderActionListener listener) {
        this.context   = context;
        this.orderList = orderList;
        this.listener  = listener;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(AppResources.layout.item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        DispatcherOrder order = orderList.get(position);

        holder.txtCustomerName.setText(
                order.getCustomerName() != null ? order.getCustomerName() : "Unknown");

        // Only exactly 0 counts as missing; any other value is read as epoch milliseconds and
        // shown with a two-digit day and a 12-hour clock in the device locale.
        if (order.getTimestamp() != 0) {
            String formatted = new SimpleDateFormat("MMMM dd, yyyy • hh:mm a", Locale.getDefault())
                    .format(new Date(order.getTimestamp()));
            holder.txtDateTimeApproval.setText(formatted);
        } else {
            holder.txtDateTimeApproval.setText("No Date");
        }

        holder.txtProduct.setText(
                order.getProductName() != null ? order.getProductName() : "Unknown");
        holder.txtQuantity.setText("Quantity: " + order.getQuantity());
        // String.format uses the default locale here, so the decimal separator follows the device;
        // two decimals are always shown.
        holder.txtTotalAmount.setText("Total Amount: ₱" + String.format("%.2f", order.getTotalPrice()));

        holder.txtPurchaseType.setText("Type of Purchase: " + formatPurchaseType(order.getPurchaseType()));
        holder.txtPayment.setText("Type of Payment: "  + formatPaymentMethod(order.getPaymentMethod()));

        String approver = order.getApprovedBy();
        holder.txtApprovedBy.setText("Approved by: " +
                (approver == null || approver.isEmpty() ? "Pending" : approver));

        // Null statuses default to "pending" both for the displayed text and for the button choice
        // below.
        String rawStatus   = order.getApprovalStatus() != null ? order.getApprovalStatus() : "pending";
        String orderStatus = order.getOrderStatus()    != null ? order.getOrderStatus()    : "pending";
        holder.txtApprovalStatus.setText("Approval Status: " + formatStatus(rawStatus));

        boolean accepted  = "accepted".equalsIgnoreCase(rawStatus);
        boolean completed = "completed".equalsIgnoreCase(orderStatus);

        // Completed is checked before accepted, so a completed order never shows the button. Every
        // branch sets both views because holders are recycled, and an unset view would keep a
        // previous row's state.
        if (completed) {
            holder.btnCompleteOrder.setVisibility(View.GONE);
            holder.txtOrderCompleted.setVisibility(View.VISIBLE);

        } else if (accepted) {
            // The click listener is set on each bind so it captures this row's order, not the one
            // a recycled holder showed before.
            holder.btnCompleteOrder.setVisibility(View.VISIBLE);
            holder.txtOrderCompleted.setVisibility(View.GONE);
            // Lambda: button click
            holder.btnCompleteOrder.setOnClickListener(v -> handleCompleteClick(order, v));

        } else {
            holder.btnCompleteOrder.setVisibility(View.GONE);
            holder.txtOrderCompleted.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return orderList != null ? orderList.size() : 0;
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView txtCustomerName;
        TextView txtDateTimeApproval;
        TextView txtProduct;
        TextView txtQuantity, txtTotalAmount, txtPurchaseType, txtPayment, txtApprovedBy, txtApprovalStatus;
        TextView txtOrderCompleted;
        Button   btnCompleteOrder;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            txtCustomerName     = itemView.findViewById(AppResources.id.txtCustomerName);
            txtDateTimeApproval = itemView.findViewById(AppResources.id.txtDateTimeApproval);
            txtProduct          = itemView.findViewById(AppResources.id.txtProduct);
            txtQuantity         = itemView.findViewById(AppResources.id.txtQuantity);
            txtTotalAmount      = itemView.findViewById(AppResources.id.txtTotalAmount);
            txtPurchaseType     = itemView.findViewById(AppResources.id.txtPurchaseType);
            txtPayment          = itemView.findViewById(AppResources.id.txtPayment);
            txtApprovedBy       = itemView.findViewById(AppResources.id.txtApprovedBy);
            txtApprovalStatus   = itemView.findViewById(AppResources.id.txtApprovalStatus);
            btnCompleteOrder    = itemView.findViewById(AppResources.id.btnCompleteOrder);
            txtOrderCompleted   = itemView.findViewById(AppResources.id.txtOrderCompleted);
        }
    }

    /**
     * Matching ignores case, so "EWALLET" shows as E-Wallet; null and any other code show as
     * Unknown.
     */
    private String formatPaymentMethod(String method) {
        if (method == null) return "Unknown";
        switch (method.toLowerCase()) {
            case "cash":    return "Cash";
            case "credit":  return "Credit";
            case "ewallet": return "E-Wallet";
            default:        return "Unknown";
        }
    }

    /**
     * Only "bid", in any case, shows as Bid; null and every other value show as Direct.
     */
    private String formatPurchaseType(String type) {
        if (type == null) return "Direct";
        switch (type.toLowerCase()) {
            case "bid": return "Bid";
            default:    return "Direct";
        }
    }

    /**
     * Only accepted and rejected are named; null and any other value, such as "completed", show as
     * Pending.
     */
    private String formatStatus(String status) {
        if (status == null) return "Pending";
        switch (status.toLowerCase()) {
            case "accepted": return "Accepted";
            case "rejected": return "Rejected";
            default:         return "Pending";
        }
    }

    /**
     * With a null listener the click does nothing.
     */
    void handleCompleteClick(DispatcherOrder order, View v) {
        if (listener != null) listener.onCompleteOrder(order);
    }
}
