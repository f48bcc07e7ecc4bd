/*
 * Shows the signed-in collector's own staff profile and the dispatcher of the same stall, both
 * read from the Firestore "staff" collection. Each load is asynchronous: the user's document is
 * fetched by uid, and for the dispatcher its stallID then drives a second query on stallID and
 * role "dispatcher", taking the first match. The dispatcher is looked up twice, once to fill its
 * name and photo and once to aim the message button. onResume repeats all three loads, so edits
 * made on the edit screen show on return. Tapping either photo previews the shown bitmap, and the
 * bottom bar replaces this screen with another.
 */
package com.example.marketplace;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileCollectorActivity extends AppCompatActivity {

    private TextView tvStallName, tvRealName, tvTopStallName, tvDispatcherName;
    private ImageView imgProfile, imgDispatcher, btnMessage, btnMessageDispatcher;
    private Button btnEditProfile;
    private BottomNavigationView bottomNav;

    private FirebaseAuth mAuth;
    private FirebaseFirestore db;
    /**
     * The Firebase uid, also used as the id of the user's document in "staff".
     */
    private String currentUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_collector);

        initFirebase();
        // No signed-in user: the activity is finishing and Firestore is not set up
        if (currentUserId == null) return;
        // Views are bound before any load starts, because the load callbacks write into them.
        initViews();
        setupBottomNavigation();
        loadUserProfile();
        loadDispatcherProfile();
        setupMessageButtons();
    }

    @Override
    public void onResume() {
        // On first start this runs right after onCreate, so each load happens twice then; when
        // onCreate has called finish() it isn't reached, which matters since db would still be
        // null.
        super.onResume();
        loadUserProfile();
        loadDispatcherProfile();
        setupMessageButtons();
    }

    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null) {
            // finish() doesn't stop this method, so the return is what keeps currentUserId and db
            // null.
            finish();
            return;
        }
        currentUserId = currentUser.getUid();
        db = FirebaseFirestore.getInstance();
    }

    private void initViews() {
        tvStallName = findViewById(R.id.tvStallName);
        tvRealName = findViewById(R.id.tvRealName);
        tvTopStallName = findViewById(R.id.tvTopStallName);
        tvDispatcherName = findViewById(R.id.tvDispatcherName);

        imgProfile = findViewById(R.id.imgProfile);
        imgDispatcher = findViewById(R.id.imgDispatcher);

        btnMessage = findViewById(R.id.btnMessage);
        btnMessageDispatcher = findViewById(R.id.btnMessageDispatcher);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        bottomNav = findViewById(R.id.bottomNav);

        // The edited values appear on return because onResume reloads the profile.
        btnEditProfile.setOnClickListener(v -> {
            startActivity(new Intent(this, EditProfileCollectorActivity.class));
        });

        imgProfile.setOnClickListener(this::previewUserImage);
        imgDispatcher.setOnClickListener(this::previewDispatcherImage);
    }

    void previewUserImage(View v) {
        showImagePreview(imgProfile);
    }

    void previewDispatcherImage(View v) {
        showImagePreview(imgDispatcher);
    }

    private void loadDispatcherProfile() {

        // Reads the user's own document only to get its stallID for the dispatcher query.
        db.collection("staff")
                .document(currentUserId)
                .get()
                .addOnSuccessListener(this::onDispatcherStallLoaded);

    }

    void onDispatcherStallLoaded(DocumentSnapshot userDoc) {
        // A missing document or stallID leaves the dispatcher views as the layout set them.
        if (!userDoc.exists()) return;

        String stallID = userDoc.getString("stallID");

        if (stallID == null) return;

        db.collection("staff")
                .whereEqualTo("stallID", stallID)
                .whereEqualTo("role", "dispatcher")
                .get()
                .addOnSuccessListener(this::onDispatcherLoaded);
    }

    void onDispatcherLoaded(QuerySnapshot snapshot) {
        if (snapshot.isEmpty()) return;

        // Several dispatchers may share a stall; only the first returned document is used.
        DocumentSnapshot dispatcher = snapshot.getDocuments().get(0);

        String firstname = dispatcher.getString("firstName");
        String lastname = dispatcher.getString("lastName");

        // A missing part becomes empty, e.g. firstName "Ana" with no lastName gives "Ana " and
        // trims to "Ana"; both missing give "".
        String fullName = (firstname == null ? "" : firstname) + " " +
                (lastname == null ? "" : lastname);

        tvDispatcherName.setText(fullName.trim());

        String base64 = dispatcher.getString("profileImage");

        // A null or empty string keeps the current image; only a decoding exception switches to
        // the default icon.
        if (base64 != null && !base64.isEmpty()) {
            try {
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgDispatcher.setImageBitmap(bitmap);
            } catch (Exception e) {
                imgDispatcher.setImageResource(R.drawable.ic_profile85);
            }
        }
    }

    private void loadUserProfile() {
        db.collection("staff").document(currentUserId)
                .get()
                .addOnSuccessListener(this::onUserProfileLoaded);
    }

    void onUserProfileLoaded(DocumentSnapshot doc) {
        if (!doc.exists()) return;

        tvStallName.setText(doc.getString("stallName"));
        tvTopStallName.setText(doc.getString("stallName"));

        String firstname = doc.getString("firstName");
        String lastname = doc.getString("lastName");
        String fullName = (firstname == null ? "" : firstname) + " " + (lastname == null ? "" : lastname);
        tvRealName.setText(fullName.trim());

        String base64 = doc.getString("profileImage");
        // Unlike the dispatcher image, a missing string resets to the default icon, so an old
        // image is never left in place.
        if (base64 != null) {
            try {
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgProfile.setImageBitmap(bitmap);
            } catch (IllegalArgumentException e) {
                imgProfile.setImageResource(R.drawable.ic_profile85);
            }
        } else {
            imgProfile.setImageResource(R.drawable.ic_profile85);
        }
    }

    private void setupBottomNavigation() {
        // Done before the listener is set, so marking the profile tab doesn't trigger navigation.
        bottomNav.setSelectedItemId(R.id.nav_profile_collector);

        bottomNav.setOnItemSelectedListener(this::handleBottomNavItem);
    }

    boolean handleBottomNavItem(MenuItem item) {
        int id = item.getItemId();
        Intent intent;

        if (id == R.id.nav_requests) {
            intent = new Intent(ProfileCollectorActivity.this, HomepageCollectorActivity.class);
        } else if (id == R.id.nav_balance) {
            intent = new Intent(ProfileCollectorActivity.this, BalanceActivity.class);
        } else if (id == R.id.nav_history) {
            intent = new Intent(ProfileCollectorActivity.this, OrderHistoryCollectorActivity.class);
        } else if (id == R.id.nav_profile_collector) {
            // Already on this screen, so the tab is marked selected without starting anything.
            return true;
        } else {
            return false;
        }

        startActivity(intent);
        // Finishing means Back doesn't return to this profile screen.
        finish();
        return true;
    }

    private void setupMessageButtons() {
        // user message button
        btnMessage.setOnClickListener(v -> {
            Intent intent = new Intent(ProfileCollectorActivity.this, ChatListActivity.class);
            startActivity(intent);
        });

        // Fetches the user document again, this time to pass along both stallID and stallName.
        db.collection("staff").document(currentUserId)
                .get()
                .addOnSuccessListener(this::onStaffStallLoaded);

    }

    void onStaffStallLoaded(DocumentSnapshot doc) {
        if (!doc.exists()) return;

        String stallID = doc.getString("stallID");
        String stallName = doc.getString("stallName");

        // Without a stallID the dispatcher button gets no click action from this code.
        if (stallID == null) return;

        db.collection("staff")
                .whereEqualTo("stallID", stallID)
                .whereEqualTo("role", "dispatcher")
                .get()
                .addOnSuccessListener(query -> onDispatcherFound(stallName, query));
    }

    void onDispatcherFound(String stallName, QuerySnapshot query) {
        if (query.isEmpty()) return;

        DocumentSnapshot dispatcher =
                query.getDocuments().get(0);

        String dispatcherId = dispatcher.getId();

        String firstname =
                dispatcher.getString("firstName");

        String lastname =
                dispatcher.getString("lastName");

        String fullName =
                (firstname != null ? firstname : "")
                        + " "
                        + (lastname != null ? lastname : "");

        // Replaced by "" so the extra sent to the chat is never null.
        String finalStallName =
                stallName != null ? stallName : "";

        // The dispatcher's id and name are captured when the query returns, so a dispatcher change
        // shows up only after the next resume.
        btnMessageDispatcher.setOnClickListener(v -> {

            Intent intent =
                    new Intent(this, ChatActivity.class);

            intent.putExtra("otherUserId", dispatcherId);
            intent.putExtra("otherUserName", fullName.trim());
            intent.putExtra("otherUserRole", "Dispatcher");
            intent.putExtra("stallName", finalStallName);

            startActivity(intent);

        });
    }

    private void showImagePreview(ImageView imageView) {

        // Only a BitmapDrawable can supply a bitmap, so a tap on a view holding any other drawable
        // type does nothing.
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) return;

        Bitmap bitmap =
                ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        // No parent is given because the dialog supplies the container for this view.
        View view =
                LayoutInflater.from(this)
                        .inflate(R.layout.dialog_image_preview, null);

        ImageView previewImage =
                view.findViewById(R.id.previewImage);

        previewImage.setImageBitmap(bitmap);

        // A null listener on the positive button just closes the dialog when tapped.
        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("Close", null)
                .show();
    }
}
