/*
 * Shows the signed-in customer's profile: name and picture from their Firestore "customers"
 * document, a live count of their "following" subcollection, and their order history from the
 * Realtime Database "orders" node. Orders arrive through a live listener into allOrders, sorted
 * newest first. Each search keystroke or filter apply rebuilds orderList, the list the adapter
 * displays, from allOrders using the four filter fields. The two live listeners are registered in
 * onCreate and detached in onDestroy. Tapping an order opens a receipt dialog, and tapping the
 * following count lists the followed stalls, each of which opens its stall screen.
 */
package com.example.marketplace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class ProfileUser extends androidx.appcompat.app.AppCompatActivity {

    private ImageView imgProfile, btnMessage;
    private TextView tvName, tvFollowing;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    /**
     * Uid of the signed-in user, read once in onCreate; it keys the profile document, the
     * following subcollection and the orders query.
     */
    private String userId;
    private EditText etSearch;
    private RecyclerView rvOrders;
    /**
     * Handles kept only so onDestroy can detach the two live listeners.
     */
    private ListenerRegistration followingListener;
    private Query ordersQuery;
    private ValueEventListener ordersListener;

    private OrderHistoryAdapter orderHistoryAdapter;
    /**
     * Full unfiltered order list for this customer, cleared and rebuilt from each orders snapshot;
     * search and filters never modify it.
     */
    ArrayList<Order> allOrders = new ArrayList<>();
    /**
     * Filtered subset shown on screen; this instance is handed to the adapter, so
     * applySearchAndFilter clears and refills it in place rather than reassigning it.
     */
    private ArrayList<Order> orderList = new ArrayList<>();

    // ── Filter state ──────────────────────────────────────────────────────────
    private String activeStatus = "All";
    /**
     * Each filter field holds the label last chosen in the filter dialog, and "All" disables that
     * filter; only applyFilter changes them.
     */
    private String activeDate = "All";
    private String activePurchaseType = "All";
    private String activePaymentMethod = "All";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_user);

        imgProfile = findViewById(R.id.imgProfile);
        tvName = findViewById(R.id.tvName);
        tvFollowing = findViewById(R.id.tvFollowing);
        rvOrders = findViewById(R.id.rvOrders);
        etSearch = findViewById(R.id.etSearchOrders);
        btnMessage = findViewById(R.id.btnMessage);

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        // A user must already be signed in, because getUid is called directly on the result.
        userId = mAuth.getCurrentUser().getUid();

        // The adapter starts on the empty orderList and fills once the first orders snapshot
        // arrives.
        orderHistoryAdapter = new OrderHistoryAdapter(this, orderList);
        rvOrders.setLayoutManager(new LinearLayoutManager(this));
        rvOrders.setNestedScrollingEnabled(false);
        rvOrders.setAdapter(orderHistoryAdapter);

        // Open receipt dialog on item tap
        orderHistoryAdapter.setOnItemClickListener(this::showReceiptDialog);

        // All views and the adapter are assigned above before any loader runs, because the
        // callbacks from these loaders write to them.
        loadProfile();
        loadFollowingCount();
        loadOrderHistory();
        setupSearch();
        setupFilter();

        imgProfile.setOnClickListener(this::openFullImage);
        tvFollowing.setOnClickListener(this::showFollowing);
        findViewById(R.id.btnEditProfile).setOnClickListener(this::openEditProfile);
        findViewById(R.id.btnMyBalances).setOnClickListener(this::openBalances);
        btnMessage.setOnClickListener(this::openChatList);

        setupBottomNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners were registered in onCreate; detaching them stops snapshots from reaching
        // views after destruction.
        followingListener.remove();
        ordersQuery.removeEventListener(ordersListener);
    }

    // ── Load profile ──────────────────────────────────────────────────────────

    private void loadProfile() {
        // One-shot read, repeated from onResume so profile edits show on return.
        db.collection("customers").document(userId)
                .get().addOnSuccessListener(this::applyProfile);
    }

    void applyProfile(DocumentSnapshot doc) {
        // A missing document leaves the name and picture as they were.
        if (!doc.exists()) return;
        String firstName = doc.getString("firstName");
        String lastName = doc.getString("lastName");
        tvName.setText(firstName + " " + lastName);
        loadProfileImage(doc.getString("profileImage"));
    }

    /**
     * Accepts three forms of stored image: empty or null shows the default icon; an http(s) URL is
     * loaded by Glide with the icon as placeholder and on error; anything else is treated as
     * base64, with an optional data URI prefix.
     */
    private void loadProfileImage(String data) {
        // With no stored image (or after its removal), the default picture shows.
        if (data == null || data.isEmpty()) {
            imgProfile.setImageResource(R.drawable.ic_profile85);
            return;
        }

        if (data.startsWith("http://") || data.startsWith("https://")) {
            Glide.with(this)
                    .load(data)
                    .placeholder(R.drawable.ic_profile85)
                    .error(R.drawable.ic_profile85)
                    .into(imgProfile);
            return;
        }

        String base64 = data;
        int commaIndex = data.indexOf(",");
        // For "data:image/png;base64,AAAA" the comma sits at index 21, so only "AAAA" is decoded;
        // plain base64 without the prefix is decoded whole.
        if (data.startsWith("data:image") && commaIndex != -1) {
            base64 = data.substring(commaIndex + 1);
        }

        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below. decodeByteArray returns null for bytes that are not an image, and in that
            // case the current picture stays.
            byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            if (bitmap != null) {
                imgProfile.setImageBitmap(bitmap);
            }
        } catch (IllegalArgumentException e) {
            Log.w("ProfileUser", "profileImage was not valid base64, showing placeholder", e);
        }
    }

    private void loadFollowingCount() {
        // Live listener, so the count follows follows and unfollows made elsewhere while this
        // screen is open.
        followingListener = db.collection("customers").document(userId)
                .collection("following")
                .addSnapshotListener(this::updateFollowingCount);
    }

    void updateFollowingCount(QuerySnapshot s, FirebaseFirestoreException e) {
        // On error the snapshot is null and the old text stays; with three documents the label
        // reads "3 Following".
        if (s != null) tvFollowing.setText(s.size() + " Following");
    }

    // ── Order history — loaded from Realtime Database ─────────────────────────

    private void loadOrderHistory() {
        // Server-side filter: only orders whose customerId child equals this user's uid are
        // returned.
        ordersQuery = FirebaseDatabase.getInstance().getReference("orders")
                .orderByChild("customerId")
                .equalTo(userId);
        ordersListener = ordersQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The listener stays attached until onDestroy and can fire while the screen
                        // is closing, so views are not touched then.
                        if (isDestroyed() || isFinishing()) return;
                        // Each snapshot carries the full result set, so the list is rebuilt from
                        // scratch rather than patched.
                        allOrders.clear();
                        for (DataSnapshot s : snapshot.getChildren()) {
                            Order o = s.getValue(Order.class);
                            if (o != null) {
                                // The record key is not part of the stored value, so it is copied
                                // into id by hand.
                                o.id = s.getKey();
                                allOrders.add(o);
                            }
                        }
                        // Descending by timestamp, so an order at 2000 comes before one at 1000;
                        // Long.compare avoids the overflow that subtracting longs could cause.
                        Collections.sort(allOrders, (a, b) -> Long.compare(b.timestamp, a.timestamp));
                        // Refilters with the current search text and filters so the new data
                        // respects them.
                        applySearchAndFilter();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        if (!isDestroyed() && !isFinishing()) {
                            Toast.makeText(ProfileUser.this, "Failed to load orders", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // ── Search & Filter ───────────────────────────────────────────────────────

    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke; no debounce is applied.
                applySearchAndFilter();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    private void setupFilter() {
        findViewById(R.id.btnFilterOrders).setOnClickListener(v -> showFilterBottomSheet());
    }

    /**
     * Applies both the search text and the active filter values to allOrders.
     * Called every time search text changes OR a filter is applied.
     */
    final void applySearchAndFilter() {
        // Search is case-insensitive and ignores surrounding spaces; an empty query skips the name
        // check entirely.
        String query = etSearch.getText().toString().trim().toLowerCase();
        orderList.clear();

        for (Order o : allOrders) {

            // ── Search: match product name ─────────────────────────────
            if (!query.isEmpty()) {
                // A null product name becomes "", which no non-empty query can contain, so such
                // orders drop out while searching.
                String name = o.productName != null ? o.productName.toLowerCase() : "";
                if (!name.contains(query)) continue;
            }

            // ── Filter: Status (derived from real Order fields) ────────
            if (!"All".equals(activeStatus)) {
                // Starts true, so a status label not listed in the switch lets every order
                // through.
                boolean statusMatch = true;
                switch (activeStatus) {
                    case "Paid":
                        statusMatch = "paid".equalsIgnoreCase(o.paymentStatus);
                        break;
                    case "Downpayment":
                        statusMatch = "downpayment".equalsIgnoreCase(o.paymentStatus);
                        break;
                    case "Credit":
                        statusMatch = "credit".equalsIgnoreCase(o.paymentStatus);
                        break;
                    case "Completed":
                        statusMatch = "completed".equalsIgnoreCase(o.orderStatus);
                        break;
                    case "Pending":
                        // "Pending" matches on either of two fields. An order with approvalStatus
                        // "approved" and orderStatus "pending" therefore passes.
                        statusMatch = "pending".equalsIgnoreCase(o.approvalStatus)
                                || "pending".equalsIgnoreCase(o.orderStatus);
                        break;
                    case "Rejected":
                        statusMatch = "rejected".equalsIgnoreCase(o.approvalStatus);
                        break;
                }
                if (!statusMatch) continue;
            }

            // ── Filter: Date ───────────────────────────────────────────
            if (!"All".equals(activeDate)) {
                // Delegates to matchesDateFilter, which excludes orders with no timestamp.
                if (!matchesDateFilter(o.timestamp, activeDate)) continue;
            }

            // ── Filter: Type of Purchase ───────────────────────────────
            if (!"All".equals(activePurchaseType)) {
                // A missing purchase type counts as "direct", so it matches the "Direct" label;
                // comparison ignores case, so stored "bid" matches "Bid".
                String type = o.purchaseType != null ? o.purchaseType : "direct";
                if (!type.equalsIgnoreCase(activePurchaseType)) continue;
            }

            // ── Filter: Payment Method ─────────────────────────────────
            if (!"All".equals(activePaymentMethod)) {
                // The stored code is mapped to its display label first, so stored "ewallet"
                // matches "E-Wallet"; unrecognized codes become "Unknown", which no filter label
                // equals, so they are excluded.
                String pm = formatPaymentMethod(o.paymentMethod);
                if (!pm.equalsIgnoreCase(activePaymentMethod)) continue;
            }

            orderList.add(o);
        }
        // Full refresh, since the list contents can change arbitrarily.
        orderHistoryAdapter.notifyDataSetChanged();
    }

    /** Returns true if the order timestamp falls within the selected date range. */
    private boolean matchesDateFilter(long timestamp, String dateFilter) {
        // Zero is treated as a missing timestamp and never matches a date range.
        if (timestamp == 0) return false;
        Calendar orderCal = Calendar.getInstance();
        orderCal.setTimeInMillis(timestamp);
        Calendar now = Calendar.getInstance();

        // Compares calendar fields in the device's default time zone. "Today" needs the same year
        // and day of year. "This Week" uses WEEK_OF_YEAR, whose boundaries follow the default
        // locale's first day of week.
        switch (dateFilter) {
            case "Today":
                return orderCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && orderCal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);

            case "This Week":
                return orderCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && orderCal.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR);

            case "This Month":
                return orderCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && orderCal.get(Calendar.MONTH) == now.get(Calendar.MONTH);

            default: // "All"
                return true;
        }
    }

    void showFilterBottomSheet() {
        // The dialog is rebuilt from scratch on each open; only the four active* fields carry
        // state between opens.
        View sheetView = LayoutInflater.from(this).inflate(R.layout.dialog_filter_profile_user, null);

        Spinner spinnerStatus = sheetView.findViewById(R.id.spinnerStatus);
        Spinner spinnerDate   = sheetView.findViewById(R.id.spinnerDate);
        Spinner spinnerPurchase = sheetView.findViewById(R.id.spinnerPurchaseType);
        Spinner spinnerPayment  = sheetView.findViewById(R.id.spinnerPaymentMethod);

        // These labels must match the strings checked in applySearchAndFilter and
        // matchesDateFilter exactly, or the chosen filter passes everything or nothing.
        String[] statuses = {"All", "Paid", "Downpayment", "Credit", "Pending", "Completed", "Rejected"};
        String[] dates    = {"All", "Today", "This Week", "This Month"};
        String[] purchases = {"All", "Direct", "Bid"};
        String[] payments  = {"All", "Cash", "E-Wallet", "Credit"};

        spinnerStatus.setAdapter(makeAdapter(statuses));
        spinnerDate.setAdapter(makeAdapter(dates));
        spinnerPurchase.setAdapter(makeAdapter(purchases));
        spinnerPayment.setAdapter(makeAdapter(payments));

        // Restore current selections
        spinnerStatus.setSelection(indexOf(statuses,   activeStatus));
        // Pre-selects the current values; indexOf falls back to position 0, which is "All".
        spinnerDate.setSelection(indexOf(dates, activeDate));
        spinnerPurchase.setSelection(indexOf(purchases, activePurchaseType));
        spinnerPayment.setSelection(indexOf(payments,  activePaymentMethod));

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Custom content view of the dialog
        builder.setView(sheetView);
        AlertDialog dialog = builder.create();

        View btnClose = sheetView.findViewById(R.id.btnCloseFilter);
        btnClose.setOnClickListener(v -> {
            dialog.dismiss(); // Closes the dialog
        });

        View btnApply = sheetView.findViewById(R.id.btnApplyFilter);
        // Apply reads the spinners and closes the dialog. Close only dismisses, leaving the active
        // filters unchanged.
        btnApply.setOnClickListener(v -> applyFilter(spinnerStatus, spinnerDate, spinnerPurchase, spinnerPayment,
                dialog, v));

        dialog.show();
    }

    void applyFilter(Spinner spinnerStatus, Spinner spinnerDate, Spinner spinnerPurchase,
                     Spinner spinnerPayment, AlertDialog dialog, View v) {
        // Each array is non-empty and a selection is always set above, so getSelectedItem returns
        // an item here.
        activeStatus        = spinnerStatus.getSelectedItem().toString();
        activeDate          = spinnerDate.getSelectedItem().toString();
        activePurchaseType  = spinnerPurchase.getSelectedItem().toString();
        activePaymentMethod = spinnerPayment.getSelectedItem().toString();
        // Filters are refreshed before the dialog is dismissed, so the list is already updated
        // when it closes.
        applySearchAndFilter();
        dialog.dismiss();
    }

    private ArrayAdapter<String> makeAdapter(String[] items) {
        ArrayAdapter<String> a = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }

    /**
     * Linear search by exact, case-sensitive match; returns 0 when the value is absent.
     */
    private int indexOf(String[] arr, String value) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(value)) return i;
        }
        return 0;
    }

    // ── Receipt dialog ────────────────────────────────────────────────────────

    void showReceiptDialog(Order order) {
        View receiptView = LayoutInflater.from(this).inflate(R.layout.dialog_order_receipt, null);

        // Hide customer row
        View customerRow = receiptView.findViewById(R.id.receiptCustomer);
        // The receipt layout is shared with other screens. Here the viewer is the customer, so the
        // customer row is hidden.
        customerRow.setVisibility(View.GONE);

        // Product
        ((TextView) receiptView.findViewById(R.id.receiptProduct))
                .setText("Product: " + (order.productName != null ? order.productName : "Unknown"));

        // Quantity
        ((TextView) receiptView.findViewById(R.id.receiptQuantity))
                .setText("Quantity: " + order.quantity + "kg");

        // Stall
        ((TextView) receiptView.findViewById(R.id.receiptStall))
                .setText("Stall: " + (order.stallName != null ? order.stallName : "Unknown"));

        // Purchase type
        String purchaseType = "bid".equalsIgnoreCase(order.purchaseType) ? "Bid" : "Direct";
        ((TextView) receiptView.findViewById(R.id.receiptPurchaseType))
                .setText("Type of Purchase: " + purchaseType);

        // Payment method
        ((TextView) receiptView.findViewById(R.id.receiptPaymentMethod))
                .setText("Payment Method: " + formatPaymentMethod(order.paymentMethod));

        // Total price
        ((TextView) receiptView.findViewById(R.id.receiptTotal))
                .setText("Total Price: ₱" + String.format("%.2f", order.totalPrice));

        // OR Number
        TextView tvOR = receiptView.findViewById(R.id.receiptORNumber);
        // The optional receipt rows are null-checked so a layout without them still inflates and
        // shows the rest. The OR row is hidden when there is no number.
        if (tvOR != null) {
            String orNum = order.getOrNumber();
            if (orNum != null && !orNum.isEmpty()) {
                tvOR.setVisibility(View.VISIBLE);
                tvOR.setText("OR No.: " + orNum);
            } else {
                tvOR.setVisibility(View.GONE);
            }
        }

        // Statuses
        String paymentStatus  = order.paymentStatus  != null ? order.paymentStatus  : "N/A";
        String approvalStatus = order.approvalStatus != null ? order.approvalStatus : "N/A";
        String orderStatus    = order.orderStatus    != null ? order.orderStatus    : "N/A";

        TextView tvPayStatus = receiptView.findViewById(R.id.receiptPaymentStatus);
        if (tvPayStatus != null) {
            tvPayStatus.setVisibility(View.VISIBLE);
            tvPayStatus.setText("Payment Status: " + formatPaymentStatus(paymentStatus));
        }

        TextView tvApproval = receiptView.findViewById(R.id.receiptApprovalStatus);
        if (tvApproval != null) {
            tvApproval.setVisibility(View.VISIBLE);
            tvApproval.setText("Approval: " + capitalize(approvalStatus));
        }

        TextView tvOrderStatus = receiptView.findViewById(R.id.receiptOrderStatus);
        if (tvOrderStatus != null) {
            tvOrderStatus.setVisibility(View.VISIBLE);
            tvOrderStatus.setText("Order Status: " + capitalize(orderStatus));
        }

        // Receipt Date & Time
        String receiptDate = "N/A";
        // A zero timestamp means unknown, so "N/A" is shown instead of the epoch date.
        if (order.timestamp != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy • hh:mm a", Locale.getDefault());
            receiptDate = sdf.format(new Date(order.timestamp));
        }
        ((TextView) receiptView.findViewById(R.id.receiptDateTime))
                .setText("Date & Time: " + receiptDate);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Custom content view of the dialog
        builder.setView(receiptView);
        // No listener needed beyond dismissal; the dialog holds no state.
        builder.setPositiveButton("Close", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "PENDING" becomes "Pending";
     * null or empty are returned unchanged.
     */
    private String capitalize(String value) {
        if (value == null || value.isEmpty()) return value;
        return value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase();
    }

    // ── Open full image ───────────────────────────────────────────────────────

    void openFullImage(View v) {
        // Reuses the bitmap already on screen instead of reloading the image; with no drawable,
        // nothing opens.
        BitmapDrawable drawable = (BitmapDrawable) imgProfile.getDrawable();
        if (drawable == null) return;
        Bitmap bitmap = drawable.getBitmap();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
        ImageView preview = view.findViewById(R.id.previewImage);
        preview.setImageBitmap(bitmap);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Custom content view of the dialog
        builder.setView(view);
        builder.setPositiveButton("Close", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    // ── Following dialog ──────────────────────────────────────────────────────

    void showFollowing(View v) {
        showFollowingDialog();
    }

    private void showFollowingDialog() {
        // A fresh one-shot read, separate from the live count listener, so the list reflects the
        // stalls at the moment of the tap.
        db.collection("customers")
                .document(userId)
                .collection("following")
                .get()
                .addOnSuccessListener(this::showFollowingList);
    }

    void showFollowingList(QuerySnapshot querySnapshot) {
        // With no documents, a toast is shown instead of an empty dialog.
        if (querySnapshot.isEmpty()) {
            Toast.makeText(this, "You are not following any stalls yet", Toast.LENGTH_SHORT).show();
            return;
        }

        // Position i in the array corresponds to document i, which lets the tap index `which` map
        // back to the same document below.
        String[] stallNames = new String[querySnapshot.size()];
        for (int i = 0; i < querySnapshot.size(); i++) {
            DocumentSnapshot doc = querySnapshot.getDocuments().get(i);
            String stallName = doc.getString("stallName");
            stallNames[i] = stallName != null ? stallName : "Unknown Stall";
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Dialog title
        builder.setTitle("Following");
        builder.setItems(stallNames, (dialog, which) -> {
            DocumentSnapshot selectedDoc = querySnapshot.getDocuments().get(which);
            String stallId      = selectedDoc.getString("dispatcherId");
            String stallName    = selectedDoc.getString("stallName");
            String dispatcherName = selectedDoc.getString("dispatcherName");

            // The dispatcherId field is passed as the stall id; an entry without it ignores the
            // tap.
            if (stallId != null) {
                Intent intent = new Intent(ProfileUser.this, StallDescriptionActivity.class);
                intent.putExtra("stallId", stallId);
                intent.putExtra("stallName", stallName);
                intent.putExtra("dispatcherName", dispatcherName);
                startActivity(intent);
            }
        });
        // A null listener still dismisses the dialog when the button is pressed.
        builder.setPositiveButton("Close", null);
        builder.show();
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    void openEditProfile(View v) {
        startActivity(new Intent(this, EditProfileUser.class));
    }

    void openBalances(View v) {
        startActivity(new Intent(this, UserBalanceActivity.class));
    }

    void openChatList(View v) {
        startActivity(new Intent(this, ChatListActivity.class));
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        // The current tab is selected before the listener is attached, so marking it does not go
        // through handleNavigation.
        bottomNav.setSelectedItemId(R.id.nav_profile_user);
        bottomNav.setOnItemSelectedListener(this::handleNavigation);
    }

    /**
     * Returning true marks the item selected. The profile item returns true without starting
     * anything, since this screen is already showing, and any other id returns false.
     */
    boolean handleNavigation(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home_user) {
            startActivity(new Intent(this, HomepageActivity.class)); return true;
        } else if (id == R.id.nav_stalls) {
            startActivity(new Intent(this, StallsActivity.class)); return true;
        } else if (id == R.id.nav_bidding) {
            startActivity(new Intent(this, BiddingActivity.class)); return true;
        } else if (id == R.id.nav_upcoming) {
            startActivity(new Intent(this, UpcomingActivity.class)); return true;
        } else return id == R.id.nav_profile_user;
    }

    /**
     * Maps stored payment codes case-insensitively to the labels used by the payment filter and
     * the receipt; null or unknown codes give "Unknown".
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
     * Known codes get descriptive wording, so "credit" reads "Credit (Unpaid)"; other values are
     * only capitalized.
     */
    private String formatPaymentStatus(String status) {
        if (status == null) return "N/A";
        switch (status.toLowerCase()) {
            case "paid":        return "Fully Paid";
            case "credit":      return "Credit (Unpaid)";
            case "downpayment": return "Downpayment Paid";
            default:            return capitalize(status);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile after returning from other screens such as EditProfileUser, so the
        // name and picture reflect edits. On first start this repeats the read made in onCreate.
        loadProfile();
    }
}
