/*
 * Shows the customer the outstanding balance on an existing order, displays a payment QR image
 * taken from a Firestore staff record, and uploads a chosen proof image into the order's Realtime
 * Database node. The QR lookup first reads the staff document named by dispatcherId. It falls back
 * to a query on stallName when that id is empty, the document is missing, it has no URL, or the
 * read fails. Firestore, upload and click results come back through small listener objects that
 * call the public static delegates, which forward to private handlers. loadedQrUrl and
 * selectedImageUri are filled asynchronously and checked before the fullscreen view or the upload
 * uses them.
 */
package com.example.marketplace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BalancePaymentActivity extends AppCompatActivity {

    private ImageView proofImage, qrImage;
    private Button btnSendProof, btnUpload;
    /**
     * Stays null until the image picker returns a result; sendProofOrWarn refuses to upload while
     * it is null.
     */
    private Uri selectedImageUri;
    /**
     * Matched in onActivityResult so results from other launched activities are ignored.
     */
    private static final int PICK_IMAGE_REQUEST = 101;
    private String orderId;
    private String productName;
    private int quantity;
    private double totalPrice, amountPaid, outstandingBalance;
    private String dispatcherId;
    private String paymentMethod;
    private String stallName;
    private String customerId;
    /**
     * Null means no QR URL has been found yet; set by showStaffQr or showDispatcherQr once a
     * non-empty qrCodeURL is seen.
     */
    private String loadedQrUrl = null;

    private TextView txtDate, txtTime, txtProduct, txtQuantity, txtTotal, txtDownpayment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        // Initialize views
        proofImage = findViewById(R.id.imgProof);
        qrImage = findViewById(R.id.imgQR);
        btnSendProof = findViewById(R.id.btnSendProof);
        btnUpload = findViewById(R.id.btnUploadProof);

        txtDate = findViewById(R.id.txtDate);
        txtTime = findViewById(R.id.txtTime);
        txtProduct = findViewById(R.id.txtProduct);
        txtQuantity = findViewById(R.id.txtQuantity);
        txtTotal = findViewById(R.id.txtTotal);
        txtDownpayment = findViewById(R.id.txtDownpayment);

        // Get current user
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // With nobody signed in customerId stays null, and onProofSubmitted then skips the
            // collector notification.
            customerId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        // Get Intent data
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        productName = intent.getStringExtra("productName");
        // Missing numeric extras default to 0, so the screen would show Quantity: 0 and ₱0.00
        // amounts.
        quantity = intent.getIntExtra("quantity", 0);
        totalPrice = intent.getDoubleExtra("totalPrice", 0);
        amountPaid = intent.getDoubleExtra("amountPaid", 0);
        outstandingBalance = intent.getDoubleExtra("outstandingBalance", 0);
        dispatcherId = intent.getStringExtra("dispatcherId");
        paymentMethod = intent.getStringExtra("paymentMethod");
        stallName = intent.getStringExtra("stallName");

        // Display current date and time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        txtDate.setText("Date: " + dateFormat.format(new Date()));
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        txtTime.setText("Time: " + timeFormat.format(new Date()));

        // Display order info
        txtProduct.setText("Product: " + productName);
        txtQuantity.setText("Quantity: " + quantity);
        txtTotal.setText("Total Amount: ₱" + String.format("%.2f", totalPrice));

        // Display outstanding balance
        txtDownpayment.setVisibility(View.VISIBLE);
        // The balance shown is the outstandingBalance extra exactly as passed in; it is not
        // recomputed from totalPrice and amountPaid.
        txtDownpayment.setText("Outstanding Balance: ₱" + String.format("%.2f", outstandingBalance));

        // Load QR code
        loadQRCodeFromFirestore(dispatcherId);

        // QR click listener
        qrImage.setOnClickListener(new BalancePaymentClickListener(this, 1));

        // Upload proof button
        btnUpload.setOnClickListener(new BalancePaymentClickListener(this, 2));

        // Send proof button
        btnSendProof.setOnClickListener(new BalancePaymentClickListener(this, 0));
    }

    /**
     * Takes the first document in result order with a non-empty qrCodeURL and stops there; an
     * empty result or no usable URL ends in a single toast.
     */
    private void showStaffQr(com.google.firebase.firestore.QuerySnapshot query) {

        if (!query.isEmpty()) {

            for (com.google.firebase.firestore.QueryDocumentSnapshot doc : query) {

                String qrUrl = doc.getString("qrCodeURL");

                if (qrUrl != null && !qrUrl.isEmpty()) {

                    loadedQrUrl = qrUrl;

                    com.bumptech.glide.Glide
                            .with(this)
                            .load(qrUrl)
                            .into(qrImage);

                    return;
                }
            }
        }

        Toast.makeText(
                this,
                "QR code not available",
                Toast.LENGTH_SHORT
        ).show();
    }

    // ============ LOAD QR FROM FIRESTORE ============
    private void loadQRCodeFromFirestore(String dispatcherId) {
        // A missing dispatcher id skips the document read entirely and goes straight to the
        // stall-name query.
        if (dispatcherId == null || dispatcherId.isEmpty()) {
            loadQRByStallName();
            return;
        }

        com.google.firebase.firestore.FirebaseFirestore db =
                com.google.firebase.firestore.FirebaseFirestore.getInstance();

        // The read is asynchronous, so loadedQrUrl is still null when onCreate returns and a quick
        // tap on the QR only gets the not-loaded toast.
        db.collection("staff").document(dispatcherId).get()
                .addOnSuccessListener(new BalancePaymentSuccessListener(this, 2))
                .addOnFailureListener(new BalancePaymentFailureListener(this, 2));
    }

    private void showDispatcherQr(com.google.firebase.firestore.DocumentSnapshot doc) {
        // A missing document or empty URL is not reported to the user here; the stall-name lookup
        // gets a second chance before any toast appears.
        if (doc.exists()) {
            String qrUrl = doc.getString("qrCodeURL");
            if (qrUrl != null && !qrUrl.isEmpty()) {
                loadedQrUrl = qrUrl;
                com.bumptech.glide.Glide.with(this).load(qrUrl).into(qrImage);
                return;
            }
        }
        loadQRByStallName();
    }

    private void loadQRByStallName() {
        // Last step of the fallback chain, so without a stall name the user only sees the
        // unavailable toast.
        if (stallName == null || stallName.isEmpty()) {
            Toast.makeText(this, "QR code not available", Toast.LENGTH_SHORT).show();
            return;
        }

        com.google.firebase.firestore.FirebaseFirestore db =
                com.google.firebase.firestore.FirebaseFirestore.getInstance();

        db.collection("staff")
                .whereEqualTo("stallName", stallName)
                .get()
                .addOnSuccessListener(new BalancePaymentSuccessListener(this, 0))
                .addOnFailureListener(new BalancePaymentFailureListener(this, 1));
    }

    private void showQRFullscreen() {
        // Reading the cached URL avoids another Firestore round trip; null means neither lookup
        // has succeeded yet.
        String qrUrl = loadedQrUrl;
        if (qrUrl == null) {
            Toast.makeText(this, "QR not loaded yet", Toast.LENGTH_SHORT).show();
            return;
        }
        showFullscreenQR(qrUrl);
    }

    private void showFullscreenQR(String qrCodeUrl) {
        // The dialog builds its own ImageView and Glide request instead of reusing qrImage, so the
        // small preview keeps its layout.
        android.app.Dialog fullscreenDialog = new android.app.Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        ImageView fullscreenImage = new ImageView(this);
        fullscreenImage.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        fullscreenImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fullscreenImage.setBackgroundColor(android.graphics.Color.BLACK);
        // setPadding takes pixels, so the margin around the QR shrinks on denser screens.
        fullscreenImage.setPadding(40, 40, 40, 40);

        com.bumptech.glide.Glide
                .with(this)
                .load(qrCodeUrl)
                .into(fullscreenImage);

        fullscreenImage.setOnClickListener(new DialogViewClickListener(fullscreenDialog, 0));

        fullscreenDialog.setContentView(fullscreenImage);
        fullscreenDialog.show();
    }

    private static void closeDialog(android.app.Dialog fullscreenDialog, View v) {
        fullscreenDialog.dismiss();
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Proof Image"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI leaves any earlier
        // selection and preview unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            selectedImageUri = data.getData();
            proofImage.setImageURI(selectedImageUri);
        }
    }

    private void sendProofOrWarn() {
        if (selectedImageUri == null) {
            Toast.makeText(this, "Please select a proof image first", Toast.LENGTH_SHORT).show();
            return;
        }
        sendBalanceProof();
    }

    private void sendBalanceProof() {
        // try-with-resources closes the stream; any exception while opening, decoding, compressing
        // or starting the writes lands in the catch and shows Upload failed.
        try (InputStream is = getContentResolver().openInputStream(selectedImageUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes whatever format was picked as JPEG at quality 80; Base64.DEFAULT wraps
            // lines, so the stored string contains newlines.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            DatabaseReference orderRef = FirebaseDatabase.getInstance()
                    .getReference("orders")
                    .child(orderId);

            // This write's outcome is never observed; only the paymentStatus write below reports
            // success or failure to the user.
            orderRef.child("paymentProofBase64").setValue(base64);
            orderRef.child("paymentStatus").setValue("proof_submitted")
                    .addOnSuccessListener(new BalancePaymentSuccessListener(this, 1))
                    .addOnFailureListener(new BalancePaymentFailureListener(this, 0));

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Upload failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish() runs right after the customer read is started, so the name lookup and collector
     * notification finish through callbacks after the screen has closed.
     */
    private void onProofSubmitted(Void unused) {
        Toast.makeText(this, "Proof submitted! Waiting for collector to verify.", Toast.LENGTH_LONG).show();

        if (customerId != null) {
            com.google.firebase.firestore.FirebaseFirestore.getInstance()
                    .collection("customers")
                    .document(customerId)
                    .get()
                    .addOnSuccessListener(new BalancePaymentSuccessListener(this, 3));
        }
        finish();
    }

    private void findCollectorForCustomer(com.google.firebase.firestore.DocumentSnapshot doc) {
        String firstName = doc.getString("firstName");
        String lastName = doc.getString("lastName");

        // Example: firstName Ana and lastName null gives Ana; firstName null and lastName Cruz
        // gives " Cruz", trimmed to Cruz; both null gives A customer.
        String customerName = "";
        if (firstName != null) customerName += firstName;
        if (lastName != null) customerName += " " + lastName;
        customerName = customerName.trim();
        if (customerName.isEmpty()) {
            customerName = "A customer";
        }

        // The lookup always gets a non-null stall name, with a placeholder when none came with the
        // intent.
        String safeStallName = (stallName != null) ? stallName : "Unknown Stall";

        NotificationHelper.getCollectorIdByStallName(safeStallName, new CollectorFoundCallback(this, customerName, 0));
    }

    private void notifyCollector(String customerName, String collectorId) {
        // When no collector matches the stall, nothing is sent and the user is not told.
        if (collectorId != null) {
            NotificationHelper.notifyCollectorPaymentSubmitted(
                    orderId,
                    collectorId,
                    customerName
            );
        }
    }

    private void showProofFailure(Exception e) {
        Toast.makeText(this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown only when the stall-name query itself fails, which is the end of the QR fallback
     * chain.
     */
    private void showQrLoadError(Exception e) {
        Toast.makeText(this, "Failed to load QR: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void fallbackToStallQr(Exception e) {
        // The exception is dropped; a failed dispatcher read is handled like a dispatcher without
        // a QR.
        loadQRByStallName();
    }

    // ============ DELEGATE METHODS ============
    public static void onQrImageClicked(BalancePaymentActivity activity, View v) {
        // Each delegate only forwards to the matching private method, so listener objects outside
        // the class can reach handlers that stay private.
        activity.showQRFullscreen();
    }

    public static void onUploadClicked(BalancePaymentActivity activity, View v) {
        activity.pickImage();
    }

    public static void onSendProofClicked(BalancePaymentActivity activity, View v) {
        activity.sendProofOrWarn();
    }

    public static void onDispatcherDocLoaded(BalancePaymentActivity activity, com.google.firebase.firestore.DocumentSnapshot doc) {
        activity.showDispatcherQr(doc);
    }

    public static void onDispatcherQrLoadFailure(BalancePaymentActivity activity, Exception e) {
        // Unlike a failed stall query, a failed dispatcher read shows no error here and retries
        // through the stall name.
        activity.fallbackToStallQr(e);
    }

    public static void onStaffQueryLoaded(BalancePaymentActivity activity, com.google.firebase.firestore.QuerySnapshot query) {
        activity.showStaffQr(query);
    }

    public static void onStaffQueryFailure(BalancePaymentActivity activity, Exception e) {
        activity.showQrLoadError(e);
    }

    public static void dismissFullscreenDialog(android.app.Dialog fullscreenDialog, View v) {
        closeDialog(fullscreenDialog, v);
    }

    public static void onProofUploaded(BalancePaymentActivity activity, Void unused) {
        activity.onProofSubmitted(unused);
    }

    public static void onCustomerNameLoaded(BalancePaymentActivity activity, com.google.firebase.firestore.DocumentSnapshot doc) {
        activity.findCollectorForCustomer(doc);
    }

    public static void onProofSendFailure(BalancePaymentActivity activity, Exception e) {
        activity.showProofFailure(e);
    }

    public static void onCollectorFound(BalancePaymentActivity activity, String customerName, String collectorId) {
        activity.notifyCollector(customerName, collectorId);
    }
}
