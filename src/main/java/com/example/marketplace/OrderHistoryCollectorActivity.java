/*
 * Shows a collector the orders placed with their stall and lets them narrow that list. A live
 * database query on orders whose stallName equals the stall saved in preferences refills
 * allOrders, sorted newest first, on every change. applySearchAndFilter then copies into
 * orderList, which the adapter displays, the orders that pass the search text and the four filter
 * values. The search box and the filter dialog only change that state and rerun the same pass, so
 * the filters still hold when later database updates arrive. Tapping a row opens a receipt dialog,
 * and the bottom bar moves to the other collector screens.
 */
package com.example.marketplace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class OrderHistoryCollectorActivity extends AppCompatActivity {

    // ── UI ────────────────────────────────────────────────────────────────────
    private RecyclerView        rvOrderHistory;
    private TextView            txtNoHistory;
    private EditText            etSearch;
    private ImageView           btnMessage;

    // ── Data ──────────────────────────────────────────────────────────────────
    private OrderHistoryAdapter adapter;
    /**
     * Points at the "orders" node; loadOrderHistory builds its stall query from it.
     */
    private DatabaseReference   ordersRef;
    /**
     * historyQuery and historyListener are set together in loadOrderHistory and stay null when no
     * stall is saved, which is why onDestroy checks the listener first.
     */
    private Query               historyQuery;
    private ValueEventListener  historyListener;

    /**
     * Holds every order from the latest snapshot, unfiltered; orderList is always rebuilt from it.
     */
    ArrayList<Order> allOrders  = new ArrayList<>();
    /**
     * This is the list handed to the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<Order> orderList = new ArrayList<>();

    // ── Filter state ──────────────────────────────────────────────────────────
    private String activeStatus    = "All";
    /**
     * Each filter field holds one label from its matching options array, and "All" switches that
     * filter off.
     */
    private String activeDate      = "All";
    private String activeOrderType = "All";
    private String activeSource    = "All";

    // ── Pre-defined options ───────────────────────────────────────────────────
    private final String[] STATUS_OPTIONS     = {"All", "Paid", "Downpayment", "Credit", "Pending", "Completed", "Rejected", "Overdue"};
    /**
     * Index 0 of every array is "All", the value indexOf falls back to. Status labels must match
     * the switch cases in applySearchAndFilter. Type and source labels are compared
     * case-insensitively with the stored order values.
     */
    private final String[] DATE_OPTIONS       = {"All", "Today", "This Week", "This Month"};
    private final String[] ORDER_TYPE_OPTIONS = {"All", "Direct", "Bid"};
    private final String[] SOURCE_OPTIONS     = {"All", "App", "Walk-in"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_collector);

        rvOrderHistory = findViewById(R.id.rvOrderHistory);
        txtNoHistory   = findViewById(R.id.txtNoHistory);
        etSearch       = findViewById(R.id.etSearch);
        btnMessage     = findViewById(R.id.btnMessage);

        // The adapter starts on an empty list and shows orders once the first snapshot arrives and
        // applySearchAndFilter fills orderList.
        adapter = new OrderHistoryAdapter(this, orderList);
        rvOrderHistory.setLayoutManager(new LinearLayoutManager(this));
        rvOrderHistory.setNestedScrollingEnabled(false);
        rvOrderHistory.setAdapter(adapter);

        adapter.setOnItemClickListener(order -> showReceiptDialog(order));

        ordersRef = FirebaseDatabase.getInstance().getReference("orders");

        // The listener's first callback arrives asynchronously, by which time the search, filter
        // and navigation setup below has already run.
        loadOrderHistory();
        setupSearch();
        setupFilter();
        setupMessageButton();
        setupBottomNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live listener so snapshots stop arriving after the screen is gone. The null
        // check covers the case where no stall was saved and no query was attached.
        if (historyListener != null) historyQuery.removeEventListener(historyListener);
    }

    // ── Filter dialog ─────────────────────────────────────────────────────────

    void showFilterDialog() {
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_filter_order_history, null);

        Spinner spinnerStatus     = dialogView.findViewById(R.id.spinnerStatus);
        Spinner spinnerDate       = dialogView.findViewById(R.id.spinnerDate);
        Spinner spinnerOrderType  = dialogView.findViewById(R.id.spinnerOrderType);
        Spinner spinnerSource     = dialogView.findViewById(R.id.spinnerSource);

        spinnerStatus.setAdapter(makeAdapter(STATUS_OPTIONS));
        spinnerDate.setAdapter(makeAdapter(DATE_OPTIONS));
        spinnerOrderType.setAdapter(makeAdapter(ORDER_TYPE_OPTIONS));
        spinnerSource.setAdapter(makeAdapter(SOURCE_OPTIONS));

        // Preselects the filters currently in force. A value missing from its array maps to index
        // 0, "All".
        spinnerStatus.setSelection(indexOf(STATUS_OPTIONS, activeStatus));
        spinnerDate.setSelection(indexOf(DATE_OPTIONS, activeDate));
        spinnerOrderType.setSelection(indexOf(ORDER_TYPE_OPTIONS, activeOrderType));
        spinnerSource.setSelection(indexOf(SOURCE_OPTIONS, activeSource));

        // The dialog is created before the button listeners so both lambdas can dismiss it.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this).setView(dialogView).create();

        dialogView.findViewById(R.id.btnCloseFilter).setOnClickListener(v -> dialog.dismiss());
        // Only Apply copies the spinner values into the filter state; Close discards them.
        dialogView.findViewById(R.id.btnApplyFilter).setOnClickListener(v -> applyFilterSelection(spinnerStatus,
                spinnerDate, spinnerOrderType, spinnerSource, dialog, v));

        dialog.show();
    }

    /**
     * Copies each spinner's selected label into the matching filter field, reruns the filter pass
     * over allOrders, then closes the dialog.
     */
    void applyFilterSelection(Spinner spinnerStatus, Spinner spinnerDate, Spinner spinnerOrderType,
                              Spinner spinnerSource, AlertDialog dialog, View v) {
        activeStatus    = spinnerStatus.getSelectedItem().toString();
        activeDate      = spinnerDate.getSelectedItem().toString();
        activeOrderType = spinnerOrderType.getSelectedItem().toString();
        activeSource    = spinnerSource.getSelectedItem().toString();
        applySearchAndFilter();
        dialog.dismiss();
    }

    private ArrayAdapter<String> makeAdapter(String[] options) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Linear search by equals. It returns 0, the "All" slot, when the value is absent, including
     * when it is null.
     */
    private int indexOf(String[] options, String value) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) return i;
        }
        return 0;
    }

    // ── Search & filter ───────────────────────────────────────────────────────

    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Every keystroke reruns the whole pass over allOrders, so the cost grows with the
            // number of orders loaded.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                applySearchAndFilter();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    private void setupFilter() {
        findViewById(R.id.btnFilter).setOnClickListener(v -> showFilterDialog());
    }

    void applySearchAndFilter() {
        // For example, "  Tom " becomes "tom", which matches a product "Tomato" or a customer
        // "Tomas".
        String query = etSearch.getText().toString().trim().toLowerCase();
        // Captured once, so every order is judged overdue against the same instant.
        long now     = System.currentTimeMillis();

        orderList.clear();

        for (Order order : allOrders) {

            // Text search — product name OR customer name
            if (!query.isEmpty()) {
                // Null names become empty strings, so they never match a non-empty query.
                String productName  = order.productName  != null ? order.productName.toLowerCase()  : "";
                String customerName = order.customerName != null ? order.customerName.toLowerCase() : "";
                if (!productName.contains(query) && !customerName.contains(query)) continue;
            }

            // ── Payment status filter ─────────────────────────────────────────
            if (!"All".equals(activeStatus)) {
                // Starts true, so a status label with no case below lets every order through.
                boolean matches = true;

                switch (activeStatus) {
                    case "Paid":
                        // paymentStatus = "paid"
                        matches = "paid".equalsIgnoreCase(order.paymentStatus);
                        break;

                    case "Downpayment":
                        // paymentStatus = "downpayment"
                        matches = "downpayment".equalsIgnoreCase(order.paymentStatus);
                        break;

                    case "Credit":
                        // paymentStatus = "credit"
                        matches = "credit".equalsIgnoreCase(order.paymentStatus);
                        break;

                    case "Pending":
                        // approvalStatus or orderStatus = "pending"
                        matches = "pending".equalsIgnoreCase(order.approvalStatus)
                                || "pending".equalsIgnoreCase(order.orderStatus);
                        break;

                    case "Completed":
                        // orderStatus = "completed"
                        matches = "completed".equalsIgnoreCase(order.orderStatus);
                        break;

                    case "Rejected":
                        // approvalStatus = "rejected"
                        matches = "rejected".equalsIgnoreCase(order.approvalStatus);
                        break;

                    case "Overdue":
                        // 3 days pa wala payment
                        matches = (now - order.timestamp >= 259200000L)
                                && !"paid".equalsIgnoreCase(order.paymentStatus)
                                && !"rejected".equalsIgnoreCase(order.approvalStatus);
                        break;
                }

                if (!matches) continue;
            }

            // Date filter
            if (!"All".equals(activeDate) && !matchesDateFilter(order.timestamp, activeDate)) continue;

            // Order type filter
            if (!"All".equals(activeOrderType)) {
                // A missing purchase type counts as "direct", so such orders appear under the
                // "Direct" filter. A stored "bid" matches the label "Bid" because the comparison
                // ignores case.
                String purchaseType = order.purchaseType != null ? order.purchaseType : "direct";
                if (!purchaseType.equalsIgnoreCase(activeOrderType)) continue;
            }

            // Source filter
            if (!"All".equals(activeSource)) {
                // A missing source counts as "app". A stored "walk-in" matches the label "Walk-in"
                // regardless of case.
                String source = order.source != null ? order.source : "app";
                if (!source.equalsIgnoreCase(activeSource)) continue;
            }

            orderList.add(order);
        }

        // The whole list may have changed, so the adapter is told to redraw everything.
        adapter.notifyDataSetChanged();
        // The empty message shows only when nothing passed the filters.
        txtNoHistory.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
        if (orderList.isEmpty()) txtNoHistory.setText("No orders found");
    }

    private boolean matchesDateFilter(long timestamp, String filter) {
        // A zero timestamp is treated as having no date and never matches.
        if (timestamp == 0L) return false;
        // Both calendars use the device's default time zone and locale. Week numbers therefore
        // follow the locale's first day of the week.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        Calendar today = Calendar.getInstance();

        switch (filter) {
            case "Today":
                // Same calendar year and same day of that year.
                return cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);

            case "This Week":
                return cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && cal.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR);

            case "This Month":
                return cal.get(Calendar.YEAR)  == today.get(Calendar.YEAR)
                        && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH);

            // "All" is handled before this is called, so only an unrecognised label reaches here,
            // and it matches everything.
            default:
                return true;
        }
    }

    // ── Order history loader ──────────────────────────────────────────────────

    private void loadOrderHistory() {
        String collectorStall = getCollectorStallName();

        // With no stall saved, no query is attached, the list stays empty and historyListener
        // remains null.
        if (collectorStall.isEmpty()) {
            txtNoHistory.setText("No orders (stall not set)");
            txtNoHistory.setVisibility(View.VISIBLE);
            return;
        }

        // Equality query on each order's stallName child, so only this stall's orders are
        // delivered.
        historyQuery = ordersRef.orderByChild("stallName").equalTo(collectorStall);
        historyListener = historyQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Snapshots can still arrive while the activity is closing; touching its
                        // views then is skipped.
                        if (isDestroyed() || isFinishing()) return;
                        // Each callback carries the full current result, so the list is rebuilt
                        // from scratch rather than patched.
                        allOrders.clear();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            // Children that cannot be mapped to an Order come back null and are
                            // skipped.
                            Order order = child.getValue(Order.class);
                            if (order != null) {
                                // The database key is not part of the stored value, so it is
                                // copied into id here.
                                order.id = child.getKey();
                                allOrders.add(order);
                            }
                        }
                        // Newest first
                        Collections.sort(allOrders, (first, second) -> Long.compare(second.timestamp, first.timestamp));
                        // Reapplies the current search text and filters to the fresh data, so the
                        // user's choices survive live updates.
                        applySearchAndFilter();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (isDestroyed() || isFinishing()) return;
                        // On failure only a toast is shown; whatever orders are already listed
                        // stay on screen.
                        Toast.makeText(OrderHistoryCollectorActivity.this, "Failed to load history", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // ── Receipt dialog ────────────────────────────────────────────────────────

    void showReceiptDialog(Order order) {
        // Builds a read-only receipt for one order. Missing text fields show "Unknown" or "N/A"
        // instead of null.
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_order_receipt, null);

        TextView customerView = dialogView.findViewById(R.id.receiptCustomer);
        customerView.setVisibility(View.VISIBLE);
        String customerName = order.customerName != null ? order.customerName : "Unknown";
        customerView.setText("Customer: " + customerName);

        TextView productView = dialogView.findViewById(R.id.receiptProduct);
        String productName = order.productName != null ? order.productName : "Unknown";
        productView.setText("Product: " + productName);

        TextView qtyView = dialogView.findViewById(R.id.receiptQuantity);
        qtyView.setText("Quantity: " + order.quantity + "kg");

        TextView stallView = dialogView.findViewById(R.id.receiptStall);
        String stallName = order.stallName != null ? order.stallName : "Unknown";
        stallView.setText("Stall: " + stallName);

        TextView purchaseTypeView = dialogView.findViewById(R.id.receiptPurchaseType);
        // Anything other than "bid", including null, is shown as "Direct".
        String purchaseType = "bid".equalsIgnoreCase(order.purchaseType) ? "Bid" : "Direct";
        purchaseTypeView.setText("Type of Purchase: " + purchaseType);

        TextView paymentMethodView = dialogView.findViewById(R.id.receiptPaymentMethod);
        paymentMethodView.setText("Payment Method: " + formatPaymentMethod(order.paymentMethod));

        TextView totalView = dialogView.findViewById(R.id.receiptTotal);
        // Always two decimals, formatted with the device's default locale.
        totalView.setText("Total Price: ₱" + String.format("%.2f", order.totalPrice));

        TextView orView = dialogView.findViewById(R.id.receiptORNumber);
        // The null checks on this and the status views let the dialog work whether or not the
        // inflated layout contains them.
        if (orView != null) {
            String orNumber = order.getOrNumber();
            if (orNumber != null && !orNumber.isEmpty()) {
                orView.setVisibility(View.VISIBLE);
                orView.setText("OR No.: " + orNumber);
            } else {
                orView.setVisibility(View.GONE);
            }
        }

        // Statuses default to "N/A" before formatting, so the helpers below never receive null
        // from here.
        String paymentStatus = order.paymentStatus != null ? order.paymentStatus : "N/A";
        String approvalStatus = order.approvalStatus != null ? order.approvalStatus : "N/A";
        String orderStatus = order.orderStatus != null ? order.orderStatus : "N/A";

        TextView paymentStatusView = dialogView.findViewById(R.id.receiptPaymentStatus);
        if (paymentStatusView != null) {
            paymentStatusView.setVisibility(View.VISIBLE);
            paymentStatusView.setText("Payment Status: " + formatPaymentStatus(paymentStatus));
        }

        TextView approvalView = dialogView.findViewById(R.id.receiptApprovalStatus);
        if (approvalView != null) {
            approvalView.setVisibility(View.VISIBLE);
            approvalView.setText("Approval: " + capitalize(approvalStatus));
        }

        TextView statusView = dialogView.findViewById(R.id.receiptOrderStatus);
        if (statusView != null) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("Order Status: " + capitalize(orderStatus));
        }

        String dateTime = "N/A";
        // A zero timestamp is shown as "N/A". Otherwise the date is formatted as full month name,
        // day, year, then 12-hour time with AM/PM, in the default locale.
        if (order.timestamp != 0L) {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMMM dd, yyyy • hh:mm a", java.util.Locale.getDefault());
            dateTime = sdf.format(new java.util.Date(order.timestamp));
        }
        TextView dateTimeView = dialogView.findViewById(R.id.receiptDateTime);
        dateTimeView.setText("Date & Time: " + dateTime);

        // The receipt has a single Close button and does not change the order.
        new MaterialAlertDialogBuilder(this)
                .setView(dialogView)
                .setPositiveButton("Close", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "rEJECTED" becomes "Rejected".
     * Null or empty input is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * Matches case-insensitively, so "EWallet" gives "E-Wallet". Null or any unlisted method gives
     * "Unknown".
     */
    private String formatPaymentMethod(String method) {
        if (method == null) return "Unknown";
        switch (method.toLowerCase()) {
            case "cash":    return "Cash";
            case "ewallet": return "E-Wallet";
            case "credit":  return "Credit";
            default:        return "Unknown";
        }
    }

    /**
     * The three known statuses get longer labels. Anything else is just capitalized, so "partial"
     * becomes "Partial".
     */
    private String formatPaymentStatus(String status) {
        if (status == null) return "N/A";
        switch (status.toLowerCase()) {
            case "paid":        return "Fully Paid";
            case "downpayment": return "Downpayment Paid";
            case "credit":      return "On Credit (Unpaid)";
            default:            return capitalize(status);
        }
    }

    // ── Message button ────────────────────────────────────────────────────────

    private void setupMessageButton() {
        // The message button is optional; without it nothing is wired.
        if (btnMessage != null) {
            btnMessage.setOnClickListener(v -> {
                Intent intent = new Intent(this, ChatListActivity.class);
                startActivity(intent);
            });
        }
    }

    // ── Bottom navigation ─────────────────────────────────────────────────────

    private void setupBottomNavigation() {
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        // The History tab is selected before the listener is attached, so highlighting it does not
        // trigger navigation.
        bottomNav.setSelectedItemId(R.id.nav_history);
        bottomNav.setOnItemSelectedListener(this::onBottomNavItemSelected);
    }

    /**
     * Returning true marks the tab selected; false, for an unknown id, leaves the selection
     * unchanged. The other tabs start their screen with no transition animation and leave this
     * activity on the back stack.
     */
    boolean onBottomNavItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_history) {
            return true;

        } else if (id == R.id.nav_requests) {
            Intent i = new Intent(this, HomepageCollectorActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            return true;

        } else if (id == R.id.nav_profile_collector) {
            Intent intent = new Intent(this, ProfileCollectorActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            return true;

        } else if (id == R.id.nav_balance) {
            Intent i = new Intent(this, BalanceActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            return true;
        }
        return false;
    }

    // ── Stall name helper ─────────────────────────────────────────────────────

    private String getCollectorStallName() {
        // Trimmed, so a stall name of only spaces counts as not set.
        SharedPreferences prefs = getSharedPreferences("CollectorPrefs", MODE_PRIVATE);
        return prefs.getString("stallName", "").trim();
    }
}
