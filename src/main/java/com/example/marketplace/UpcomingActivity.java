/*
 * Shows two live lists from the Firebase Realtime Database: in-stock direct-sale products
 * scheduled for the future, in a two-column grid, and bidding sessions that have not started yet,
 * in a vertical list. Each database listener rebuilds a raw list (harvestList or bidList) and then
 * runs a filter step that copies matching items into the filtered lists the adapters display, and
 * switches between each list and its empty-state layout. The search text and the four dialog
 * choices held in fields are the filter state. Every keystroke and each Apply press re-runs the
 * filters against the current raw lists. The adapters are created in onCreate before the listeners
 * attach, because every callback writes to them.
 */
package com.example.marketplace;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class UpcomingActivity extends AppCompatActivity {

    private static final String FIREBASE_DB_URL =
            "https://YOUR_PROJECT_ID-default-rtdb.asia-southeast1.firebasedatabase.app";

    private RecyclerView rvHarvest, rvUpcomingBids;
    private LinearLayout emptyHarvestLayout, emptyBiddingLayout;
    private TextView txtDateHarvest, txtDateBidding;
    private UpcomingBidAdapter upcomingBidAdapter;
    private ImageView btnMessage;

    /**
     * Unfiltered products from the latest snapshot, already limited to in-stock, future items
     * whose purchase type is direct or unset; only the products listener refills it.
     */
    private ArrayList<Product> harvestList = new ArrayList<>();
    private HarvestAdapter harvestAdapter;

    /**
     * Unfiltered future bidding sessions, kept in ascending start-time order; the filtered copy
     * keeps that order.
     */
    ArrayList<Bid> bidList = new ArrayList<>();
    private DatabaseReference productsRef, bidsRef;
    private ValueEventListener productsListener, bidsListener;

    /**
     * Filter state read by both filter methods. Each default equals the first entry of its spinner
     * in showFilterDialog, so the dialog first opens showing these values.
     */
    private String selectedCategory = "All";
    private String selectedStatus = "All";
    private String selectedAlphabetical = "A-Z";
    private String selectedPriceRange = "All";
    EditText etSearch;
    private View btnFilter;

    /**
     * These list objects are handed to the adapters at setup, and the filter methods clear and
     * refill them in place.
     */
    private ArrayList<Product> filteredHarvestList = new ArrayList<>();
    private ArrayList<Bid> filteredBidList = new ArrayList<>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upcoming);

        bindViews();
        setTodayDate();
        setupHarvestRecycler();
        setupBidRecycler();
        setupMessageButton();
        setupBottomNav();
        setupSearchAndFilter();

        productsRef = FirebaseDatabase.getInstance(FIREBASE_DB_URL).getReference("products");
        bidsRef     = FirebaseDatabase.getInstance(FIREBASE_DB_URL).getReference("bidding_sessions");

        // Both listeners fire once with the current data and again on every later change until
        // onDestroy, each time rebuilding their list from scratch.
        loadUpcomingHarvest();
        loadUpcomingBids();
    }

    private void bindViews() {
        rvHarvest          = findViewById(R.id.rvHarvest);
        rvUpcomingBids     = findViewById(R.id.rvLiveBidding);

        emptyHarvestLayout = findViewById(R.id.emptyHarvestLayout);
        emptyBiddingLayout = findViewById(R.id.emptyBiddingLayout);

        txtDateHarvest     = findViewById(R.id.txtDateHarvest);
        txtDateBidding     = findViewById(R.id.txtDateBidding);

        etSearch           = findViewById(R.id.etSearch);
        btnFilter          = findViewById(R.id.btnFilter);
        btnMessage         = findViewById(R.id.btnMessage);
    }

    private void setTodayDate() {
        // Formatted once at creation with the full month name in the device locale, so the labels
        // do not change if the screen stays open past midnight.
        String today = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(new Date());

        txtDateHarvest.setText(today);
        txtDateBidding.setText(today);
    }

    private void setupHarvestRecycler() {
        rvHarvest.setLayoutManager(new GridLayoutManager(this, 2));

        // The adapter receives filteredHarvestList itself, which is empty until the first filter
        // pass fills it.
        harvestAdapter = new HarvestAdapter(this, filteredHarvestList, true);
        rvHarvest.setAdapter(harvestAdapter);
    }

    private void setupBidRecycler() {
        rvUpcomingBids.setLayoutManager(new LinearLayoutManager(this));
        upcomingBidAdapter = new UpcomingBidAdapter(this, filteredBidList);
        rvUpcomingBids.setAdapter(upcomingBidAdapter);
    }

    private void setupMessageButton() {
        btnMessage.setOnClickListener(v ->
                startActivity(new Intent(UpcomingActivity.this, ChatListActivity.class))
        );
    }

    private void setupBottomNav() {
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        bottomNav.setSelectedItemId(R.id.nav_upcoming);
        bottomNav.setOnItemSelectedListener(this::onBottomNavItemSelected);
    }

    /**
     * Returns true for every id, so the tapped tab is marked selected. The current tab and unknown
     * ids open nothing; other tabs start their screen without finishing this one.
     */
    boolean onBottomNavItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.nav_home_user) {
            intent = new Intent(this, HomepageActivity.class);
        } else if (id == R.id.nav_stalls) {
            intent = new Intent(this, StallsActivity.class);
        } else if (id == R.id.nav_bidding) {
            intent = new Intent(this, BiddingActivity.class);
        } else if (id == R.id.nav_upcoming) {
            return true;
        } else if (id == R.id.nav_profile_user) {
            intent = new Intent(this, ProfileUser.class);
        } else {
            return true;
        }
        startActivity(intent);
        return true;
    }

    private void setupSearchAndFilter() {
        etSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
            // Runs on every character change, so both lists refilter as the user types. An empty
            // box matches every name, because contains("") is true.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyFilters(s.toString());
            }
        });

        btnFilter.setOnClickListener(v -> showFilterDialog());
    }

    void showFilterDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);

        Spinner spCat    = dialogView.findViewById(R.id.spinnerCategory);
        Spinner spStatus = dialogView.findViewById(R.id.spinnerStatus);
        Spinner spAlpha  = dialogView.findViewById(R.id.spinnerAlphabetical);
        Spinner spPrice  = dialogView.findViewById(R.id.spinnerPrice);
        Button btnApply  = dialogView.findViewById(R.id.btnApplyFilter);
        ImageView btnClose = dialogView.findViewById(R.id.btnCloseFilter);

        spCat.setAdapter(makeAdapter(new String[]{"All", "Fish", "Shellfish", "Mollusks"}));
        spStatus.setAdapter(makeAdapter(new String[]{"All", "Active", "Soon", "Ended"}));
        spAlpha.setAdapter(makeAdapter(new String[]{"A-Z", "Z-A"}));
        spPrice.setAdapter(makeAdapter(new String[]{"All", "₱0 - ₱100", "₱100 - ₱500", "₱500 - ₱1000", "+ ₱1000"}));

        // The stored values only ever come from these same arrays, so getPosition finds them and
        // the dialog reopens with the last applied choices.
        spCat.setSelection(pos(spCat, selectedCategory));
        spStatus.setSelection(pos(spStatus, selectedStatus));
        spAlpha.setSelection(pos(spAlpha, selectedAlphabetical));
        spPrice.setSelection(pos(spPrice, selectedPriceRange));

        AlertDialog dialog = new MaterialAlertDialogBuilder(this).setView(dialogView).create();
        // Closing leaves the fields untouched, so spinner changes made without pressing Apply are
        // discarded.
        btnClose.setOnClickListener(v -> dialog.dismiss());
        btnApply.setOnClickListener(v -> applyFilterSelection(spCat, spStatus, spAlpha, spPrice, dialog, v));
        dialog.show();
    }

    void applyFilterSelection(Spinner spCat, Spinner spStatus, Spinner spAlpha, Spinner spPrice,
                              AlertDialog dialog, View v) {
        // Selections take effect only here. The current search text is passed along, so the filter
        // choices and the search combine.
        selectedCategory      = spCat.getSelectedItem().toString();
        selectedStatus        = spStatus.getSelectedItem().toString();
        selectedAlphabetical  = spAlpha.getSelectedItem().toString();
        selectedPriceRange    = spPrice.getSelectedItem().toString();
        applyFilters(etSearch.getText().toString());
        dialog.dismiss();
    }

    private ArrayAdapter<String> makeAdapter(String[] items) {
        return new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
    }

    private int pos(Spinner sp, String value) {
        // The cast holds because every spinner passed here got its adapter from makeAdapter.
        return ((ArrayAdapter<String>) sp.getAdapter()).getPosition(value);
    }

    /**
     * Both lists share the query, category and price range; the status choice and the sort order
     * apply only to products.
     */
    private void applyFilters(String query) {

        applyProductFilter(query);

        applyBidFilter(query);
    }

    private void applyProductFilter(String query) {
        // A null query becomes empty, which matches every product.
        String q = query != null ? query.toLowerCase(Locale.getDefault()) : "";
        filteredHarvestList.clear();

        long now = System.currentTimeMillis();

        for (Product p : harvestList) {
            if (p == null) continue;

            String name   = p.getProductName() != null ? p.getProductName().toLowerCase() : "";
            String cat    = p.getCategory()    != null ? p.getCategory()    : "";
            String status = p.getStatus()      != null ? p.getStatus()      : "";
            double price  = p.getPrice();

            boolean searchMatch = name.contains(q);
            boolean catMatch    = selectedCategory.equals("All") || cat.equalsIgnoreCase(selectedCategory);
            boolean statusMatch = selectedStatus.equals("All")   || status.equalsIgnoreCase(selectedStatus);
            // The scheduled time is checked again against the current clock because harvestList
            // was built at the last database change. A product whose time has since passed drops
            // out at the next keystroke or Apply, even with no new data.
            boolean futureOnly  = p.getScheduledTime() > now;

            boolean priceMatch;
            // Ranges include their upper bound: a price of 100 matches only the first range and
            // 500 only the second, while 100.5 falls in the second. Negative prices count in the
            // first range, and "All" or any other unlisted string accepts every price.
            switch (selectedPriceRange) {
                case "₱0 - ₱100":    priceMatch = price <= 100;                  break;
                case "₱100 - ₱500":  priceMatch = price > 100 && price <= 500;  break;
                case "₱500 - ₱1000": priceMatch = price > 500 && price <= 1000; break;
                case "+ ₱1000":      priceMatch = price > 1000;                  break;
                default:             priceMatch = true;
            }

            if (searchMatch && catMatch && statusMatch && priceMatch && futureOnly) {
                filteredHarvestList.add(p);
            }
        }

        // Sorting happens after filtering. Under Z-A the comparator swaps its arguments to reverse
        // the order.
        filteredHarvestList.sort(this::compareProductsByAlphabet);
        harvestAdapter.updateList(filteredHarvestList);

        emptyHarvestLayout.setVisibility(
                filteredHarvestList.isEmpty() ? View.VISIBLE : View.GONE
        );
        rvHarvest.setVisibility(
                filteredHarvestList.isEmpty() ? View.GONE : View.VISIBLE
        );
    }

    /**
     * Null names compare as empty, so they come first under A-Z and last under Z-A. For example,
     * "apple" against "Banana" gives a negative result under A-Z, since case is ignored.
     */
    int compareProductsByAlphabet(Product p1, Product p2) {
        String n1 = p1.getProductName() != null ? p1.getProductName() : "";
        String n2 = p2.getProductName() != null ? p2.getProductName() : "";
        return selectedAlphabetical.equals("A-Z")
                ? n1.compareToIgnoreCase(n2)
                : n2.compareToIgnoreCase(n1);
    }

    /**
     * Unlike products, bids are not checked for status, re-checked against the clock or re-sorted,
     * so they keep the start-time order set by the bids listener.
     */
    final void applyBidFilter(String query) {
        String q = query != null ? query.toLowerCase(Locale.getDefault()) : "";
        filteredBidList.clear();

        for (Bid b : bidList) {
            if (b == null) continue;

            String name = b.getProductName() != null ? b.getProductName().toLowerCase() : "";
            String cat  = b.getCategory()    != null ? b.getCategory()    : "";

            boolean searchMatch = name.contains(q);
            boolean catMatch    = selectedCategory.equals("All") || cat.equalsIgnoreCase(selectedCategory);

            // The price ranges test the starting price, with the same bounds as for products.
            double price = b.getStartingPrice();
            boolean priceMatch;
            switch (selectedPriceRange) {
                case "₱0 - ₱100":    priceMatch = price <= 100;                  break;
                case "₱100 - ₱500":  priceMatch = price > 100 && price <= 500;  break;
                case "₱500 - ₱1000": priceMatch = price > 500 && price <= 1000; break;
                case "+ ₱1000":      priceMatch = price > 1000;                  break;
                default:             priceMatch = true;
            }

            if (searchMatch && catMatch && priceMatch) {
                filteredBidList.add(b);
            }
        }

        upcomingBidAdapter.updateList(filteredBidList);
        emptyBiddingLayout.setVisibility(filteredBidList.isEmpty() ? View.VISIBLE : View.GONE);
        rvUpcomingBids.setVisibility(filteredBidList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void loadUpcomingHarvest() {
        productsListener = productsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clearing first means entries removed from the database also vanish from the
                // screen.
                harvestList.clear();
                long now = System.currentTimeMillis();

                for (DataSnapshot s : snapshot.getChildren()) {
                    Product product = s.getValue(Product.class);
                    if (product == null) continue;

                    // A product without a stored id takes its node key, so later lookups by id
                    // still work.
                    if (product.getId() == null || product.getId().isEmpty()) {
                        product.setId(s.getKey());
                    }

                    if (product.getStock() <= 0) continue;

                    String type = product.getPurchaseType();
                    // A null purchase type is kept; any named type other than direct, in any
                    // letter case, is skipped.
                    if (type != null && !type.equalsIgnoreCase("direct")) continue;

                    if (product.getScheduledTime() > now) {
                        harvestList.add(product);
                    }
                }

                // applyFilters also refilters the bids against the unchanged bidList, which keeps
                // both lists in step with the current search.
                applyFilters(etSearch.getText().toString());
            }

            @Override public void onCancelled(DatabaseError error) {
                // The message shows briefly and both lists keep their last contents.
                Toast.makeText(UpcomingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadUpcomingBids() {
        bidsListener = bidsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                bidList.clear();
                long currentTime = System.currentTimeMillis();

                for (DataSnapshot snap : snapshot.getChildren()) {
                    Bid bid = snap.getValue(Bid.class);
                    if (bid == null) continue;

                    // A session without a product id takes the session's own node key instead.
                    if (bid.getProductId() == null || bid.getProductId().isEmpty()) {
                        bid.setProductId(snap.getKey());
                    }

                    // Only start times strictly after the current millisecond are kept; a session
                    // starting now or earlier is dropped.
                    if (bid.getStartTime() > currentTime) {
                        bidList.add(bid);
                    }
                }

                // Ascending order puts the earliest session first, and applyBidFilter keeps that
                // order.
                bidList.sort(Comparator.comparingLong(Bid::getStartTime));
                // Only the bid list is refiltered here, so the product list is left as it was.
                applyBidFilter(etSearch.getText().toString());
            }

            @Override public void onCancelled(DatabaseError error) {
                Toast.makeText(UpcomingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both listeners stops later callbacks from updating this activity's views after
        // it is destroyed.
        productsRef.removeEventListener(productsListener);
        bidsRef.removeEventListener(bidsListener);
        // Detaching the adapter recycles every bid row, which stops the rows' countdowns.
        rvUpcomingBids.setAdapter(null);
    }
}
