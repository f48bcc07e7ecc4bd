/*
 * Runs the buyer's home screen, which shows one featured bidding session and a two-column grid of
 * harvest products, both read through Realtime Database value listeners. Each listener rebuilds
 * its raw list from the full snapshot and then calls filterData. Typing a search and applying the
 * filter dialog also call filterData, which narrows both lists by the search text and the four
 * selected filter strings, sorts them, and decides whether each section shows its list or an
 * empty-state message. The activity also watches the signed-in user's notifications node and posts
 * a system notification for each unread entry it sees. Every listener is detached in onDestroy.
 */
package com.example.marketplace;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomepageActivity extends AppCompatActivity {

    private TextView btnSeeAllBidding;
    private EditText etSearch;
    private View btnFilter;
    private RecyclerView rvLiveBidding, rvHarvest;
    private TextView txtDateBidding, txtDateHarvest;
    private TextView txtNoBidding, txtNoHarvest;

    private HarvestAdapter harvestAdapter;
    private BiddingAdapter biddingAdapter;
    /**
     * Products that passed the stock and schedule checks in loadProducts. This list is cleared and
     * refilled on every product snapshot, and filterData reads it as its source.
     */
    private List<Product> productList;
    /**
     * Sessions from the latest bidding snapshot, minus any whose start time is still in the
     * future. Ended sessions stay in the list.
     */
    private List<Bid> bidList;
    // Products and bids that pass the current search and filters.
    private List<Product> filteredProducts;
    private List<Bid> filteredBids;

    private DatabaseReference productRef;
    private DatabaseReference biddingRef;
    /**
     * These are kept so that onDestroy can detach the exact listener instances that loadProducts
     * and loadBidding attached.
     */
    private ValueEventListener productListener, biddingListener;
    private DatabaseReference notifRef;
    private ChildEventListener notifListener;

    /**
     * Each filter starts at the first entry of its spinner in showFilterDialog. filterData
     * compares these values against the literal labels "All", "A-Z" and the price range strings,
     * so those labels must match the spinner arrays character for character.
     */
    private String selectedCategory = "All";
    private String selectedStatus = "All";
    private String selectedAlphabetical = "A-Z";
    private String selectedPriceRange = "All";

    /**
     * The same id is used to create the channel and to build every notification, so notifications
     * land in the channel made by createNotificationChannel.
     */
    private static final String CHANNEL_ID = "order_notifications";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        // initViews must run before loadProducts and loadBidding. Their callbacks clear bidList
        // and productList and call filterData, which uses the adapters, the filtered lists and the
        // views created there.
        initViews();
        initFirebase();
        setDates();
        loadProducts();
        loadBidding();
        setupBottomNav();
        setupSearch();
        setupFilter();

        createNotificationChannel();
        requestNotificationPermission();
        setupNotificationListener();
    }

    private void initViews() {
        rvLiveBidding = findViewById(R.id.rvLiveBidding);
        rvHarvest = findViewById(R.id.rvHarvest);
        txtDateBidding = findViewById(R.id.txtDateBidding);
        txtDateHarvest = findViewById(R.id.txtDateHarvest);
        txtNoBidding = findViewById(R.id.txtNoBidding);
        txtNoHarvest = findViewById(R.id.txtNoHarvest);
        etSearch = findViewById(R.id.etSearch);
        btnFilter = findViewById(R.id.btnFilter);
        // The filtered lists are created once and reused. filterData clears and refills them on
        // each pass instead of allocating new ones.
        filteredProducts = new ArrayList<>();
        filteredBids = new ArrayList<>();

        // "See All" button opens the bidding activity
        btnSeeAllBidding = findViewById(R.id.btnSeeAllBidding);
        btnSeeAllBidding.setOnClickListener(v -> startBiddingActivity(v));

        rvLiveBidding.setLayoutManager(new LinearLayoutManager(this));
        bidList = new ArrayList<>();
        biddingAdapter = new BiddingAdapter(this, bidList);
        rvLiveBidding.setAdapter(biddingAdapter);
        rvLiveBidding.setNestedScrollingEnabled(false);

        // SpanCount = 2
        rvHarvest.setLayoutManager(new GridLayoutManager(this, 2));
        productList = new ArrayList<>();
        harvestAdapter = new HarvestAdapter(this, productList, false);
        rvHarvest.setAdapter(harvestAdapter);
        rvHarvest.setNestedScrollingEnabled(false);

        // Message button opens chat list
        ImageView btnMessage = findViewById(R.id.btnMessage);
        btnMessage.setOnClickListener(v -> startChatListActivity(v));
    }

    private void initFirebase() {
        // Products and bidding sessions are read from this explicitly named database instance. The
        // notifications listener instead uses the default instance from
        // FirebaseDatabase.getInstance().
        productRef = FirebaseDatabase.getInstance(
                "https://market-rtdb.example"
        ).getReference("products");

        biddingRef = FirebaseDatabase.getInstance(
                "https://market-rtdb.example"
        ).getReference("bidding_sessions");
    }

    private void setDates() {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "MMMM d, yyyy", Locale.getDefault()
        );
        // The date is formatted once, with the month name spelled out in the device locale, and
        // shared by both section headers. It is not refreshed while the activity stays open.
        String date = sdf.format(new Date());
        txtDateBidding.setText(date);
        txtDateHarvest.setText(date);
    }

    // LOAD BIDDING
    private void loadBidding() {
        biddingListener = biddingRef.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(
                            @NonNull DataSnapshot snapshot) {
                        // A value listener delivers the whole node each time, so the list is
                        // rebuilt from scratch. Otherwise every update would duplicate sessions.
                        bidList.clear();
                        long now = System.currentTimeMillis();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            Bid bid = child.getValue(Bid.class);
                            if (bid == null) continue;
                            // The session's database key is stored through setProductId, so the
                            // key travels with the object to the adapter.
                            bid.setProductId(child.getKey());
                            long startTime = bid.getStartTime();
                            long endTime = bid.getEndTime();

                            // Include only bids that have already started
                            boolean isActive = endTime > now;
                            // A start time of 0 means no start time was set, and such a session is
                            // never treated as upcoming. For example, with now = 1000, a session
                            // with start 0 and end 500 is added and marked "ended".
                            boolean isUpcoming = startTime != 0 && startTime > now;

                            // With now = 1000, a session with start 2000 and end 3000 is skipped
                            // here and marked "soon". A session with start 2000 and end 500 is
                            // also skipped, but it gets "ended" because the end-time check comes
                            // first.
                            if (!isUpcoming) {
                                bidList.add(bid);
                            }

                            String newStatus;
                            String currentStatus = bid.getStatus() != null ? bid.getStatus() : "";
                            // A bid is "ended" once its end time is at or before now, "soon" before
                            // it starts, otherwise "active".
                            if (!isActive) {
                                newStatus = "ended";
                            } else if (isUpcoming) {
                                newStatus = "soon";
                            } else {
                                newStatus = "active";
                            }
                            // The status is written only when it differs, which avoids a write on
                            // every snapshot. The write goes to the database only. The local Bid
                            // keeps its old status, so filterData sees the new value on a later
                            // pass of this listener, after the write comes back as a data change.
                            if (!newStatus.equals(currentStatus)) {
                                child.getRef().child("status").setValue(newStatus);
                            }
                        }
                        // The current search text is reused, so a data update keeps whatever the
                        // user has typed and any dialog filters.
                        filterData(
                                etSearch.getText().toString()
                        );
                    }
                    @Override
                    public void onCancelled(
                            @NonNull DatabaseError error) {
                        Toast.makeText(
                                HomepageActivity.this,
                                error.getMessage(),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
        );
    }
    // LOAD PRODUCTS
    private void loadProducts() {
        productListener = productRef.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(
                            @NonNull DataSnapshot snapshot) {
                        productList.clear();
                        long now = System.currentTimeMillis();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            Product p = child.getValue(Product.class);
                            if (p == null) continue;
                            // Products with zero or negative stock never reach productList, so no
                            // filter can show them.
                            if (p.getStock() <= 0) continue;
                            // Hide items scheduled for a future date
                            long scheduledTime = p.getScheduledTime();
                            // A scheduled time of 0 means no schedule was set. Products scheduled
                            // for later reappear on the next product snapshot after that time
                            // passes, because nothing else re-checks the clock.
                            if (scheduledTime != 0 && scheduledTime > now) continue;
                            // The database key becomes the product's id, since the stored value is
                            // read without it.
                            p.setId(child.getKey());
                            productList.add(p);
                        }
                        filterData(
                                etSearch.getText().toString()
                        );
                    }
                    @Override
                    public void onCancelled(
                            @NonNull DatabaseError error) {
                        Toast.makeText(
                                HomepageActivity.this,
                                error.getMessage(),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
        );
    }

    // BOTTOM NAVIGATION
    private void setupBottomNav() {
        BottomNavigationView bottomNav =
                findViewById(R.id.bottomNav);
        bottomNav.setSelectedItemId(R.id.nav_home_user);
        bottomNav.setOnItemSelectedListener(this::onBottomNavItemSelected);
    }

    /**
     * Returns true for every id, including unknown ones, so the tapped item is always shown as
     * selected. Home only returns true because this screen is already showing.
     */
    boolean onBottomNavItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home_user) {
            return true;
        } else if (id == R.id.nav_stalls) {
            startActivity(new Intent(this,
                    StallsActivity.class));
            return true;
        } else if (id == R.id.nav_bidding) {
            startActivity(new Intent(this,
                    BiddingActivity.class));
            return true;
        } else if (id == R.id.nav_upcoming) {
            startActivity(new Intent(this,
                    UpcomingActivity.class));
            return true;
        } else if (id == R.id.nav_profile_user) {
            startActivity(new Intent(this,
                    ProfileUser.class));
            return true;
        }
        return true;
    }

    // SEARCH
    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                // Each keystroke re-runs the full filter and sort over both raw lists.
                filterData(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Called from both data listeners, the search box and the filter dialog. Products must match
     * the search, category and price range. Bids must match the search, status and category, so
     * price has no effect on bids and status has no effect on products. Only products use the A-Z
     * or Z-A order.
     */
    private void filterData(String text) {
        // This guard covers a call made before initViews has created the lists.
        if (productList == null || bidList == null) return;
        // An empty query matches every name, because any string contains "". Clearing the search
        // therefore shows everything the other filters allow.
        String query = text != null ? text.toLowerCase() : "";

        filteredProducts.clear();
        filteredBids.clear();

        // FILTER PRODUCTS
        for (Product product : productList) {
            if (product == null) continue;
            String name = product.getProductName() != null ? product.getProductName().toLowerCase() : "";
            String cat = product.getCategory() != null ? product.getCategory() : "";
            double price = product.getPrice();

            // Search (contains typed query)
            boolean matchSearch = name.contains(query);
            // Category filter
            boolean matchCategory = selectedCategory.equals("All") || cat.equalsIgnoreCase(selectedCategory);
            // Price range filter
            boolean matchPrice = false;
            // The range bounds do not overlap. A price of exactly 100 falls only in "₱0 - ₱100",
            // because the next range needs a price above 100. A negative price matches only "All".
            // Any label not listed here falls to the default branch and matches everything.
            switch (selectedPriceRange) {
                case "₱0 - ₱100":
                    matchPrice = price >= 0 && price <= 100;
                    break;
                case "₱100 - ₱500":
                    matchPrice = price > 100 && price <= 500;
                    break;
                case "₱500 - ₱1000":
                    matchPrice = price > 500 && price <= 1000;
                    break;
                case "+ ₱1000":
                    matchPrice = price > 1000;
                    break;
                default: // "All"
                    matchPrice = true;
                    break;
            }
            if (matchSearch && matchCategory && matchPrice) {
                filteredProducts.add(product);
            }
        }

        // Apply alphabetical sort to the filtered list
        filteredProducts.sort((p1, p2) -> compareProductNames(p1, p2));

        // FILTER BIDS
        for (Bid bid : bidList) {
            if (bid == null) continue;
            String name = bid.getProductName() != null ? bid.getProductName().toLowerCase() : "";
            String status = bid.getStatus() != null ? bid.getStatus() : "";
            String cat = bid.getCategory() != null ? bid.getCategory() : "";

            // Contains/Name Filter
            boolean matchSearch = name.contains(query);
            // Status Filter
            boolean matchStatus = selectedStatus.equals("All") || status.equalsIgnoreCase(selectedStatus);
            // Category Filter
            boolean matchCategory = selectedCategory.equals("All") || cat.equalsIgnoreCase(selectedCategory);
            if (matchSearch && matchStatus && matchCategory) {
                filteredBids.add(bid);
            }
        }

        // UPDATE XML (RecyclerView)
        if (!filteredProducts.isEmpty()) {
            harvestAdapter.updateList(filteredProducts);
            rvHarvest.setVisibility(View.VISIBLE);
            txtNoHarvest.setVisibility(View.GONE);
        } else {
            harvestAdapter.updateList(new ArrayList<>());
            rvHarvest.setVisibility(View.GONE);
            txtNoHarvest.setVisibility(View.VISIBLE);

            // Only one empty-state message is shown. A chosen category takes priority over the
            // search text, and the search text takes priority over the generic message.
            if (!selectedCategory.equals("All")) {
                txtNoHarvest.setText("No " + selectedCategory + " Harvest Available");
            } else if (!query.isEmpty()) {
                txtNoHarvest.setText("No results found for \"" + text + "\"");
            } else {
                txtNoHarvest.setText("No Harvest Available");
            }
        }

        // SORT filtered bids: running ones before ended ones, each by endTime, lowest first
        if (!filteredBids.isEmpty()) {
            // The time is captured once so every comparison in this sort uses the same cutoff and
            // the ordering stays consistent.
            long now = System.currentTimeMillis();
            filteredBids.sort(new Comparator<Bid>() {
                @Override
                public int compare(Bid b1, Bid b2) {
                    // Ascending end time after running sessions, so index 0 is the running bid
                    // closing soonest.
                    int ended = Boolean.compare(b1.getEndTime() <= now, b2.getEndTime() <= now);
                    return ended != 0 ? ended : Long.compare(b1.getEndTime(), b2.getEndTime());
                }
            });

            // Only keep the first (running, lowest end time) bid
            List<Bid> singleItem = new ArrayList<>();
            // If every matching session has ended, the ended one with the earliest end time is
            // still shown here.
            singleItem.add(filteredBids.get(0));

            biddingAdapter.updateList(singleItem);
            rvLiveBidding.setVisibility(View.VISIBLE);
            txtNoBidding.setVisibility(View.GONE);
        } else {
            biddingAdapter.updateList(new ArrayList<>());
            rvLiveBidding.setVisibility(View.GONE);
            txtNoBidding.setVisibility(View.VISIBLE);

            // Dynamic feedback for Bidding section
            if (!selectedCategory.equals("All")) {
                txtNoBidding.setText("No " + selectedCategory + " Bids Found");
            } else if (!selectedStatus.equals("All")) {
                txtNoBidding.setText("No " + selectedStatus + " Bids Found");
            } else if (!etSearch.getText().toString().isEmpty()) {
                txtNoBidding.setText("No results found for \"" + etSearch.getText().toString() + "\"");
            } else {
                txtNoBidding.setText("No Live Bidding Available");
            }
        }
    }

    // FILTER
    private void setupFilter() {
        btnFilter.setOnClickListener(v -> showFilterDialog(v));
    }

    void showFilterDialog(View view) {
        // A new view and new adapters are built on each open, so the spinners start at their first
        // entries. Applying without changing anything resets all four filters to "All" and "A-Z".
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);

        Spinner spinnerCategory = dialogView.findViewById(R.id.spinnerCategory);
        Spinner spinnerStatus = dialogView.findViewById(R.id.spinnerStatus);
        Spinner spinnerAlphabetical = dialogView.findViewById(R.id.spinnerAlphabetical);
        Spinner spinnerPrice = dialogView.findViewById(R.id.spinnerPrice);
        Button btnApplyFilter = dialogView.findViewById(R.id.btnApplyFilter);
        ImageView btnCloseFilter = dialogView.findViewById(R.id.btnCloseFilter);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        btnCloseFilter.setOnClickListener(v -> closeDialog(dialog, v));

        // Adapters
        spinnerCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"All", "Fish", "Shellfish", "Mollusks"}));
        spinnerStatus.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"All", "Active", "Soon", "Ended"}));

        spinnerAlphabetical.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"A-Z", "Z-A"}));

        spinnerPrice.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"All", "₱0 - ₱100", "₱100 - ₱500", "₱500 - ₱1000", "+ ₱1000"}));

        btnApplyFilter.setOnClickListener(v -> applySelectedFilters(
                spinnerCategory,
                spinnerStatus,
                spinnerAlphabetical,
                spinnerPrice,
                dialog,
                v));

        dialog.show();
    }

    void applySelectedFilters(
            Spinner spinnerCategory,
            Spinner spinnerStatus,
            Spinner spinnerAlphabetical,
            Spinner spinnerPrice,
            AlertDialog dialog,
            View view) {
        // The values are the spinner labels themselves, which is why filterData compares against
        // the exact same strings.
        selectedCategory = spinnerCategory.getSelectedItem().toString();
        selectedStatus = spinnerStatus.getSelectedItem().toString();
        selectedAlphabetical = spinnerAlphabetical.getSelectedItem().toString();
        selectedPriceRange = spinnerPrice.getSelectedItem().toString();
        // The filter re-runs with the current search text before the dialog closes, so the new
        // filters take effect at once.
        filterData(etSearch.getText().toString());
        dialog.dismiss();
    }

    private static void closeDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    // ---- Alphabetical comparator for products ----
    int compareProductNames(Product p1, Product p2) {
        String n1 = p1.getProductName() != null ? p1.getProductName() : "";
        String n2 = p2.getProductName() != null ? p2.getProductName() : "";
        // A null name counts as "", which puts unnamed products first under A-Z and last under
        // Z-A. Any value other than "A-Z" gives the reversed order.
        if (selectedAlphabetical.equals("A-Z")) {
            return n1.compareToIgnoreCase(n2);
        } else { // Z-A
            return n2.compareToIgnoreCase(n1);
        }
    }

    void startChatListActivity(View view) {
        startActivity(new Intent(this, ChatListActivity.class));
    }

    void startBiddingActivity(View view) {
        startActivity(new Intent(this, BiddingActivity.class));
    }

    // ---- Notification helpers ----

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. Below that, the builder's channel id is
        // not used for routing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Order Notifications",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Notifications for order status updates");
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(channel);
        }
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33
                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    private void setupNotificationListener() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, no listener is attached and notifRef stays null. onDestroy
        // checks for that case.
        if (user == null) return;

        notifRef = FirebaseDatabase.getInstance()
                .getReference("notifications")
                .child(user.getUid());

        // onChildAdded fires once for every existing entry when the listener attaches, and then
        // again for each new one. Unread entries already stored are therefore posted when the
        // screen opens.
        notifListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                Boolean isRead = snapshot.child("read").getValue(Boolean.class);
                if (Boolean.TRUE.equals(isRead)) return;

                String title = snapshot.child("title").getValue(String.class);
                String message = snapshot.child("message").getValue(String.class);
                String type =
                        snapshot.child("type").getValue(String.class);

                if (title == null) title = "New Notification";
                // An entry without a message is skipped before it is marked read, so it stays
                // unread in the database.
                if (message == null) return;

                // The entry is marked read before showNotification runs. Later attaches skip it,
                // even if showNotification returns early because permission is missing.
                snapshot.getRef().child("read").setValue(true);
                // The key's hash serves as both the notification id and the pending intent's
                // request code.
                showNotification(title, message, type, snapshot.getKey().hashCode());
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {}

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {}

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {}

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        };

        notifRef.addChildEventListener(notifListener);
    }

    private void showNotification(String title, String message, String type, int id) {
        // Route to the correct screen using NotificationRouter
        Intent intent = NotificationRouter.getIntent(this, type, NotificationRouter.ROLE_CUSTOMER);
        // These flags make a tap bring an existing copy of the target screen to the top instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The entry's id serves as the request code, so each pending intent stays separate and
        // FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras.
        // FLAG_IMMUTABLE is required for pending intents on API 31 and up.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_bell)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // On API 33 and up, posting without the permission is skipped silently. A
        // SecurityException from notify is caught on either branch, so a refusal never crashes the
        // listener.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                // A distinct id per entry keeps notifications from replacing each other.
                notificationManager.notify(id, builder.build());
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            try {
                notificationManager.notify(id, builder.build());
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // notifRef is set only when a user was signed in, so it can be null here.
        if (notifRef != null && notifListener != null) {
            notifRef.removeEventListener(notifListener);
        }
        // Both references and listeners are always assigned during onCreate, so these two calls
        // need no null check.
        productRef.removeEventListener(productListener);
        biddingRef.removeEventListener(biddingListener);
        // Detaching the adapter recycles every bidding row, which stops the rows' countdowns.
        rvLiveBidding.setAdapter(null);
    }
}
