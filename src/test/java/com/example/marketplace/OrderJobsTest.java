/*
 * Robolectric tests that drive the marketplace's order and payment screens end to end for three
 * accounts: customer c1, dispatcher d1 and collector k1, both staff at Stall A. Each test seeds
 * documents through TestSupport's doc and data, logs a role in, taps through real activities and
 * dialogs, then reads both the stored orders and notifications and the visible rows, toasts and
 * field errors. The helpers wrap the repeated steps: pressing a row button and letting queued work
 * run, applying a filter dialog, typing a payment, switching bottom tabs and returning a picked
 * gallery photo. Because later checks read state that earlier steps wrote, the steps inside each
 * test must run in the order given.
 */
package com.example.marketplace;

import static com.example.marketplace.TestSupport.at;
import static com.example.marketplace.TestSupport.click;
import static com.example.marketplace.TestSupport.closes;
import static com.example.marketplace.TestSupport.data;
import static com.example.marketplace.TestSupport.doc;
import static com.example.marketplace.TestSupport.idle;
import static com.example.marketplace.TestSupport.list;
import static com.example.marketplace.TestSupport.logIn;
import static com.example.marketplace.TestSupport.next;
import static com.example.marketplace.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.StubStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders and payments (J23-J28): payment, customer balances, order requests, collector balances and history, dispatcher orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * One day in milliseconds, used to backdate order timestamps so that date, overdue and sort
     * rules see orders 4 or 40 days old.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() {
        // Runs first so that the accounts and documents seeded next, and everything each test
        // adds, start from a reset store and cannot mix with another test's data.
        StubStore.reset();
        TestSupport.account("c1", "cara@test.ph");
        doc("customers/c1", "firstName", "Cara", "lastName", "Cruz", "emailVerified", true);
        // Dispatcher d1 has a QR URL and collector k1 has none; paymentQrComesFromTheStall...
        // overwrites both to test where the payment screen finds its QR.
        staff("d1", "dan@test.ph", "Dan", "dispatcher", "https://qr.test/d1.png");
        staff("k1", "kim@test.ph", "Kim", "collector", null);
    }

    private static void staff(String uid, String email, String first, String role, String qr) {
        TestSupport.account(uid, email);
        // Every staff member gets last name Lee and Stall A, which is why the tests expect names
        // such as "Kim Lee" in approvedBy and orders of Stall A reaching both d1 and k1.
        doc("staff/" + uid, "firstName", first, "lastName", "Lee", "role", role, "stallName", "Stall A", "qrCodeURL", qr);
    }

    /** Order id of Cara at Stall A for Dan's product p1, 2 kg of Tilapia, made now; more keys and values override. */
    private static void order(String id, String method, String payment, String approval, double total, double paid, Object... more) {
        // Keys and values alternate in one flat array; the base order totals whatever is passed,
        // with quantity 2 and a timestamp of now, so tests that need age or ordering pass their
        // own timestamp in more.
        Object[] base = {"customerId", "c1", "customerName", "Cara Cruz", "dispatcherId", "d1", "productId", "p1",
                "productName", "Tilapia", "quantity", 2, "totalPrice", total, "downpaymentAmount", paid, "paymentMethod", method,
                "paymentStatus", payment, "approvalStatus", approval, "orderStatus", "pending", "stallName", "Stall A",
                "purchaseType", "direct", "source", "app", "timestamp", System.currentTimeMillis()};
        // The extra pairs are appended after the base pairs, so an override works only because
        // data applies pairs in order and a repeated key keeps its last value; for example
        // "productName", "A" replaces "Tilapia".
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        data("orders/" + id, all);
    }

    /** The one order, made by the app under a new id. */
    private static Map<?, ?> placed() {
        // Takes the first child of orders, so it is only meaningful when exactly one order exists,
        // as after a single purchase on an empty store.
        return (Map<?, ?>) ((Map<?, ?>) at("orders")).values().iterator().next();
    }

    /** The types of the in-app notifications of uid, in order. */
    private static String notes(String uid) {
        StringBuilder out = new StringBuilder();
        // Joins each notification's type with commas in the map's iteration order; two
        // notifications of one type give "order_accepted,order_accepted", so duplicates are
        // visible rather than merged.
        for (Object n : ((Map<?, ?>) at("notifications/" + uid)).values()) out.append(out.length() > 0 ? "," : "").append(((Map<?, ?>) n).get("type"));
        return out.toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static View row(Activity a, int rvId, int i) {
        return list(a, rvId).getChildAt(i);
    }

    /** The text of view id in an activity, a dialog or a row. */
    private static String text(Object on, int id) {
        // Anything that is neither an Activity nor a Dialog is cast to View, so passing any other
        // object fails with a ClassCastException.
        View v = on instanceof Activity ? ((Activity) on).findViewById(id) : on instanceof Dialog ? ((Dialog) on).findViewById(id)
                : ((View) on).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The text of view id in each row of list rvId, without the label before ": ". */
    private static String column(Activity a, int rvId, int id) {
        RecyclerView rv = list(a, rvId);
        StringBuilder out = new StringBuilder();
        // The regex is greedy, so it strips everything up to the last ": " in the text; "Approved
        // by: Kim Lee" becomes "Kim Lee", and text with no ": " is kept whole. Rows are joined
        // with "|" in on-screen order.
        for (int i = 0; i < rv.getChildCount(); i++) out.append(i > 0 ? "|" : "").append(text(rv.getChildAt(i), id).replaceAll("^.*: ", ""));
        return out.toString();
    }

    private static void press(View row, int id) {
        // Clicks the button inside the given row, not in the activity, then idles so listeners,
        // store writes and list updates finish before the caller asserts.
        row.findViewById(id).performClick();
        idle();
    }

    private static Dialog dialog() {
        // Always the most recently shown dialog, so each caller must read it right after the tap
        // that opens it.
        return ShadowDialog.getLatestDialog();
    }

    /** The filter dialog behind button: each spinner id given set to its position, then Apply. */
    private static void filter(Activity a, int button, int... spinnerAndPosition) {
        // The spinner values are pairs: an even index holds a spinner id and the next holds the
        // position to select. Spinners not named keep whatever the dialog last held, so tests
        // reset an earlier spinner to 0 when they move on.
        click(a, button);
        for (int i = 0; i < spinnerAndPosition.length; i += 2) {
            ((Spinner) dialog().findViewById(spinnerAndPosition[i])).setSelection(spinnerAndPosition[i + 1]);
        }
        dialog().findViewById(R.id.btnApplyFilter).performClick();
        idle();
    }

    /** Types amount into field of row, presses button: the field's error, or null. */
    private static String pay(View row, int field, int button, String amount) {
        EditText input = row.findViewById(field);
        // Clears any error left by a previous call on the same field, otherwise an accepted amount
        // would still report the old message instead of null.
        input.setError(null);
        input.setText(amount);
        press(row, button);
        // A null error means the screen accepted the amount; otherwise the error's text is
        // returned for comparison.
        return input.getError() == null ? null : input.getError().toString();
    }

    private static Activity tab(Activity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.bottomNav)).setSelectedItemId(item);
        idle();
        return next(a);
    }

    private static Activity collector(int item) {
        Activity home = logIn("kim@test.ph");
        // Item 0 keeps the collector on the screen shown after login, which the tests treat as the
        // order requests list; any other item switches tab.
        return item == 0 ? home : tab(home, item);
    }

    /** The gallery: serves its photos as streams only. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Opening a file descriptor always fails, so the app's image read can only succeed through
         * the input stream that pickProof registers for the photo's Uri.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException { throw new FileNotFoundException(); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        /**
         * Reports every Uri as a PNG so the app treats the returned content as an image.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Upload proof: the gallery picker returns a photo. */
    private static void pickProof(Activity a) {
        click(a, R.id.btnUploadProof);
        // The app is expected to start a chooser for result; the real GET_CONTENT intent sits
        // inside it as EXTRA_INTENT, which the next line checks.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 20 by 20 PNG is encoded so the app can decode the picked photo and store a
        // non-empty proof string.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers Gallery under the authority "gallery", which matches the content Uri built
        // next, so the resolver can find a provider for it.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Uri uri = Uri.parse("content://gallery/proof1");
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers the photo back to the activity that asked, as if the user picked it, and idle
        // lets the app load it before the caller sends proof.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** The product page as the product list opens it: Stall A's p1, Tilapia at 25.0 a kilo, 10 in stock. */
    private static Activity productPage() {
        // These extras are the only inputs the product page gets; with price 25.0 and quantity 2 a
        // cash order totals 50.00, which the payment screen checks.
        Intent intent = new Intent().putExtra("name", "Tilapia").putExtra("stall", "Stall A").putExtra("unit", "kg")
                .putExtra("stock", 10).putExtra("price", 25.0).putExtra("dispatcherName", "Dan Lee")
                .putExtra("dispatcherId", "d1").putExtra("productId", "p1").putExtra("purchaseType", "direct");
        Activity page = Robolectric.buildActivity(HarvestDescriptionActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /** On the product page: quantity, the payment choice (0 cash, 1 e-wallet), confirm: the payment screen. */
    private static Activity buy(Activity page, String qty, int method) {
        type(page, R.id.quantityInput, qty);
        click(page, R.id.orderNowBtn);
        ((AlertDialog) dialog()).getListView().performItemClick(null, method, method);
        idle();
        // The confirm button belongs to a second dialog that appears after the choice, so dialog()
        // here reads that newer dialog.
        dialog().findViewById(R.id.btnDialogConfirm).performClick();
        idle();
        return next(page);
    }

    // ---- the jobs, as the roles meet ----

    @Test
    public void j23_j25_j28_customerPaysOrderCollectorAcceptsDispatcherCompletes() {
        // Stock starts at 10 so the later acceptance can be seen taking off the ordered 2.
        data("products/p1", "stock", 10);
        logIn("cara@test.ph");
        Activity pay = buy(productPage(), "2", 0);
        // Cash at quantity 2 and 25.0 per kilo gives a total of 50.00, and half of it, 25.00, is
        // asked for up front.
        assertEquals("Downpayment (50%): ₱25.00", text(pay, R.id.txtDownpayment));
        // Dispatcher d1 has a QR URL, so tapping the image opens a dialog; it is dismissed so the
        // next dialog() reads fresh state.
        click(pay, R.id.imgQR);
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        // Sending before a photo is picked must be refused with a toast and must not finish the
        // screen.
        click(pay, R.id.btnSendProof);
        assertEquals("Please select an image first", toast());
        pickProof(pay);
        click(pay, R.id.btnSendProof);
        assertTrue(pay.isFinishing());
        assertEquals("Paid 50% Downpayment: ₱25.00", toast());
        Map<?, ?> placed = placed();
        // The stored order must hold the computed numbers and statuses: totalPrice 50.0,
        // downpaymentAmount 25.0, paymentStatus downpayment and approvalStatus pending.
        assertEquals(Arrays.asList(50.0, 25.0, "downpayment", "pending", "Cara Cruz"), Arrays.asList(placed.get("totalPrice"),
                placed.get("downpaymentAmount"), placed.get("paymentStatus"), placed.get("approvalStatus"), placed.get("customerName")));
        assertFalse(((String) placed.get("paymentProofBase64")).isEmpty());
        // Collector k1 of the same stall gets exactly one new_order notification for the new
        // order.
        assertEquals("new_order", notes("k1"));

        Activity requests = collector(0);
        View row = row(requests, R.id.rvOrderRequests, 0);
        assertEquals("Cara Cruz", text(row, R.id.txtCustomerName));
        // The cash order carries a proof photo, so its row shows the proof thumbnail.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgProofPayment).getVisibility());
        // The button is tapped twice, once without idling; the store must still record one
        // acceptance, with stock 10 minus 2 giving 8 and one notification each for c1 and d1.
        row.findViewById(R.id.btnAccept).performClick();
        press(row, R.id.btnAccept);
        assertEquals("Order accepted", toast());
        assertEquals("accepted", placed().get("approvalStatus"));
        assertEquals("Kim Lee", placed().get("approvedBy"));
        assertEquals(8L, at("products/p1/stock"));
        assertEquals("order_accepted", notes("c1"));
        assertEquals("order_processing", notes("d1"));
        // An accepted order is no longer a request, so the list empties without reopening the
        // screen.
        assertEquals(0, list(requests, R.id.rvOrderRequests).getChildCount());

        Activity orders = tab(logIn("dan@test.ph"), R.id.nav_orders);
        row = row(orders, R.id.ordersRecycler, 0);
        // The dispatcher's row shows who accepted it, read from the approvedBy value the
        // collector's tap wrote.
        assertEquals("Approved by: Kim Lee", text(row, R.id.txtApprovedBy));
        press(row, R.id.btnCompleteOrder);
        assertEquals("Order marked as completed", toast());
        assertEquals("completed", placed().get("orderStatus"));
        // The row is fetched again because the list rebinds after the write; the completed marker
        // must show on the fresh row.
        assertEquals(View.VISIBLE, row(orders, R.id.ordersRecycler, 0).findViewById(R.id.txtOrderCompleted).getVisibility());
    }

    @Test
    public void j24_j26_j27_customerPaysBalanceCollectorVerifiesItAndHistoryShowsIt() {
        // Total 100.0 with 50.0 paid leaves an outstanding 50.00 on this cash order.
        order("o1", "cash", "downpayment", "pending", 100.0, 50.0);
        // The request is accepted first because the customer's pay button is enabled only for
        // accepted orders.
        press(row(collector(0), R.id.rvOrderRequests, 0), R.id.btnAccept);
        Activity profile = tab(logIn("cara@test.ph"), R.id.nav_profile_user);
        click(profile, R.id.btnMyBalances);
        Activity balances = next(profile);
        press(row(balances, R.id.rvUserBalances, 0), R.id.btnPayBalance);
        Activity pay = next(balances);
        // The balance screen shows total minus paid, 100 minus 50, labelled as the outstanding
        // balance.
        assertEquals("Outstanding Balance: ₱50.00", text(pay, R.id.txtDownpayment));
        click(pay, R.id.imgQR);
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        click(pay, R.id.btnSendProof);
        assertEquals("Please select a proof image first", toast());
        pickProof(pay);
        click(pay, R.id.btnSendProof);
        assertTrue(pay.isFinishing());
        // Sending proof for a balance updates the existing order o1 rather than creating a new
        // one, and marks it proof_submitted.
        assertEquals("proof_submitted", at("orders/o1/paymentStatus"));
        assertFalse(at("orders/o1/paymentProofBase64").toString().isEmpty());
        assertEquals("payment_submitted", notes("k1"));
        // The balances screen is still open under the finished payment screen and must have
        // rebound the row live: the button now reads as awaiting verification and is disabled.
        View button = row(balances, R.id.rvUserBalances, 0).findViewById(R.id.btnPayBalance);
        assertEquals("Proof Submitted — Awaiting Verification", ((TextView) button).getText().toString());
        assertFalse(button.isEnabled());

        Activity collectorBalances = collector(R.id.nav_balance);
        View row = row(collectorBalances, R.id.rvOutstandingBalances, 0);
        // The collector sees the proof thumbnail because the customer's photo was stored on o1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgProof).getVisibility());
        // Receiving 50 on an outstanding 50 brings the paid amount to 100, equal to the total, so
        // the order becomes paid and leaves the list.
        assertNull(pay(row, R.id.etAmountReceived, R.id.btnVerifyProof, "50"));
        assertEquals("Fully paid! ₱100.00", toast());
        // The test expects the customer's notification list to be two order_accepted entries: one
        // from the acceptance and one from the verified payment.
        assertEquals("order_accepted,order_accepted", notes("c1"));
        assertEquals("paid", at("orders/o1/paymentStatus"));
        assertEquals(100.0, at("orders/o1/downpaymentAmount"));
        assertEquals(0, list(collectorBalances, R.id.rvOutstandingBalances).getChildCount());

        Activity history = tab(collectorBalances, R.id.nav_history);
        // Tapping a history row opens a receipt dialog built from the order; a fully paid order
        // shows "Fully Paid".
        row(history, R.id.rvOrderHistory, 0).performClick();
        idle();
        assertEquals("Customer: Cara Cruz", text(dialog(), R.id.receiptCustomer));
        assertEquals("Payment Status: Fully Paid", text(dialog(), R.id.receiptPaymentStatus));
    }

    @Test
    public void j23_wonBidPaidByEwalletSendsTheBidPriceInFull() {
        long now = System.currentTimeMillis();
        // The session ended an hour ago with c1 as winner, so the won bid can be paid; currentBid
        // 300.0 for quantity 3 is the whole price.
        data("bidding_sessions/b1", "productId", "b1", "productName", "Lapu-Lapu", "quantity", 3, "currentBid", 300.0,
                "dispatcherId", "d1", "stallName", "Stall A", "startTime", now - 2 * 3600000L, "endTime", now - 3600000L,
                "winnerId", "c1", "winnerName", "Cara Cruz", "endNotified", true);
        logIn("cara@test.ph");
        Activity bid = Robolectric.buildActivity(BiddingDescriptionActivity.class, new Intent().putExtra("bidId", "b1")).setup().get();
        idle();
        click(bid, R.id.btnPayNow);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        idle();
        Activity pay = next(bid);
        assertEquals("Total Amount: ₱300.00", text(pay, R.id.txtTotal));
        pickProof(pay);
        click(pay, R.id.btnSendProof);
        assertEquals("Order placed successfully", toast());
        // The whole 300.0 is stored as paid, the status is paid and the order is marked as a bid
        // purchase.
        assertEquals(Arrays.asList(300.0, "paid", "bid"),
                Arrays.asList(placed().get("downpaymentAmount"), placed().get("paymentStatus"), placed().get("purchaseType")));
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void paymentQrComesFromTheStallWhenTheDispatcherHasNoneElseItWarns() {
        // Rewrites d1 without a qrCodeURL, and k1 also has none, so the payment screen has no QR
        // to load and warns twice.
        doc("staff/d1", "firstName", "Dan", "role", "dispatcher", "stallName", "Stall A");
        logIn("cara@test.ph");
        Activity page = productPage();
        Activity pay = buy(page, "1", 1);
        assertEquals("QR code not available", toast());
        click(pay, R.id.imgQR);
        assertEquals("QR not loaded yet", toast());

        // Once another staff member of Stall A has a QR URL, a fresh payment screen from the same
        // page finds it and the QR dialog opens.
        doc("staff/k1", "role", "collector", "stallName", "Stall A", "qrCodeURL", "https://qr.test/k1.png");
        click(buy(page, "1", 1), R.id.imgQR);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void customerBalancesListOwnUnpaidOrdersWithPayButtonOnlyWhenAccepted() {
        Activity profile = tab(logIn("cara@test.ph"), R.id.nav_profile_user);
        click(profile, R.id.btnMyBalances);
        Activity balances = next(profile);
        // The orders are written after the balances screen is already open, so the list must
        // follow the store live.
        order("o1", "credit", "credit", "pending", 60.0, 0.0, "productName", "A");
        order("o2", "cash", "downpayment", "accepted", 100.0, 50.0, "productName", "B");
        order("o3", "ewallet", "proof_submitted", "accepted", 100.0, 0.0, "productName", "C");
        order("o4", "cash", "paid", "accepted", 100.0, 100.0);
        order("o5", "ewallet", "paid", "pending", 100.0, 100.0);
        order("o6", "credit", "credit", "accepted", 60.0, 0.0, "customerId", "c2");
        // Only c1's orders that are not yet paid appear: o4 and o5 are paid and o6 belongs to c2.
        // The pending o1 shows without a pay button, o2 can be paid and o3 awaits verification.
        assertEquals("A|B|C", column(balances, R.id.rvUserBalances, R.id.txtProduct));
        assertEquals(View.GONE, balances.findViewById(R.id.txtNoBalances).getVisibility());
        assertEquals(View.GONE, row(balances, R.id.rvUserBalances, 0).findViewById(R.id.btnPayBalance).getVisibility());
        assertTrue(row(balances, R.id.rvUserBalances, 1).findViewById(R.id.btnPayBalance).isEnabled());
        assertFalse(row(balances, R.id.rvUserBalances, 2).findViewById(R.id.btnPayBalance).isEnabled());
        // The id o25 sorts between o2 and o3 as text, so the new order lands at index 2, in the
        // row that earlier showed C's disabled button.
        order("o25", "cash", "downpayment", "accepted", 100.0, 50.0, "productName", "D");
        // Reading row 2 after the insert proves a rebound row loses the disabled state and label
        // left from the order it showed before.
        TextView payD = row(balances, R.id.rvUserBalances, 2).findViewById(R.id.btnPayBalance);
        assertEquals("A|B|D|C", column(balances, R.id.rvUserBalances, R.id.txtProduct));
        assertTrue(payD.isEnabled());
        assertEquals("Pay Balance", payD.getText().toString());
    }

    @Test
    public void requestsOfTheStallAreRejectedOnlyWithAReasonAndStockStopsAtZero() {
        // Stock 1 against o1's quantity of 2 checks that acceptance stops the stock at 0 instead
        // of going negative.
        data("products/p1", "stock", 1);
        order("o1", "ewallet", "paid", "pending", 50.0, 50.0, "timestamp", 3000L);
        order("o2", "credit", "credit", "pending", 50.0, 0.0, "timestamp", 2000L, "paymentProofBase64", "aGVsbG8=");
        order("o3", "credit", "credit", "pending", 50.0, 0.0, "stallName", "Stall B");
        order("o4", "credit", "credit", "accepted", 50.0, 0.0);
        Activity home = collector(0);
        int rv = R.id.rvOrderRequests;
        // Only the two pending orders of Stall A are requests: o3 is at Stall B and o4 is already
        // accepted. The newer o1, at timestamp 3000, comes before o2 at 2000.
        assertEquals(2, list(home, rv).getChildCount());
        // Row 1 is the credit order o2, and the test expects its proof thumbnail hidden even
        // though o2 carries proof data.
        assertEquals(View.GONE, row(home, rv, 1).findViewById(R.id.imgProofPayment).getVisibility());

        press(row(home, rv, 1), R.id.btnReject);
        Dialog reject = dialog();
        // Confirming with no reason chosen shows an error and must not reject the order.
        reject.findViewById(R.id.btnConfirmReject).performClick();
        assertEquals(View.VISIBLE, reject.findViewById(R.id.txtRejectError).getVisibility());
        ((RadioButton) reject.findViewById(R.id.radioOutOfStock)).setChecked(true);
        assertEquals(View.GONE, reject.findViewById(R.id.txtRejectError).getVisibility());
        assertEquals("Item out of stock", text(reject, R.id.edtRejectReason));
        ((RadioButton) reject.findViewById(R.id.radioInvalidPayment)).setChecked(true);
        assertEquals("Invalid or unclear payment proof", text(reject, R.id.edtRejectReason));
        ((RadioButton) reject.findViewById(R.id.radioOther)).setChecked(true);
        // With Other chosen the dialog stays open until a reason is typed in the field.
        reject.findViewById(R.id.btnConfirmReject).performClick();
        assertTrue(reject.isShowing());
        ((TextView) reject.findViewById(R.id.edtRejectReason)).setText("Wrong stall");
        reject.findViewById(R.id.btnConfirmReject).performClick();
        idle();
        assertFalse(reject.isShowing());
        assertEquals("Order rejected", toast());
        assertEquals("rejected", at("orders/o2/approvalStatus"));
        assertEquals("Wrong stall", at("orders/o2/rejectionReason"));
        // The customer's notification carries the typed reason, so the reason reaches the customer
        // as well as the order.
        assertTrue(at("notifications/c1").toString().contains("Reason: Wrong stall"));

        // After the rejection o1 is the only request left at index 0; accepting its 2 kg with 1 in
        // stock leaves stock at 0.
        press(row(home, rv, 0), R.id.btnAccept);
        assertEquals(0L, at("products/p1/stock"));
    }

    @Test
    public void collectorBalancesKeepAcceptedUnpaidOrdersOfTheStallWithSearchAndFilters() {
        order("o1", "credit", "credit", "accepted", 60.0, 0.0, "customerName", "Ann Go");
        order("o2", "cash", "downpayment", "accepted", 100.0, 50.0, "customerName", "Ben Uy", "purchaseType", "bid");
        order("o3", "ewallet", "proof_submitted", "accepted", 100.0, 0.0, "timestamp", System.currentTimeMillis() - 4 * DAY);
        order("o4", "cash", "paid", "accepted", 100.0, 100.0);
        order("o5", "credit", "credit", "pending", 60.0, 0.0);
        order("o6", "credit", "credit", "accepted", 60.0, 0.0, "stallName", "Stall B");
        Activity balances = collector(R.id.nav_balance);
        int names = R.id.txtCustomerName, rv = R.id.rvOutstandingBalances;
        // Only accepted, unpaid orders of Stall A are listed; o4 is paid, o5 pending and o6 at
        // Stall B. Names appear alphabetically here, and o3 keeps the default Cara Cruz.
        assertEquals("Ann Go|Ben Uy|Cara Cruz", column(balances, rv, names));
        // Search ignores case, so "BEN" finds Ben Uy; a search with no match shows the empty-list
        // text instead of rows.
        type(balances, R.id.etSearch, "BEN");
        assertEquals("Ben Uy", column(balances, rv, names));
        type(balances, R.id.etSearch, "zzz");
        assertEquals("No Outstanding Balances", text(balances, R.id.txtOutstandingBalances));
        type(balances, R.id.etSearch, "");
        // Status positions 1 to 3 keep the credit, downpayment and proof_submitted orders; index 0
        // is unused because the loop starts at 1.
        String[] byStatus = {"", "Ann Go", "Ben Uy", "Cara Cruz"};
        for (int i = 1; i < 4; i++) {
            filter(balances, R.id.btnFilter, R.id.spinnerStatus, i);
            assertEquals(byStatus[i], column(balances, rv, names));
        }
        // Status goes back to 0 in the same call so that only the purchase type, position 2,
        // narrows the list to the bid order of Ben Uy.
        filter(balances, R.id.btnFilter, R.id.spinnerStatus, 0, R.id.spinnerPurchaseType, 2);
        assertEquals("Ben Uy", column(balances, rv, names));
        // Sort position 1 reverses the default order for these three rows.
        filter(balances, R.id.btnFilter, R.id.spinnerPurchaseType, 0, R.id.spinnerSort, 1);
        assertEquals("Cara Cruz|Ben Uy|Ann Go", column(balances, rv, names));
    }

    @Test
    public void collectorPaymentsCheckTheAmountAndSetTheStatusTheyLeave() {
        // Each order's outstanding amount is total minus downpaymentAmount: o1 has 50, o2 60, o3
        // 50 and o4 none.
        order("o1", "cash", "downpayment", "accepted", 100.0, 50.0, "customerName", "Ann Go");
        order("o2", "credit", "proof_submitted", "accepted", 60.0, 0.0, "customerName", "Ben Uy", "paymentProofBase64", "aGVsbG8=");
        order("o3", "cash", "proof_submitted", "accepted", 100.0, 50.0, "paymentProofBase64", "aGVsbG8=");
        order("o4", "credit", "credit", "accepted", 60.0, 60.0, "customerName", "Dan Diaz");
        Activity balances = collector(R.id.nav_balance);
        int rv = R.id.rvOutstandingBalances, amount = R.id.etPaymentAmount, add = R.id.btnAddPayment;
        View ann = row(balances, rv, 0);
        // Validation runs in this order: empty, not a number, not above zero, then above the
        // outstanding 50; each rejected attempt leaves the stored amount at 50.
        assertEquals("Enter amount", pay(ann, amount, add, ""));
        assertEquals("Invalid amount", pay(ann, amount, add, "1.2.3"));
        assertEquals("Amount must be greater than 0", pay(ann, amount, add, "0"));
        assertEquals("Amount exceeds outstanding balance of ₱50.00", pay(ann, amount, add, "60"));
        assertEquals(50.0, at("orders/o1/downpaymentAmount"));
        // Adding 20 to 50 gives 70 of 100, still short, so the status stays downpayment.
        assertNull(pay(ann, amount, add, "20"));
        assertEquals("Payment of ₱20.00 added!", toast());
        assertEquals(70.0, at("orders/o1/downpaymentAmount"));
        assertEquals("downpayment", at("orders/o1/paymentStatus"));
        press(row(balances, rv, 0), R.id.btnRemindUser);
        assertEquals("Reminder sent to Ann Go", toast());
        // The reminder quotes the remaining balance, 100 minus 70 is 30, with the product and
        // stall names.
        assertTrue(at("notifications/c1").toString().contains("outstanding balance of ₱30.00 for your order of Tilapia from Stall A"));
        // A second reminder adds a second notification rather than replacing the first.
        press(row(balances, rv, 0), R.id.btnRemindUser);
        assertEquals("outstanding_balance,outstanding_balance", notes("c1"));

        int received = R.id.etAmountReceived, verify = R.id.btnVerifyProof;
        View ben = row(balances, rv, 1);
        assertEquals("Enter the amount received", pay(ben, received, verify, ""));
        // For o2 the outstanding amount is 60 minus 0, so 61 is refused.
        assertEquals("Amount exceeds outstanding balance of ₱60.00", pay(ben, received, verify, "61"));
        assertNull(pay(ben, received, verify, "20"));
        // Receiving 20 of 60 leaves 40, and o2 returns from proof_submitted to its method's
        // status, credit.
        assertEquals("₱20.00 received. Remaining: ₱40.00", toast());
        assertEquals(Arrays.asList("credit", 20.0), Arrays.asList(at("orders/o2/paymentStatus"), at("orders/o2/downpaymentAmount")));
        // o3 goes from 50 to 80 of 100 and falls back from proof_submitted to downpayment.
        assertNull(pay(row(balances, rv, 2), received, verify, "30"));
        assertEquals(Arrays.asList("downpayment", 80.0), Arrays.asList(at("orders/o3/paymentStatus"), at("orders/o3/downpaymentAmount")));

        // o4 already has 60 of 60 recorded, and marking it paid sets the status without asking for
        // an amount.
        press(row(balances, rv, 3), R.id.btnMarkAsPaid);
        assertEquals("Marked as fully paid!", toast());
        assertEquals("paid", at("orders/o4/paymentStatus"));
        // Another 30 brings o1 from 70 to 100, so it becomes paid; with o4 also paid only Ben Uy
        // and Cara Cruz remain.
        assertNull(pay(row(balances, rv, 0), amount, add, "30"));
        assertEquals("paid", at("orders/o1/paymentStatus"));
        assertEquals("Ben Uy|Cara Cruz", column(balances, rv, R.id.txtCustomerName));
        order("o5", "ewallet", "proof_submitted", "accepted", 50.0, 0.0, "customerName", "Abe Ong", "paymentProofBase64", "aGVsbG8=");
        // performClick returns true only if a click listener ran, so the proof image of the row
        // with proof data must be clickable.
        assertTrue(row(balances, rv, 0).findViewById(R.id.imgProof).performClick());
        order("o6", "ewallet", "proof_submitted", "accepted", 50.0, 0.0, "customerName", "Abby Ong");
        // Abby Ong sorts before Abe Ong by name even though o6 was written after o5, so the list
        // is ordered by customer name.
        assertEquals("Abby Ong|Abe Ong|Ben Uy|Cara Cruz", column(balances, rv, R.id.txtCustomerName));
        // Row 0 now shows o6, which has no proof data, so the rebound row must have dropped the
        // click listener o5 left behind.
        assertFalse(row(balances, rv, 0).findViewById(R.id.imgProof).performClick());
    }

    @Test
    public void orderScreensStopListeningWhenClosed() {
        Activity profile = tab(logIn("cara@test.ph"), R.id.nav_profile_user);
        click(profile, R.id.btnMyBalances);
        // Each screen here listens to the store; closes is called on every screen whose list was
        // opened, once per tab for the collector and the dispatcher.
        closes(profile);
        Activity home = collector(0);
        for (int item : new int[] {R.id.nav_balance, R.id.nav_history}) {
            ((BottomNavigationView) home.findViewById(R.id.bottomNav)).setSelectedItemId(item);
            idle();
            closes(home);
        }
        Activity dispatcher = logIn("dan@test.ph");
        ((BottomNavigationView) dispatcher.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_orders);
        idle();
        closes(dispatcher);
    }

    @Test
    public void historyFiltersByStatusDateTypeAndSourceIncludingWalkInSales() {
        long now = System.currentTimeMillis();
        // h5 is at Stall B and is left out; the other orders are backdated so date, overdue and
        // newest-first rules each see a different age.
        order("h1", "cash", "paid", "accepted", 50.0, 50.0, "orderStatus", "completed", "timestamp", now - 1);
        order("h2", "cash", "downpayment", "accepted", 50.0, 25.0, "productName", "Bangus", "customerName", "Ben Uy",
                "timestamp", now - 40 * DAY);
        order("h3", "credit", "credit", "pending", 50.0, 0.0, "productName", "Galunggong", "purchaseType", "bid", "timestamp", now - 2);
        order("h4", "credit", "credit", "rejected", 50.0, 0.0, "productName", "Tuna", "timestamp", now - 4 * DAY);
        order("h5", "credit", "credit", "pending", 50.0, 0.0, "stallName", "Stall B");
        logIn("dan@test.ph");
        Activity page = productPage();
        // The dispatcher records a walk-in sale from the same product page, which history must
        // list alongside app orders.
        click(page, R.id.btnWalkIn);
        Activity walkIn = next(page);
        ((RadioButton) walkIn.findViewById(R.id.rbManual)).setChecked(true);
        type(walkIn, R.id.etManualName, "Walk Lee");
        type(walkIn, R.id.etQuantity, "1");
        click(walkIn, R.id.btnConfirmOrder);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Activity history = collector(R.id.nav_history);
        int rv = R.id.rvOrderHistory, names = R.id.txtDescription;
        // History lists the stall's orders newest first: the walk-in sale, h1, h3, h4, then the
        // 40-day-old h2.
        assertEquals("Tilapia|Tilapia|Galunggong|Tuna|Bangus", column(history, rv, names));
        // Search matches the customer name, as "ben" finds Ben Uy's Bangus, and ignores case in
        // product names, as "GALUNG" finds Galunggong.
        type(history, R.id.etSearch, "ben");
        assertEquals("Bangus", column(history, rv, names));
        type(history, R.id.etSearch, "GALUNG");
        assertEquals("Galunggong", column(history, rv, names));
        type(history, R.id.etSearch, "");
        // All, Paid, Downpayment, Credit, Pending, Completed, Rejected, Overdue
        String[] byStatus = {"", "Tilapia|Tilapia", "Bangus", "Galunggong|Tuna", "Galunggong|Tuna|Bangus", "Tilapia|Tilapia", "Tuna", "Bangus"};
        for (int i = 1; i < byStatus.length; i++) {
            filter(history, R.id.btnFilter, R.id.spinnerStatus, i);
            assertEquals(byStatus[i], column(history, rv, names));
        }
        // Date position 1 keeps the three orders made just now and drops those 4 and 40 days old.
        filter(history, R.id.btnFilter, R.id.spinnerStatus, 0, R.id.spinnerDate, 1);
        assertEquals("Tilapia|Tilapia|Galunggong", column(history, rv, names));
        filter(history, R.id.btnFilter, R.id.spinnerDate, 0, R.id.spinnerOrderType, 2);
        assertEquals("Galunggong", column(history, rv, names));
        // Order type 1 keeps the direct app orders; one of the two Tilapia rows drops out while
        // Tuna and Bangus stay.
        filter(history, R.id.btnFilter, R.id.spinnerOrderType, 1);
        assertEquals("Tilapia|Tuna|Bangus", column(history, rv, names));
        // Source position 2 keeps only the walk-in sale, whose receipt shows the manually typed
        // customer name.
        filter(history, R.id.btnFilter, R.id.spinnerOrderType, 0, R.id.spinnerSource, 2);
        assertEquals("Tilapia", column(history, rv, names));
        row(history, rv, 0).performClick();
        idle();
        assertEquals("Customer: Walk Lee", text(dialog(), R.id.receiptCustomer));
    }

    @Test
    public void dispatcherOrdersListOwnOpenOrdersAcceptedFirstWithSearchAndFilter() {
        long now = System.currentTimeMillis();
        order("o1", "cash", "downpayment", "pending", 50.0, 25.0, "productName", "A", "timestamp", now - 3000L);
        order("o2", "credit", "credit", "accepted", 50.0, 0.0, "productName", "B", "timestamp", now - 1000L, "customerName", "Ben Uy");
        order("o3", "credit", "credit", "accepted", 50.0, 0.0, "productName", "C", "timestamp", now - 2000L);
        order("o4", "credit", "credit", "accepted", 50.0, 0.0, "productName", "D", "orderStatus", "completed");
        order("o5", "credit", "credit", "rejected", 50.0, 0.0, "productName", "E");
        order("o6", "credit", "credit", "pending", 50.0, 0.0, "productName", "F", "dispatcherId", "d2");
        Activity orders = tab(logIn("dan@test.ph"), R.id.nav_orders);
        int rv = R.id.ordersRecycler, product = R.id.txtProduct;
        // Only d1's open orders show: rejected o5 and d2's o6 are left out. Accepted orders come
        // first, the older C before B, then pending A, then completed D.
        assertEquals("C|B|A|D", column(orders, rv, product));
        // Search matches customer names, so "uy" finds only Ben Uy's order B.
        type(orders, R.id.etSearchOrders, "uy");
        assertEquals("B", column(orders, rv, product));
        type(orders, R.id.etSearchOrders, "");
        int[] radios = {R.id.rbPending, R.id.rbAccepted, R.id.rbCompleted, R.id.rbAll};
        // Each entry is the list expected after the radio at the same index in radios is applied;
        // accepted keeps D too, since D was accepted before it was completed.
        String[] shown = {"A", "C|B|D", "D", "C|B|A|D"};
        for (int i = 0; i < radios.length; i++) {
            click(orders, R.id.btnFilterOrders);
            ((RadioGroup) dialog().findViewById(R.id.radioStatus)).check(radios[i]);
            dialog().findViewById(R.id.btnApplyFilter).performClick();
            assertEquals(shown[i], column(orders, rv, product));
        }
    }
}
