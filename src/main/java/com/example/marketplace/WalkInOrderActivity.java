/*
 * Records an in-person sale of one product. Staff pick a customer by typing a name or searching
 * Firestore customers, then enter a quantity and payment option and confirm in a dialog; the order
 * is then written to the Realtime Database under orders. Product details come from the launching
 * intent. selectedCustomerId and selectedCustomerName carry the search-mode choice between the
 * text watcher, the results list and the confirm handler. The payment spinner position alone
 * decides the payment method, payment status, downpayment and order status. The screen closes
 * after a successful write and stays open with a toast on failure.
 */
package com.example.marketplace;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WalkInOrderActivity extends AppCompatActivity {

    // ── Static data ──────────────────────────────────────────────
    private static final String[] PAYMENT_OPTIONS = {
            "Cash – Full Payment",
            "Cash – 50% Downpayment",
            "E-wallet",
            "Credit"
    };

    // ── Intent data ───────────────────────────────────────────────
    private String productId, productName, stallName, unit;
    /**
     * Read once from the intent and not refreshed; confirm rejects any quantity above it.
     */
    private int stock;
    /**
     * Unit price. It is 0 when the extra is missing, which makes every total 0.
     */
    private double price;

    // ── Customer selection ─────────────────────────────────────────
    private String selectedCustomerId   = null;
    /**
     * Set together with selectedCustomerId, only by tapping a search result. Both are cleared when
     * switching back to manual mode or editing the search text.
     */
    private String selectedCustomerName = null;
    /** Customers matching the current search. */
    private final List<CustomerResult> searchResults = new ArrayList<>();
    /** Display names fed to the adapter, index-aligned with searchResults. */
    private final List<String> searchNames = new ArrayList<>();

    // ── Views ──────────────────────────────────────────────────────
    private ImageView btnBack;
    private TextView txtProductName, txtStallName, txtPriceInfo, txtStockInfo,
            txtTotalPrice, txtSearchResult;
    private EditText etManualName, etSearchName, etQuantity;
    private RadioGroup rgCustomerMode;
    private RadioButton rbManual, rbSearch;
    private LinearLayout layoutManual, layoutSearch, layoutSearchResults;
    private ListView lvSearchResults;
    private Spinner spinnerPayment;
    private Button btnConfirmOrder;
    /**
     * Backed by searchNames itself, so results refresh by refilling that list and calling
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> searchAdapter;

    // ── Lifecycle ──────────────────────────────────────────────────
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_in_order);

        // Must run before initViews, which writes product name, stall, price and unit into the
        // text views.
        loadIntentData();
        initViews();
        setupPaymentSpinner();
        setupCustomerModeToggle();
        setupSearchField();
        // Registered before any text is typed, so the total starts at the "Total: ₱0" set in
        // initViews.
        setupQuantityWatcher();
        setupConfirmButton();
        btnBack.setOnClickListener(v -> finish());
    }

    // ── Intent data ────────────────────────────────────────────────
    private void loadIntentData() {
        // Product name and stall arrive under the keys "name" and "stall", not "productName" or
        // "stallName".
        productId   = getIntent().getStringExtra("productId");
        productName = getIntent().getStringExtra("name");
        stallName   = getIntent().getStringExtra("stall");
        unit        = getIntent().getStringExtra("unit");
        // A missing stock extra gives 0, and then confirm rejects every quantity.
        stock       = getIntent().getIntExtra("stock", 0);
        price       = getIntent().getDoubleExtra("price", 0);

        if (productName == null) productName = "Unknown Product";
        if (stallName == null)   stallName = "Unknown Stall";
        // An empty unit leaves the labels ending in a bare separator, such as "₱50 / ".
        if (unit == null)        unit = "";
    }

    private void initViews() {
        btnBack           = findViewById(R.id.btnBack);
        txtProductName    = findViewById(R.id.txtProductName);
        txtStallName      = findViewById(R.id.txtStallName);
        txtPriceInfo      = findViewById(R.id.txtPriceInfo);
        txtStockInfo      = findViewById(R.id.txtStockInfo);
        txtTotalPrice     = findViewById(R.id.txtTotalPrice);
        txtSearchResult   = findViewById(R.id.txtSearchResult);
        etManualName      = findViewById(R.id.etManualName);
        etSearchName      = findViewById(R.id.etSearchName);
        etQuantity        = findViewById(R.id.etQuantity);
        rgCustomerMode    = findViewById(R.id.rgCustomerMode);
        rbManual          = findViewById(R.id.rbManual);
        rbSearch          = findViewById(R.id.rbSearch);
        layoutManual      = findViewById(R.id.layoutManual);
        layoutSearch      = findViewById(R.id.layoutSearch);
        layoutSearchResults = findViewById(R.id.layoutSearchResults);
        lvSearchResults   = findViewById(R.id.lvSearchResults);
        btnConfirmOrder   = findViewById(R.id.btnConfirmOrder);
        spinnerPayment    = findViewById(R.id.spinnerPayment);

        // Product info
        txtProductName.setText(productName);
        txtStallName.setText("Stall: " + stallName);
        // Price is rounded to whole pesos for display only: 12.5 shows as "₱13 / kg". Saved totals
        // keep the full value.
        txtPriceInfo.setText("₱" + (int)Math.round(price) + " / " + unit);
        txtStockInfo.setText("Stock: " + stock + " " + unit);
        txtTotalPrice.setText("Total: ₱0");

        // Default: show manual mode
        layoutManual.setVisibility(View.VISIBLE);
        layoutSearch.setVisibility(View.GONE);
        layoutSearchResults.setVisibility(View.GONE);

        // searchNames is passed as the adapter's backing list, and onCustomersSearched refills it
        // in place.
        searchAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, searchNames);
        lvSearchResults.setAdapter(searchAdapter);
    }

    // ── Payment spinner ────────────────────────────────────────────
    private void setupPaymentSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                PAYMENT_OPTIONS);
        // Spinner positions line up with PAYMENT_OPTIONS, and resolvePaymentMethod and
        // resolvePaymentStatus rely on that order.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPayment.setAdapter(adapter);
    }

    // ── Toggle ─────────────────────────────────────────────────────
    private void setupCustomerModeToggle() {
        // Going back to manual mode clears the search choice, so returning to search mode starts
        // with no customer selected. Showing search mode does not reopen the results list; it
        // stays hidden until the search text changes.
        rgCustomerMode.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbManual) {
                layoutManual.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.GONE);
                layoutSearchResults.setVisibility(View.GONE);
                selectedCustomerId   = null;
                selectedCustomerName = null;
                txtSearchResult.setVisibility(View.GONE);
            } else {
                layoutManual.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.VISIBLE);
            }
        });
    }

    // ── Search field ───────────────────────────────────────────────
    private void setupSearchField() {
        etSearchName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // The name a result tap writes here keeps that selection; any other edit drops it.
                if (s.toString().equals(selectedCustomerName)) return;
                selectedCustomerId   = null;
                selectedCustomerName = null;
                txtSearchResult.setVisibility(View.GONE);
                // The query is trimmed and lower-cased to match onCustomersSearched, which
                // lower-cases names. "a" hides the list without a query, while "an" runs a search.
                String query = s.toString().trim().toLowerCase();
                if (query.length() < 2) {
                    layoutSearchResults.setVisibility(View.GONE);
                    return;
                }
                // Each qualifying edit starts a new fetch. Every reply clears and refills the
                // lists, so the reply that arrives last decides what is shown.
                searchCustomers(query);
            }
        });

        // Click → select customer and lock the result panel
        lvSearchResults.setOnItemClickListener((parent, view, position, id) -> {
            // Guard against index mismatch: searchNames and searchResults are
            // always kept the same size by onCustomersSearched().
            if (position < searchResults.size()) {
                // The position indexes searchResults directly because onCustomersSearched adds to
                // both lists in the same step.
                CustomerResult selected = searchResults.get(position);
                selectedCustomerId   = selected.uid;
                selectedCustomerName = selected.name;
                txtSearchResult.setText("Selected: " + selectedCustomerName);
                txtSearchResult.setVisibility(View.VISIBLE);
                layoutSearchResults.setVisibility(View.GONE);
                // Sync the text field so the user can see who is selected
                etSearchName.setText(selectedCustomerName);
            }
        });
    }

    /**
     * Downloads the whole customers collection on each search and filters on the device. A failure
     * only shows a toast and leaves earlier results in place.
     */
    private void searchCustomers(String query) {
        FirebaseFirestore.getInstance().collection("customers")
                .get()
                .addOnSuccessListener(snapshot -> onCustomersSearched(query, snapshot))
                .addOnFailureListener(e -> Toast.makeText(this, "Failed to search customers", Toast.LENGTH_SHORT).show());
    }

    /**
     * Rebuilds searchResults and searchNames together, keeping them index-aligned for the item
     * click handler.
     */
    void onCustomersSearched(String query, QuerySnapshot snapshot) {
        searchResults.clear();
        searchNames.clear();

        for (QueryDocumentSnapshot doc : snapshot) {
            String fn = doc.getString("firstName");
            String ln = doc.getString("lastName");
            if (fn == null) fn = "";
            if (ln == null) ln = "";
            // Missing name parts become empty strings, and trim drops the spare space: firstName
            // "Ana" with no lastName gives "Ana". A customer with neither part gives "", which
            // never matches a query of two or more characters.
            String full = (fn + " " + ln).trim();

            // This is a case-insensitive substring match, because the query is already
            // lower-cased: "an" matches "Joanna Reyes".
            if (full.toLowerCase().contains(query)) {
                searchResults.add(new CustomerResult(doc.getId(), full));
                searchNames.add(full);
            }
        }
        searchAdapter.notifyDataSetChanged();
        // The list is hidden when nothing matches, not shown empty.
        layoutSearchResults.setVisibility(searchNames.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ── Quantity watcher ───────────────────────────────────────────
    private void setupQuantityWatcher() {
        etQuantity.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                String qtyStr = s.toString().trim();
                // An empty field shows a total of 0 instead of trying to parse it.
                if (qtyStr.isEmpty()) { txtTotalPrice.setText("Total: ₱0"); return; }
                try {
                    // Example: quantity 3 at 12.5 gives 37.5, shown as "₱38". Decimals such as
                    // "2.5", or values beyond int range, go to the catch.
                    double total = Integer.parseInt(qtyStr) * price;
                    txtTotalPrice.setText("Total: ₱" + (int)Math.round(total));
                } catch (NumberFormatException e) {
                    txtTotalPrice.setText("Total: ₱0");
                }
            }
        });
    }

    // ── Confirm button & order saving ─────────────────────────────
    private void setupConfirmButton() {
        btnConfirmOrder.setOnClickListener(this::handleConfirmClick);
    }

    /**
     * Checks run in order: customer, then quantity format, then the stock range. Nothing is saved
     * until the dialog's Confirm is pressed.
     */
    void handleConfirmClick(View v) {
        String customerId, customerName;
        boolean isManual = rbManual.isChecked();

        if (!isManual) {
            // Search mode — use the customer the user tapped in the list
            customerName = selectedCustomerName;
            // A null name means no search result was tapped, or the selection was cleared by an
            // edit or a mode switch.
            if (customerName == null) {
                Toast.makeText(this, "Please select a customer from the search results",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            customerId   = selectedCustomerId;
            if (customerId == null) {
                Toast.makeText(this, "Please select a customer from the search results",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Manual mode — name field must be filled; ID = sentinel value for walk-ins
            customerName = etManualName.getText().toString().trim();
            if (customerName.isEmpty()) {
                etManualName.setError("Enter customer name");
                return;
            }
            // Every manual walk-in is saved with this same fixed customer id, so only customerName
            // tells them apart.
            customerId = "walkin_manual";
        }

        String qtyStr = etQuantity.getText().toString().trim();
        if (qtyStr.isEmpty()) { etQuantity.setError("Enter quantity"); return; }
        int quantity;
        try { quantity = Integer.parseInt(qtyStr); }
        catch (NumberFormatException e) { etQuantity.setError("Invalid number"); return; }

        // The quantity must be between 1 and stock inclusive. With stock 5, a quantity of 6 is
        // rejected here.
        if (quantity <= 0 || quantity > stock) {
            Toast.makeText(this, "Invalid quantity or not enough stock", Toast.LENGTH_SHORT).show();
            return;
        }

        // This index also picks the label shown in the dialog message below.
        int selectedIndex = spinnerPayment.getSelectedItemPosition();
        String paymentMethod = resolvePaymentMethod(selectedIndex);
        String paymentStatus = resolvePaymentStatus(selectedIndex);
        double totalPrice    = price * quantity;
        // Only option 1, the 50% cash downpayment, sets a downpayment: a total of 200 gives 100.
        // Full cash, e-wallet and credit all save 0.
        double downpayment   = (selectedIndex == 1) ? 0.5 * totalPrice : 0;

        // Capture final locals for the lambda
        final String fCustomerId   = customerId;
        final String fCustomerName = customerName;
        final int    fQuantity     = quantity;
        final double fTotalPrice   = totalPrice;
        final double fDownpayment  = downpayment;
        final String fPaymentMethod = paymentMethod;
        final String fPaymentStatus = paymentStatus;

        MaterialAlertDialogBuilder dlg = new MaterialAlertDialogBuilder(this);
        dlg.setTitle("Confirm Walk-in Sale");
        // The dialog shows a rounded total, while saveOrder receives the unrounded value.
        dlg.setMessage("Customer: " + fCustomerName
                + "\nProduct: " + productName
                + "\nQty: " + fQuantity + " " + unit
                + "\nTotal: ₱" + (int)Math.round(fTotalPrice)
                + "\nPayment: " + PAYMENT_OPTIONS[selectedIndex]);
        dlg.setPositiveButton("Confirm",
                (d, w) -> saveOrder(fCustomerId, fCustomerName, fQuantity,
                        fTotalPrice, fDownpayment, fPaymentMethod, fPaymentStatus));
        // A null listener just dismisses the dialog and leaves the form as it was.
        dlg.setNegativeButton("Cancel", null);
        dlg.show();
    }

    private void saveOrder(String customerId, String customerName,
                           int quantity, double totalPrice, double downpayment,
                           String paymentMethod, String paymentStatus) {

        // One random UUID is used both as the order's id and as its key under orders.
        String orderId = UUID.randomUUID().toString();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, the order is saved with an empty staff id.
        String staffId = currentUser != null ? currentUser.getUid() : "";
        // Credit and downpayment sales stay pending and paid ones are completed; for example,
        // spinner index 1 gives "downpayment", which becomes pending.
        String status  = (paymentStatus.equals("credit") || paymentStatus.equals("downpayment"))
                ? "pending" : "completed";

        Order order = new Order(
                orderId,
                customerId,
                customerName,
                staffId,
                productId,
                productName,
                quantity,
                totalPrice,
                downpayment,
                paymentMethod,
                paymentStatus,
                System.currentTimeMillis(),
                "accepted",
                "",
                stallName,
                "walkin"
        );
        order.setOrderStatus(status);
        order.setSource("walk-in");

        // setValue writes the whole node at orders/<orderId>; since the id is new, this adds a new
        // entry.
        FirebaseDatabase.getInstance().getReference("orders")
                .child(orderId)
                .setValue(order)
                .addOnSuccessListener(unused -> onSaveOrderSuccess(unused))
                .addOnFailureListener(this::onSaveOrderFailure);
    }

    /**
     * The screen closes only once the database confirms the write.
     */
    void onSaveOrderSuccess(Void unused) {
        Toast.makeText(this, "Walk-in sale recorded!", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The screen stays open after a failure. Confirming again builds a new UUID, so it creates a
     * separate order.
     */
    void onSaveOrderFailure(Exception e) {
        Toast.makeText(this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    // ── Helpers ────────────────────────────────────────────────────
    private String resolvePaymentMethod(int selectedIndex) {
        // Spinner index to stored method: 2 is ewallet, 3 is credit, and anything else is cash.
        switch (selectedIndex) {
            case 2:  return "ewallet";
            case 3:  return "credit";
            default: return "cash";   // indexes 0 and 1 are both cash
        }
    }

    /**
     * Full cash and e-wallet both count as paid. Only index 1 gives downpayment and only index 3
     * gives credit, and those two values make saveOrder mark the order pending.
     */
    private String resolvePaymentStatus(int selectedIndex) {
        switch (selectedIndex) {
            case 0:  return "paid";
            case 1:  return "downpayment";
            case 2:  return "paid";
            case 3:  return "credit";
            default: return "paid";
        }
    }

    // ── Inner class ────────────────────────────────────────────────
    public static class CustomerResult {
        /**
         * uid is the Firestore document id, and name is the joined first and last name shown in
         * the list.
         */
        String uid, name;
        public CustomerResult(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }
    }
}
