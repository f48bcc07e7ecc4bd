/*
 * Shows a live, searchable list of stalls from the Firestore "stalls" collection and links to
 * chat, a sort dialog and the bottom navigation. Each snapshot rebuilds stallList. filterData then
 * copies the entries whose names contain the search text into filteredStalls, sorts them by
 * selectedAlphabetical and refreshes the adapter, which displays filteredStalls directly. Typing,
 * applying the sort and new snapshots all rerun that filter step with the current search text. The
 * public static methods take the activity as a parameter and forward to its private counterparts.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StallsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    StallAdapter adapter;
    FirebaseFirestore db;
    ListenerRegistration stallsRegistration;

    /**
     * stallList holds every stall from the latest snapshot; filteredStalls is the searched and
     * sorted subset on screen.
     */
    List<StallModel> stallList;
    List<StallModel> filteredStalls;

    EditText etSearch;
    View btnFilter;
    ImageView btnMessage;

    /**
     * Only the exact string "A-Z" sorts ascending; any other value sorts descending. The values
     * come from the spinner entries built in openFilterDialog.
     */
    String selectedAlphabetical = "A-Z";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stalls);

        // Views and the adapter must exist before loadStalls, because each snapshot ends in
        // filterData, which reads etSearch and notifies the adapter.
        initializeViews();

        db = FirebaseFirestore.getInstance();
        loadStalls();
        setupSearch();
        setupFilter();
        setupMessageButton();
        setupBottomNavigation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the registration stops Firestore from delivering snapshots to a destroyed
        // activity.
        stallsRegistration.remove();
    }

    private void initializeViews() {
        recyclerView = findViewById(R.id.stallsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        etSearch = findViewById(R.id.etSearch);
        btnFilter = findViewById(R.id.btnFilter);
        btnMessage = findViewById(R.id.btnMessage);

        stallList = new ArrayList<>();
        filteredStalls = new ArrayList<>();
        // The adapter keeps this exact list instance, so filterData must clear and refill
        // filteredStalls in place; assigning a new list would leave the adapter showing the old
        // one.
        adapter = new StallAdapter(filteredStalls);
        recyclerView.setAdapter(adapter);
    }

    private void loadStalls() {
        stallsRegistration = db.collection("stalls")
                .addSnapshotListener(new FirestoreEventListener(this, 3));
    }

    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change using the whole current text, not just the edited span.
                filterData(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void setupFilter() {
        btnFilter.setOnClickListener(new StallsClickListener(this, 0));
    }

    private void setupMessageButton() {
        btnMessage.setOnClickListener(new StallsClickListener(this, 1));
    }

    private void setupBottomNavigation() {
        BottomNavigationView nav = findViewById(R.id.bottomNav);
        nav.setSelectedItemId(R.id.nav_stalls);

        nav.setOnItemSelectedListener(new NavigationCallbackHandler(this, 11));
    }

    private void openFilterDialog(View anchor) {
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_filter, null);

        Spinner spinner = dialogView.findViewById(R.id.spinnerAlphabetical);
        Button btnApply = dialogView.findViewById(R.id.btnApplyFilter);
        ImageView btnClose = dialogView.findViewById(R.id.btnCloseFilter);

        // Hide unnecessary filters for stalls
        dialogView.findViewById(R.id.spinnerCategory).setVisibility(View.GONE);
        dialogView.findViewById(R.id.spinnerStatus).setVisibility(View.GONE);
        dialogView.findViewById(R.id.spinnerPrice).setVisibility(View.GONE);

        dialogView.findViewById(R.id.txtCategoryLabel).setVisibility(View.GONE);
        dialogView.findViewById(R.id.txtStatusLabel).setVisibility(View.GONE);
        dialogView.findViewById(R.id.txtPriceLabel).setVisibility(View.GONE);

        // These entries are the exact strings compareStallsByName tests, so renaming one here
        // changes which sort it selects.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"A-Z", "Z-A"});
        spinner.setAdapter(adapter);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        btnApply.setOnClickListener(new FormClickListener(this, spinner, dialog, 3));
        btnClose.setOnClickListener(new ActivityClickListener(dialog, 10));

        dialog.show();
    }

    private void filterData(String query) {
        // A null query becomes "", and every string contains "", so an empty search keeps every
        // stall with a non-null name. Example: typing "FI" lowers to "fi" and keeps "Fish Corner"
        // but drops "Veggies".
        String lowerQuery = query != null ? query.toLowerCase() : "";

        filteredStalls.clear();

        for (StallModel stall : stallList) {
            // Stalls with a null name are never shown, which also keeps compareStallsByName from
            // seeing a null name.
            if (stall.getStallName() != null &&
                    stall.getStallName().toLowerCase().contains(lowerQuery)) {
                filteredStalls.add(stall);
            }
        }

        // Sorting follows filtering on every call, so a changed order shows the next time
        // filterData runs.
        Collections.sort(filteredStalls, new SortingComparator(this, 8));

        // The whole list was rebuilt rather than edited by position, so all rows are redrawn.
        adapter.notifyDataSetChanged();
    }

    // SORT A-Z OR Z-A
    private int compareStallsByName(StallModel s1, StallModel s2) {
        // compareToIgnoreCase treats "apple" and "Apple" as equal; Z-A swaps the operands to
        // reverse the A-Z order.
        if (selectedAlphabetical.equals("A-Z")) {
            return s1.getStallName().compareToIgnoreCase(s2.getStallName());
        } else {
            return s2.getStallName().compareToIgnoreCase(s1.getStallName());
        }
    }

    private void processStallsSnapshot(@Nullable QuerySnapshot value,
                                      @Nullable FirebaseFirestoreException error) {
        // On a listener error, stallList and the screen keep their previous contents.
        if (error != null) return;

        stallList.clear();

        if (value != null) {
            for (QueryDocumentSnapshot doc : value) {
                StallModel stall = doc.toObject(StallModel.class);
                // The document ID is not a stored field, so toObject leaves stallId null until it
                // is set here.
                stall.setStallId(doc.getId());
                stallList.add(stall);
            }

            // Reapplies the current search text so the fresh data respects what the user already
            // typed.
            filterData(etSearch.getText().toString());
        }
    }

    private boolean navigateFromBottomNav(@androidx.annotation.NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home_user) {
            startActivity(new Intent(this, HomepageActivity.class));
            return true;
        } else if (id == R.id.nav_stalls) {
            // Already on this screen, so nothing is started; returning true keeps the item shown
            // as selected.
            return true;
        } else if (id == R.id.nav_bidding) {
            startActivity(new Intent(this, BiddingActivity.class));
            return true;
        } else if (id == R.id.nav_upcoming) {
            startActivity(new Intent(this, UpcomingActivity.class));
            return true;
        } else if (id == R.id.nav_profile_user) {
            startActivity(new Intent(this, ProfileUser.class));
            return true;
        }

        // Unrecognised item IDs are also reported as handled.
        return true;
    }

    private void launchChatList(View view) {
        Intent intent = new Intent(StallsActivity.this, ChatListActivity.class);
        startActivity(intent);
    }

    private static void closeFilterDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void applyAlphabeticalFilter(Spinner spinner, AlertDialog dialog, View v) {
        // The chosen spinner text becomes the sort order. Refiltering with the current search text
        // shows the new order before the dialog closes.
        selectedAlphabetical = spinner.getSelectedItem().toString();
        filterData(etSearch.getText().toString());
        dialog.dismiss();
    }

    /**
     * Like the static methods below, takes the activity explicitly and forwards to the private
     * method with the matching purpose.
     */
    public static void onStallsLoaded(StallsActivity stallsActivity,
                                      QuerySnapshot value,
                                      FirebaseFirestoreException error) {
        stallsActivity.processStallsSnapshot(value, error);
    }

    public static int compareStalls(StallsActivity stallsActivity,
                                    StallModel s1, StallModel s2) {
        return stallsActivity.compareStallsByName(s1, s2);
    }

    public static boolean onBottomNavItemSelected(StallsActivity stallsActivity,
                                                  @androidx.annotation.NonNull MenuItem item) {
        return stallsActivity.navigateFromBottomNav(item);
    }

    public static void openChatList(StallsActivity stallsActivity, View view) {
        stallsActivity.launchChatList(view);
    }

    public static void showFilterDialog(StallsActivity stallsActivity, View v) {
        stallsActivity.openFilterDialog(v);
    }

    public static void closeDialog(AlertDialog dialog, View v) {
        closeFilterDialog(dialog, v);
    }

    public static void applyFilter(StallsActivity stallsActivity, Spinner spinner,
                                   AlertDialog dialog, View v) {
        stallsActivity.applyAlphabeticalFilter(spinner, dialog, v);
    }
}
