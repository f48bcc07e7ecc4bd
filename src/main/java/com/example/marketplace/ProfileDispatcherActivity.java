/*
 * Shows the signed-in dispatcher's own profile screen. Profile details and the follower count come
 * from Firestore, and the dispatcher's products and bidding sessions come from the Realtime
 * Database; a search box and a filter dialog narrow both lists. Setup in onCreate needs a
 * signed-in user: initFirebase finishes the activity otherwise, and the rest of setup is skipped.
 * Realtime listeners refill harvestList and biddingList. Each refill, keystroke, applied filter or
 * late category lookup runs filterData, which rebuilds the filtered lists and hands them to the
 * two adapters. onDestroy detaches the follower listener and both database listeners.
 */
package com.example.marketplace;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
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
import java.util.Date;
import java.util.Locale;

public class ProfileDispatcherActivity extends androidx.appcompat.app.AppCompatActivity {

    // ================= UI =================
    private TextView tvStallName, tvRealName, txtDateBidding, txtDateHarvest;
    private TextView tvTopStallName, txtNoBidding, txtNoHarvest;
    private ImageView imgProfile;
    private TextView tvFollowInfo;
    private ImageView btnMessage;
    private Button btnEditProfile;
    private BottomNavigationView bottomNav;
    private RecyclerView rvHarvest, rvLiveBidding;
    private HarvestAdapter harvestAdapter;
    private BiddingAdapter biddingAdapter;

    // ================= Firebase =================
    private FirebaseAuth mAuth;
    private FirebaseFirestore db;
    String currentUserId;
    /**
     * Null until the staff document supplies a stallID; showFollowersDialog refuses to run while
     * it is null.
     */
    private String stallDocId; // Firestore stall doc id
    private ListenerRegistration followersListener;
    /**
     * Kept so onDestroy can remove the listener from the same query it was added to.
     */
    private Query productsQuery;
    private DatabaseReference biddingRef;
    private ValueEventListener productsListener, biddingListener;

    // ================= Search =================
    EditText etSearch;
    private View btnFilter;
    /**
     * These strings must match the spinner entries in onFilterClick and the case labels in
     * filterData exactly, since both comparisons are plain string matches.
     */
    private String selectedCategory = "All";
    private String selectedStatus = "All";
    private String selectedAlphabetical = "A-Z";
    private String selectedPriceRange = "All";

    // ================= Lists =================
    private ArrayList<Product> harvestList;
    private ArrayList<Product> filteredProducts;
    ArrayList<Bid> biddingList;
    private ArrayList<Bid> filteredBids;

    // ================= Lifecycle =================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_dispatcher);

        // The order matters: setupRecyclerViews creates harvestList, biddingList and the adapters,
        // and initViews creates the filtered lists, all before the loaders attach listeners whose
        // callbacks run filterData on them.
        initFirebase();
        // Not signed in: the activity is already finishing
        if (currentUserId == null) return;
        initViews();
        setupRecyclerViews();
        setupBottomNavigation();
        setDates();
        setupSearch();
        setupFilter();
        setupMessageButton();

