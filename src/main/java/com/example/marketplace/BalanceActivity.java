/*
 * Shows a stall collector the orders that still owe money, and lets them settle or verify payment.
 * loadBalances reads the stall name from shared preferences and attaches a live query on "orders"
 * for that stall, caching qualifying orders in allBalances. applySearchAndFilter rebuilds
 * balanceList from that cache using the search text and the three filter fields, then sorts it and
 * refreshes the adapter. The adapter's two action callbacks write "paid" to the order's
 * paymentStatus. The live listener then re-runs, and the order no longer qualifies. The listener
 * stays attached until onDestroy.
 */
package com.example.marketplace;

import android.content.Context;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BalanceActivity extends AppCompatActivity {

    private RecyclerView rvBalances;
    private TextView txtNoBalances;
    private BalanceAdapter adapter;
    private DatabaseReference ordersRef;
    /**
     * The query and listener are kept so onDestroy can detach them; both stay null when no stall
     * name is stored.
     */
    private Query balancesQuery;
    private ValueEventListener balancesListener;

    /**
     * Used only by the "Overdue (3+ Days)" status filter, which compares it to the order's age in
     * whole days.
     */
    private static final int OVERDUE_THRESHOLD_DAYS = 3;

    // list kept in memory so search + filter can run without re-fetching
    private List<Order> allBalances = new ArrayList<>();
    /**
     * This list is handed to the adapter at creation and is only cleared and refilled in place,
     * each time followed by notifyDataSetChanged.
     */
    private List<Order> balanceList = new ArrayList<>();

    // top-bar widgets
    private ImageView btnMessage;
    private EditText etSearch;

    // active filter/sort values — driven by the filter dialog
    private String filterStatus       = "All";           // All / Unpaid / Partially Paid / Overdue (3+ Days)
    /**
     * Any value other than "A-Z" makes compareByCustomerName sort descending.
     */
    private String filterSort         = "A-Z";           // A-Z / Z-A
    /**
     * Matched case-insensitively against order.purchaseType, so "Direct" matches a stored
     * "direct".
     */
    private String filterPurchaseType = "All";           // All / Direct / Bid

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance);

        rvBalances     = findViewById(R.id.rvOutstandingBalances);
        txtNoBalances  = findViewById(R.id.txtOutstandingBalances);
        btnMessage     = findViewById(R.id.btnMessage);
        etSearch       = findViewById(R.id.etSearch);

        rvBalances.setLayoutManager(new LinearLayoutManager(this));
        // Both callbacks write the same "paid" status; they differ only in the toast text shown on
        // success.
        adapter = new BalanceAdapter(this, balanceList,
                this::markAsPaid,
                this::verifyProof);
        rvBalances.setAdapter(adapter);

        // ordersRef must exist before loadBalances and before either payment action runs, since
        // all of them build on it.
        ordersRef = FirebaseDatabase.getInstance().getReference("orders");

        loadBalances();
        setupSearch();
        setupFilter();
        setupMessageButton();
        setupBottomNav();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // balancesListener is only set together with balancesQuery, so this null check also covers
        // the query being null when no stall was stored.
        if (balancesListener != null) balancesQuery.removeEventListener(balancesListener);
    }

    // ── Setup helpers ──────────────────────────────────────────────────────

    private void setupSearch() {
        // applySearchAndFilter treats a missing search field as an empty query, so skipping the
        // watcher here is harmless.
        if (etSearch == null) return;
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override
            public void onTextChanged(CharSequence s, int st, int b, int c) {
                // Every keystroke refilters the cached allBalances locally; no database read
                // happens here.
                applySearchAndFilter();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    private void setupFilter() {
        View btnFilter = findViewById(R.id.btnFilter);
        if (btnFilter == null) return;
        btnFilter.setOnClickListener(v -> showFilterDialog());
    }

    private void setupMessageButton() {
        if (btnMessage != null) {
            btnMessage.setOnClickListener(v ->
                    startActivity(new Intent(this, ChatListActivity.class)));
        }
    }

    private void setupBottomNav() {
        BottomNavigationView navBar = findViewById(R.id.bottomNav);
        // The tab is selected before the listener is attached, so marking this tab does not
        // trigger handleBottomNavItem.
        navBar.setSelectedItemId(R.id.nav_balance);
        navBar.setOnItemSelectedListener(this::handleBottomNavItem);
    }

    /**
     * Returns true so the tapped item shows as selected; other tabs start their activity without
     * finishing this one, and unknown ids return false.
     */
    boolean handleBottomNavItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_requests) {
            startActivity(new Intent(this, HomepageCollectorActivity.class));
            return true;
        } else if (id == R.id.nav_balance) {
            return true; // already here
        } else if (id == R.id.nav_history) {
            startActivity(new Intent(this, OrderHistoryCollectorActivity.class));
            return true;
        } else if (id == R.id.nav_profile_collector) {
            startActivity(new Intent(this, ProfileCollectorActivity.class));
            return true;
        }
        return false;
    }

    // ── Load ───────────────────────────────────────────────────────────────

    private void loadBalances() {
        String collectorStall = getCollectorStallName();

        // With no stall there is nothing to query, so the message is shown and no listener is
        // created.
        if (collectorStall.isEmpty()) {
            txtNoBalances.setText("Stall not set");
            txtNoBalances.setVisibility(View.VISIBLE);
            return;
        }

        // Only the stall match is done by the database; payment and approval conditions are
        // checked client-side below.
        balancesQuery = ordersRef.orderByChild("stallName").equalTo(collectorStall);
        balancesListener = balancesQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Each callback delivers the full matching set, so the cache is rebuilt
                        // from scratch rather than merged.
                        allBalances.clear();

                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Order order = ds.getValue(Order.class);
                            if (order == null) continue;
                            // The database key becomes the id that markAsPaid and verifyProof
                            // write to.
                            order.id = ds.getKey();

                            boolean accepted = "accepted".equalsIgnoreCase(order.approvalStatus);
                            boolean isCredit = "credit".equalsIgnoreCase(order.paymentMethod);
                            boolean isCashDP = "cash".equalsIgnoreCase(order.paymentMethod)
                                    && "downpayment".equalsIgnoreCase(order.paymentStatus);
                            boolean isProof = "proof_submitted".equalsIgnoreCase(order.paymentStatus);
                            boolean notPaid = !"paid".equalsIgnoreCase(order.paymentStatus);

                            // Example: an accepted credit order with paymentStatus "downpayment"
                            // is kept, since notPaid and isCredit hold. An accepted cash order
                            // with status "pending" is dropped. Any accepted order with
                            // "proof_submitted" is kept regardless of payment method.
                            if (accepted && ((notPaid && (isCredit || isCashDP)) || isProof)) {
                                allBalances.add(order);
                            }
                        }

                        applySearchAndFilter();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // The previously shown list is left unchanged on failure.
                        Toast.makeText(BalanceActivity.this,
                                "Failed to load balances", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // ── Search + filter ────────────────────────────────────────────────────

    private void applySearchAndFilter() {
        // The query is trimmed and lowercased. Matching is a substring test on the lowercased
        // customer name, so an order with no name passes only an empty query.
        String query = etSearch != null
                ? etSearch.getText().toString().trim().toLowerCase()
                : "";

        // Taken once so every order's age is measured against the same instant.
        long now = System.currentTimeMillis();

        balanceList.clear();
        for (Order o : allBalances) {
            // search by customer name
            if (!query.isEmpty()) {
                String name = o.customerName != null ? o.customerName.toLowerCase() : "";
                if (!name.contains(query)) continue;
            }

            // status filter
            if (!"All".equals(filterStatus)) {
                switch (filterStatus) {
                    // Cash downpayment orders never count as Unpaid, and neither do credit orders
                    // that have a downpayment or submitted proof.
                    case "Unpaid":
                        // credit orders with no downpayment and no submitted proof
                        if (!("credit".equalsIgnoreCase(o.paymentMethod)
                                && !"downpayment".equalsIgnoreCase(o.paymentStatus)
                                && !"proof_submitted".equalsIgnoreCase(o.paymentStatus))) {
                            continue;
                        }
                        break;
                    case "Partially Paid":
                        // Any order with a downpayment status counts, whether credit or cash.
                        if (!"downpayment".equalsIgnoreCase(o.paymentStatus)) continue;
                        break;
                    case "Overdue (3+ Days)":
                        // toDays truncates. An order from 80 hours ago gives 3 days and is kept,
                        // while one from 71 hours ago gives 2 days and is skipped.
                        long days = TimeUnit.MILLISECONDS.toDays(now - o.timestamp);
                        if (days < OVERDUE_THRESHOLD_DAYS) continue;
                        break;
                }
            }

            // purchase type filter
            if (!"All".equals(filterPurchaseType)) {
                // A missing purchase type is treated as "direct", so such orders show under the
                // Direct filter.
                String type = o.purchaseType != null ? o.purchaseType : "direct";
                if (!type.equalsIgnoreCase(filterPurchaseType)) continue;
            }

            balanceList.add(o);
        }

        // sort
        balanceList.sort((a, b) -> compareByCustomerName(a, b));

        // The adapter is notified only after the list is fully rebuilt and sorted.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    int compareByCustomerName(Order a, Order b) {
        String nameA = a.customerName != null ? a.customerName : "";
        String nameB = b.customerName != null ? b.customerName : "";
        // Null names become "", so they sort first under A-Z. Z-A swaps the arguments: comparing
        // "bob" with "Alice" is positive under A-Z, placing Alice first, and negative under Z-A.
        return filterSort.equals("A-Z")
                ? nameA.compareToIgnoreCase(nameB)
                : nameB.compareToIgnoreCase(nameA);
    }

    // ── Filter dialog ──────────────────────────────────────────────────────

    void showFilterDialog() {
        // Inflated with a null parent because the dialog supplies the container via setView.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_filter_balances, null);

        Spinner spinnerStatus       = dialogView.findViewById(R.id.spinnerStatus);
        Spinner spinnerSort         = dialogView.findViewById(R.id.spinnerSort);
        Spinner spinnerPurchaseType = dialogView.findViewById(R.id.spinnerPurchaseType);

        // These strings must equal the values applySearchAndFilter compares against, since
        // selections are copied into the filter fields as-is.
        String[] statusOptions = {"All", "Unpaid", "Partially Paid", "Overdue (3+ Days)"};
        String[] sortOptions   = {"A-Z", "Z-A"};
        String[] typeOptions   = {"All", "Direct", "Bid"};

        spinnerStatus.setAdapter(makeAdapter(statusOptions));
        spinnerSort.setAdapter(makeAdapter(sortOptions));
        spinnerPurchaseType.setAdapter(makeAdapter(typeOptions));

        // restore current selections
        spinnerStatus.setSelection(indexOf(statusOptions, filterStatus));
        // indexOf falls back to position 0 when the stored value is not among the options.
        spinnerSort.setSelection(indexOf(sortOptions, filterSort));
        spinnerPurchaseType.setSelection(indexOf(typeOptions, filterPurchaseType));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        // Closing keeps the old filters, because the fields are only updated in
        // onApplyFilterClick.
        dialogView.findViewById(R.id.btnCloseFilter).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.btnApplyFilter).setOnClickListener(v -> onApplyFilterClick(spinnerStatus,
                spinnerSort, spinnerPurchaseType, dialog, v));

        dialog.show();
    }

    void onApplyFilterClick(Spinner spinnerStatus, Spinner spinnerSort, Spinner spinnerPurchaseType,
                            AlertDialog dialog, View v) {
        // All three selections are copied before refiltering, so the list reflects the full new
        // combination at once.
        filterStatus       = spinnerStatus.getSelectedItem().toString();
        filterSort         = spinnerSort.getSelectedItem().toString();
        filterPurchaseType = spinnerPurchaseType.getSelectedItem().toString();
        applySearchAndFilter();
        dialog.dismiss();
    }

    private ArrayAdapter<String> makeAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private int indexOf(String[] arr, String val) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(val)) return i;
        }
        // 0 selects the first option, which is "All" or "A-Z" for the arrays used here.
        return 0;
    }

    // ── Payment actions ────────────────────────────────────────────────────

    void verifyProof(Order order) {
        // An order without a database key is silently ignored.
        if (order.id == null) return;
        // Only paymentStatus is written. The list refresh comes from the value listener rather
        // than from this callback.
        ordersRef.child(order.id).child("paymentStatus").setValue("paid")
                .addOnSuccessListener(unused -> onVerifyProofSuccess(order, unused))
                .addOnFailureListener(this::onVerifyProofFailure);
    }

    void onVerifyProofSuccess(Order order, Void unused) {
        Toast.makeText(this, "Proof verified! Marked as paid.", Toast.LENGTH_SHORT).show();
        NotificationHelper.notifyCustomerOrderAccepted(
                order.id, order.customerId, order.stallName);
    }

    void onVerifyProofFailure(Exception e) {
        Toast.makeText(this,
                "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void markAsPaid(Order order) {
        // Same guard as verifyProof: nothing is written without an id.
        if (order.id == null) return;
        ordersRef.child(order.id).child("paymentStatus").setValue("paid")
                .addOnSuccessListener(unused -> onMarkAsPaidSuccess(order, unused))
                .addOnFailureListener(this::onMarkAsPaidFailure);
    }

    /**
     * No local list is changed here; once "paid" is stored, the order fails the inclusion test on
     * the next data change.
     */
    void onMarkAsPaidSuccess(Order order, Void unused) {
        Toast.makeText(this, "Marked as fully paid!", Toast.LENGTH_SHORT).show();
        NotificationHelper.notifyCustomerOrderAccepted(
                order.id, order.customerId, order.stallName);
    }

    void onMarkAsPaidFailure(Exception e) {
        Toast.makeText(this,
                "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private void updateEmptyState() {
        // Called after every refilter, so an active search or filter that hides all orders also
        // shows this message.
        if (balanceList.isEmpty()) {
            txtNoBalances.setText("No Outstanding Balances");
            txtNoBalances.setVisibility(View.VISIBLE);
        } else {
            txtNoBalances.setVisibility(View.GONE);
        }
    }

    private String getCollectorStallName() {
        // The stall name is read from the "CollectorPrefs" file; a missing key yields "", and
        // surrounding whitespace is trimmed.
        SharedPreferences p = getSharedPreferences("CollectorPrefs", Context.MODE_PRIVATE);
        return p.getString("stallName", "").trim();
    }
}
