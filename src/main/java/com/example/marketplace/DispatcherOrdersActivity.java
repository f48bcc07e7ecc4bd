/*
 * Shows the signed-in dispatcher's orders from the Realtime Database "orders" node in a list that
 * can be searched, filtered by status and marked completed. A persistent value listener rebuilds
 * allOrders from the whole node on every change, keeps only this dispatcher's relevant orders and
 * sorts them. applySearchAndFilter then copies the matching subset into orderList, which the
 * adapter reads by reference. Typing in the search box and applying the filter dialog rerun only
 * that second step. Completing an order writes orderStatus to the database and updates the local
 * copy.
 */
package com.example.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DispatcherOrdersActivity extends AppCompatActivity {

    /**
     * Holds "All", "Pending", "Accepted" or "Order Completed"; the dialog preselection,
     * onApplyFilterClick and applySearchAndFilter all switch on these same strings, so they must
     * change together.
     */
    private String activeStatus = "All";

    private FirebaseUser currentUser;
    /**
     * The Firebase Auth uid; loadOrders keeps only orders whose stored dispatcherId equals it.
     */
    String dispatcherId;

    private DatabaseReference ordersRef;
    /**
     * Kept so onDestroy can detach exactly the listener registered in loadOrders.
     */
    private ValueEventListener ordersListener;
    private RecyclerView     ordersRecycler;
    private DispatcherOrdersAdapter adapter;

    private EditText  etSearchOrders;
    private TextView  txtDateOrders;

    /**
     * allOrders is the sorted full set from the last snapshot and orderList the filtered view.
     * orderList must stay the same object because the adapter holds it, so it is cleared and
     * refilled, never replaced.
     */
    List<DispatcherOrder> allOrders = new ArrayList<>();
    private List<DispatcherOrder> orderList = new ArrayList<>();

    // ================= FILTER =================
    void showFilterDialog() {

        // The current activeStatus is preselected below, so reopening the dialog shows the filter
        // already in effect.
        View dialogView = LayoutInflater.from(this)
                .inflate(AppResources.layout.dialog_filter_orders, null);

        RadioGroup rgStatus = dialogView.findViewById(AppResources.id.radioStatus);

        switch (activeStatus) {
            case "Pending": rgStatus.check(AppResources.id.rbPending); break;
            case "Accepted": rgStatus.check(AppResources.id.rbAccepted); break;
            case "Order Completed": rgStatus.check(AppResources.id.rbCompleted); break;
            default: rgStatus.check(AppResources.id.rbAll);
        }

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setView(dialogView);
        // The dialog is created before the buttons are wired because both click handlers need it
        // in order to dismiss it.
        AlertDialog dialog = dialogBuilder.create();

        dialogView.findViewById(AppResources.id.btnCloseFilter).setOnClickListener(v -> dialog.dismiss());

        dialogView.findViewById(AppResources.id.btnApplyFilter).setOnClickListener(v -> onApplyFilterClick(rgStatus, dialog, v));

        dialog.show();
    }

    /**
     * Any checked id other than the three named buttons, including -1 for no selection, falls back
     * to "All"; the list is refiltered before the dialog closes.
     */
    void onApplyFilterClick(RadioGroup rgStatus, AlertDialog dialog, View v) {

        int checkedId = rgStatus.getCheckedRadioButtonId();

        if (checkedId == AppResources.id.rbPending) activeStatus = "Pending";
        else if (checkedId == AppResources.id.rbAccepted) activeStatus = "Accepted";
        else if (checkedId == AppResources.id.rbCompleted) activeStatus = "Order Completed";
        else activeStatus = "All";

        applySearchAndFilter();
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.dispatcher_orders);

        ordersRecycler = findViewById(AppResources.id.ordersRecycler);
        etSearchOrders = findViewById(AppResources.id.etSearchOrders);
        txtDateOrders  = findViewById(AppResources.id.txtDateOrders);

        ordersRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives orderList while it is still empty; rows appear once the first
        // snapshot reaches applySearchAndFilter.
        adapter = new DispatcherOrdersAdapter(this, orderList,
                order -> completeOrder(order));
        ordersRecycler.setAdapter(adapter);

        // Shows today's date with the full month name and an unpadded day, in the device locale.
        String currentDate = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())
                .format(new Date());
        txtDateOrders.setText(currentDate);

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a user there is no uid to filter by, so the screen closes; the return stops the
        // rest of onCreate, leaving ordersRef and ordersListener null.
        if (currentUser == null) {
            Toast.makeText(this, "User not logged in", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        dispatcherId = currentUser.getUid();

        ordersRef = FirebaseDatabase.getInstance().getReference("orders");

        // loadOrders needs dispatcherId and ordersRef set above. Search and filter only rework
        // allOrders, so before the first snapshot they just produce an empty list.
        loadOrders();
        setupSearch();
        setupFilter();
        setupMessageButton();
        setupBottomNav();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ordersListener is null when onCreate returned early, and ordersRef is unset then too, so
        // the check prevents a NullPointerException.
        if (ordersListener != null) ordersRef.removeEventListener(ordersListener);
    }

    // ================= SEARCH FILTER =================
    final void applySearchAndFilter() {
        // Matching is a case-insensitive substring test on product or customer name, with null
        // names treated as empty. Example: query " Rice " becomes "rice", keeps an order for
        // product "Brown Rice", and drops one whose product and customer names both lack "rice".
        String query = etSearchOrders.getText().toString().trim().toLowerCase();

        // Clearing in place keeps the adapter's reference valid, and iterating allOrders in order
        // preserves the sort without re-sorting.
        orderList.clear();

        for (DispatcherOrder order : allOrders) {

            if (!query.isEmpty()) {
                String product = order.getProductName() != null ? order.getProductName().toLowerCase() : "";
                String customer = order.getCustomerName() != null ? order.getCustomerName().toLowerCase() : "";
                if (!product.contains(query) && !customer.contains(query)) continue;
            }

            // Pending and Accepted test approvalStatus while Order Completed tests orderStatus, so
            // an accepted order that is completed matches both Accepted and Order Completed.
            if (!"All".equals(activeStatus)) {

                String approval = order.getApprovalStatus() != null ? order.getApprovalStatus() : "";
                String orderStatus = order.getOrderStatus() != null ? order.getOrderStatus() : "";

                // A value outside the three cases matches no case and keeps every order that
                // passed the search.
                switch (activeStatus) {

                    case "Pending":
                        if (!approval.equalsIgnoreCase("pending")) continue;
                        break;

                    case "Accepted":
                        if (!approval.equalsIgnoreCase("accepted")) continue;
                        break;

                    case "Order Completed":
                        if (!orderStatus.equalsIgnoreCase("completed")) continue;
                        break;
                }
            }

            orderList.add(order);
        }

        // The whole list is rebound because rows may have been added, removed or reordered.
        adapter.notifyDataSetChanged();
    }

    // ================= STATUS PRIORITY =================
    final int getStatusPriority(String approvalStatus, String orderStatus) {
        // Ranks for sorting: 1 for accepted and not completed, 2 for pending approval, 3 for all
        // else, including accepted and completed, rejected, or null. The literal is the receiver,
        // so null arguments are fine.
        if ("accepted".equalsIgnoreCase(approvalStatus)
                && !"completed".equalsIgnoreCase(orderStatus)) return 1;
        if ("pending".equalsIgnoreCase(approvalStatus)) return 2;
        return 3;
    }

    // ================= LOAD ORDERS =================
    private void loadOrders() {
        // The callback runs once with current data and again on every change under "orders", each
        // time with the whole node, so allOrders is rebuilt from scratch.
        ordersListener = ordersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                allOrders.clear();

                // Keep this dispatcher's orders that are pending, accepted or awaiting payment
                for (DataSnapshot ds : snapshot.getChildren()) {

                    // A child with no value maps to null and is skipped.
                    DispatcherOrder order = ds.getValue(DispatcherOrder.class);
                    if (order == null) continue;

                    // The node key becomes orderId, which completeOrder uses as the child path for
                    // its write.
                    order.setOrderId(ds.getKey());

                    // dispatcherId is the receiver, so an order with a null dispatcherId is
                    // dropped rather than throwing.
                    if (!dispatcherId.equals(order.getDispatcherId())) continue;

                    // Example: approval "rejected" with payment "pending" is kept, while approval
                    // "rejected" with payment "paid" is dropped.
                    boolean shouldInclude =
                            "pending".equalsIgnoreCase(order.getApprovalStatus()) ||
                                    "accepted".equalsIgnoreCase(order.getApprovalStatus()) ||
                                    "pending".equalsIgnoreCase(order.getPaymentStatus());

                    if (shouldInclude) {
                        allOrders.add(order);
                    }
                }

                // Sort: accepted and not completed first, then pending, then the rest
                // Within same rank, sort by timestamp ascending (oldest first)
                Collections.sort(allOrders, (a, b) -> compareOrders(a, b));

                applySearchAndFilter(); // just apply search/status filter, no re-sort
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Only a toast is shown; allOrders and the visible list keep their last contents.
                Toast.makeText(DispatcherOrdersActivity.this,
                        "Failed to load orders", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Comparator for Collections.sort. Lower priority number comes first, and within a rank the
     * older timestamp comes first. Example: two priority 1 orders with timestamps 0 and 1700 sort
     * 1700 first, because 0 becomes Long.MAX_VALUE. Two missing timestamps compare equal and keep
     * their relative order, since Collections.sort is stable.
     */
    int compareOrders(DispatcherOrder a, DispatcherOrder b) {
        int pa = getStatusPriority(a.getApprovalStatus(), a.getOrderStatus());
        int pb = getStatusPriority(b.getApprovalStatus(), b.getOrderStatus());

        if (pa != pb) return Integer.compare(pa, pb);

        // Same priority — fall back to timestamp ascending, missing timestamps last
        long ta = a.getTimestamp() > 0 ? a.getTimestamp() : Long.MAX_VALUE;
        long tb = b.getTimestamp() > 0 ? b.getTimestamp() : Long.MAX_VALUE;
        // Long.compare avoids the overflow a subtraction would hit with Long.MAX_VALUE.
        return Long.compare(ta, tb);
    }

    // ================= BOTTOM NAV =================
    private void setupBottomNav() {
        BottomNavigationView bottomNav = findViewById(AppResources.id.bottomNav);
        // The selection is set before the listener is attached, so marking this screen does not
        // trigger navigation.
        bottomNav.setSelectedItemId(AppResources.id.nav_orders);

        bottomNav.setOnItemSelectedListener(this::onBottomNavItemSelected);
    }

    /**
     * Returning true shows the item as selected; nav_orders does nothing because this screen is
     * already showing, and unknown ids return false.
     */
    boolean onBottomNavItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == AppResources.id.nav_home) {
            startActivity(new Intent(this, HomepageDispatcherActivity.class));
            return true;
        } else if (id == AppResources.id.nav_profile) {
            startActivity(new Intent(this, ProfileDispatcherActivity.class));
            return true;
        } else if (id == AppResources.id.nav_orders) {
            return true;
        }

        return false;
    }

    private void setupFilter() {
        findViewById(AppResources.id.btnFilterOrders).setOnClickListener(v -> showFilterDialog());
    }

    private void setupMessageButton() {
        ImageView btnMessage = findViewById(AppResources.id.btnMessage);
        // findViewById returns null when the layout has no btnMessage, so the click handler is
        // attached only when the view exists.
        if (btnMessage != null) btnMessage.setOnClickListener(v ->
                startActivity(new Intent(DispatcherOrdersActivity.this, ChatListActivity.class)));
    }

    private void setupSearch() {
        etSearchOrders.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Refilters on every keystroke; applySearchAndFilter reads the field's full text again
            // rather than using s.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
                { applySearchAndFilter(); }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    // ================= COMPLETE ORDER =================
    void completeOrder(DispatcherOrder order) {
        // Writes only the orderStatus child of that order. Because ordersListener watches the same
        // node, a successful write also fires onDataChange, which rebuilds and re-sorts the list.
        FirebaseDatabase.getInstance().getReference("orders")
                .child(order.getOrderId())
                .child("orderStatus")
                .setValue("completed")
                .addOnSuccessListener(aVoid -> onOrderCompleted(order, aVoid))
                .addOnFailureListener(this::onCompleteOrderFailure);
    }

    /**
     * String concatenation turns a null message into the text "Failed: null".
     */
    void onCompleteOrderFailure(Exception e) {
        Toast.makeText(this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Setting the local copy lets the row switch to the completed label on this rebind.
     */
    void onOrderCompleted(DispatcherOrder order, Void aVoid) {
        Toast.makeText(this, "Order marked as completed", Toast.LENGTH_SHORT).show();
        order.setOrderStatus("completed");
        adapter.notifyDataSetChanged();
    }

}
