/*
 * Shows one dispatcher's stall: its products and bidding sessions come from the Realtime Database,
 * and follow data lives in Firestore. Both database listeners refill raw lists and then call
 * filterAll. filterAll applies the search text and the filter-dialog choices, writes the results
 * into the filtered lists the two adapters display, and sorts the products. The Firestore stall
 * document id is resolved by an asynchronous query. The follow button and follower count are wired
 * up only after that id arrives. onCreate builds views and lists before the adapters and reads the
 * intent before any load, and onDestroy detaches every listener it registered.
 */
package com.example.marketplace;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StallDescriptionActivity extends AppCompatActivity {

    private ImageView btnBack;
    private Button btnFollow;

    private TextView txtNoHarvest, txtDateHarvest, txtDateBidding, tvTopStallName, txtNoBidding;
    private RecyclerView rvHarvest, rvLiveBidding;
    /**
     * dispatcherId is read from the intent; stallDocId stays null until onStallDocsLoaded finds
     * the stall's Firestore document.
     */
    private String dispatcherId, stallName, dispatcherName, stallDocId;
    /**
     * harvestList and biddingList hold everything the listeners delivered, while the filtered
     * lists are the same objects the adapters were given; filterAll clears and refills them in
     * place.
     */
    private List<Product> harvestList;
    private List<Product> filteredHarvestList;
    private List<Bid> biddingList;
    private List<Bid> filteredBids;
    private EditText etSearch;
    private View btnFilter;
    private TextView tvStallName, tvDispatcherName, tvFollowInfo;

    private HarvestAdapter harvestAdapter;
    private BiddingAdapter biddingAdapter;

    private FirebaseFirestore db;
    private DatabaseReference productsRef, biddingRef;
    private Query productsQuery;
    /**
     * The listener objects are kept so onDestroy can remove exactly the instances that were
     * registered.
     */
    private ValueEventListener productsListener, biddingListener;
    private ListenerRegistration followersRegistration;
    private String currentUserId;
    /**
     * Mirrors whether customers/{uid}/following/{stallDocId} exists; it changes only after a
     * Firestore write or delete succeeds.
     */
    private boolean isFollowing = false;

    /**
     * These strings must match the spinner labels exactly, including the peso sign and spaces,
     * because filterAll compares them with equals and a switch; the defaults equal each spinner's
     * first entry.
     */
    private String selectedCategory = "All";
    private String selectedStatus = "All";
    private String selectedAlphabetical = "A-Z";
    private String selectedPriceRange = "All";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stall_description);

        db = FirebaseFirestore.getInstance();
        // The signed-in user's uid doubles as the customer document id in every customers path
        // below.
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Must run first: it creates the four lists that setupRecyclerViews hands to the adapters.
        initializeViews();
        // Runs before the loaders because loadStallDocId, loadProducts and loadLiveBidding all
        // return early when dispatcherId is null.
        getIntentData();
        setupRecyclerViews();
        setupBottomNavigation();
        setDates();
        setupBackButton();
        setupMessageButtons();
        loadStallDocId();
        setupSearchAndFilter();
        loadProducts();
        loadLiveBidding();
    }

    private void setupRecyclerViews() {
        // Products show in a two-column grid; bidding sessions in a vertical list.
        rvHarvest.setLayoutManager(new GridLayoutManager(this, 2));
        harvestAdapter = new HarvestAdapter(this, filteredHarvestList, false);
        rvHarvest.setAdapter(harvestAdapter);
        rvLiveBidding.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        biddingAdapter = new BiddingAdapter(this, filteredBids);
        rvLiveBidding.setAdapter(biddingAdapter);
    }

    /**
     * Rebuilds both filtered lists from the raw lists on every keystroke, filter apply and
     * database change. Products must pass search, category and price; bids must pass search,
     * status and category. For example, with price range "₱100 - ₱500" a product priced exactly
     * 100 is rejected, because it belongs to the first bucket.
     */
    private void filterAll(String query) {
        // Both sides are lowercased, so search ignores case; an empty query matches every name
        // because contains("") is true.
        String lowerQuery = query != null ? query.toLowerCase() : "";
        filteredHarvestList.clear();
        filteredBids.clear();

        // FILTER PRODUCTS
        for (Product p : harvestList) {
            if (p == null) continue;
            String name = p.getProductName() != null ? p.getProductName().toLowerCase() : "";
            String category = p.getCategory() != null ? p.getCategory() : "";
            double price = p.getPrice();

            boolean matchesSearch = name.contains(lowerQuery);
            // "All" turns the category test off; otherwise the comparison ignores case, and a null
            // category never matches a specific one.
            boolean matchesCategory = selectedCategory.equals("All") || category.equalsIgnoreCase(selectedCategory);
            boolean matchesPrice = false;

            // Bucket edges are inclusive at the top, so 500 falls in "₱100 - ₱500" and 1000 in
            // "₱500 - ₱1000"; "All" and any unlisted label reach default and match everything.
            switch (selectedPriceRange) {
                case "₱0 - ₱100":    matchesPrice = (price <= 100);  break;
                case "₱100 - ₱500":  matchesPrice = (price > 100 && price <= 500);  break;
                case "₱500 - ₱1000": matchesPrice = (price > 500 && price <= 1000); break;
                case "+ ₱1000":       matchesPrice = (price > 1000); break;
                default:              matchesPrice = true;
            }

            if (matchesSearch && matchesCategory && matchesPrice) {
                filteredHarvestList.add(p);
            }
        }

        // SORT PRODUCTS — out of stock last, then by name
        filteredHarvestList.sort(this::compareProducts);

        // FILTER BIDS
        for (Bid b : biddingList) {
            // Bids get no price test, and the status test applies only to bids.
            if (b == null) continue;
            String name = b.getProductName() != null ? b.getProductName().toLowerCase() : "";
            String status = b.getStatus() != null ? b.getStatus() : "";
            String category = b.getCategory() != null ? b.getCategory() : "";

            boolean matchesSearch = name.contains(lowerQuery);
            boolean matchesStatus = selectedStatus.equals("All") || status.equalsIgnoreCase(selectedStatus);
            boolean matchesCategory = selectedCategory.equals("All") || category.equalsIgnoreCase(selectedCategory);

            if (matchesSearch && matchesStatus && matchesCategory) {
                filteredBids.add(b);
            }
        }

        // REFRESH UI
        harvestAdapter.updateList(filteredHarvestList);
        // The empty-state text and the list swap visibility, so exactly one of the two is shown.
        txtNoHarvest.setVisibility(filteredHarvestList.isEmpty() ? View.VISIBLE : View.GONE);
        rvHarvest.setVisibility(filteredHarvestList.isEmpty() ? View.GONE : View.VISIBLE);

        biddingAdapter.updateList(filteredBids);
        txtNoBidding.setVisibility(filteredBids.isEmpty() ? View.VISIBLE : View.GONE);
        rvLiveBidding.setVisibility(filteredBids.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Products with stock zero or below sort after those in stock, whatever their names. For
     * example, "Apple" with stock 0 against "Zander" with stock 5 returns 1, so Apple comes
     * second. Ties are broken by name ignoring case, reversed for "Z-A", and a null name counts as
     * the empty string.
     */
    int compareProducts(Product p1, Product p2) {
        boolean out1 = p1.getStock() <= 0;
        boolean out2 = p2.getStock() <= 0;
        if (out1 != out2) return out1 ? 1 : -1;
        String n1 = p1.getProductName() != null ? p1.getProductName() : "";
        String n2 = p2.getProductName() != null ? p2.getProductName() : "";
        return selectedAlphabetical.equals("A-Z")
                ? n1.compareToIgnoreCase(n2)
                : n2.compareToIgnoreCase(n1);
    }

    private void setupFollowButton() {
        // Both ids are needed for the Firestore paths; this method is called from
        // onStallDocsLoaded once stallDocId is known.
        if (dispatcherId == null || stallDocId == null) return;

        // One-time read of the following document for the initial button state; updateFollowButton
        // then sets the label and colour.
        db.collection("customers")
                .document(currentUserId)
                .collection("following")
                .document(stallDocId)
                .get()
                .addOnSuccessListener(this::onFollowStatusLoaded);

        btnFollow.setOnClickListener(this::onFollowButtonClick);
    }

    void onFollowStatusLoaded(DocumentSnapshot doc) {
        isFollowing = doc.exists();
        updateFollowButton();
    }

    void onFollowButtonClick(View v) {
        // Off until the change is written (updateFollowButton) or fails, so a second tap cannot
        // repeat it.
        btnFollow.setEnabled(false);
        if (isFollowing) unfollowStall();
        else followStall();
    }

    /**
     * Reads the customer's profile first so the follower record and notification can carry a
     * display name.
     */
    private void followStall() {
        db.collection("customers").document(currentUserId).get()
                .addOnSuccessListener(this::onCustomerProfileLoaded)
                .addOnFailureListener(e -> btnFollow.setEnabled(true));
    }

    void onCustomerProfileLoaded(DocumentSnapshot doc) {
        String fn = doc.getString("firstName");
        String ln = doc.getString("lastName");
        // firstName "Ana" with no lastName gives "Ana " and trims to "Ana"; with both missing the
        // result is empty and becomes "Someone".
        String customerName = ((fn != null ? fn : "") + " " + (ln != null ? ln : "")).trim();
        if (customerName.isEmpty()) customerName = "Someone";
        String finalCustomerName = customerName;

        Map<String, Object> followingData = new HashMap<>();
        followingData.put("stallName", stallName);
        followingData.put("stallDocId", stallDocId);
        followingData.put("dispatcherId", dispatcherId);
        followingData.put("dispatcherName", dispatcherName);
        // followedAt is epoch milliseconds taken from the device clock.
        followingData.put("followedAt", System.currentTimeMillis());

        Map<String, Object> followerData = new HashMap<>();
        followerData.put("customerId", currentUserId);
        followerData.put("customerName", finalCustomerName);
        followerData.put("followedAt", System.currentTimeMillis());

        // The customer-side document is written first. The stall's follower document, the count
        // increment and the notification start only after it succeeds, and those three calls have
        // no listeners here.
        db.collection("customers").document(currentUserId)
                .collection("following").document(stallDocId)
                .set(followingData)
                .addOnSuccessListener(unused -> {
                    db.collection("stalls").document(stallDocId)
                            .collection("followers").document(currentUserId).set(followerData);
                    db.collection("stalls").document(stallDocId)
                            .update("followersCount", FieldValue.increment(1));
                    isFollowing = true;
                    updateFollowButton();
                    Toast.makeText(this, "Following " + stallName, Toast.LENGTH_SHORT).show();
                    NotificationHelper.notifyDispatcherNewFollower(dispatcherId, currentUserId, finalCustomerName);
                })
                .addOnFailureListener(e -> btnFollow.setEnabled(true));
    }

    /**
     * Deletes the customer-side document first; onUnfollowSuccess then removes the stall-side
     * record and decrements the count.
     */
    private void unfollowStall() {
        db.collection("customers").document(currentUserId)
                .collection("following").document(stallDocId).delete()
                .addOnSuccessListener(this::onUnfollowSuccess)
                .addOnFailureListener(e -> btnFollow.setEnabled(true));
    }

    void onUnfollowSuccess(Void unused) {
        db.collection("stalls").document(stallDocId)
                .collection("followers").document(currentUserId).delete();
        db.collection("stalls").document(stallDocId)
                .update("followersCount", FieldValue.increment(-1));
        // The flag flips only after the delete succeeded; on failure it keeps its old value and
        // only the button is re-enabled.
        isFollowing = false;
        updateFollowButton();
        Toast.makeText(this, "Unfollowed " + stallName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called after the initial status read and after each successful follow or unfollow, which
     * ends the disabled period started in onFollowButtonClick.
     */
    private void updateFollowButton() {
        btnFollow.setText(isFollowing ? "Following" : "Follow");
        btnFollow.setEnabled(true);
        btnFollow.setBackgroundTintList(ColorStateList.valueOf(
                Color.parseColor(isFollowing ? "#3a7ca5" : "#5C8FA8")
        ));
    }

    private void loadFollowersCount() {
        if (stallDocId == null || tvFollowInfo == null) return;
        // A live snapshot listener keeps the follower count current as others follow or unfollow;
        // the registration is removed in onDestroy.
        followersRegistration = db.collection("stalls").document(stallDocId)
                .addSnapshotListener(this::onFollowersCountLoaded);
    }

    void onFollowersCountLoaded(DocumentSnapshot doc, FirebaseFirestoreException error) {
        // A missing stall document leaves the text as it was, and a missing followersCount field
        // shows as 0.
        if (doc == null || !doc.exists()) return;
        Long count = doc.getLong("followersCount");
        long followersCount = count != null ? count : 0;
        tvFollowInfo.setText(followersCount + " Followers");
    }

    /**
     * A collection-group query spans every customer's following subcollection and matches on the
     * stallDocId field stored by onCustomerProfileLoaded.
     */
    void showFollowersDialog() {
        if (stallDocId == null) return;

        // Query ALL customers who have this stall in their following subcollection
        db.collectionGroup("following")
                .whereEqualTo("stallDocId", stallDocId)
                .get()
                .addOnSuccessListener(this::onFollowersQueried);
    }

    void onFollowersQueried(QuerySnapshot snapshots) {
        // With no matches a toast replaces the dialog, so total is at least 1 below and the
        // counter can reach it.
        if (snapshots.isEmpty()) {
            Toast.makeText(this, "No followers yet", Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> names = new ArrayList<>();
        int total = snapshots.size();
        // A one-element array lets the lambdas share a counter. The dialog opens once
        // every customer lookup has completed. Names appear in completion order, and
        // a failed lookup shows as "Unknown".
        int[] loaded = {0};

        for (DocumentSnapshot doc : snapshots.getDocuments()) {
            // doc.getReference().getParent() = customers/{uid}/following
            // .getParent() = customers/{uid}
            String customerId = doc.getReference().getParent().getParent().getId();

            // One profile read runs per follower. A complete listener is used instead of a success
            // listener so failed reads also count toward total; otherwise the dialog would never
            // open.
            db.collection("customers").document(customerId).get()
                    .addOnCompleteListener(task -> onFollowerNameLoaded(names, loaded, total, task.isSuccessful() ? task.getResult() : null));
        }
    }

    /**
     * Adds one display name and bumps the shared counter; a null document or an empty name is
     * recorded as "Unknown". With total 3, the dialog is built on the third call, using all names
     * gathered so far.
     */
    void onFollowerNameLoaded(List<String> names, int[] loaded, int total, DocumentSnapshot customerDoc) {
        String fn = customerDoc != null ? customerDoc.getString("firstName") : null;
        String ln = customerDoc != null ? customerDoc.getString("lastName") : null;
        String name = ((fn != null ? fn : "") + " " + (ln != null ? ln : "")).trim();
        names.add(name.isEmpty() ? "Unknown" : name);

        if (++loaded[0] == total) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("Followers");
            builder.setItems(names.toArray(new String[0]), null);
            builder.setPositiveButton("Close", null);
            builder.show();
        }
    }

    private void setupMessageButtons() {
        ImageView btnChat = findViewById(R.id.btnChat);
        btnChat.setOnClickListener(v -> startActivity(new Intent(this, ChatListActivity.class)));
        Button btnMessage = findViewById(R.id.btnMessage);
        btnMessage.setOnClickListener(this::onMessageDispatcherClick);
    }

    void onMessageDispatcherClick(View v) {
        // Without a dispatcher id there is no chat partner, so a toast is shown and no activity
        // starts.
        if (dispatcherId == null) { Toast.makeText(this, "Dispatcher not found", Toast.LENGTH_SHORT).show(); return; }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("otherUserId", dispatcherId);
        // These fallbacks ensure ChatActivity receives a non-null name and stall name even when
        // the intent lacked them.
        intent.putExtra("otherUserName", dispatcherName != null ? dispatcherName : "Dispatcher");
        intent.putExtra("otherUserRole", "Dispatcher");
        intent.putExtra("stallName", stallName != null ? stallName : "");
        startActivity(intent);
    }

    private void setupSearchAndFilter() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Filters on every text change, so both lists update as the user types.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { filterAll(s.toString()); }
            @Override public void afterTextChanged(Editable s) {}
        });

        btnFilter.setOnClickListener(this::onFilterClick);
    }

    /**
     * Each tap inflates a new dialog, so every spinner starts at its first entry rather than the
     * last applied choice. Pressing Apply without changing anything resets all filters to their
     * defaults.
     */
    void onFilterClick(View v) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);
        Spinner spCategory      = dialogView.findViewById(R.id.spinnerCategory);
        Spinner spStatus        = dialogView.findViewById(R.id.spinnerStatus);
        Spinner spAlphabetical  = dialogView.findViewById(R.id.spinnerAlphabetical);
        Spinner spPrice         = dialogView.findViewById(R.id.spinnerPrice);
        android.widget.Button btnApply  = dialogView.findViewById(R.id.btnApplyFilter);
        android.widget.ImageView btnClose = dialogView.findViewById(R.id.btnCloseFilter);

        // These labels are the exact strings filterAll and compareProducts test against; changing
        // one here without changing it there makes that option fall through to a default.
        spCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"All", "Fish", "Shellfish", "Mollusks"}));
        spStatus.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"All", "Active", "Soon", "Ended"}));
        spAlphabetical.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"A-Z", "Z-A"}));
        spPrice.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"All", "₱0 - ₱100", "₱100 - ₱500", "₱500 - ₱1000", "+ ₱1000"}));

        AlertDialog dialog = new MaterialAlertDialogBuilder(this).setView(dialogView).create();
        btnClose.setOnClickListener(x -> dialog.dismiss());
        // Only Apply changes the filter fields; Close dismisses the dialog and leaves them as they
        // were.
        btnApply.setOnClickListener(x -> onApplyFilter(spCategory, spStatus, spAlphabetical, spPrice, dialog, x));
        dialog.show();
    }

    void onApplyFilter(Spinner spCategory, Spinner spStatus, Spinner spAlphabetical, Spinner spPrice,
                       AlertDialog dialog, View view) {
        // getSelectedItem is non-null here because every spinner adapter has at least one entry
        // and a spinner selects its first item.
        selectedCategory     = spCategory.getSelectedItem().toString();
        selectedStatus       = spStatus.getSelectedItem().toString();
        selectedAlphabetical = spAlphabetical.getSelectedItem().toString();
        selectedPriceRange   = spPrice.getSelectedItem().toString();
        // The current search text is reused, so the new dialog choices combine with whatever is
        // typed.
        filterAll(etSearch.getText().toString());
        dialog.dismiss();
    }

    private void loadStallDocId() {
        if (dispatcherId == null) return;

        // The stall document is looked up by its dispatcherId field rather than by the id received
        // in the intent.
        db.collection("stalls").whereEqualTo("dispatcherId", dispatcherId)
                .get()
                .addOnSuccessListener(this::onStallDocsLoaded);
    }

    void onStallDocsLoaded(QuerySnapshot snapshots) {
        if (!snapshots.isEmpty()) {
            // If several stalls share the dispatcherId, the first document in the result is used;
            // with none, following and follower count stay unwired.
            stallDocId = snapshots.getDocuments().get(0).getId();
            setupFollowButton();
            loadFollowersCount();

            // Attached only here, because showFollowersDialog needs stallDocId.
            tvFollowInfo.setOnClickListener(v -> showFollowersDialog());
        }
    }

    private void loadProducts() {
        if (dispatcherId == null) return;
        productsRef = FirebaseDatabase.getInstance().getReference("products");
        // Filtering by the dispatcherId child happens in the query, so only this dispatcher's
        // products are delivered.
        productsQuery = productsRef.orderByChild("dispatcherId").equalTo(dispatcherId);
        productsListener = productsQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Each change delivers the full matching set, so the list is cleared and
                        // rebuilt rather than patched.
                        harvestList.clear();
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Product p = ds.getValue(Product.class);
                            // The node key is not part of the stored value, so it is copied into
                            // the product as its id.
                            if (p != null) { p.setId(ds.getKey()); harvestList.add(p); }
                        }
                        filterAll(etSearch.getText().toString());
                    }
                    @Override public void onCancelled(@NonNull DatabaseError error) { Toast.makeText(StallDescriptionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show(); }
                });
    }

    private void loadLiveBidding() {
        if (dispatcherId == null) return;
        biddingRef = FirebaseDatabase.getInstance().getReference("bidding_sessions");
        // Listens to the whole bidding_sessions node and filters by dispatcher on the device, so a
        // change to any session re-runs this loop.
        biddingListener = biddingRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                biddingList.clear();
                long now = System.currentTimeMillis();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Bid bid = ds.getValue(Bid.class);
                    if (bid == null || bid.getDispatcherId() == null) continue;
                    if (!dispatcherId.equals(bid.getDispatcherId())) continue;

                    // Status is computed from the session's start and end times
                    long start = bid.getStartTime();
                    long end   = bid.getEndTime();
                    // A start of 0 counts as already started. With now = 1000: start 0 and end 500
                    // gives "Ended"; start 2000 and end 3000 gives "Soon" and is not listed; start
                    // 500 and end 2000 gives "Active".
                    boolean live = (start == 0 || start <= now);
                    String liveStatus;
                    // The end time is checked first, so a past end wins over any start value, and
                    // an end of 0 always yields "Ended".
                    if (end <= now) liveStatus = "Ended";
                    else if (!live) liveStatus = "Soon";
                    else liveStatus = "Active";

                    // Update in-memory so filters work correctly
                    bid.setStatus(liveStatus);

                    // Write the computed status back to the database when it differs
                    String dbStatus = ds.child("status").getValue(String.class);
                    // Writing only on a difference stops a loop: the write fires this listener
                    // again, but on that pass the stored status already matches, so nothing more
                    // is written.
                    if (!liveStatus.equalsIgnoreCase(dbStatus)) {
                        ds.getRef().child("status").setValue(liveStatus);
                    }

                    // Only sessions that have already started are listed
                    if (live) {
                        biddingList.add(bid);
                    }
                }
                filterAll(etSearch.getText().toString());
            }
            @Override public void onCancelled(@NonNull DatabaseError error) { Toast.makeText(StallDescriptionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show(); }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal goes through the same Query object the listener was added to.
        if (productsQuery != null) productsQuery.removeEventListener(productsListener);
        if (biddingRef != null) biddingRef.removeEventListener(biddingListener);
        if (followersRegistration != null) followersRegistration.remove();
        // Detaching the adapter recycles every bidding row, which stops the rows' countdowns.
        rvLiveBidding.setAdapter(null);
    }

    private void initializeViews() {
        tvTopStallName      = findViewById(R.id.tvTopStallName);
        tvStallName         = findViewById(R.id.tvStallName);
        tvDispatcherName    = findViewById(R.id.tvDispatcherName);
        tvFollowInfo        = findViewById(R.id.tvFollowInfo);
        btnBack             = findViewById(R.id.btnBack);
        btnFollow           = findViewById(R.id.btnFollow);
        txtDateBidding      = findViewById(R.id.txtDateBidding);
        txtDateHarvest      = findViewById(R.id.txtDateHarvest);
        txtNoHarvest        = findViewById(R.id.txtNoHarvest);
        txtNoBidding        = findViewById(R.id.txtNoBidding);
        rvHarvest           = findViewById(R.id.rvHarvest);
        rvLiveBidding       = findViewById(R.id.rvLiveBidding);
        etSearch            = findViewById(R.id.etSearch);
        btnFilter           = findViewById(R.id.btnFilter);
        harvestList         = new ArrayList<>();
        filteredHarvestList = new ArrayList<>();
        biddingList         = new ArrayList<>();
        filteredBids        = new ArrayList<>();
    }

    private void getIntentData() {
        // The "stallId" extra is stored as dispatcherId and used as the dispatcher's id in every
        // query; a missing extra leaves it null and the loaders skip.
        dispatcherId   = getIntent().getStringExtra("stallId");
        stallName      = getIntent().getStringExtra("stallName");
        dispatcherName = getIntent().getStringExtra("dispatcherName");
        // Labels are only overwritten when the extras are present, so the layout's own text
        // remains otherwise.
        if (stallName != null) { tvTopStallName.setText(stallName); tvStallName.setText(stallName); }
        if (dispatcherName != null) tvDispatcherName.setText(dispatcherName);
    }

    private void setupBackButton() { btnBack.setOnClickListener(v -> finish()); }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        // The tab is selected before the listener is attached, so this setup call does not start
        // HomepageActivity.
        bottomNav.setSelectedItemId(R.id.nav_home_user);
        bottomNav.setOnItemSelectedListener(this::onBottomNavItemSelected);
    }

    /**
     * Every known tab starts a new activity without finishing this one; an unknown id is reported
     * as handled without navigating.
     */
    boolean onBottomNavItemSelected(MenuItem item) {
        int id = item.getItemId(); Intent intent;
        if (id == R.id.nav_home_user)        intent = new Intent(this, HomepageActivity.class);
        else if (id == R.id.nav_stalls)      intent = new Intent(this, StallsActivity.class);
        else if (id == R.id.nav_bidding)     intent = new Intent(this, BiddingActivity.class);
        else if (id == R.id.nav_upcoming)    intent = new Intent(this, UpcomingActivity.class);
        else if (id == R.id.nav_profile_user) intent = new Intent(this, ProfileUser.class);
        else return true;
        startActivity(intent); return true;
    }

    private void setDates() {
        // Today's date is formatted as full month name, day and four-digit year, using the
        // device's locale for the month name.
        String date = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(new Date());
        txtDateBidding.setText(date);
        txtDateHarvest.setText(date);
    }
}
