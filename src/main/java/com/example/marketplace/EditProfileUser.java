/*
 * Loads the signed-in customer's Firestore document into the form, then writes back either the
 * edited contact fields or a new profile photo. Clicks, dialog choices, gallery results and
 * Firestore callbacks reach the public static bridge methods at the bottom, and each bridge
 * forwards to a private instance method. A photo change runs from showPhotoOptions through
 * choosePhotoOption, openGallery and showPreview to saveImage. selectedBitmap and hasProfilePhoto
 * carry state between these steps. The success callbacks update the shown photo and
 * hasProfilePhoto, so the next options menu matches the stored document.
 */
package com.example.marketplace;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets a customer edit the contact details and profile photo of customers/<uid>, and log out. The
 * customer counterpart of EditProfileCollectorActivity. The handlers are reached through
 * EditProfileUserClickListener, EditProfileUserSuccessListener, UserDialogListener,
 * ActivityFailureListener, NavigationCallbackHandler and DialogClickListener.
 */
public class EditProfileUser extends AppCompatActivity {

    private TextView tvName;
    private EditText etEmail, etPhone, etAddress;
    private ImageView imgProfile;

    /**
     * Requires a signed-in user, as ProfileUser, which opens this screen, does.
     */
    private DocumentReference customerRef;

    /**
     * Holds the last bitmap shown in the preview dialog. Cancel leaves it set.
     */
    private Bitmap selectedBitmap;

    /**
     * Selects which option list showPhotoOptions builds, and so how onPhotoOptionChosen maps
     * indices.
     */
    private boolean hasProfilePhoto = false;

