/*
 * Shows one product's details, taken entirely from the launching Intent's extras, and offers
 * different actions depending on whether the signed-in user has a Firestore "staff" document.
 * onCreate fills the views and decodes the image synchronously, then starts an asynchronous role
 * lookup whose callback builds either the dispatcher screen (walk-in sale button) or the buyer
 * screen (quantity, payment choice, confirmation, clickable stall and dispatcher links). A buyer
 * paying by credit gets an order written straight to the Realtime Database under "orders" after
 * the customer's name is read from Firestore; other payment methods are handed to PaymentActivity
 * with a fresh UUID. The product fields are shared state read by every later handler, so
 * loadIntentData must finish before the role callback or any click runs.
 */
package com.example.marketplace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Product fields are filled once in onCreate and only read afterwards; nothing here refreshes
 * stock or price from the database, so every check uses the values from the launching Intent.
 */
public class HarvestDescriptionActivity extends AppCompatActivity {

    /**
     * btnBack and btnMessage are ImageViews used as tap targets; all views are looked up once in
     * initViews and must be set before loadIntentData writes text into them.
     */
    private ImageView imgProduct, btnBack, btnMessage;
    private Button btnAskProduct;
    private Button btnWalkIn;
    private TextView txtTopStall, txtName, txtStall, txtStock,
            txtPrice, txtDispatcher, txtTime, txtCategory;

    private EditText quantityInput;
    private Button orderNowBtn;

    /**
     * Any of these strings may be null when the extra is missing; only productName gets a non-null
     * default, so the display and click code null-checks the rest.
     */
    private String productId, productName, stallName, dispatcherName, dispatcherId, pricingType;
    private String purchaseType;
    /**
     * Defaults to 0 when the extra is absent, which every check below treats as sold out.
     */
    private int stock;
    private double price;
    /**
     * Epoch milliseconds; 0 means no schedule was given, so the product counts as already
     * available and the display falls back to createdAt.
     */
    private long scheduledTime;

