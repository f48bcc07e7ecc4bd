/*
 * Runs the dispatcher home screen. It keeps live copies of the products and bidding_sessions nodes
 * of the Realtime Database, and every data change, search keystroke or applied filter goes through
 * filterData, which rebuilds the filtered lists and hands them to the two adapters. The four
 * selected* fields hold the filter state that filterData and the name comparison read. For a
 * signed-in user it also watches that user's notifications node, marks each unread entry read and
 * posts it as a system notification. Listeners attached in onCreate are removed in onDestroy.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomepageDispatcherActivity extends AppCompatActivity {

    /**
     * Notification channel id: createNotificationChannel registers it and showSystemNotification
     * posts to it, so both must use this same value.
     */
    private static final String CHANNEL_ID = "order_notifications";

    private RecyclerView rvLiveBidding, rvHarvest;
    private TextView btnSeeAllBidding, txtDateBidding, txtDateHarvest;
    private TextView txtNoBidding, txtNoHarvest;
    private EditText etSearch;
    private View btnFilter;

    private DatabaseReference biddingRef;
    private DatabaseReference productsRef;
    private ValueEventListener productsListener, biddingListener;
    private BiddingAdapter biddingAdapter;
    /**
     * bidList and productList hold everything the listeners last received; filteredBids and
     * filteredProducts are rebuilt from them by filterData and hold what the screen shows.
     */
    private List<Bid> bidList;

    private HarvestAdapter harvestAdapter;
    private List<Product> productList;
    private List<Product> filteredProducts;

    private List<Bid> filteredBids;

    private DatabaseReference notifRef;
    private ChildEventListener notifListener;

    /**
     * Filter state is compared by exact text against the spinner labels in buildFilterDialog, so
     * the defaults and labels must stay spelled the same; "All" turns a filter off.
     */
    private String selectedCategory = "All";
    private String selectedStatus = "All";
    private String selectedAlphabetical = "A-Z";
    private String selectedPriceRange = "All";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_dispatcher);

        // Order matters: initViews creates the lists and adapters, and initFirebase creates the
        // references the last two calls attach to. The channel exists before the notification
        // listener can post. The data listeners come last because their callbacks run filterData,
        // which touches every view.
        initViews();
        initFirebase();
        setupBottomNavigation();
        setDates();
        setupSearch();
        setupFilter();
        createNotificationChannel();
        requestNotificationPermission();
        setupNotificationListener();
        loadProducts();
        listenToBiddingSessions();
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
        filteredProducts = new ArrayList<>();
        filteredBids = new ArrayList<>();

        rvLiveBidding.setLayoutManager(new LinearLayoutManager(this));
        bidList = new ArrayList<>();
        // Both adapters start empty; the first data callback fills them through filterData.
        biddingAdapter = new BiddingAdapter(this, new ArrayList<>());
        rvLiveBidding.setAdapter(biddingAdapter);
        rvLiveBidding.setNestedScrollingEnabled(false);

        rvHarvest.setLayoutManager(new GridLayoutManager(this, 2));
        productList = new ArrayList<>();
        harvestAdapter = new HarvestAdapter(this, new ArrayList<>(), false);
        rvHarvest.setAdapter(harvestAdapter);

        btnSeeAllBidding = findViewById(R.id.btnSeeAllBidding);
        btnSeeAllBidding.setOnClickListener(new HomepageDispatcherClickListener(this, 1));

        ImageView btnMessage = findViewById(R.id.btnMessage);

        btnMessage.setOnClickListener(new HomepageDispatcherClickListener(this, 2));

    }

    private void startBiddingActivity(View view) {
        startActivity(new Intent(HomepageDispatcherActivity.this, BiddingActivity.class));
    }

    /**
     * Running sessions before ended ones, each ascending by end time, so the running session ending
     * soonest comes first. Long.compare avoids the overflow that subtracting two longs could cause.
     */
    private static int compareBidEndTimes(Bid bid1, Bid bid2) {
        // Example: with now at 1000, a bid ending at 900 has ended (true) and one ending at 2000
        // has not (false), so Boolean.compare returns 1 and the running bid sorts first whatever
        // the end times. The clock is read on every call.
        long now = System.currentTimeMillis();
        int ended = Boolean.compare(bid1.getEndTime() <= now, bid2.getEndTime() <= now);
        return ended != 0 ? ended : Long.compare(bid1.getEndTime(), bid2.getEndTime());
    }

    /**
     * A null name counts as empty, so it sorts before all others in A-Z and after them in Z-A. Any
     * setting other than "A-Z" reverses the order by swapping the arguments; case is ignored, so
     * "abalone" precedes "Bangus" in A-Z.
     */
    private int compareProductsAlphabetically(Product product1, Product product2) {
        String name1 = product1.getProductName() != null ? product1.getProductName() : "";
        String name2 = product2.getProductName() != null ? product2.getProductName() : "";
        return selectedAlphabetical.equals("A-Z")
                ? name1.compareToIgnoreCase(name2)
                : name2.compareToIgnoreCase(name1);
    }

    /**
     * Both references point at the same database instance, at the two nodes that the value
     * listeners watch.
     */
    private void initFirebase() {
        biddingRef = FirebaseDatabase.getInstance("https://sample-rtdb.example")
                .getReference("bidding_sessions");
        productsRef = FirebaseDatabase.getInstance("https://sample-rtdb.example")
                .getReference("products");
    }

    private void setDates() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
        String dateStr = sdf.format(new Date());
        txtDateBidding.setText(dateStr);
        txtDateHarvest.setText(dateStr);
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        // The home item is selected before the listener is attached, so this initial selection
        // never reaches navigateToSelectedItem.
        bottomNav.setSelectedItemId(R.id.nav_home);
        bottomNav.setOnItemSelectedListener(new NavigationCallbackHandler(this, 5));
    }

    /**
     * Home needs no action because this screen is already showing. Every id returns true, which
     * tells the navigation view to show the tapped item as selected.
     */
    private boolean navigateToSelectedItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            return true;
        } else if (id == R.id.nav_orders) {
            startActivity(new Intent(this, DispatcherOrdersActivity.class));
            return true;
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(this, ProfileDispatcherActivity.class));
            return true;
        }
        return true;
    }

    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs the full filter on every change, using the whole current text rather than
                // only the changed part.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void filterData(String query) {
        // The query is lowercased once here and compared against lowercased names, so search
        // ignores case. An empty query matches every name, because every string contains the empty
        // string.
        String lower = query != null ? query.toLowerCase() : "";

        // 1. FILTER HARVEST
        filteredProducts.clear();
        filteredBids.clear();
        for (Product p : productList) {
            if (p == null) continue;

            String pName = p.getProductName() != null ? p.getProductName().toLowerCase() : "";
            String pCategory = p.getCategory() != null ? p.getCategory() : "";
            double pPrice = p.getPrice();

            boolean matchesSearch = pName.contains(lower);
            // Category and status match ignoring case, so a stored "fish" matches the "Fish"
            // choice; a missing value becomes empty and passes only under "All".
            boolean matchesCategory = selectedCategory.equals("All") || pCategory.equalsIgnoreCase(selectedCategory);

            // Any other range (e.g. "All") lets every price through
            boolean matchesPrice = true;
            // Each range includes its upper bound: a price of exactly 100 falls in the first range
            // and 500 in the second, not the third. Zero or negative prices fall in the first
            // range.
            switch (selectedPriceRange) {
                case "₱0 - ₱100": matchesPrice = pPrice <= 100; break;
                case "₱100 - ₱500": matchesPrice = pPrice > 100 && pPrice <= 500; break;
                case "₱500 - ₱1000": matchesPrice = pPrice > 500 && pPrice <= 1000; break;
                case "+ ₱1000": matchesPrice = pPrice > 1000; break;
            }

            if (matchesSearch  && matchesCategory && matchesPrice) {
                filteredProducts.add(p);
            }
        }

        // Sort harvest by name
        filteredProducts.sort(new SortingComparator(this, 5));

        // 2. FILTER BIDS
        for (Bid b : bidList) {
            if (b == null) continue;

            String bName = b.getProductName() != null ? b.getProductName().toLowerCase() : "";
            String bStatus = b.getStatus() != null ? b.getStatus() : "";
            String bCategory = b.getCategory() != null ? b.getCategory() : "";

            // Bids ignore the price range and the A-Z setting; only the search text, status and
            // category filter them.
            boolean matchesSearch = bName.contains(lower);
            boolean matchesStatus = selectedStatus.equals("All") || bStatus.equalsIgnoreCase(selectedStatus);
            boolean matchesCategory = selectedCategory.equals("All") || bCategory.equalsIgnoreCase(selectedCategory);

            if (matchesSearch && matchesStatus && matchesCategory) {
                filteredBids.add(b);
            }
        }

        // 3. HARVEST UPDATE
        if (!filteredProducts.isEmpty()) {
            harvestAdapter.updateList(filteredProducts);
            rvHarvest.setVisibility(View.VISIBLE);
            txtNoHarvest.setVisibility(View.GONE);
        } else {
            // The message uses the first case that applies: a chosen category, then a non-empty
            // search, then the generic text. Example: category "Fish", search "tuna", no match
            // gives "No Fish Harvest Available"; a quoted query keeps the user's casing.
            harvestAdapter.updateList(new ArrayList<>());
            rvHarvest.setVisibility(View.GONE);
            txtNoHarvest.setVisibility(View.VISIBLE);
            txtNoHarvest.setText(!selectedCategory.equals("All") ? "No " + selectedCategory + " Harvest Available" :
                    (!lower.isEmpty() ? "No results found for \"" + query + "\"" : "No Harvest Available"));
        }

        // BIDDING UPDATE
        if (!filteredBids.isEmpty()) {
            // Only the first bid after sorting reaches the adapter, so the sort order alone
            // decides which single session the home screen shows.
            filteredBids.sort(new SortComparator(5));

            // Create a new list for the adapter and only put the first item inside it
            List<Bid> onlyTopBid = new ArrayList<>();
            onlyTopBid.add(filteredBids.get(0));

            // Send this single-item list to the adapter
            biddingAdapter.updateList(onlyTopBid);

            rvLiveBidding.setVisibility(View.VISIBLE);
            txtNoBidding.setVisibility(View.GONE);
        } else {
            biddingAdapter.updateList(new ArrayList<>());
            rvLiveBidding.setVisibility(View.GONE);
            txtNoBidding.setVisibility(View.VISIBLE);
            // Checks run in the order category, status, search text. Example: category "All",
            // status "Ended" and search "crab" with no match yields "No Ended Bids Found".
            txtNoBidding.setText(!selectedCategory.equals("All") ? "No " + selectedCategory + " Bids Found" :
                    (!selectedStatus.equals("All") ? "No " + selectedStatus + " Bids Found" :
                            (!lower.isEmpty() ? "No results found for \"" + query + "\"" : "No Live Bidding Available")));
        }
    }

    private void setupFilter() {
        btnFilter.setOnClickListener(new HomepageDispatcherClickListener(this, 0));
    }

    /**
     * A new dialog is built each time, so the spinners open at their first entries rather than at
     * the current selections; the stored filter changes only when Apply is pressed, and Close
     * leaves it unchanged.
     */
    private void buildFilterDialog(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);
        Spinner spinnerCategory = view.findViewById(R.id.spinnerCategory);
        Spinner spinnerStatus = view.findViewById(R.id.spinnerStatus);
        Spinner spinnerAlpha = view.findViewById(R.id.spinnerAlphabetical);
        Spinner spinnerPrice = view.findViewById(R.id.spinnerPrice);
        Button btnApply = view.findViewById(R.id.btnApplyFilter);
        ImageView btnClose = view.findViewById(R.id.btnCloseFilter);

        // These labels are what applyFilters stores and what filterData and
        // compareProductsAlphabetically compare against by exact text, so renaming one here means
        // changing it there too.
        String[] categories = {"All", "Fish", "Shellfish", "Mollusks"};
        spinnerCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categories));

        String[] statuses = {"All", "Active", "Soon", "Ended"};
        spinnerStatus.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, statuses));

        String[] alphaOptions = {"A-Z", "Z-A"};
        spinnerAlpha.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alphaOptions));

        String[] priceOptions = {"All", "₱0 - ₱100", "₱100 - ₱500", "₱500 - ₱1000", "+ ₱1000"};
        spinnerPrice.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, priceOptions));

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        btnClose.setOnClickListener(new AlertDialogClickListener(dialog, 1));
        btnApply.setOnClickListener(new FilterDialogClickListener(this, spinnerCategory, spinnerStatus, spinnerAlpha, spinnerPrice, dialog, 1));
        dialog.show();
    }

    /**
     * Reads all four choices at once and reruns filterData with the current search text, so the
     * search and the new filters apply together before the dialog closes.
     */
    private void applyFilters(Spinner spinnerCategory, Spinner spinnerStatus, Spinner spinnerAlpha, Spinner spinnerPrice, AlertDialog dialog, View v) {
        selectedCategory = spinnerCategory.getSelectedItem().toString();
        selectedStatus = spinnerStatus.getSelectedItem().toString();
        selectedAlphabetical = spinnerAlpha.getSelectedItem().toString();
        selectedPriceRange = spinnerPrice.getSelectedItem().toString();
        filterData(etSearch.getText().toString());
        dialog.dismiss();
    }

    private void loadProducts() {
        // The value listener delivers the whole products node on attach and after every change, so
        // the list is rebuilt from scratch each time rather than patched.
        productsListener = productsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                productList.clear();
                long now = System.currentTimeMillis();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Product product = ds.getValue(Product.class);
                    // Only products with stock left and either no schedule (0) or a scheduled time
                    // already reached are listed. The check runs only when data changes, so a
                    // product scheduled for later appears at the first change after its time
                    // passes.
                    if (product != null && product.getStock() > 0) {
                        long scheduledTime = product.getScheduledTime();
                        if (scheduledTime == 0 || scheduledTime <= now) {
                            // Set after deserialization, so the node key replaces any id field
                            // stored in the value.
                            product.setId(ds.getKey());
                            productList.add(product);
                        }
                    }
                }
                filterData(etSearch.getText().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    private void listenToBiddingSessions() {
        // Same pattern as loadProducts: each callback carries every session, so bidList is cleared
        // and refilled. No bid is dropped here for time or status; filterData makes that choice.
        biddingListener = biddingRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                bidList.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Bid bid = ds.getValue(Bid.class);
                    if (bid != null) {
                        bid.setProductId(ds.getKey());
                        bidList.add(bid);
                    }
                }
                filterData(etSearch.getText().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older versions allow
        // posting without a prompt. Request code 1 identifies this request in the permission
        // result callback.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26. Creating a channel whose id already exists makes no
        // duplicate, so running this in every onCreate adds nothing new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "Orders", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Order updates");
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }

    private void setupNotificationListener() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user no listener is attached and notifRef stays null, which
        // onDestroy checks for.
        if (user == null) return;
        notifRef = FirebaseDatabase.getInstance().getReference("notifications").child(user.getUid());
        notifListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String prevKey) {
                Boolean read = snapshot.child("read").getValue(Boolean.class);
                if (Boolean.TRUE.equals(read)) return;
                String title = snapshot.child("title").getValue(String.class);
                String message = snapshot.child("message").getValue(String.class);
                if (title == null) title = "New Notification";
                // An entry without a message is skipped and not marked read, so it is checked
                // again each time the listener attaches.
                if (message == null) return;
                String type = snapshot.child("type").getValue(String.class);
                snapshot.getRef().child("read").setValue(true);
                showSystemNotification(title, message, type, snapshot.getKey().hashCode());
            }

            @Override public void onChildChanged(@NonNull DataSnapshot s, String p) {}
            @Override public void onChildRemoved(@NonNull DataSnapshot s) {}
            @Override public void onChildMoved(@NonNull DataSnapshot s, String p) {}
            @Override public void onCancelled(@NonNull DatabaseError e) {}
        };
        notifRef.addChildEventListener(notifListener);
    }

    /**
     * These public static methods forward to private members, letting the listener and comparator
     * classes built in this activity reach them through an activity reference.
     */
    public static void applyFilterSelections(HomepageDispatcherActivity activity, Spinner spinnerCategory, Spinner spinnerStatus, Spinner spinnerAlpha, Spinner spinnerPrice, AlertDialog dialog, View v) {
        activity.applyFilters(spinnerCategory, spinnerStatus, spinnerAlpha, spinnerPrice, dialog, v);
    }

    public static void openChats(HomepageDispatcherActivity activity, View v) {
        activity.startChatListActivity(v);
    }

    private void startChatListActivity(View view) {
        startActivity(new Intent(HomepageDispatcherActivity.this, ChatListActivity.class));
    }

    private static void closeDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void openBidding(HomepageDispatcherActivity activity, View v) {
        activity.startBiddingActivity(v);
    }

    public static int compareProductsByName(HomepageDispatcherActivity activity, Product p1, Product p2) {
        return activity.compareProductsAlphabetically(p1, p2);
    }

    public static int compareBidsByEndTime(Bid bid1, Bid bid2) {
        return compareBidEndTimes(bid1, bid2);
    }

    public static void dismissDialog(AlertDialog dialog, View v) {
        closeDialog(dialog, v);
    }

    public static void showFilterDialog(HomepageDispatcherActivity activity, View v) {
        activity.buildFilterDialog(v);
    }

    public static boolean onNavItemSelected(HomepageDispatcherActivity activity, MenuItem item) {
        return activity.navigateToSelectedItem(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each listener is removed so no database callback reaches this destroyed activity; the
        // notification listener may never have been attached, hence the null check.
        if (notifRef != null && notifListener != null)
            notifRef.removeEventListener(notifListener);
        productsRef.removeEventListener(productsListener);
        biddingRef.removeEventListener(biddingListener);
        // Detaching the adapter recycles every bidding row, which stops the rows' countdowns.
        rvLiveBidding.setAdapter(null);
    }

    private void showSystemNotification(String title, String message, String type, int id) {
        // NotificationRouter chooses the target screen from the entry's type and the dispatcher
        // role. CLEAR_TOP with SINGLE_TOP reuses that activity if it is already in the task,
        // clearing those above it, instead of stacking a new copy.
        Intent intent = NotificationRouter.getIntent(this, type, NotificationRouter.ROLE_DISPATCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The entry's id serves as the request code so that each notification gets its own
        // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Small icon, title, text, big-text style, auto-cancel, high priority and tap intent
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_bell);
        builder.setContentTitle(title);
        builder.setContentText(message);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Permission is checked again because it can be revoked after the earlier request; without
        // it, nothing is posted. A SecurityException from notify is caught and printed, so a
        // failed post does not crash the callback.
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                if (checkSelfPermission(
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                    return;
                manager.notify(id, builder.build());
            } else {
                manager.notify(id, builder.build());
            }
        } catch (SecurityException e) { e.printStackTrace(); }
    }
}