    /**
     * Registered in a field initializer, which runs while the activity is being constructed. The
     * Activity Result API requires registration before the activity is started and throws if it
     * happens later.
     */
    ActivityResultLauncher<Intent> galleryLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new NavigationCallbackHandler(this, 2)
            );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_user);

        tvName     = findViewById(R.id.tvName);
        etEmail    = findViewById(R.id.etEmail);
        etPhone    = findViewById(R.id.etPhone);
        etAddress  = findViewById(R.id.etAddress);
        imgProfile = findViewById(R.id.imgProfile);

        imgProfile.setOnClickListener(new EditProfileUserClickListener(this, 0));
        findViewById(R.id.btnSave).setOnClickListener(new EditProfileUserClickListener(this, 1));
        findViewById(R.id.btnBack).setOnClickListener(new EditProfileUserClickListener(this, 2));
        findViewById(R.id.btnLogout).setOnClickListener(new EditProfileUserClickListener(this, 3));
        findViewById(R.id.btnChangePhoto).setOnClickListener(new EditProfileUserClickListener(this, 4));

        customerRef = FirebaseFirestore.getInstance().collection("customers")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Only a success listener is attached, so a failed load leaves the layout defaults and
        // shows no message.
        customerRef.get().addOnSuccessListener(new EditProfileUserSuccessListener(this, 2));
    }

    private void showProfile(DocumentSnapshot doc) {
        // A missing document leaves the layout's default texts.
        if (!doc.exists()) return;
        // A missing name part is joined in as the text null; the edit fields accept a null value
        // and show it as empty.
        tvName.setText(doc.getString("firstName") + " " + doc.getString("lastName"));
        etEmail.setText(doc.getString("email"));
        etPhone.setText(doc.getString("phone"));
        etAddress.setText(doc.getString("address"));

        // A Google account's photo is stored as a URL, an uploaded one as Base64.
        String image = doc.getString("profileImage");
        // An empty string counts as no photo, the same as null, so both give the placeholder and
        // the single-option menu.
        hasProfilePhoto = image != null && !image.isEmpty();
        if (!hasProfilePhoto) {
            imgProfile.setImageResource(R.drawable.ic_profile85);
        } else if (image.startsWith("http://") || image.startsWith("https://")) {
            Glide.with(this).load(image).into(imgProfile);
        } else {
            try {
                // DEFAULT decoding also accepts the NO_WRAP output that saveImage writes. Bad
                // Base64 throws IllegalArgumentException and falls back to the placeholder, while
                // valid Base64 that is not an image makes decodeByteArray return null and leaves
                // the view empty.
                byte[] bytes = Base64.decode(image, Base64.DEFAULT);
                imgProfile.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } catch (IllegalArgumentException e) {
                imgProfile.setImageResource(R.drawable.ic_profile85);
            }
        }
    }

    private void showPhotoOptions() {
        // Option order must match the indices in choosePhotoOption.
        String[] options = hasProfilePhoto
                ? new String[]{"View Photo", "Change Photo", "Remove Photo"}
                : new String[]{"Change Photo"};
        new MaterialAlertDialogBuilder(this)
                .setTitle("Profile Photo")
                .setItems(options, new UserDialogListener(this, 1))
                .show();
    }

    /**
     * With no photo the menu has one entry, so any index opens the gallery. With a photo, 0 views
     * it, 1 changes it, and anything else, which can only be 2, asks to confirm removal.
     */
    private void choosePhotoOption(int which) {
        if (!hasProfilePhoto) {
            openGallery();
        } else if (which == 0) {
            showFullImage();
        } else if (which == 1) {
            openGallery();
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Remove Photo")
                    .setMessage("Are you sure you want to remove your profile picture?")
                    .setPositiveButton("Yes", new UserDialogListener(this, 2))
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    private void showFullImage() {
        // Only a decoded or downloaded bitmap can be shown.
        if (!(imgProfile.getDrawable() instanceof BitmapDrawable)) return;
        // Reuses the bitmap already on screen instead of decoding the stored string again.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
        ((ImageView) view.findViewById(R.id.previewImage))
                .setImageBitmap(((BitmapDrawable) imgProfile.getDrawable()).getBitmap());
        new MaterialAlertDialogBuilder(this)
                .setView(view)
                .setPositiveButton("Close", new DialogClickListener(3))
                .show();
    }

    private void openGallery() {
        // ACTION_PICK on the external images table returns a content URI in the result's data,
        // which showPreview reads.
        galleryLauncher.launch(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    private void showPreview(ActivityResult result) {
        // A cancelled pick, or one with no data, is ignored silently.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
        try {
            // Loads the image at full size; scaling happens only in saveImage, after the user
            // confirms.
            selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getData().getData());
        } catch (Exception e) {
            Toast.makeText(this, "Gallery error", Toast.LENGTH_SHORT).show();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
        ((ImageView) view.findViewById(R.id.previewImage)).setImageBitmap(selectedBitmap);
        // Nothing is written to Firestore until Use Photo is pressed.
        new MaterialAlertDialogBuilder(this)
                .setTitle("Preview Photo")
                .setView(view)
                .setPositiveButton("Use Photo", new UserDialogListener(this, 0))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Fits the photo inside 600x600, compresses it to JPEG quality 80 and stores it as Base64, as
     * EditProfileCollectorActivity does for staff.
     */
    private void saveImage() {
        if (selectedBitmap == null) return;
        // The smaller factor fits both sides inside 600 and keeps the aspect ratio: 1200x800 gives
        // min(0.5, 0.75) = 0.5, so 600x400. Smaller photos are enlarged the same way, so 300x200
        // also becomes 600x400.
        float ratio = Math.min(600f / selectedBitmap.getWidth(), 600f / selectedBitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(selectedBitmap,
                Math.round(ratio * selectedBitmap.getWidth()),
                Math.round(ratio * selectedBitmap.getHeight()), true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // NO_WRAP keeps the string on one line, and the previous photo string is overwritten.
        customerRef.update("profileImage", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP))
                .addOnSuccessListener(new EditProfileUserSuccessListener(this, 1))
                .addOnFailureListener(new ActivityFailureListener(this, 4));
    }

    private void saveProfile() {
        // Only the phone is validated; email and address are saved trimmed, even when empty.
        String phone = etPhone.getText().toString().trim();
        // Exactly "09" plus 9 digits, as for staff.
        if (!phone.matches("^09\\d{9}$")) {
            etPhone.setError("Phone must start with 09 and be 11 digits");
            return;
        }
        // update changes only these three fields and leaves the names and the photo as they are.
        // It fails if the document does not exist.
        Map<String, Object> update = new HashMap<>();
        update.put("email", etEmail.getText().toString().trim());
        update.put("phone", phone);
        update.put("address", etAddress.getText().toString().trim());
        customerRef.update(update)
                .addOnSuccessListener(new EditProfileUserSuccessListener(this, 3))
                .addOnFailureListener(new ActivityFailureListener(this, 4));
    }

    private void logout() {
        FirebaseAuth.getInstance().signOut();
        // The flags clear the task, so Back cannot return to a signed-in screen.
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // ---- Static handlers for the listener classes ----

    public static void onPhotoClick(EditProfileUser activity, View v) {
        activity.showPhotoOptions();
    }

    public static void onSaveClick(EditProfileUser activity, View v) {
        activity.saveProfile();
    }

    public static void onCloseClick(EditProfileUser activity, View v) {
        activity.finish();
    }

    public static void onLogoutClick(EditProfileUser activity, View v) {
        activity.logout();
    }

    public static void onGalleryClick(EditProfileUser activity, View v) {
        activity.openGallery();
    }

    public static void onProfileLoaded(EditProfileUser activity, DocumentSnapshot doc) {
        activity.showProfile(doc);
    }

    public static void onProfileUpdated(EditProfileUser activity, Void unused) {
        Toast.makeText(activity, "Profile Updated", Toast.LENGTH_SHORT).show();
        // Closes only on success, so a failed save keeps the input for another try.
        activity.finish();
    }

    public static void onImageSaved(EditProfileUser activity, Void unused) {
        // Shows the full-size picked bitmap, not the scaled copy that was stored.
        activity.imgProfile.setImageBitmap(activity.selectedBitmap);
        // Setting this makes the next options menu offer View and Remove.
        activity.hasProfilePhoto = true;
        Toast.makeText(activity, "Profile Image Saved", Toast.LENGTH_SHORT).show();
    }

    public static void onPhotoRemoved(EditProfileUser activity, Void unused) {
        activity.imgProfile.setImageResource(R.drawable.ic_profile85);
        // The next menu offers only Change Photo.
        activity.hasProfilePhoto = false;
        Toast.makeText(activity, "Profile photo removed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by the profile, photo and photo-removal writes.
     */
    public static void onUpdateFailed(EditProfileUser activity, Exception e) {
        Toast.makeText(activity, "Update Failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    public static void onGalleryResult(EditProfileUser activity, ActivityResult result) {
        activity.showPreview(result);
    }

    public static void onPreviewConfirmed(EditProfileUser activity, DialogInterface dialog, int which) {
        activity.saveImage();
    }

    /**
     * which is the tapped item's position in the options array that showPhotoOptions built.
     */
    public static void onPhotoOptionChosen(EditProfileUser activity, DialogInterface dialog, int which) {
        activity.choosePhotoOption(which);
    }

    public static void onRemovePhotoConfirmed(EditProfileUser activity, DialogInterface dialog, int which) {
        // Sets the field to null rather than deleting it. Loaders treat null as no photo.
        activity.customerRef.update("profileImage", null)
                .addOnSuccessListener(new EditProfileUserSuccessListener(activity, 0))
                .addOnFailureListener(new ActivityFailureListener(activity, 4));
    }

    /**
     * Needs no activity, since it only closes the dialog it is given.
     */
    public static void onFullImageDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
