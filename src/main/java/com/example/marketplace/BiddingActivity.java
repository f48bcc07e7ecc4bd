/*
 * Shows bidding sessions from the Realtime Database's bidding_sessions node in a list that the
 * user can narrow by search text, category and status, and order by name. onCreate wires the views
 * and opens a persistent listener. Each update from that listener rebuilds bidList and reruns
 * filterBids. Typing and the filter dialog rerun the same filter on the cached list, so bidList
 * holds every session and filteredBids only what is shown. A Firestore lookup in the staff
 * collection decides which bottom-navigation menu and handlers are installed. onDestroy detaches
 * the database listener and the adapter.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BiddingActivity extends AppCompatActivity {

    private TextView txtDateBidding;
    private TextView btnSeeAllBidding;
    private RecyclerView rvLiveBidding;
    private BottomNavigationView bottomNav;
    private ImageView btnMessage;
    private TextView txtNoBidding;
    private EditText etSearch;
    private View btnFilter;

    /**
     * bidList holds every session from the latest snapshot. filteredBids is the subset the adapter
     * displays, and filterBids rebuilds it in place.
     */
    private List<Bid> bidList;
    private List<Bid> filteredBids;
    private BiddingAdapter adapter;
    private DatabaseReference biddingRef;
    private ValueEventListener biddingListener;

    /**
     * Filter state read by filterBids and compareBidsByName. "All" turns a filter off, and any
     * alphabetical value other than "A-Z" sorts descending. Only onApplyFilterClick changes these
     * fields.
     */
    private String selectedCategory = "All";
    private String selectedStatus = "All";
    private String selectedAlphabetical = "A-Z";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bidding);

        // Order matters. Views and lists must exist before loadBidding, because its callback reads
        // etSearch, bidList and the adapter, and setupFirebase must set biddingRef first.
        initViews();
        setupDate();
        setupRecyclerView();
        setupFirebase();
        loadBidding();
        setupSearchAndFilter();
        setupMessageButton();
        checkUserRoleAndSetupUI();
    }

    private void initViews() {
        txtDateBidding = findViewById(R.id.txtDateBidding);
        btnSeeAllBidding = findViewById(R.id.btnSeeAllBidding);
        rvLiveBidding = findViewById(R.id.rvLiveBidding);
        bottomNav = findViewById(R.id.bottomNav);
        btnMessage = findViewById(R.id.btnMessage);
        txtNoBidding = findViewById(R.id.txtNoBidding);
        etSearch = findViewById(R.id.etSearch);
        btnFilter = findViewById(R.id.btnFilter);
    }

    private void setupDate() {
        // Full month name, two-digit day and four-digit year, with names in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        String currentDate = sdf.format(new Date());
        txtDateBidding.setText(currentDate);
    }

    private void setupRecyclerView() {
        rvLiveBidding.setLayoutManager(new LinearLayoutManager(this));
        bidList = new ArrayList<>();
        filteredBids = new ArrayList<>();
        // The adapter is given filteredBids itself, so clearing and refilling that list changes
        // what it shows once it is notified.
        adapter = new BiddingAdapter(this, filteredBids);
        rvLiveBidding.setAdapter(adapter);
    }

    private void setupFirebase() {
        FirebaseDatabase db = FirebaseDatabase.getInstance("https://example-default-rtdb.firebasedatabase.example");
        biddingRef = db.getReference("bidding_sessions");
    }

    private void loadBidding() {
        // The listener stays attached until onDestroy and fires once with the current data and
        // again on every change under bidding_sessions. Each call rebuilds bidList from scratch, so
        // removed sessions disappear.
        biddingListener = biddingRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                bidList.clear();

                for (DataSnapshot snap : snapshot.getChildren()) {
                    // Children that map to null are skipped. The child key is stored as the
                    // product id, which the adapter later sends as the bidId extra.
                    Bid bid = snap.getValue(Bid.class);
                    if (bid != null) {
                        bid.setProductId(snap.getKey());
                        bidList.add(bid);
                    }
                }

                // Reapplies the current search text and filters, so a data update keeps the user's
                // view narrowed.
                filterBids(etSearch.getText().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(BiddingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupSearchAndFilter() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, rescanning the whole of bidList each time.
                filterBids(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        btnFilter.setOnClickListener(v -> showFilterDialog());
    }

    private void setupMessageButton() {
        btnMessage.setOnClickListener(v -> {
            Intent intent = new Intent(BiddingActivity.this, ChatListActivity.class);
            startActivity(intent);
        });
    }

    private void checkUserRoleAndSetupUI() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // When signed out, no role lookup runs and setupBottomNavigation is never called, so the
        // menu and listeners stay as the layout defines them.
        if (user == null) return;

        String userId = user.getUid();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        firestore.collection("staff")
                .document(userId)
                .get()
                .addOnSuccessListener(this::onRoleSnapshotLoaded)
                .addOnFailureListener(this::onRoleCheckFailed);
    }

    /**
     * A failed lookup falls back to the regular user menu.
     */
    void onRoleCheckFailed(Exception e) {
        setupBottomNavigation(false);
    }

    void onRoleSnapshotLoaded(com.google.firebase.firestore.DocumentSnapshot document) {
        // A user counts as a dispatcher only if a staff document with their uid exists. A missing
        // document gives the user menu.
        boolean isDispatcher = document.exists();
        setupBottomNavigation(isDispatcher);
    }

    private void setupBottomNavigation(boolean isDispatcher) {
        // Clearing first keeps the two menus from stacking, since inflateMenu adds items. The
        // selection is set before the listener, so selecting the current tab here starts no
        // activity.
        bottomNav.getMenu().clear();

        if (isDispatcher) {
            bottomNav.inflateMenu(R.menu.bottom_nav_menu_dispatcher);
            bottomNav.setSelectedItemId(R.id.nav_home);
            bottomNav.setOnItemSelectedListener(this::onDispatcherNavItemSelected);
        } else {
            bottomNav.inflateMenu(R.menu.bottom_nav_menu);
            bottomNav.setSelectedItemId(R.id.nav_bidding);
            bottomNav.setOnItemSelectedListener(this::onUserNavItemSelected);
        }
    }

    /**
     * Returns true in every case, so any tapped item shows as selected. Only home, orders and
     * profile start an activity.
     */
    boolean onDispatcherNavItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Intent intent = null;

        if (itemId == R.id.nav_home) {
            intent = new Intent(BiddingActivity.this, HomepageDispatcherActivity.class);
        } else if (itemId == R.id.nav_orders) {
            intent = new Intent(BiddingActivity.this, DispatcherOrdersActivity.class);
        } else if (itemId == R.id.nav_profile) {
            intent = new Intent(BiddingActivity.this, ProfileDispatcherActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
            return true;
        }
        return true;
    }

    boolean onUserNavItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Intent intent = null;

        if (itemId == R.id.nav_home_user) {
            intent = new Intent(BiddingActivity.this, HomepageActivity.class);
        } else if (itemId == R.id.nav_stalls) {
            intent = new Intent(BiddingActivity.this, StallsActivity.class);
        } else if (itemId == R.id.nav_bidding) {
            // Already on this screen, so nothing is started.
            return true;
        } else if (itemId == R.id.nav_upcoming) {
            intent = new Intent(BiddingActivity.this, UpcomingActivity.class);
        } else if (itemId == R.id.nav_profile_user) {
            intent = new Intent(BiddingActivity.this, ProfileUser.class);
        }

        if (intent != null) {
            startActivity(intent);
            return true;
        }
        return true;
    }

    private void filterBids(String searchText) {
        // Search is case-insensitive because both the text and each product name are lowercased
        // before contains. For example, "tun" matches "Yellowfin Tuna". A bid with no product name
        // becomes "", which matches only an empty search.
        String text = (searchText != null) ? searchText.toLowerCase() : "";

        filteredBids.clear();

        for (Bid b : bidList) {
            if (b == null) continue;

            String product = b.getProductName() != null ? b.getProductName().toLowerCase() : "";
            String status = b.getStatus() != null ? b.getStatus() : "";
            String category = b.getCategory() != null ? b.getCategory() : "";

            boolean matchText = product.contains(text);
            // Unless the selection is "All", status and category must match exactly apart from
            // case. A null status or category never matches a specific choice.
            boolean matchStatus = selectedStatus.equals("All") || status.equalsIgnoreCase(selectedStatus);
            boolean matchCategory = selectedCategory.equals("All") || category.equalsIgnoreCase(selectedCategory);

            if (matchText && matchStatus && matchCategory) {
                filteredBids.add(b);
            }
        }

        // Sort alphabetically
        Collections.sort(filteredBids, this::compareBidsByName);

        // Notifies the adapter, which already holds filteredBids, so every row redraws.
        adapter.updateList(filteredBids);

        // An empty result hides the list and shows the no-bidding message instead.
        if (filteredBids.isEmpty()) {
            txtNoBidding.setVisibility(View.VISIBLE);
            rvLiveBidding.setVisibility(View.GONE);
        } else {
            txtNoBidding.setVisibility(View.GONE);
            rvLiveBidding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Comparator for the sort. Null names count as "", case is ignored, and "Z-A" swaps the
     * arguments to reverse the order.
     */
    int compareBidsByName(Bid bid1, Bid bid2) {
        String name1 = bid1.getProductName() != null ? bid1.getProductName() : "";
        String name2 = bid2.getProductName() != null ? bid2.getProductName() : "";
        if (selectedAlphabetical.equals("A-Z")) {
            return name1.compareToIgnoreCase(name2);
        } else {
            return name2.compareToIgnoreCase(name1);
        }
    }

    void showFilterDialog() {
        // The spinners are built anew each time, so the dialog opens at the first entries ("All",
        // "All", "A-Z") rather than at the current filter. Applying without changes resets to
        // those values.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);

        Spinner spinnerCategory = dialogView.findViewById(R.id.spinnerCategory);
        Spinner spinnerStatus = dialogView.findViewById(R.id.spinnerStatus);
        Spinner spinnerAlphabetical = dialogView.findViewById(R.id.spinnerAlphabetical);
        Button btnApplyFilter = dialogView.findViewById(R.id.btnApplyFilter);
        ImageView btnCloseFilter = dialogView.findViewById(R.id.btnCloseFilter);

        // Hide price filter for bidding
        dialogView.findViewById(R.id.spinnerPrice).setVisibility(View.GONE);
        dialogView.findViewById(R.id.txtPriceLabel).setVisibility(View.GONE);

        // For a specific choice to keep any rows, these entries must equal the category and status
        // strings stored in sessions, apart from case.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"All", "Fish", "Shellfish", "Mollusks"});
        spinnerCategory.setAdapter(categoryAdapter);

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"All", "Active", "Soon", "Ended"});
        spinnerStatus.setAdapter(statusAdapter);

        ArrayAdapter<String> alphaAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"A-Z", "Z-A"});
        spinnerAlphabetical.setAdapter(alphaAdapter);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        btnCloseFilter.setOnClickListener(v -> dialog.dismiss());

        // Applying copies the three selections into the fields, refilters with the current search
        // text and closes the dialog.
        btnApplyFilter.setOnClickListener(v -> onApplyFilterClick(spinnerCategory, spinnerStatus,
                spinnerAlphabetical, dialog, v));

        dialog.show();
    }

    void onApplyFilterClick(Spinner spinnerCategory, Spinner spinnerStatus, Spinner spinnerAlphabetical,
                            AlertDialog dialog, View v) {
        // Each spinner has a nonempty adapter, so an entry is selected by default and
        // getSelectedItem returns it.
        selectedCategory = spinnerCategory.getSelectedItem().toString();
        selectedStatus = spinnerStatus.getSelectedItem().toString();
        selectedAlphabetical = spinnerAlphabetical.getSelectedItem().toString();

        filterBids(etSearch.getText().toString());
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops snapshots from reaching this activity after it is destroyed.
        biddingRef.removeEventListener(biddingListener);
        // Detaching the adapter recycles every row, which stops the rows' countdowns.
        rvLiveBidding.setAdapter(null);
    }
}