    /**
     * Captured once; onCreate exits early when it is null, and later code calls getUid() on it
     * without another check, relying on that exit.
     */
    private FirebaseUser currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harvest_description);

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            Toast.makeText(this, "User not logged in", Toast.LENGTH_SHORT).show();
            // The return is needed because finish() does not stop onCreate, and the view setup
            // below would otherwise still run.
            finish();
            return;
        }

        // Order matters: views must exist before loadIntentData sets text and runs
        // checkAvailability, and stock must be loaded before the role callback reads it in
        // showDispatcherUI.
        initViews();
        loadIntentData();
        loadProductImage();
        setupImageViewer();
        setupBackButton();
        setupMessageButtons();

        // Role-dependent UI (order controls, clickable texts, bottom navigation) is set up in the callbacks
        checkUserRoleAndSetupUI();
    }

    private void initViews() {
        imgProduct = findViewById(R.id.imgPlaceholder);
        btnBack = findViewById(R.id.btnBack);
        btnMessage = findViewById(R.id.btnMessage);
        btnAskProduct = findViewById(R.id.btnAskProduct);
        btnWalkIn = findViewById(R.id.btnWalkIn);

        txtTopStall = findViewById(R.id.txtTopStall);
        txtName = findViewById(R.id.txtProductName);
        txtStall = findViewById(R.id.txtStall);
        txtStock = findViewById(R.id.txtStock);
        txtPrice = findViewById(R.id.txtPrice);
        txtDispatcher = findViewById(R.id.txtDispatcher);
        txtTime = findViewById(R.id.txtAvailability);
        txtCategory = findViewById(R.id.txtCategory);

        quantityInput = findViewById(R.id.quantityInput);
        orderNowBtn = findViewById(R.id.orderNowBtn);
    }

    // Check if user is staff/dispatcher and set up UI accordingly
    private void checkUserRoleAndSetupUI() {
        // The staff document is keyed by the user's uid; the result arrives later on the main
        // thread, so the screen is briefly shown without role-specific controls.
        FirebaseFirestore
                .getInstance()
                .collection("staff")
                .document(currentUser.getUid())
                .get()
                .addOnSuccessListener(this::onStaffCheckResult)
                .addOnFailureListener(this::onRoleCheckFailed);
    }

    // handle staff check result
    void onStaffCheckResult(DocumentSnapshot doc) {
        // Only the document's existence decides the role; none of its fields are read.
        boolean isDispatcher = doc.exists();

        if (isDispatcher) {
            showDispatcherUI();
        } else {
            hideDispatcherUI();
            // The order click listener and clickable links are attached only on the buyer path, so
            // on the dispatcher path the order button stays hidden with no listener.
            setupOrderButton();
            setupClickableTexts();
        }

        // Runs for both roles after the role-specific setup so the bottom menu always matches the
        // detected role.
        setupBottomNavigation(isDispatcher);
    }

    // handle failure (treat as regular user)
    void onRoleCheckFailed(Exception e) {
        // A failed lookup is treated as "not staff", giving the buyer screen and buyer menu.
        hideDispatcherUI();
        setupOrderButton();
        setupClickableTexts();
        setupBottomNavigation(false);
    }

    // UI for Dispatcher (hide order controls, show Walk-in button)
    private void showDispatcherUI() {
        // Hide quantity input and order button
        if (quantityInput != null) quantityInput.setVisibility(View.GONE);
        if (orderNowBtn != null) orderNowBtn.setVisibility(View.GONE);
        if (btnAskProduct != null) btnAskProduct.setVisibility(View.GONE);

        // Hide QR code
        View qrLabel = findViewById(R.id.qrLabel);
        View qrCode = findViewById(R.id.imgQRCode);
        if (qrLabel != null) qrLabel.setVisibility(View.GONE);
        if (qrCode != null) qrCode.setVisibility(View.GONE);

        // Show Walk-in button
        if (btnWalkIn != null) {
            btnWalkIn.setVisibility(View.VISIBLE);
            // Walk-in sales get the same sold-out rule as buyers: with stock 0 the button stays
            // visible but disabled and has no click listener.
            if (stock <= 0) {
                btnWalkIn.setEnabled(false);
                btnWalkIn.setText("Sold Out");
            } else {
                btnWalkIn.setEnabled(true);
                btnWalkIn.setText("Walk-in Sale");
                btnWalkIn.setOnClickListener(v -> onWalkInClicked());
            }
        }
    }

    // UI for Regular User hide walk‑in button
    private void hideDispatcherUI() {
        if (btnWalkIn != null) {
            btnWalkIn.setVisibility(View.GONE);
        }
    }

    // Handle Walk-in button
    void onWalkInClicked() {
        openWalkInOrder();
    }

    private void loadIntentData() {

        productName = getIntent().getStringExtra("name");
        // An empty string is replaced as well as null, so the order, chat and confirmation texts
        // always have a name.
        if (productName == null || productName.isEmpty()) productName = "Unknown Product";

        stallName = getIntent().getStringExtra("stall");
        String category = getIntent().getStringExtra("category");
        pricingType = getIntent().getStringExtra("unit");
        stock = getIntent().getIntExtra("stock", 0);
        price = getIntent().getDoubleExtra("price", 0);
        dispatcherName = getIntent().getStringExtra("dispatcherName");
        dispatcherId = getIntent().getStringExtra("dispatcherId");
        productId = getIntent().getStringExtra("productId");

        purchaseType = getIntent().getStringExtra("purchaseType");
        // Orders and payments carry "direct" unless the caller passed another purchase type.
        if (purchaseType == null) purchaseType = "direct";

        scheduledTime = getIntent().getLongExtra("scheduledTime", 0);
        long createdAt = getIntent().getLongExtra("createdAt", 0);

        // The header text is reused later as the stall name of an order, so a missing stall makes
        // orders carry the literal "Stall".
        txtTopStall.setText(stallName == null ? "Stall" : stallName);
        txtName.setText(productName);
        txtStall.setText("Stall: " + (stallName == null ? "Unknown" : stallName));

        if (stock <= 0) {
            txtStock.setText("Stock: Sold Out");
        } else {
            txtStock.setText("Stock: " + stock + " " + (pricingType == null ? "" : pricingType));
        }

        // The price is rounded for display only; 49.5 shows as 50, while totals still use the
        // unrounded double.
        txtPrice.setText("Price PHP: " + (int) Math.round(price) + " / "
                + (pricingType == null ? "" : pricingType));

        txtDispatcher.setText("Dispatch by: " + (dispatcherName == null ? "Unknown" : dispatcherName));

        txtCategory.setText("Category: " + (category == null ? "Unknown" : category));

        // With no schedule the creation time is shown instead; if both are 0 the formatter is
        // given epoch time 0.
        long displayTime = (scheduledTime != 0) ? scheduledTime : createdAt;
        // The pattern follows the device locale for month names and the AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy • hh:mm a", Locale.getDefault());
        txtTime.setText(sdf.format(new Date(displayTime)));

        // Runs for every user, but only the buyer path ever shows the order controls it
        // configures.
        checkAvailability();
    }

    /**
     * Checks run in a fixed order and the first failing one wins: sold out, then no dispatcher
     * assigned, then a schedule still in the future; the time is read once at load, so a product
     * that becomes available while the screen is open stays disabled until it is reopened.
     */
    private void checkAvailability() {
        long currentTime = System.currentTimeMillis();

        if (stock <= 0) {
            orderNowBtn.setEnabled(false);
            orderNowBtn.setText("Sold Out");
            quantityInput.setEnabled(false);
            quantityInput.setHint("Unavailable");
            return;
        }

        if (dispatcherId == null || dispatcherId.isEmpty()) {
            orderNowBtn.setEnabled(false);
            orderNowBtn.setText("Awaiting Dispatcher");
            quantityInput.setEnabled(false);
            quantityInput.setHint("Unavailable");
            return;
        }

        // scheduledTime of 0 is never greater than the current time, so unscheduled products pass
        // this check.
        if (scheduledTime > currentTime) {
            orderNowBtn.setEnabled(false);
            orderNowBtn.setText("Not Available Yet");
            quantityInput.setEnabled(false);
            quantityInput.setHint("Unavailable");
            return;
        }

        orderNowBtn.setEnabled(true);
        orderNowBtn.setText("Order Now");
        quantityInput.setEnabled(true);
    }

    private void loadProductImage() {
        String imageStr = getIntent().getStringExtra("image");

        // A missing image uses the placeholder with CENTER_INSIDE so the icon is not cropped.
        if (imageStr == null || imageStr.isEmpty()) {
            imgProduct.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgProduct.setImageResource(R.drawable.ic90_image_placeholder);
            return;
        }

        try {
            // Strip a data URI prefix if present
            if (imageStr.contains(",")) {
                // Keeps only the text after the first comma, so an input like
                // "data:image/png;base64,AAAA" becomes "AAAA"; plain Base64 has no comma and is
                // used as is.
                imageStr = imageStr.substring(imageStr.indexOf(",") + 1);
            }

            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below turns into the placeholder.
            byte[] decodedBytes = Base64.decode(imageStr, Base64.DEFAULT);
            // decodeByteArray returns null rather than throwing when the bytes are not a supported
            // image, hence the separate null branch.
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            if (bitmap != null) {
                imgProduct.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgProduct.setImageBitmap(bitmap);
            } else {
                imgProduct.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imgProduct.setImageResource(R.drawable.ic90_image_placeholder);
            }
        } catch (Exception e) {
            imgProduct.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgProduct.setImageResource(R.drawable.ic90_image_placeholder);
        }
    }

    private void setupImageViewer() {
        imgProduct.setOnClickListener(v -> showFullscreenImage());
    }

    void showFullscreenImage() {

        // Inflated with a null parent because the dialog supplies the container.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_image_preview, null);
        ImageView previewImage = dialogView.findViewById(R.id.previewImage);

        // Reuses whatever drawable the product view currently shows, so the preview shows the
        // placeholder when decoding failed.
        previewImage.setImageDrawable(imgProduct.getDrawable());

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        // Tapping the enlarged image closes the dialog; the dialog variable is final, so the
        // lambda can capture it.
        previewImage.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void setupBackButton() {
        btnBack.setOnClickListener(v -> finish());
    }

    private void setupMessageButtons() {
        btnMessage.setOnClickListener(v -> {
            Intent intent = new Intent(HarvestDescriptionActivity.this, ChatListActivity.class);
            startActivity(intent);
        });

        // Asking about the product opens a direct chat with the dispatcher, while the message icon
        // above opens the general chat list.
        btnAskProduct.setOnClickListener(v -> openDispatcherChat());
    }

    private void setupBottomNavigation(boolean isDispatcher) {
        // clear() is needed because inflateMenu adds items to the existing menu, so a second call
        // would duplicate entries.
        BottomNavigationView nav = findViewById(R.id.bottomNav);
        // Clear any previously inflated menu
        nav.getMenu().clear();
        // Inflate the menu for the user's role
        if (isDispatcher) {
            nav.inflateMenu(R.menu.bottom_nav_menu_dispatcher);
            // Set the home item as selected
            nav.setSelectedItemId(R.id.nav_home);
            // The listener is attached after setSelectedItemId, so selecting the home item here
            // does not fire it and relaunch the home screen.
            nav.setOnItemSelectedListener(this::onDispatcherNavItemSelected);
        } else {
            nav.inflateMenu(R.menu.bottom_nav_menu);
            nav.setSelectedItemId(R.id.nav_home_user);
            nav.setOnItemSelectedListener(this::onUserNavItemSelected);
        }
    }

    // Handle dispatcher navigation item selected
    boolean onDispatcherNavItemSelected(MenuItem item) {
        Intent i;
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            i = new Intent(this, HomepageDispatcherActivity.class);
        } else if (id == R.id.nav_orders) {
            i = new Intent(this, DispatcherOrdersActivity.class);
        } else if (id == R.id.nav_profile) {
            i = new Intent(this, ProfileDispatcherActivity.class);
        } else {
            // Unknown ids still return true, which marks the item selected without starting any
            // activity.
            return true;
        }
        startActivity(i);
        return true;
    }

    // Handle regular user navigation item selected
    boolean onUserNavItemSelected(MenuItem item) {
        Intent i;
        int id = item.getItemId();
        if (id == R.id.nav_home_user) {
            i = new Intent(this, HomepageActivity.class);
        } else if (id == R.id.nav_stalls) {
            i = new Intent(this, StallsActivity.class);
        } else if (id == R.id.nav_bidding) {
            i = new Intent(this, BiddingActivity.class);
        } else if (id == R.id.nav_upcoming) {
            i = new Intent(this, UpcomingActivity.class);
        } else if (id == R.id.nav_profile_user) {
            i = new Intent(this, ProfileUser.class);
        } else {
            return true;
        }
        startActivity(i);
        return true;
    }

    private void setupOrderButton() {
        orderNowBtn.setOnClickListener(v -> onOrderButtonClicked());
    }

    void onOrderButtonClicked() {
        // Repeats the availability checks at tap time because the stock and schedule rules also
        // guard the dialog flow, not just the button state.
        if (stock <= 0) {
            Toast.makeText(this, "This product is sold out", Toast.LENGTH_SHORT).show();
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (scheduledTime > currentTime) {
            Toast.makeText(this, "This product is not available yet", Toast.LENGTH_SHORT).show();
            return;
        }

        // Empty or non-numeric input sets an inline error on the field; a range error uses a toast
        // instead.
        String qtyStr = quantityInput.getText().toString().trim();
        if (qtyStr.isEmpty()) {
            quantityInput.setError("Enter quantity");
            return;
        }

        int qty;
        try {
            qty = Integer.parseInt(qtyStr);
        } catch (NumberFormatException e) {
            quantityInput.setError("Invalid number");
            return;
        }

        // Quantity must be within 1 to stock; with stock 5, entering 6 or 0 is rejected.
        if (qty <= 0 || qty > stock) {
            Toast.makeText(this, "Invalid quantity or not enough stock", Toast.LENGTH_SHORT).show();
            return;
        }

        // Read from the header so the stall name passed on matches what the user sees, including
        // the default text.
        String currentStall = txtTopStall.getText().toString();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Choose Payment Method");
        builder.setItems(
                new String[]{"Cash (50% Downpayment)", "E-wallet", "Credit"},
                (dialog, which) -> {
                    String paymentMethod;
                    // which is the position in the items array, so the array order above must
                    // match these cases.
                    switch (which) {
                        case 0:
                            paymentMethod = "cash";
                            break;
                        case 1:
                            paymentMethod = "ewallet";
                            break;
                        case 2:
                            paymentMethod = "credit";
                            break;
                        default:
                            return;
                    }
                    // qty and currentStall are effectively final locals captured by the click
                    // lambda.
                    showConfirmOrderDialog(qty, paymentMethod, currentStall);
                });
        builder.show();
    }

    private void showConfirmOrderDialog(int qty, String paymentMethod, String currentStall) {

        // Example: price 40.0 and qty 3 give 120.0, and the cash note then shows a downpayment of
        // 60.00.
        double totalAmount = price * qty;

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm_order, null);

        TextView txtTitle = dialogView.findViewById(R.id.txtDialogTitle);
        TextView txtProduct = dialogView.findViewById(R.id.txtDialogProduct);
        TextView txtQuantity = dialogView.findViewById(R.id.txtDialogQuantity);
        TextView txtTotal = dialogView.findViewById(R.id.txtDialogTotal);
        TextView txtNote = dialogView.findViewById(R.id.txtDialogNote);
        Button btnCancel = dialogView.findViewById(R.id.btnDialogCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnDialogConfirm);

        txtTitle.setText("Confirm Order");
        txtProduct.setText("Product: " + productName);
        txtQuantity.setText("Quantity: " + qty);

        String noteText;
        // All three branches set the same total text; only the note differs, and a payment method
        // outside these three leaves both texts as inflated.
        switch (paymentMethod) {
            case "cash":
                txtTotal.setText("Total Amount: ₱" + String.format("%.2f", totalAmount));
                noteText = "Payment method: Cash. A 50% downpayment (₱" + String.format("%.2f", totalAmount * 0.5) + ") is required. Are you sure you want to proceed?";
                txtNote.setText(noteText);
                break;
            case "ewallet":
                txtTotal.setText("Total Amount: ₱" + String.format("%.2f", totalAmount));
                noteText = "Payment method: E-wallet. Are you sure you want to proceed?";
                txtNote.setText(noteText);
                break;
            case "credit":
                txtTotal.setText("Total Amount: ₱" + String.format("%.2f", totalAmount));
                noteText = "This amount will be recorded as credit under your account. Are you sure you want to proceed?";
                txtNote.setText(noteText);
                break;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        // Makes the window itself transparent so only the inflated layout's own background is
        // drawn.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // The quantity field is cleared as soon as the user confirms, before any order is
            // written or payment screen opens.
            quantityInput.setText("");

            // A new id is generated on each confirmation, so confirming twice creates two distinct
            // orders.
            String orderId = UUID.randomUUID().toString();

            // Credit skips the payment screen and writes the order here; cash and e-wallet leave
            // order creation to PaymentActivity with the same id.
            if (paymentMethod.equals("credit")) {
                createOrder(orderId, qty, "credit", purchaseType);
            } else {
                startPaymentActivity(orderId, qty, paymentMethod, currentStall);
            }
        });

        dialog.show();
    }

    /**
     * Sends the unit price and quantity rather than a total, so PaymentActivity must compute the
     * amount itself.
     */
    private void startPaymentActivity(String orderId, int qty, String paymentMethod, String currentStall) {
        Intent paymentIntent = new Intent(HarvestDescriptionActivity.this, PaymentActivity.class);
        paymentIntent.putExtra("orderId", orderId);
        paymentIntent.putExtra("productId", productId);
        paymentIntent.putExtra("productName", productName);
        paymentIntent.putExtra("quantity", qty);
        paymentIntent.putExtra("price", price);
        paymentIntent.putExtra("dispatcherId", dispatcherId);
        paymentIntent.putExtra("stallName", currentStall);
        paymentIntent.putExtra("purchaseType", purchaseType);
        paymentIntent.putExtra("paymentMethod", paymentMethod);
        startActivity(paymentIntent);
    }

    /**
     * Two asynchronous steps: read the customer's name from Firestore, then write the order; a
     * failure in either ends with its own toast and nothing else.
     */
    private void createOrder(String orderId, int qty, String paymentMethod, String purchaseType) {
        FirebaseFirestore.getInstance()
                .collection("customers")
                .document(currentUser.getUid())
                .get()
                .addOnSuccessListener(doc -> {
                    String firstName = doc.getString("firstName");
                    String lastName = doc.getString("lastName");
                    // Missing parts become empty and the join is trimmed: firstName "Ana" with no
                    // lastName gives "Ana", and both missing gives an empty string, replaced by
                    // "User" below.
                    String fullName = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
                    String userName = fullName.isEmpty() ? "User" : fullName;

                    String orderStallName = txtTopStall.getText().toString();
                    double totalAmount = price * qty;

                    // Arguments follow the Order constructor's positional order, so adding or
                    // reordering fields there means changing this call too.
                    Order order = new Order(
                            orderId, currentUser.getUid(), userName,
                            dispatcherId, productId, productName, qty,
                            totalAmount, 0.0, paymentMethod,
                            "credit", System.currentTimeMillis(), "pending", "",
                            orderStallName, purchaseType
                    );

                    // The order is stored under its own id, so writing the same id again replaces
                    // that entry.
                    FirebaseDatabase.getInstance()
                            .getReference("orders")
                            .child(orderId)
                            .setValue(order)
                            .addOnSuccessListener(aVoid -> onOrderSaved(orderStallName, orderId, userName))
                            .addOnFailureListener(this::onOrderFailed);
                })
                .addOnFailureListener(this::onCustomerInfoFailed);
    }

    void onCustomerInfoFailed(Exception e) {
        Toast.makeText(this,
                "Failed to get customer info",
                Toast.LENGTH_SHORT).show();
    }

    // handle order save success (notification + toast)
    void onOrderSaved(String stallName, String orderId, String buyerName) {
        Toast.makeText(this, "Order placed successfully", Toast.LENGTH_SHORT).show();

        // The collector is looked up by the stall name saved in the order, and the notification is
        // sent only after the order is stored.
        NotificationHelper.getCollectorIdByStallName(stallName,
                collectorId -> notifyCollectorOfOrder(orderId, buyerName, collectorId));
    }

    // notify collector of new order (null check)
    static void notifyCollectorOfOrder(String orderId, String buyerName, String collectorId) {
        // A null id from the lookup means no collector matched the stall name, so no notification
        // is sent.
        if (collectorId != null) {
            NotificationHelper.notifyCollectorNewOrder(orderId, collectorId, buyerName);
        }
    }

    // handle order save failure
    void onOrderFailed(Exception e) {
        Toast.makeText(this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void setupClickableTexts() {
        makeStallClickable();
        makeDispatcherClickable();
    }

    private void makeStallClickable() {
        // The link needs both the stall name to highlight and dispatcherId to open the stall
        // screen.
        if (stallName == null || dispatcherId == null) return;

        // The span is built over the text set in loadIntentData, so that text must already be
        // present.
        SpannableString ss = new SpannableString(txtStall.getText().toString());
        String linkText = stallName;
        // Search after the "Stall: " prefix
        int startIndex = txtStall.getText().toString().indexOf(linkText, 7);

        // The search starts at index 7, the length of "Stall: ", so the name is found after the
        // prefix; -1 means the name is not in the text and the link is skipped.
        if (startIndex == -1) return;
        int endIndex = startIndex + linkText.length();

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openStallDescription();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Fixed link color without underline; updateDrawState runs each time the span is
                // drawn.
                ds.setColor(0xFF1E40AF);
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtStall.setText(ss);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        txtStall.setMovementMethod(LinkMovementMethod.getInstance());
        // Sets the highlight shown while the link is pressed.
        txtStall.setHighlightColor(0x10000000);
    }

    private void makeDispatcherClickable() {
        // Same pattern as the stall link, but the search starts at 13, the length of "Dispatch by:
        // ".
        if (dispatcherName == null || dispatcherId == null) return;

        SpannableString ss = new SpannableString(txtDispatcher.getText().toString());
        String linkText = dispatcherName;
        // Search after the "Dispatch by: " prefix
        int startIndex = txtDispatcher.getText().toString().indexOf(linkText, 13);

        if (startIndex == -1) return;
        int endIndex = startIndex + linkText.length();

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Both links lead to the same stall screen, keyed by the dispatcher id.
                openStallDescription();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF1E40AF);
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtDispatcher.setText(ss);
        txtDispatcher.setMovementMethod(LinkMovementMethod.getInstance());
        txtDispatcher.setHighlightColor(0x10000000);
    }

    private void openStallDescription() {
        Intent intent = new Intent(HarvestDescriptionActivity.this, StallDescriptionActivity.class);
        // The stall screen is identified by the dispatcher's id, passed under the "stallId" key.
        intent.putExtra("stallId", dispatcherId);
        intent.putExtra("stallName", stallName);
        intent.putExtra("dispatcherName", dispatcherName);
        startActivity(intent);
    }

    void openDispatcherChat() {
        // Chat needs a dispatcher id, so products with none assigned show a toast instead.
        if (dispatcherId == null || dispatcherId.isEmpty()) {
            Toast.makeText(this, "Dispatcher not available", Toast.LENGTH_SHORT).show();
            return;
        }

        // A signed-in user whose uid equals the product's dispatcher id cannot open a chat with
        // themselves.
        if (dispatcherId.equals(currentUser.getUid())) {
            Toast.makeText(this, "This is your own product", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("otherUserId", dispatcherId);
        intent.putExtra("otherUserName", dispatcherName != null ? dispatcherName : "Dispatcher");
        intent.putExtra("otherUserRole", "Dispatcher");
        intent.putExtra("stallName", stallName);
        intent.putExtra("productName", productName);

        // The chat screen receives this text as its initial message, naming the product being
        // asked about.
        String initialMessage = "Hi! I would like to ask about: " + productName;
        intent.putExtra("initialMessage", initialMessage);

        startActivity(intent);
    }

    /*
     * ========== WALK-IN ORDER (DISPATCHER ONLY) ==========
     */
    /**
     * Open the walk-in order screen.
     */
    private void openWalkInOrder() {
        Intent intent = new Intent(this, WalkInOrderActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("name", productName);
        intent.putExtra("stall", stallName);
        // The signed-in dispatcher's uid is sent, not the product's dispatcherId extra, so the
        // sale is attributed to whoever is logged in.
        intent.putExtra("dispatcherId", currentUser.getUid());
        intent.putExtra("unit", pricingType);
        intent.putExtra("stock", stock);
        intent.putExtra("price", price);
        // The purchase type is fixed to "walkin" here, whatever purchaseType the screen received.
        intent.putExtra("purchaseType", "walkin");
        startActivity(intent);
    }
}
