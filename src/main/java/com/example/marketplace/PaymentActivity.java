/*
 * Shows a purchase summary and the seller's payment QR code, and saves a new order with a
 * customer-chosen proof-of-payment image. Product, price, quantity, order and dispatcher ids
 * arrive as intent extras; onCreate derives the amounts once, and the send button's listener
 * captures them. The QR is looked up first on the dispatcher's staff document, then on staff
 * documents with the same stall name. Sending reads the customer's name from Firestore, converts
 * the picked image to base64 JPEG and writes an Order under orders/orderId in the Realtime
 * Database. It then asks for the stall's collector to notify and closes the screen.
 */
package com.example.marketplace;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Request code that onActivityResult checks to recognise the picker's result.
     */
    private static final int PICK_IMAGE_REQUEST = 101;

    private ImageView proofImage, qrImage;
    private Button btnSendProof, btnUpload;
    private TextView txtDate, txtTime, txtProduct, txtQuantity, txtTotal, txtDownpayment;

    private String stallName;
    private String productId, productName, dispatcherId, orderId;
    private int quantity;
    private double price;

    private String purchaseType;
    private String paymentMethod;
    /**
     * Set only in onActivityResult; the send button refuses to continue while it is null.
     */
    private Uri selectedImageUri;
    private String customerId;
    /**
     * Stays null until a QR lookup finds a non-empty URL; onQrImageClick treats null as "not
     * loaded yet".
     */
    private String loadedQrUrl = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.payment);

        proofImage   = findViewById(AppResources.id.imgProof);
        qrImage      = findViewById(AppResources.id.imgQR);
        btnSendProof = findViewById(AppResources.id.btnSendProof);
        btnUpload    = findViewById(AppResources.id.btnUploadProof);
        txtDate      = findViewById(AppResources.id.txtDate);
        txtTime      = findViewById(AppResources.id.txtTime);
        txtProduct   = findViewById(AppResources.id.txtProduct);
        txtQuantity  = findViewById(AppResources.id.txtQuantity);
        txtTotal     = findViewById(AppResources.id.txtTotal);
        txtDownpayment = findViewById(AppResources.id.txtDownpayment);

        // Get intent data
        Intent intent = getIntent();
        productId      = intent.getStringExtra("productId");
        productName    = intent.getStringExtra("productName");
        // Missing numeric extras default to 0 and 0.0, which shows a total of 0.00 instead of
        // failing.
        quantity       = intent.getIntExtra("quantity", 0);
        price          = intent.getDoubleExtra("price", 0.0);
        dispatcherId   = intent.getStringExtra("dispatcherId");
        orderId        = intent.getStringExtra("orderId");
        purchaseType   = intent.getStringExtra("purchaseType");
        paymentMethod  = intent.getStringExtra("paymentMethod");
        stallName      = intent.getStringExtra("stallName");

        findViewById(AppResources.id.btnBack).setOnClickListener(v -> finish());
        // The uid is needed for the customers lookup and the order record. Without a signed-in
        // user the screen closes, and the return stops the rest of onCreate, since finish() alone
        // does not.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null){
            customerId = currentUser.getUid();
        } else {
            Toast.makeText(this, "User not logged in", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Display current date & time
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        txtDate.setText("Date: " + date);
        txtTime.setText("Time: " + time);

        // Calculate payment amounts
        double totalAmount = "bid".equalsIgnoreCase(purchaseType) ? price : price * quantity;
        double amountPaid = totalAmount;
        String paymentStatus = "paid";

        // Handle cash payment logic
        if ("cash".equalsIgnoreCase(paymentMethod)) {
            amountPaid = totalAmount * 0.5;
            paymentStatus = "downpayment";

            txtTotal.setText("Total Amount: ₱" + String.format("%.2f", totalAmount));
            txtDownpayment.setText("Downpayment (50%): ₱" + String.format("%.2f", amountPaid));
            txtDownpayment.setVisibility(View.VISIBLE);
        } else {
            txtTotal.setText("Total Amount: ₱" + String.format("%.2f", totalAmount));
            txtDownpayment.setVisibility(View.GONE);
        }

        // Display product details
        txtProduct.setText("Product: " + productName);
        txtQuantity.setText("Quantity: " + quantity);

        // Load dispatcher QR code
        loadQRCodeFromFirestore(dispatcherId);

        // Set up click listeners
        qrImage.setOnClickListener(this::onQrImageClick);
        btnUpload.setOnClickListener(v -> openImagePicker());

        // Add final reference to paymentStatus and amountPaid for use in lambda
        final String finalPaymentStatus = paymentStatus;
        final double finalAmountPaid = amountPaid;

        // The click checks only that an image was picked; the amounts and status are the ones
        // fixed when onCreate ran.
        btnSendProof.setOnClickListener(v -> {
            if (selectedImageUri != null) {
                sendOrderWithProof(selectedImageUri, finalPaymentStatus, totalAmount, finalAmountPaid);
            } else {
                Toast.makeText(this, "Please select an image first", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void onQrImageClick(View v) {
        if(loadedQrUrl != null){
            showFullscreenQR(loadedQrUrl);
        } else {
            Toast.makeText(this, "QR not loaded yet", Toast.LENGTH_SHORT).show();
        }
    }

    //QR
    private void loadQRByStallName() {
        // With no stall name there is no fallback left, so the user is told the QR is unavailable.
        if (stallName == null || stallName.isEmpty()) {
            Toast.makeText(this, "QR code not available", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Several staff documents may share a stall name; applyStaffQr takes the first one, in
        // result order, whose qrCodeURL is non-empty.
        db.collection("staff")
                .whereEqualTo("stallName", stallName)
                .get()
                .addOnSuccessListener(this::applyStaffQr)
                .addOnFailureListener(this::showQrLoadError);
    }


    //QR
    private void loadQRCodeFromFirestore(String staffId) {
        // A failed read and a document without a usable URL both end in loadQRByStallName, so the
        // stall lookup is the only fallback.
        FirebaseFirestore.getInstance().collection("staff").document(staffId).get()
                .addOnSuccessListener(this::applyDispatcherQr)
                .addOnFailureListener(this::fallBackToStallQr);
    }


    void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser wraps an ACTION_GET_CONTENT request for any image type; the result comes
        // back to onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select Proof Image"), PICK_IMAGE_REQUEST);
    }

    //IMAGE PICKER
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a URI replaces the selection; a cancelled pick keeps
        // the earlier image and URI.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            selectedImageUri = data.getData();
            proofImage.setImageURI(selectedImageUri);
        }
    }


    private void sendOrderWithProof(Uri imageUri, String paymentStatus, double totalAmount, double amountPaid) {
        // Fetch customer name from Firestore using customerId
        FirebaseFirestore.getInstance().collection("customers").document(customerId).get()
                .addOnSuccessListener(documentSnapshot -> {
                    String firstName = documentSnapshot.getString("firstName");
                    String lastName = documentSnapshot.getString("lastName");
                    // Missing parts become empty strings before trimming, so a first name with a
                    // null last name loses its trailing space; if both are missing, " " trims to
                    // empty and "User" is used.
                    String fullName = ((firstName != null ? firstName : "") + " " +
                            (lastName != null ? lastName : "")).trim();
                    if (fullName.isEmpty()) {
                        fullName = "User";
                    }

                    final String finalCustomerName = fullName;
                    final String finalStallName = stallName != null ? stallName : "Unknown Stall";

                    // convert image to base64
                    try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The image is re-encoded as JPEG at quality 80 whatever its source
                        // format; Base64.DEFAULT output includes line breaks.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] imageBytes = baos.toByteArray();
                        String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                        long timestamp = System.currentTimeMillis();

                        // Create order
                        Order order = new Order(
                                orderId,                    // orderId
                                customerId,                 // customerId (NOT name!)
                                finalCustomerName,          // customerName
                                dispatcherId,               // dispatcherId
                                productId,                  // productId
                                productName,                // productName
                                quantity,                   // quantity
                                totalAmount,                // totalAmount
                                amountPaid,                 // amount
                                paymentMethod,              // paymentMethod
                                paymentStatus,              // paymentStatus
                                timestamp,                  // timestamp
                                "pending",                  // status
                                "",                         // collectorId
                                finalStallName,             // stallName
                                purchaseType                // purchaseType
                        );

                        order.setPaymentProofBase64(base64Image);

                        // Save to FirebaseDatabase
                        Task<Void> uploadTask = FirebaseDatabase.getInstance()
                                .getReference("orders")
                                .child(orderId)
                                .setValue(order);

                        uploadTask.addOnSuccessListener(aVoid -> {
                            Toast.makeText(PaymentActivity.this, "Order placed successfully", Toast.LENGTH_SHORT).show();

                            // Show appropriate message based on payment status
                            if ("downpayment".equals(paymentStatus)) {
                                Toast.makeText(PaymentActivity.this,
                                        "Paid 50% Downpayment: ₱" + String.format("%.2f", amountPaid),
                                        Toast.LENGTH_LONG).show();
                            }

                            // The collector lookup starts only after the order write succeeds; its
                            // callback may arrive after finish(), and sendCollectorNotification
                            // ignores a null id.
                            NotificationHelper.getCollectorIdByStallName(finalStallName, collectorId ->
                                    sendCollectorNotification(finalCustomerName, collectorId)
                            );

                            // The screen closes right after starting the lookup, without waiting
                            // for the notification.
                            finish();
                        }).addOnFailureListener(e -> showSendOrderError(e));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Upload failed", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(this::showCustomerInfoError);
    }

    void applyStaffQr(QuerySnapshot querySnapshot) {
        // No staff document has this stall name.
        if (querySnapshot.isEmpty()) {
            Toast.makeText(this, "QR code not available", Toast.LENGTH_SHORT).show();
            return;
        }

        // Documents without a usable URL are skipped; the method returns at the first usable one.
        for (QueryDocumentSnapshot doc : querySnapshot) {
            String qrUrl = doc.getString("qrCodeURL");
            if (qrUrl != null && !qrUrl.isEmpty()) {
                loadedQrUrl = qrUrl;
                Glide.with(this).load(qrUrl).into(qrImage);
                return;
            }
        }

        Toast.makeText(this, "QR code not available", Toast.LENGTH_SHORT).show();
    }

    void applyDispatcherQr(DocumentSnapshot doc) {
        // A missing document, or one with an empty or absent qrCodeURL, falls through to the
        // stall-name lookup.
        if (doc.exists()) {
            String qrUrl = doc.getString("qrCodeURL");
            if (qrUrl != null && !qrUrl.isEmpty()) {
                loadedQrUrl = qrUrl;
                Glide.with(this).load(qrUrl).into(qrImage);
                return;
            }
        }

        loadQRByStallName();
    }


    private void showFullscreenQR(String qrUrl) {
        // A full-screen dialog with a single image view; tapping the image closes it.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView qrImageView = new ImageView(this);
        qrImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        qrImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        qrImageView.setBackgroundColor(Color.BLACK);
        // Padding is in pixels, so the border looks thinner on denser screens.
        qrImageView.setPadding(40, 40, 40, 40);

        // Load QR image
        Glide.with(this).load(qrUrl).into(qrImageView);

        qrImageView.setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(qrImageView);
        dialog.show();
    }


    /**
     * The error is not shown; the stall-name lookup is tried instead, and it reports its own
     * failures.
     */
    void fallBackToStallQr(Exception e) {
        loadQRByStallName();
    }

    void sendCollectorNotification(String customerName, String collectorId) {
        // With no collector found for the stall, no notification is sent.
        if (collectorId != null) {
            NotificationHelper.notifyCollectorNewOrder(orderId, collectorId, customerName);
        }
    }

    void showSendOrderError(Exception e) {
        Toast.makeText(this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void showCustomerInfoError(Exception e) {
        Toast.makeText(this, "Failed to get customer info", Toast.LENGTH_SHORT).show();
    }

    void showQrLoadError(Exception e) {
        Toast.makeText(this, "Failed to load QR: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