        loadUserProfile();
        loadHarvestItems();
        loadLiveBiddingItems();
    }

    @Override
    public void onResume() {
        // This also runs right after onCreate, so the first showing fetches the staff document
        // twice. Later resumes pick up profile changes saved while another screen was in front.
        super.onResume();
        loadUserProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener may still be null if its loader never ran, so each one is checked
        // separately.
        if (followersListener != null) followersListener.remove();
        if (productsListener != null) productsQuery.removeEventListener(productsListener);
        if (biddingListener != null) biddingRef.removeEventListener(biddingListener);
        // Detaching the adapter recycles every bidding row, which stops the rows' countdowns.
        if (rvLiveBidding != null) rvLiveBidding.setAdapter(null);
    }

    // ================= Filtering =================
    final void filterData(String query) {
        // Only the query is lowercased here; names are lowercased below, so the name match ignores
        // case.
        String lowerQuery = query != null ? query.toLowerCase() : "";

        // -------------------- Products --------------------
        filteredProducts.clear();
        for (Product p : harvestList) {
            if (p == null) continue;

            String name = p.getProductName() != null ? p.getProductName().toLowerCase() : "";
            String category = p.getCategory() != null ? p.getCategory() : "";
            double price = p.getPrice();

            boolean matchesName = name.contains(lowerQuery);
            boolean matchesCategory = selectedCategory.equals("All") ||
                    category.equalsIgnoreCase(selectedCategory);

            boolean matchesPrice = true;
            // Upper bounds are inclusive, so 100 falls in the first bucket and 500 in the second.
            // A range string that matches no case leaves matchesPrice true.
            switch (selectedPriceRange) {
                case "All":
                    matchesPrice = true;
                    break;
                case "₱0 - ₱100":
                    matchesPrice = price <= 100;
                    break;
                case "₱100 - ₱500":
                    matchesPrice = price > 100 && price <= 500;
                    break;
                case "₱500 - ₱1000":
                    matchesPrice = price > 500 && price <= 1000;
                    break;
                case "+ ₱1000":
                    matchesPrice = price > 1000;
                    break;
            }

            if (matchesName && matchesCategory && matchesPrice) filteredProducts.add(p);
        }

        // Sort in-stock products first, then alphabetically
        filteredProducts.sort(this::compareProducts);

        // -------------------- Bids --------------------
        filteredBids.clear();
        // biddingList holds only bids computed as Active or Ended, so choosing the Soon status
        // leaves this list empty. A bid's category may still be unset until updateBidCategory
        // fills it, so a category filter hides it until that lookup returns.
        for (Bid b : biddingList) {
            if (b == null) continue;

            String name = b.getProductName() != null ? b.getProductName().toLowerCase() : "";
            String status = b.getStatus() != null ? b.getStatus() : "";
            String category = b.getCategory() != null ? b.getCategory() : "";

            boolean matchesName = name.contains(lowerQuery);
            boolean matchesStatus = selectedStatus.equals("All") ||
                    status.equalsIgnoreCase(selectedStatus);
            boolean matchesCategory = selectedCategory.equals("All") ||
                    category.equalsIgnoreCase(selectedCategory);

            if (matchesName && matchesStatus && matchesCategory) filteredBids.add(b);
        }

        // Update adapters
        harvestAdapter.updateList(filteredProducts);
        txtNoHarvest.setVisibility(filteredProducts.isEmpty() ? View.VISIBLE : View.GONE);
        rvHarvest.setVisibility(filteredProducts.isEmpty() ? View.GONE : View.VISIBLE);

        biddingAdapter.updateList(filteredBids);
        txtNoBidding.setVisibility(filteredBids.isEmpty() ? View.VISIBLE : View.GONE);
        rvLiveBidding.setVisibility(filteredBids.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ================= Firebase Init =================
    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Returning before currentUserId is set is what lets onCreate detect the signed-out case.
        if (currentUser == null) { finish(); return; }
        currentUserId = currentUser.getUid();
        db = FirebaseFirestore.getInstance();
    }

    // ================= UI Init =================
    private void initViews() {
        tvStallName = findViewById(R.id.tvStallName);
        tvRealName = findViewById(R.id.tvRealName);
        tvTopStallName = findViewById(R.id.tvTopStallName);
        tvFollowInfo = findViewById(R.id.tvFollowInfo);
        txtDateBidding = findViewById(R.id.txtDateBidding);
        txtDateHarvest = findViewById(R.id.txtDateHarvest);
        txtNoBidding = findViewById(R.id.txtNoBidding);
        txtNoHarvest = findViewById(R.id.txtNoHarvest);
        imgProfile = findViewById(R.id.imgProfile);
        btnMessage = findViewById(R.id.btnMessage);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        bottomNav = findViewById(R.id.bottomNav);
        rvHarvest = findViewById(R.id.rvHarvest);
        rvLiveBidding = findViewById(R.id.rvLiveBidding);
        etSearch = findViewById(R.id.etSearch);
        btnFilter = findViewById(R.id.btnFilter);

        // Initialize filtered lists
        filteredProducts = new ArrayList<>();
        filteredBids = new ArrayList<>();

        btnEditProfile.setOnClickListener(this::onEditProfileClick);
        imgProfile.setOnClickListener(this::onProfileImageClick);
    }

    /**
     * A product counts as sold out when its stock is 0 or below, and sold-out products sort after
     * all in-stock ones whatever the name order. Example: "Abalone" with stock 0 against "Tuna"
     * with stock 5 returns 1, so Tuna comes first even under A-Z. When both are in stock, under
     * A-Z "crab" against "Bass" is positive, so Bass leads; Z-A swaps the operands. A null name
     * counts as "", which sorts first under A-Z.
     */
    int compareProducts(Product a, Product b) {
        // Active vs Sold Out
        boolean aSold = a.getStock() <= 0;
        boolean bSold = b.getStock() <= 0;

        if (aSold != bSold) {
            return aSold ? 1 : -1; // Sold-out products go last
        }

        // Alphabetical sorting
        String aName = a.getProductName() != null ? a.getProductName() : "";
        String bName = b.getProductName() != null ? b.getProductName() : "";

        return selectedAlphabetical.equals("A-Z") ?
                aName.compareToIgnoreCase(bName) :
                bName.compareToIgnoreCase(aName);
    }

    // ================= RecyclerView Setup =================
    private void setupRecyclerViews() {
        // Harvest items show in a two-column grid; bids show in a vertical list. Both adapters
        // start empty and are filled only through updateList from filterData.
        rvHarvest.setLayoutManager(new GridLayoutManager(this, 2));
        harvestList = new ArrayList<>();
        harvestAdapter = new HarvestAdapter(this, new ArrayList<>(), false);
        rvHarvest.setAdapter(harvestAdapter);

        rvLiveBidding.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        biddingList = new ArrayList<>();
        biddingAdapter = new BiddingAdapter(this, new ArrayList<>());
        rvLiveBidding.setAdapter(biddingAdapter);
    }

    // ================= Bottom Navigation =================
    private void setupBottomNavigation() {
        // The profile item is selected before the listener is attached, so this selection doesn't
        // trigger navigation.
        bottomNav.setSelectedItemId(R.id.nav_profile);
        bottomNav.setOnItemSelectedListener(this::onNavItemSelected);
    }

    private void setDates() {
        // The date has a full month name, an unpadded day and a four-digit year in the device
        // locale. It is set once, so it doesn't change while the screen stays open.
        String currentDate = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(new Date());
        txtDateBidding.setText(currentDate);
        txtDateHarvest.setText(currentDate);
    }

    // ================= Search =================
    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full current text is passed on each change, so filtering always starts from
                // the whole raw lists rather than the previous result.
                filterData(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    // ================= Filter Dialog =================
    private void setupFilter() {
        btnFilter.setOnClickListener(this::onFilterClick);
    }

    /**
     * A new dialog is built on every click, and each spinner starts at its first entry rather than
     * at the current selection. Applying without changing a spinner therefore resets that filter
     * to All, or to A-Z for the sort order.
     */
    void onFilterClick(View v) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);
        Spinner spinnerCategory = dialogView.findViewById(R.id.spinnerCategory);
        Spinner spinnerStatus = dialogView.findViewById(R.id.spinnerStatus);
        Spinner spinnerAlphabetical = dialogView.findViewById(R.id.spinnerAlphabetical);
        Spinner spinnerPriceRange = dialogView.findViewById(R.id.spinnerPrice);
        Button apply = dialogView.findViewById(R.id.btnApplyFilter);
        ImageView close = dialogView.findViewById(R.id.btnCloseFilter);

        // Setup category spinner
        String[] categories = {"All", "Fish", "Shellfish", "Mollusks"};
        spinnerCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categories));

        // Setup status spinner
        String[] statuses = {"All", "Active", "Soon", "Ended"};
        spinnerStatus.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, statuses));

        // Setup alphabetical spinner
        String[] alphabetical = {"A-Z", "Z-A"};
        spinnerAlphabetical.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, alphabetical));

        // Setup price range spinner
        String[] priceRanges = {"All", "₱0 - ₱100", "₱100 - ₱500", "₱500 - ₱1000", "+ ₱1000"};
        spinnerPriceRange.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, priceRanges));

        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();

        apply.setOnClickListener(applyView -> onFilterApply(spinnerCategory, spinnerStatus,
                spinnerAlphabetical, spinnerPriceRange, dialog, applyView));

        close.setOnClickListener(closeView -> dialog.dismiss());
        dialog.show();
    }

    void onFilterApply(Spinner spinnerCategory, Spinner spinnerStatus, Spinner spinnerAlphabetical,
                       Spinner spinnerPriceRange, AlertDialog dialog, View applyView) {
        // All four selections are read together, so applying always replaces every filter at once.
        selectedCategory = spinnerCategory.getSelectedItem().toString();
        selectedStatus = spinnerStatus.getSelectedItem().toString();
        selectedAlphabetical = spinnerAlphabetical.getSelectedItem().toString();
        selectedPriceRange = spinnerPriceRange.getSelectedItem().toString(); // Get price range

        // Reruns the filter with the current search text, so the typed query survives the filter
        // change.
        filterData(etSearch.getText().toString());
        dialog.dismiss();
    }

    // ================= Messaging =================
    private void setupMessageButton() {
        btnMessage.setOnClickListener(v -> startActivity(
                new Intent(this, ChatListActivity.class)));
    }

    // ================= Firestore Load =================
    private void loadUserProfile() {
        // The staff document is keyed by the user's uid. Only success is handled, so a failed
        // fetch leaves the views as they were.
        db.collection("staff").document(currentUserId).get()
                .addOnSuccessListener(this::onUserProfileLoaded);
    }

    void onUserProfileLoaded(DocumentSnapshot doc) {
        // A missing document leaves every view unchanged, including any values from an earlier
        // load.
        if (!doc.exists()) return;

        tvStallName.setText(doc.getString("stallName"));
        tvTopStallName.setText(doc.getString("stallName"));
        String firstName = doc.getString("firstName"), lastName = doc.getString("lastName");
        // A missing part becomes "", and trim removes the spare space, so a first name alone shows
        // without a trailing blank.
        tvRealName.setText(((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim());

        String base64Image = doc.getString("profileImage");
        if (base64Image != null) {
            try {
                byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are valid Base64 but not an image,
                // and that null is passed to the view as is.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgProfile.setImageBitmap(bitmap);
            } catch (IllegalArgumentException e) {
                // Not Base64 at all: the default picture shows.
                imgProfile.setImageResource(R.drawable.ic_profile85);
            }
        } else {
            imgProfile.setImageResource(R.drawable.ic_profile85);
        }

        String stallID = doc.getString("stallID");
        // Without a stallID, no follower listener starts and the followers dialog stays
        // unavailable.
        if (stallID != null) {
            stallDocId = stallID;
            loadFollowersCount(stallID);
        }
    }

    // ================= Harvest Items =================
    private void loadHarvestItems() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("products");
        // Filtered on the server by dispatcherId. The listener stays attached until onDestroy, and
        // every change rebuilds harvestList from scratch.
        productsQuery = ref.orderByChild("dispatcherId").equalTo(currentUserId);
        productsListener = productsQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        harvestList.clear();
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Product product = ds.getValue(Product.class);
                            if (product != null) {
                                // The node key becomes the product's id, since it isn't stored
                                // inside the value.
                                product.setId(ds.getKey());
                                harvestList.add(product);
                            }
                        }
                        // Reapplies the current search and filters to the fresh list.
                        filterData(etSearch.getText().toString());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {}
                });
    }

    // ================= Live Bidding Items =================
    private void loadLiveBiddingItems() {
        // Unlike products, the whole bidding_sessions node is observed, and rows are matched to
        // this dispatcher on the client.
        biddingRef = FirebaseDatabase.getInstance().getReference("bidding_sessions");
        biddingListener = biddingRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                biddingList.clear();
                long now = System.currentTimeMillis();

                for (DataSnapshot ds : snapshot.getChildren()) {
                    Bid bid = ds.getValue(Bid.class);
                    if (bid == null || bid.getDispatcherId() == null ||
                            !bid.getDispatcherId().equals(currentUserId)) continue;

                    // --- Compute correct status ---
                    long startTime = bid.getStartTime();
                    long endTime = bid.getEndTime();

                    // A start time of 0 counts as already started.
                    boolean hasStart = startTime != 0;
                    boolean isSoon = hasStart && startTime > now;

                    String computedStatus;
                    // Ended is checked first, so a session whose end time has passed is Ended even
                    // if its start lies in the future. Example with now=1000: start 1500, end 3000
                    // gives Soon; start 500, end 900 gives Ended; start 0, end 2000 gives Active.
                    // Statuses are recomputed only when data changes, so they don't advance while
                    // nothing is written.
                    if (endTime <= now) {
                        computedStatus = "Ended";
                    } else if (isSoon) {
                        computedStatus = "Soon";
                    } else {
                        computedStatus = "Active";
                    }

                    bid.setStatus(computedStatus);

                    // Update Firebase status if changed
                    String existingStatus = ds.child("status").getValue(String.class);
                    // Writing the status back triggers this listener again. On that pass the
                    // stored value equals the computed one, so nothing more is written.
                    if (!computedStatus.equalsIgnoreCase(existingStatus)) {
                        ds.getRef().child("status").setValue(computedStatus);
                    }

                    // Only bids that have started are listed; their category comes from the product
                    if (!isSoon) {
                        // A one-time lookup for each started bid on every data change. The bid is
                        // listed right away, and its category arrives later through
                        // updateBidCategory.
                        FirebaseDatabase.getInstance()
                                .getReference("products")
                                .child(bid.getProductId())
                                .get()
                                .addOnSuccessListener(productDoc -> updateBidCategory(bid, productDoc));
                        biddingList.add(bid);
                    }
                }
                filterData(etSearch.getText().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    /**
     * Sets the category on the same bid object held in biddingList and reruns the filter. With n
     * started bids, one data change can cause up to n extra filter passes.
     */
    void updateBidCategory(Bid bid, DataSnapshot productDoc) {
        Product product = productDoc.getValue(Product.class);
        if (product != null) {
            bid.setCategory(product.getCategory());
        }
        // Runs even when the product is missing, which simply refreshes the lists.
        filterData(etSearch.getText().toString());
    }

    // ================= UI Interactions =================
    boolean onNavItemSelected(@NonNull MenuItem item) {
        // Going home finishes this screen, while Orders leaves it on the back stack. Reselecting
        // Profile returns true so the item stays selected; any other item returns false.
        if (item.getItemId() == R.id.nav_home) {
            startActivity(new Intent(this, HomepageDispatcherActivity.class));
            finish();
            return true;
        } else if (item.getItemId() == R.id.nav_orders) {
            startActivity(new Intent(this, DispatcherOrdersActivity.class));
            return true;
        } else return item.getItemId() == R.id.nav_profile;
    }

    void onEditProfileClick(View v) {
        startActivity(new Intent(this, EditProfileCollectorActivity.class));
    }

    void onProfileImageClick(View v) {
        showImagePreview(imgProfile);
    }

    private void showImagePreview(ImageView imageView) {
        // Only a bitmap-backed image can be previewed; if the view holds any other kind of
        // drawable, no dialog opens.
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) return;
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
        ImageView previewImage = dialogView.findViewById(R.id.previewImage);
        previewImage.setImageBitmap(bitmap);
        new AlertDialog.Builder(this).setView(dialogView)
                .setPositiveButton("Close", null).show();
    }

    // ================= Followers =================
    private void loadFollowersCount(String stallId) {
        // Each profile load (every resume) replaces the previous listener.
        if (followersListener != null) followersListener.remove();
        followersListener = db.collection("stalls").document(stallId).addSnapshotListener(this::onFollowersCountLoaded);
    }

    /**
     * Runs on each change to the stall document. The error is ignored, and a missing
     * followersCount shows as 0.
     */
    void onFollowersCountLoaded(DocumentSnapshot doc, FirebaseFirestoreException e) {
        if (doc != null && doc.exists() && tvFollowInfo != null) {
            Long count = doc.getLong("followersCount");
            tvFollowInfo.setText((count != null ? count : 0) + " Followers");
            // The click handler is set only once a stall document has been seen, so taps before
            // that do nothing.
            tvFollowInfo.setOnClickListener(this::onFollowersClick);
        }
    }

    void onFollowersClick(View v) {
        showFollowersDialog();
    }

    /**
     * Fetches the followers subcollection afresh on every tap rather than caching the names.
     */
    private void showFollowersDialog() {
        if (stallDocId == null) {
            Toast.makeText(this, "Stall info not loaded yet", Toast.LENGTH_SHORT).show();
            return;
        }
        db.collection("stalls").document(stallDocId).collection("followers").get()
                .addOnSuccessListener(this::onFollowersLoaded)
                .addOnFailureListener(this::onFollowersFailure);
    }

    void onFollowersLoaded(QuerySnapshot snap) {
        // An empty subcollection shows a toast instead of an empty dialog.
        if (snap.isEmpty()) { Toast.makeText(this, "No followers yet", Toast.LENGTH_SHORT).show(); return; }
        ArrayList<String> names = new ArrayList<>();
        for (DocumentSnapshot doc : snap.getDocuments()) {
            String name = doc.getString("customerName");
            // A follower without a customerName still appears, as "Unknown", so the title count
            // matches the number of documents.
            names.add(name != null ? name : "Unknown");
        }
        new AlertDialog.Builder(this).setTitle("Followers (" + names.size() + ")")
                .setItems(names.toArray(new String[0]), null)
                .setPositiveButton("Close", null).show();
    }

    void onFollowersFailure(Exception e) {
        // The exception is discarded; the user sees only a generic message.
        Toast.makeText(this, "Failed to load followers", Toast.LENGTH_SHORT).show();
    }
}
