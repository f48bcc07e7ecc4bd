package com.example.marketplace;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import util.TextHelper;

/**
 * EditProfileCollectorActivity allows dispatcher to edit profile information
 * <p>
 * Features:
 * - Display and edit personal information
 * - Profile photo management (upload, view, remove)
 * - Phone number validation
 * - Contact info editing
 * - Logout functionality
 */
public class EditProfileCollectorActivity extends AppCompatActivity {

    private TextView tvName, tvStallName;
    private EditText etEmail, etPhone;
    private Button btnSave, btnLogout;
    private ImageView btnBack, btnChangePhoto, imgProfile;

    private FirebaseFirestore db;
    private FirebaseAuth mAuth;

    /**
     * Stays null when no user was signed in at onCreate.
     */
    private String currentUserId;

    /**
     * Holds the last bitmap shown in the preview dialog. Cancel leaves it set.
     */
    private Bitmap selectedBitmap;//photo selected from gallery

    /**
     * Selects which option list showPhotoOptions builds, and so how handlePhotoOptionChosen maps
     * indices.
     */
    private boolean hasProfilePhoto = false;//track if user has a profile photo

    // Gallery picker launcher
    // Uses Activity Result API to handle gallery image selection
    ActivityResultLauncher<Intent> galleryLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handleGalleryResult
            );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_dispatcher);

        // Order matters: db and currentUserId must exist before loadProfileData, and views must be
        // found before validation and loading touch them.
        initializeFirebase();
        initializeViews();
        setupPhoneValidation();
        loadProfileData();
        setupListeners();
    }

    /**
     * Initializes Firebase instances and gets current user ID
     */
    private void initializeFirebase() {
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            currentUserId = mAuth.getCurrentUser().getUid();
        }
    }

    /**
     * Initializes all UI views by finding them from the layout
     */
    private void initializeViews() {
        tvName = findViewById(R.id.tvName);           // Full name display
        tvStallName = findViewById(R.id.tvStallName); // Stall number display
        etEmail = findViewById(R.id.etEmail);         // Email edit field
        etPhone = findViewById(R.id.etPhone);         // Phone edit field
        btnSave = findViewById(R.id.btnSave);         // Save profile button
        btnLogout = findViewById(R.id.btnLogout);     // Logout button
        btnBack = findViewById(R.id.btnBack);         // Back navigation
        btnChangePhoto = findViewById(R.id.btnChangePhoto); // Change photo button
        imgProfile = findViewById(R.id.imgProfile);   // Profile image display
    }

    /**
     * Configures phone number input to only accept digits and limit to 11 characters
     * Automatically adds "09" prefix if needed
     */
    private void setupPhoneValidation() {
        // Limit phone input to 11 characters
        etPhone.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11)
        });

        // Add text change listener for formatting and validation
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The checks below use this snapshot, taken before any rewrite. Each setText
                // re-enters this listener with the new text. "0", "09" and digit-only strings pass
                // every check, so the nested call changes nothing.
                String text = s.toString();

                // Remove non-numeric characters
                if (!text.matches("\\d*")) {
                    // setText puts the cursor at the start, so it is moved back to the end.
                    etPhone.setText(text.replaceAll("[^\\d]", ""));
                    etPhone.setSelection(etPhone.getText().length());
                }

                // Auto-format: replace first char with "0" if it isn't 0
                if (text.length() == 1 && !text.equals("0")) {
                    // The typed digit is discarded: typing "9" as the first character yields "0".
                    etPhone.setText("0");
                    etPhone.setSelection(1);
                }

                // Auto-format: force "09" as the first two digits
                if (text.length() == 2 && !text.equals("09")) {
                    // Any two-character value other than "09" is replaced, e.g. "05" or a pasted
                    // "12" becomes "09".
                    etPhone.setText("09");
                    etPhone.setSelection(2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Loads profile data from Firestore and populates the UI
     */
    private void loadProfileData() {
        db.collection("staff")
                .document(currentUserId)
                .get()
                .addOnSuccessListener(this::handleProfileLoaded);
    }

    /**
     * Handles successful profile data retrieval
     *
     * @param doc DocumentSnapshot containing user data
     */
    void handleProfileLoaded(DocumentSnapshot doc) {
        // A missing document leaves the layout's default texts.
        if (!doc.exists()) return;

        // Populate name fields
        String first = doc.getString("firstName");
        String last = doc.getString("lastName");

        // A missing name field shows as empty.
        tvName.setText(((first != null ? first : "") + " " + (last != null ? last : "")).trim());
        tvStallName.setText(doc.getString("stallName"));

        // Populate editable fields
        etEmail.setText(doc.getString("email"));
        // The 11-character filter and the watcher also apply to this loaded value.
        etPhone.setText(doc.getString("phone"));

        // Load profile image if exists
        String base64 = doc.getString("profileImage");
        // Both null and empty mean no photo.
        if (base64 != null && !base64.isEmpty()) {
            try {
                // Decode Base64 to Bitmap and display
                byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
                // decodeByteArray returns null for undecodable data. The view is then cleared and
                // showFullImage shows nothing.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                imgProfile.setImageBitmap(bitmap);
                hasProfilePhoto = true;
            } catch (IllegalArgumentException e) {
                // Not Base64 at all: the default picture shows.
                imgProfile.setImageResource(R.drawable.ic_profile85);
                hasProfilePhoto = false;
            }
        } else {
            // Show default profile icon
            imgProfile.setImageResource(R.drawable.ic_profile85);
            hasProfilePhoto = false;
        }
    }

    /**
     * Sets up click listeners for all interactive elements
     */
    private void setupListeners() {
        btnChangePhoto.setOnClickListener(this::handleChangePhotoClick);
        imgProfile.setOnClickListener(this::handlePhotoButtonClick);
        btnSave.setOnClickListener(this::handleSaveClick);
        btnBack.setOnClickListener(this::handleBackClick);
        btnLogout.setOnClickListener(this::handleLogoutButtonClick);
    }

    /**
     * Handles change photo button click
     *
     * @param v View that was clicked
     */
    void handleChangePhotoClick(View v) {
        openGallery();
    }

    /**
     * Handles profile photo click
     *
     * @param v View that was clicked
     */
    void handlePhotoButtonClick(View v) {
        showPhotoOptions();
    }

    /**
     * Handles save button click
     *
     * @param v View that was clicked
     */
    void handleSaveClick(View v) {
        updateProfile();
    }

    /**
     * Handles back button click
     *
     * @param v View that was clicked
     */
    void handleBackClick(View v) {
        finish();
    }

    /**
     * Handles logout button click
     *
     * @param v View that was clicked
     */
    void handleLogoutButtonClick(View v) {
        showLogoutDialog();
    }

    /**
     * Shows options dialog when clicking on profile photo
     * - If photo exists: View, Change, Remove
     * - If no photo: Change only
     */
    private void showPhotoOptions() {

        // Option order must match the indices in handlePhotoOptionChosen.
        String[] options = hasProfilePhoto
                ? new String[]{"View Photo", "Change Photo", "Remove Photo"}
                : new String[]{"Change Photo"};

        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(this);
        b.setTitle("Profile Photo");
        b.setItems(options, this::handlePhotoOptionChosen);
        b.show();
    }

    /**
     * Handles selection from photo options dialog
     *
     * @param dialog Dialog interface
     * @param which  Selected option index
     */
    void handlePhotoOptionChosen(DialogInterface dialog, int which) {
        // Reads the same flag that built the list, so index 0 means "View" only when a photo
        // exists.
        if (hasProfilePhoto) {
            switch (which) {
                case 0:
                    // Option 0: View full image
                    showFullImage(imgProfile);
                    break;
                case 1:
                    // Option 1: Change photo (open gallery)
                    openGallery();
                    break;
                case 2:
                    // Option 2: Remove photo (confirm first)
                    confirmRemovePhoto();
                    break;
            }
        } else {
            // No photo exists, only show "Change Photo" option
            if (which == 0) {
                openGallery();
            }
        }
    }

    /**
     * Opens device gallery to select a photo
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryLauncher.launch(intent);
    }

    /**
     * Handles result from gallery picker
     *
     * @param result Activity result from gallery
     */
    void handleGalleryResult(ActivityResult result) {
        // A cancelled pick, or one with no data, is ignored silently.
        if (result.getResultCode() == Activity.RESULT_OK &&
                result.getData() != null) {

            // Any exception from reading the picked image, including a null Uri, ends in the
            // toast.
            try {
                // Get selected image URI from intent
                Uri uri = result.getData().getData();

                // Convert URI to Bitmap
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), uri);

                // Show preview dialog before saving
                showPreviewDialog(bitmap);

            } catch (Exception e) {
                Toast.makeText(this, "Gallery error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows preview dialog for selected image before saving
     *
     * @param bitmap Selected image bitmap
     */
    private void showPreviewDialog(Bitmap bitmap) {

        // Stored before the dialog so handlePreviewConfirm can save it.
        selectedBitmap = bitmap;

        // Inflate preview layout
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_image_preview, null);

        ImageView previewImg =
                view.findViewById(R.id.previewImage);

        previewImg.setImageBitmap(bitmap);

        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(this);
        b.setTitle("Preview Photo");
        b.setView(view);
        b.setPositiveButton("Use Photo", this::handlePreviewConfirm);
        b.setNegativeButton("Cancel", null);
        b.show();
    }

    /**
     * Handles preview dialog confirmation
     *
     * @param dialog Dialog interface
     * @param which  Button that was clicked
     */
    void handlePreviewConfirm(DialogInterface dialog, int which) {
        saveImageToFirestore();
    }

    /**
     * Shows full-screen preview of current profile image
     *
     * @param imageView ImageView containing the image to display
     */
    private void showFullImage(ImageView imageView) {

        // Get bitmap from drawable
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) return;

        Bitmap bitmap =
                ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        if (bitmap == null) return;

        // Inflate preview layout
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_image_preview, null);

        ImageView previewImg =
                view.findViewById(R.id.previewImage);

        previewImg.setImageBitmap(bitmap);

        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(this);
        b.setView(view);
        b.setPositiveButton("Close", (dialog, which) -> dialog.dismiss());
        b.show();
    }

    /**
     * Saves selected profile photo to Firestore as Base64 string
     * Compresses by scaling the longer side to 600px and using JPEG quality 80
     */
    private void saveImageToFirestore() {

        if (selectedBitmap == null) return;

        int width = selectedBitmap.getWidth();
        int height = selectedBitmap.getHeight();

        // Fits the image inside 600x600 and keeps its aspect ratio. 1200x800 gives min(0.5, 0.75)
        // = 0.5, so 600x400. Smaller images are upscaled: 300x200 gives ratio 2, so 600x400.
        float ratio = Math.min(
                (float) 600 / width,
                (float) 600 / height
        );

        int newWidth = Math.round(ratio * width);
        int newHeight = Math.round(ratio * height);

        // true enables filtering for smoother scaling.
        Bitmap scaled = Bitmap.createScaledBitmap(
                selectedBitmap,
                newWidth,
                newHeight,
                true
        );

        // Compress to JPEG with 80% quality
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Quality 80 on the 0-100 scale.
        scaled.compress(
                Bitmap.CompressFormat.JPEG,
                80,
                baos
        );

        // Convert compressed image to Base64 string
        String encoded =
                Base64.encodeToString(
                        baos.toByteArray(),
                        Base64.NO_WRAP
                );

        // Update Firestore profileImage field
        db.collection("staff")
                .document(currentUserId)
                .update("profileImage", encoded)
                .addOnSuccessListener(this::handleImageSaveSuccess)
                .addOnFailureListener(this::handleImageSaveFailure);
    }

    /**
     * Handles successful profile photo save
     *
     * @param aVoid Void result
     */
    void handleImageSaveSuccess(Void aVoid) {
        // Display the newly saved image
        imgProfile.setImageBitmap(selectedBitmap);
        hasProfilePhoto = true;

        Toast.makeText(this,
                "Profile Image Saved",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles failed profile photo save
     *
     * @param e Exception that occurred
     */
    void handleImageSaveFailure(Exception e) {
        Toast.makeText(this,
                "Save Failed: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Shows confirmation dialog before removing profile photo
     */
    private void confirmRemovePhoto() {
        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(this);
        b.setTitle("Remove Photo");
        b.setMessage("Are you sure you want to remove your profile picture?");
        b.setPositiveButton("Yes", this::handleRemoveConfirm);
        b.setNegativeButton("Cancel", null);
        b.show();
    }

    /**
     * Handles confirmation to remove photo
     *
     * @param dialog Dialog interface
     * @param which  Button that was clicked
     */
    void handleRemoveConfirm(DialogInterface dialog, int which) {
        removePhoto();
    }

    /**
     * Removes profile photo from Firestore
     * Sets profileImage field to null
     */
    private void removePhoto() {
        // Sets the field to null rather than deleting it. The loader treats null the same as a
        // missing photo.
        db.collection("staff")
                .document(currentUserId)
                .update("profileImage", null)
                .addOnSuccessListener(this::handleRemovePhotoSuccess)
                .addOnFailureListener(this::handleRemovePhotoFailure);
    }

    /**
     * Handles successful photo removal
     *
     * @param aVoid Void result
     */
    void handleRemovePhotoSuccess(Void aVoid) {
        // Reset to default icon
        imgProfile.setImageResource(R.drawable.ic_profile85);
        hasProfilePhoto = false;

        Toast.makeText(this,
                "Profile photo removed",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles failed photo removal
     *
     * @param e Exception that occurred
     */
    void handleRemovePhotoFailure(Exception e) {
        Toast.makeText(this,
                "Failed: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Shows basic logout confirmation dialog
     */
    private void showLogoutDialog() {

        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(this);

        b.setTitle("Logout");
        b.setMessage("Are you sure you want to logout?");

        b.setPositiveButton("Yes", this::handleLogoutConfirm);
        b.setNegativeButton("Cancel", null);
        b.show();
    }

    /**
     * Handles confirmation to log out
     *
     * @param dialog Dialog interface
     * @param which  Button that was clicked
     */
    void handleLogoutConfirm(DialogInterface dialog, int which) {
        // Sign out before navigating. The flags clear the task, so Back cannot return to this
        // screen.
        mAuth.signOut();

        // Navigate to login screen
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * Updates user profile information in Firestore
     * Validates phone number format before saving
     * Updates email and phone fields only
     */
    private void updateProfile() {

        // Get and validate phone number format (09XXXXXXXXX)
        String phone = TextHelper.textOf(etPhone);
        // Exactly "09" plus 9 digits, 11 in all, e.g. "09123456789". The watcher keeps the prefix,
        // so this mostly rejects short entries.
        if (!phone.matches("^09\\d{9}$")) {
            etPhone.setError("Phone must start with 09 and be 11 digits");
            return;
        }

        // Prepare update data
        Map<String, Object> update = new HashMap<>();
        // Email is trimmed but stored as typed, even when empty.
        update.put("email", etEmail.getText().toString().trim());
        update.put("phone", phone);

        // Update Firestore
        db.collection("staff")
                .document(currentUserId)
                .update(update)
                .addOnSuccessListener(this::handleUpdateSuccess)
                .addOnFailureListener(this::handleUpdateFailure);
    }

    /**
     * Handles successful profile update
     *
     * @param aVoid Void result
     */
    void handleUpdateSuccess(Void aVoid) {
        Toast.makeText(this,
                "Profile Updated",
                Toast.LENGTH_SHORT).show();
        // Closes only on success, so a failed save keeps the input for another try.
        finish();
    }

    /**
     * Handles failed profile update
     *
     * @param e Exception that occurred
     */
    void handleUpdateFailure(Exception e) {
        Toast.makeText(this,
                "Update Failed: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
    }
}
