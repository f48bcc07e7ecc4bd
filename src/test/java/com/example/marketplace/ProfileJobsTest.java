/*
 * Robolectric tests drive each role's profile screen and the two profile editors against the
 * in-memory StubStore. Every test starts from a cleared store and seeds accounts and documents
 * through the customer, staff and dispatcherData builders. It then logs in and opens the profile
 * from the home screen's navigation. Assertions read the rows, dialogs, toasts, started intents
 * and stored documents back through the helpers at the bottom. photoFlow and pick are shared by
 * both editor tests, so the gallery pick, Base64 save, view and remove sequence is checked the
 * same way for customers and staff. Listener counts in StubStore.watchers are compared before and
 * after a profile's life to prove it detaches what it attached.
 */
package com.example.marketplace;

import static com.example.marketplace.TestSupport.*;
import static org.junit.Assert.*;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.StubStore;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile jobs J29-J33: each role's profile tab, reached through log-in, and the profile editors. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Read once when the class loads and shared by every test, so all seeded timestamps are
     * offsets from one instant; for example, NOW - 40 * 24 * HOUR is forty days before it.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long HOUR = 3_600_000L;

    /**
     * Clearing the store before each test keeps documents, listeners and the signed-in user from
     * leaking between tests that reuse ids such as c1 and d1.
     */
    @Before
    public void setUp() {
        StubStore.reset();
    }

    // ---- J29 customer profile ----

    @Test
    public void customerProfileShowsOwnDataAndOpensEachScreen() {
        // A raw 40x40 PNG in Base64 with no data-URI prefix; the width check below proves the
        // profile decodes this plain form.
        customer(png(40, 40));
        doc("customers/c1/following/d1", "stallName", "Stall 7", "dispatcherId", "d1", "dispatcherName", "Ben");
        data("orders/o1", "customerId", "c1", "productName", "Tilapia", "quantity", 2, "totalPrice", 160.0,
                "paymentMethod", "cash", "paymentStatus", "paid", "approvalStatus", "approved",
                "orderStatus", "completed", "stallName", "Stall 7", "purchaseType", "direct", "timestamp", NOW - HOUR,
                "orNumber", "OR-12345678");
        // o2 is newer than o1, so the expected order Bangus then Tilapia shows the orders list is
        // sorted newest first; o3 belongs to c2 and must not appear.
        data("orders/o2", "customerId", "c1", "productName", "Bangus", "timestamp", NOW);
        data("orders/o3", "customerId", "c2", "productName", "Crab", "timestamp", NOW);
        Activity p = nav(logIn("ana@x.com"), R.id.nav_profile_user);
        assertEquals("Ana Cruz", text(p, R.id.tvName));
        assertEquals(40, bitmap(p, R.id.imgProfile).getWidth());
        assertEquals("1 Following", text(p, R.id.tvFollowing));
        assertEquals(asList("Bangus", "Tilapia"), orders(p));

        click(p, R.id.tvFollowing);
        // The following dialog lists stall names, and tapping the first opens that stall with the
        // id taken from the following document's dispatcherId.
        assertEquals("Stall 7", list().getItemAtPosition(0));
        item(0);
        Intent stall = next(p).getIntent();
        assertEquals(StallDescriptionActivity.class.getName(), stall.getComponent().getClassName());
        assertEquals("d1|Stall 7|Ben", join(stall::getStringExtra, "stallId", "stallName", "dispatcherName"));

        // Row 1 is Tilapia, the older and fully detailed order, because the list is newest first.
        row((RecyclerView) p.findViewById(R.id.rvOrders), 1).performClick();
        View receipt = dialog().findViewById(R.id.receiptProduct).getRootView();
        // Stored codes are turned into labels, "cash" to "Cash", "paid" to "Fully Paid" and
        // "completed" to "Completed", and the 160.0 total is printed with two decimals after the
        // peso sign.
        assertEquals("Product: Tilapia|Quantity: 2kg|Total Price: ₱160.00|Payment Method: Cash|"
                + "Payment Status: Fully Paid|Order Status: Completed|OR No.: OR-12345678",
                texts(receipt, R.id.receiptProduct, R.id.receiptQuantity, R.id.receiptTotal,
                        R.id.receiptPaymentMethod, R.id.receiptPaymentStatus, R.id.receiptOrderStatus, R.id.receiptORNumber));
        press(android.R.id.button1);

        click(p, R.id.imgProfile);
        assertNotNull(((ImageView) dialog().findViewById(R.id.previewImage)).getDrawable());
        // Each opens call consumes the intent it checks, so the next call inspects only the
        // activity its own click started.
        opens(p, R.id.btnMyBalances, UserBalanceActivity.class);
        opens(p, R.id.btnMessage, ChatListActivity.class);
        opens(p, R.id.btnEditProfile, EditProfileUser.class);
        opens(p, R.id.nav_stalls, StallsActivity.class);
        opens(p, R.id.nav_bidding, BiddingActivity.class);
        opens(p, R.id.nav_upcoming, UpcomingActivity.class);
        opens(p, R.id.nav_home_user, HomepageActivity.class);
        // None of the customer's navigation targets finishes the profile, unlike the collector's
        // nav_balance below.
        assertFalse(p.isFinishing());
    }

    @Test
    public void orderSearchAndEachFilter() {
        // No photo, and four orders spread over time: now, forty days ago, four hundred days ago
        // and timestamp 0, giving the default order Tilapia, Big Tilapia, Squid, Crab.
        customer(null);
        data("orders/a", "customerId", "c1", "productName", "Tilapia", "paymentStatus", "paid",
                "paymentMethod", "cash", "purchaseType", "direct", "orderStatus", "completed", "timestamp", NOW);
        data("orders/b", "customerId", "c1", "productName", "Big Tilapia", "paymentStatus", "downpayment",
                "paymentMethod", "ewallet", "purchaseType", "bid", "approvalStatus", "pending",
                "timestamp", NOW - 40 * 24 * HOUR);
        data("orders/c", "customerId", "c1", "productName", "Crab", "paymentStatus", "credit",
                "paymentMethod", "credit", "approvalStatus", "rejected", "orderStatus", "pending", "timestamp", 0);
        data("orders/d", "customerId", "c1", "productName", "Squid", "paymentMethod", "gcash", "timestamp", NOW - 400 * 24 * HOUR);
        Activity home = logIn("ana@x.com");
        // The baseline is taken after log-in and before the profile opens, so the equality at the
        // end counts only listeners the profile itself added.
        int watching = StubStore.watchers.size();
        click(home, R.id.nav_profile_user);
        ActivityController<? extends Activity> profile = StartApp.shown(home);
        Activity p = profile.get();
        assertEquals(asList("Tilapia", "Big Tilapia", "Squid", "Crab"), orders(p));

        // Leading and trailing spaces and upper case still match, so the search trims and ignores
        // case; "Big Tilapia" matches too because the term may sit anywhere in the name.
        type(p, R.id.etSearchOrders, "  TILAPIA ");
        assertEquals(asList("Tilapia", "Big Tilapia"), orders(p));
        type(p, R.id.etSearchOrders, "");

        // Each row holds status, date, purchase type and payment method, followed by the names
        // expected in list order. "Pending" matches Big Tilapia by approvalStatus and Crab by
        // orderStatus, so both fields are checked. Orders with no purchaseType, Squid and Crab,
        // count as Direct. Squid's "gcash" matches none of Cash, E-Wallet or Credit. "This Month"
        // drops the forty-day-old order.
        String[][] cases = {
                {"Paid", "All", "All", "All", "Tilapia"},
                {"Downpayment", "All", "All", "All", "Big Tilapia"},
                {"Credit", "All", "All", "All", "Crab"},
                {"Pending", "All", "All", "All", "Big Tilapia", "Crab"},
                {"Completed", "All", "All", "All", "Tilapia"},
                {"Rejected", "All", "All", "All", "Crab"},
                {"All", "Today", "All", "All", "Tilapia"},
                {"All", "This Month", "All", "All", "Tilapia"},
                {"All", "All", "Direct", "All", "Tilapia", "Squid", "Crab"},
                {"All", "All", "Bid", "All", "Big Tilapia"},
                {"All", "All", "All", "Cash", "Tilapia"},
                {"All", "All", "All", "E-Wallet", "Big Tilapia"},
                {"All", "All", "All", "Credit", "Crab"},
                {"Pending", "All", "Direct", "Credit", "Crab"},
        };
        for (String[] c : cases) {
            filter(p, c[0], c[1], c[2], c[3], R.id.btnApplyFilter);
            // The row itself is the assertion message, so a failure names the filter combination
            // that broke.
            assertEquals(Arrays.toString(c), asList(c).subList(4, c.length), orders(p));
        }
        // Closing discards the spinners; the next open shows the applied values.
        filter(p, "Paid", "All", "All", "All", R.id.btnCloseFilter);
        assertEquals(asList("Crab"), orders(p));
        click(p, R.id.btnFilterOrders);
        View sheet = dialog().findViewById(R.id.spinnerStatus).getRootView();
        assertEquals("Pending", ((Spinner) sheet.findViewById(R.id.spinnerStatus)).getSelectedItem());
        assertEquals("Credit", ((Spinner) sheet.findViewById(R.id.spinnerPaymentMethod)).getSelectedItem());
        // Leaving the profile detaches its following and order listeners.
        profile.pause().stop().destroy();
        assertEquals(watching, StubStore.watchers.size());
    }

    @Test
    public void profilePhotoFormsAndEmptyFollowing() throws Exception {
        // The same PNG behind a data-URI prefix, 30 wide and 20 high; checking height 20 shows the
        // prefix is stripped before decoding.
        customer("data:image/png;base64," + png(30, 20));
        Activity p = nav(logIn("ana@x.com"), R.id.nav_profile_user);
        assertEquals(20, bitmap(p, R.id.imgProfile).getHeight());
        click(p, R.id.tvFollowing);
        // With no following documents, the tap shows a toast instead of a dialog.
        assertEquals("You are not following any stalls yet", toast());

        // An unparseable value must fall back to the default drawable, and tapping it still opens
        // the preview dialog.
        customer("%%not base64%%");
        p = open(ProfileUser.class);
        assertEquals(R.drawable.ic_profile85, shadowOf(drawable(p, R.id.imgProfile)).getCreatedFromResId());
        click(p, R.id.imgProfile);
        assertNotNull(dialog().findViewById(R.id.previewImage));

        byte[] image = pngBytes(30, 30);
        // A local server on an ephemeral port serves a real PNG, so the URL form of profileImage
        // is loaded over HTTP rather than decoded as Base64.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", x -> {
            x.sendResponseHeaders(200, image.length);
            x.getResponseBody().write(image);
            x.close();
        });
        server.start();
        try {
            customer("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            p = open(ProfileUser.class);
            // The URL loads off the main thread, so the loop polls up to 100 times at 50 ms, about
            // five seconds, until the drawable no longer comes from a resource; -1 marks a
            // drawable not built from a resource id.
            for (int i = 0; i < 100 && shadowOf(drawable(p, R.id.imgProfile)).getCreatedFromResId() != -1; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(-1, shadowOf(drawable(p, R.id.imgProfile)).getCreatedFromResId());
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
    }

    // ---- J30 customer profile editing ----

    @Test
    public void customerEditsProfileAndPhotoThenLogsOut() {
        customer(null);
        Activity p = nav(logIn("ana@x.com"), R.id.nav_profile_user);
        click(p, R.id.btnEditProfile);
        Activity e = next(p);
        // The editor is filled from customers/c1, with the name shown as first and last name
        // joined.
        assertEquals("Ana Cruz|ana@x.com|09170000000", texts(e, R.id.tvName, R.id.etEmail, R.id.etPhone));

        // "0917" has only four digits, so the save is refused with a field error and nothing is
        // written.
        type(e, R.id.etPhone, "0917");
        click(e, R.id.btnSave);
        assertEquals("Phone must start with 09 and be 11 digits", ((EditText) e.findViewById(R.id.etPhone)).getError());
        type(e, R.id.etPhone, "09181234567");
        type(e, R.id.etEmail, " ana@new.ph ");
        type(e, R.id.etAddress, "Pier 3");
        click(e, R.id.btnSave);
        assertEquals("09181234567|ana@new.ph|Pier 3", join(stored("customers/c1")::get, "phone", "email", "address"));
        assertEquals("Profile Updated", toast());
        assertTrue(e.isFinishing());

        e = open(EditProfileUser.class);
        photoFlow(e, R.id.imgProfile, "customers/c1", p);
        click(e, R.id.btnBack);
        assertTrue(e.isFinishing());

        e = open(EditProfileUser.class);
        // Removing the document makes the update fail; the error toast appears and the editor
        // stays open.
        StubStore.documents.remove("customers/c1");
        click(e, R.id.btnSave);
        assertTrue(toast().startsWith("Update Failed: "));
        assertFalse(e.isFinishing());
        // The customer editor logs out on the first tap, with no confirmation, unlike the staff
        // editor below.
        click(e, R.id.btnLogout);
        assertStartScreen(e);
    }

    // ---- J31 collector profile ----

    @Test
    public void collectorProfileShowsOwnDataAndDispatcherCard() {
        // The collector and the dispatcher share stallID s7, which is how the collector screen
        // finds Dan Reyes and the 60-pixel dispatcher photo for its card.
        staff("col1", "col@x.com", "collector", png(50, 50));
        staff("d1", "d@x.com", "dispatcher", png(60, 60));
        Activity p = nav(logIn("col@x.com"), R.id.nav_profile_collector);
        assertEquals("Stall 7|Stall 7|Col Reyes|Dan Reyes",
                texts(p, R.id.tvStallName, R.id.tvTopStallName, R.id.tvRealName, R.id.tvDispatcherName));
        assertEquals(50, bitmap(p, R.id.imgProfile).getWidth());
        assertEquals(60, bitmap(p, R.id.imgDispatcher).getWidth());

        click(p, R.id.imgDispatcher);
        // The preview shows the dispatcher's own bitmap at width 60, not the collector's at 50.
        assertEquals(60, ((BitmapDrawable) ((ImageView) dialog()
                .findViewById(R.id.previewImage)).getDrawable()).getBitmap().getWidth());
        press(android.R.id.button1);
        click(p, R.id.imgProfile);
        assertTrue(dialog().isShowing());

        click(p, R.id.btnMessageDispatcher);
        Intent chat = next(p).getIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The role is sent capitalised as "Dispatcher", and the stall name travels with the chat
        // intent.
        assertEquals("d1|Dan Reyes|Dispatcher|Stall 7",
                join(chat::getStringExtra, "otherUserId", "otherUserName", "otherUserRole", "stallName"));
        opens(p, R.id.btnMessage, ChatListActivity.class);
        opens(p, R.id.btnEditProfile, EditProfileCollectorActivity.class);
        opens(p, R.id.nav_balance, BalanceActivity.class);
        // Unlike the customer and dispatcher profiles, opening the balance screen finishes the
        // collector profile.
        assertTrue(p.isFinishing());
    }

    // ---- J32 dispatcher profile ----

    @Test
    public void dispatcherProfileShowsProductsBidsAndFollowers() {
        dispatcherData();
        // c2 has no customerName, which the followers dialog shows as "Unknown".
        doc("stalls/s7/followers/c1", "customerId", "c1", "customerName", "Ana");
        doc("stalls/s7/followers/c2", "customerId", "c2");
        Activity home = logIn("d@x.com");
        int watching = StubStore.watchers.size();
        click(home, R.id.nav_profile);
        ActivityController<? extends Activity> profile = StartApp.shown(home);
        Activity p = profile.get();
        assertEquals("Dan Reyes|Stall 7|Stall 7", texts(p, R.id.tvRealName, R.id.tvStallName, R.id.tvTopStallName));
        assertEquals(60, bitmap(p, R.id.imgProfile).getWidth());
        // Only d1's products are shown; p3 belongs to d2.
        assertEquals(asList("Tilapia", "Bangus"), harvest(p));
        // b1's window contains NOW, so it is the one live session; b2 starts an hour ahead and b3
        // belongs to d2.
        assertEquals(1, count(p, R.id.rvLiveBidding));
        // The profile writes statuses back from the time windows, turning b1's stored "Soon" into
        // "Active" and giving b2, which had none, "Soon".
        assertEquals("Active", at("bidding_sessions/b1/status"));
        assertEquals("Soon", at("bidding_sessions/b2/status"));
        assertEquals("2 Followers", text(p, R.id.tvFollowInfo));

        click(p, R.id.tvFollowInfo);
        assertEquals("Ana", list().getItemAtPosition(0));
        assertEquals("Unknown", list().getItemAtPosition(1));
        click(p, R.id.imgProfile);
        assertNotNull(dialog().findViewById(R.id.previewImage));
        opens(p, R.id.btnMessage, ChatListActivity.class);
        opens(p, R.id.btnEditProfile, EditProfileCollectorActivity.class);
        opens(p, R.id.nav_orders, DispatcherOrdersActivity.class);
        assertFalse(p.isFinishing());
        // A pause and resume re-attaches listeners; the final count check proves the resume
        // replaced the old ones rather than adding to them.
        profile.pause().resume();
        idle();
        opens(p, R.id.nav_home, HomepageDispatcherActivity.class);
        assertTrue(p.isFinishing());
        // Resumes and the close detach every product, bidding and follower listener.
        profile.pause().stop().destroy();
        assertEquals(watching, StubStore.watchers.size());
    }

    @Test
    public void staffProfilesShowTheDefaultForAPhotoNotInBase64() {
        // The same unparseable photo must give the default on the collector profile, its editor
        // and the dispatcher profile.
        staff("col1", "col@x.com", "collector", "%%not base64%%");
        Activity p = nav(logIn("col@x.com"), R.id.nav_profile_collector);
        assertEquals(R.drawable.ic_profile85, shadowOf(drawable(p, R.id.imgProfile)).getCreatedFromResId());
        click(p, R.id.btnEditProfile);
        assertEquals(R.drawable.ic_profile85, shadowOf(drawable(next(p), R.id.imgProfile)).getCreatedFromResId());
        staff("d1", "d@x.com", "dispatcher", "%%not base64%%");
        p = nav(logIn("d@x.com"), R.id.nav_profile);
        assertEquals(R.drawable.ic_profile85, shadowOf(drawable(p, R.id.imgProfile)).getCreatedFromResId());
    }

    @Test
    public void dispatcherSearchFilterAndNoFollowers() {
        dispatcherData();
        Activity p = nav(logIn("d@x.com"), R.id.nav_profile);
        // Searching also filters the live bidding list: b1 is for Bangus, so with only Tilapia
        // matching the no-bidding text is shown.
        type(p, R.id.etSearch, "TIL");
        assertEquals(asList("Tilapia"), harvest(p));
        assertEquals(View.VISIBLE, p.findViewById(R.id.txtNoBidding).getVisibility());
        type(p, R.id.etSearch, "");

        // Each row holds category, status, sort order and price range, then the expected product
        // names, then the expected live-bidding count. "Z-A" puts Tilapia first. The 500-1000
        // range keeps Bangus at 600, and 0-100 keeps Tilapia at 80. Only the "Ended" row drops the
        // bidding count to 0; the "+ ₱1000" row matches no product, yet the live session still
        // counts.
        String[][] cases = {
                {"All", "All", "Z-A", "All", "Tilapia", "Bangus", "1"},
                {"Shellfish", "All", "A-Z", "All", "Bangus", "1"},
                {"All", "Active", "A-Z", "₱500 - ₱1000", "Bangus", "1"},
                {"All", "Ended", "A-Z", "₱0 - ₱100", "Tilapia", "0"},
                {"All", "All", "A-Z", "+ ₱1000", "1"},
        };
        for (String[] c : cases) {
            click(p, R.id.btnFilter);
            View d = dialog().findViewById(R.id.spinnerCategory).getRootView();
            choose(d, R.id.spinnerCategory, c[0]);
            choose(d, R.id.spinnerStatus, c[1]);
            choose(d, R.id.spinnerAlphabetical, c[2]);
            choose(d, R.id.spinnerPrice, c[3]);
            d.findViewById(R.id.btnApplyFilter).performClick();
            idle();
            // The slice stops one short of the end because the last cell is the bidding count,
            // parsed on the next line.
            assertEquals(Arrays.toString(c), asList(c).subList(4, c.length - 1), harvest(p));
            assertEquals(Arrays.toString(c), Integer.parseInt(c[c.length - 1]), count(p, R.id.rvLiveBidding));
        }
        // The last case left no products, so the empty-harvest text is visible.
        assertEquals(View.VISIBLE, p.findViewById(R.id.txtNoHarvest).getVisibility());
        click(p, R.id.tvFollowInfo);
        // No follower documents were seeded in this test, so the follower tap only shows a toast.
        assertEquals("No followers yet", toast());
    }

    // ---- J33 staff profile editing ----

    @Test
    public void staffEditsContactAndPhotoThenLogsOut() {
        staff("col1", "col@x.com", "collector", null);
        Activity p = nav(logIn("col@x.com"), R.id.nav_profile_collector);
        click(p, R.id.btnEditProfile);
        Activity e = next(p);
        assertEquals("Col Reyes|Stall 7|col@x.com|09170000000",
                texts(e, R.id.tvName, R.id.tvStallName, R.id.etEmail, R.id.etPhone));

        // Appending one piece at a time runs the field's input filtering. The test shows the first
        // two characters forced to 0 and 9 whatever is typed ("9" gives "0", then "5" gives "09"),
        // non-digits dropped ("1a-2" adds only "12"), and the text capped at 11 digits.
        EditText phone = e.findViewById(R.id.etPhone);
        phone.setText("");
        phone.append("9");
        assertEquals("0", phone.getText().toString());
        phone.append("5");
        assertEquals("09", phone.getText().toString());
        phone.append("1a-2");
        assertEquals("0912", phone.getText().toString());
        click(e, R.id.btnSave);
        assertEquals("Phone must start with 09 and be 11 digits", phone.getError());
        // The refused save leaves the stored phone unchanged.
        assertEquals("09170000000", stored("staff/col1").get("phone"));
        phone.append("34567890123");
        assertEquals("09123456789", phone.getText().toString());
        type(e, R.id.etEmail, " new@x.com ");
        click(e, R.id.btnSave);
        assertEquals("09123456789|new@x.com", join(stored("staff/col1")::get, "phone", "email"));
        assertEquals("Profile Updated", toast());
        assertTrue(e.isFinishing());

        e = open(EditProfileCollectorActivity.class);
        photoFlow(e, R.id.imgProfile, "staff/col1", p);
        click(e, R.id.btnBack);
        assertTrue(e.isFinishing());

        e = open(EditProfileCollectorActivity.class);
        StubStore.documents.remove("staff/col1");
        click(e, R.id.btnSave);
        assertTrue(toast().startsWith("Update Failed: "));
        assertFalse(e.isFinishing());
        // The staff document was removed above, so saving the picked photo also fails, with its
        // own "Save Failed: " prefix.
        click(e, R.id.btnChangePhoto);
        pick(e, pngBytes(10, 10));
        press(android.R.id.button1);
        assertTrue(toast().startsWith("Save Failed: "));
        // Earlier activity starts, such as the gallery pick, are cleared so the null check below
        // sees only what logout starts.
        shadowOf(e).clearNextStartedActivities();
        click(e, R.id.btnLogout);
        // The staff logout asks first; the negative button starts nothing and keeps the session.
        press(android.R.id.button2);
        assertNull(shadowOf(e).getNextStartedActivity());
        click(e, R.id.btnLogout);
        press(android.R.id.button1);
        assertStartScreen(e);
    }

    // ---- data and steps ----

    private static void customer(String photo) {
        account("c1", "ana@x.com");
        doc("customers/c1", "firstName", "Ana", "lastName", "Cruz", "email", "ana@x.com", "phone", "09170000000",
                "emailVerified", true, "profileImage", photo);
    }

    /**
     * Staff whose uid starts with "d" are named Dan, others Col; all share stall "Stall 7" with id
     * s7, which links the collector to the dispatcher.
     */
    private static void staff(String uid, String email, String role, String photo) {
        account(uid, email);
        doc("staff/" + uid, "firstName", uid.startsWith("d") ? "Dan" : "Col", "lastName", "Reyes", "email", email, "phone", "09170000000",
                "role", role, "stallName", "Stall 7", "stallID", "s7", "profileImage", photo);
    }

    private static void dispatcherData() {
        staff("d1", "d@x.com", "dispatcher", png(60, 60));
        // followersCount 2L matches the two follower documents seeded in the dispatcher test;
        // dispatcherSearchFilterAndNoFollowers seeds none, so there the tap finds no followers.
        doc("stalls/s7", "dispatcherId", "d1", "followersCount", 2L);
        data("products/p1", "dispatcherId", "d1", "productName", "Tilapia", "category", "Fish", "price", 80.0, "stock", 5);
        data("products/p2", "dispatcherId", "d1", "productName", "Bangus", "category", "Shellfish", "price", 600.0, "stock", 0);
        data("products/p3", "dispatcherId", "d2", "productName", "Crab", "category", "Fish", "price", 90.0, "stock", 3);
        // b1 is stored as "Soon" but its window spans NOW, so the profile must rewrite it; b2 has
        // no status and starts in the future.
        data("bidding_sessions/b1", "dispatcherId", "d1", "productId", "p2", "productName", "Bangus",
                "startTime", NOW - HOUR, "endTime", NOW + HOUR, "status", "Soon");
        data("bidding_sessions/b2", "dispatcherId", "d1", "productId", "p1", "productName", "Tilapia",
                "startTime", NOW + HOUR, "endTime", NOW + 2 * HOUR);
        data("bidding_sessions/b3", "dispatcherId", "d2", "productId", "p3", "productName", "Crab",
                "startTime", NOW - HOUR, "endTime", NOW + HOUR);
    }

    /**
     * Photo options, gallery pick, preview, save as Base64, view and remove, on either editor; the
     * profile, resumed after the save and after the removal, shows the photo, then the default.
     */
    private static void photoFlow(Activity e, int photoId, String path, Activity profile) {
        // With no saved photo, the options list has a single entry, the gallery pick, at position
        // 0.
        click(e, photoId);
        assertEquals(1, list().getCount());
        item(0);
        // A 1200x800 picture, larger than the 600-pixel limit checked below, so scaling is
        // exercised.
        pick(e, pngBytes(1200, 800));
        press(android.R.id.button1);
        String saved = (String) stored(path).get("profileImage");
        // The stored Base64 must be one unbroken line with no newlines.
        assertFalse(saved.contains("\n"));
        byte[] bytes = Base64.decode(saved, Base64.DEFAULT);
        Bitmap back = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The longer side is scaled to 600, so 1200x800 becomes 600x400; the width check on the
        // profile below relies on this.
        assertEquals(600, Math.max(back.getWidth(), back.getHeight()));
        // The first two bytes, read big-endian, must equal 0xFFD8; the picked PNG does not start
        // with these bytes, so the saved image was re-encoded rather than stored as picked.
        assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
        assertEquals("Profile Image Saved", toast());
        // The profile is another activity behind the editor; resuming it makes it re-read its
        // document and show the new 600-pixel photo.
        resume(profile);
        assertEquals(600, bitmap(profile, R.id.imgProfile).getWidth());

        click(e, photoId);
        // Once a photo exists there are three options: view at 0 and remove at 2.
        assertEquals(3, list().getCount());
        item(0);
        assertNotNull(dialog().findViewById(R.id.previewImage));
        press(android.R.id.button1);
        click(e, photoId);
        item(2);
        press(android.R.id.button1);
        // Removal writes the key with a null value instead of deleting it, so containsKey is true
        // and get is null.
        assertTrue(stored(path).containsKey("profileImage"));
        assertNull(stored(path).get("profileImage"));
        assertEquals("Profile photo removed", toast());
        click(e, photoId);
        // Back to the single gallery option once the photo is gone.
        assertEquals(1, list().getCount());
        resume(profile);
        assertEquals(R.drawable.ic_profile85, shadowOf(drawable(profile, R.id.imgProfile)).getCreatedFromResId());
    }

    /** The user comes back to a screen. */
    private static void resume(Activity a) {
        // Calls onResume directly on an activity that is already open, then idles so the reload it
        // starts is complete before asserting.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        idle();
    }

    /** The gallery pick: a cancel and a pick without an image change nothing, then the image is picked. */
    private static void pick(Activity e, byte[] image) {
        // The editor must have started an ACTION_PICK for a result; its intent is replayed three
        // times below.
        ShadowActivity.IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Dialog before = dialog();
        // A cancel and an OK with no data both leave the same dialog in place; the "Gallery error"
        // toast checked below comes from the data-less OK.
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertSame(before, dialog());
        assertEquals("Gallery error", toast());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver serves the given bytes for this URI, so the editor
        // decodes the real image from the result.
        shadowOf(e.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertNotNull(dialog().findViewById(R.id.previewImage));
    }

    /**
     * Logout must start MainActivity with CLEAR_TASK and NEW_TASK so the back stack is dropped,
     * and it must clear StubStore.signedIn.
     */
    private static void assertStartScreen(Activity from) {
        Intent start = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags());
        assertNull(StubStore.signedIn);
    }

    private static Activity nav(Activity home, int item) {
        click(home, item);
        return next(home);
    }

    /**
     * Asserts that the click started the given activity class, then consumes that intent so the
     * next check starts fresh.
     */
    private static void opens(Activity a, int id, Class<? extends Activity> type) {
        click(a, id);
        assertTrue(type.getSimpleName(), started(a, type));
        shadowOf(a).getNextStartedActivity();
    }

    /**
     * Builds and fully sets up the activity on its own, not through navigation, then idles so its
     * loads finish; the tests use it after changing a document to get a fresh screen.
     */
    private static <T extends Activity> T open(Class<T> type) {
        T a = Robolectric.buildActivity(type).setup().get();
        idle();
        return a;
    }

    /**
     * Opens the order filter sheet, selects all four spinners and presses either apply or close,
     * then idles so the list refresh completes.
     */
    private static void filter(Activity p, String status, String date, String purchase, String payment, int button) {
        click(p, R.id.btnFilterOrders);
        View d = dialog().findViewById(R.id.spinnerStatus).getRootView();
        choose(d, R.id.spinnerStatus, status);
        choose(d, R.id.spinnerDate, date);
        choose(d, R.id.spinnerPurchaseType, purchase);
        choose(d, R.id.spinnerPaymentMethod, payment);
        d.findViewById(button).performClick();
        idle();
    }

    /**
     * Selects by visible label rather than position, and fails the test if the label is missing,
     * so renamed spinner entries show up at once.
     */
    private static void choose(View root, int id, String label) {
        Spinner s = root.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) {
            if (label.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
                return;
            }
        }
        fail("no " + label);
    }

    private static List<String> orders(Activity p) {
        return rows(p, R.id.rvOrders, R.id.txtDescription);
    }

    private static List<String> harvest(Activity p) {
        return rows(p, R.id.rvHarvest, R.id.txtName);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Map<String, Object> stored(String path) {
        return StubStore.documents.get(path);
    }

    /**
     * Reads the name view in every adapter row and strips the "Product Name: " prefix, so order
     * and harvest lists compare as plain names.
     */
    private static List<String> rows(Activity a, int list, int name) {
        RecyclerView rv = a.findViewById(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            shown.add(text(row(rv, i), name).replace("Product Name: ", ""));
        }
        return shown;
    }

    /**
     * A hidden list counts as empty, even if its adapter still holds items.
     */
    private static int count(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        return rv.getVisibility() == View.VISIBLE ? rv.getAdapter().getItemCount() : 0;
    }

    /**
     * The list is measured 1080 wide and up to 20000 high and laid out so the layout manager
     * creates views for every row; without the layout, findViewByPosition returns null.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Dialogs may come from either the AndroidX or the platform AlertDialog, and only the matching
     * cast gives the list view.
     */
    private static ListView list() {
        Dialog d = dialog();
        return d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
    }

    /**
     * Clicks a dialog list entry by position with no row view, then idles so whatever it opens is
     * shown.
     */
    private static void item(int position) {
        list().performItemClick(null, position, position);
        idle();
    }

    private static void press(int button) {
        dialog().findViewById(button).performClick();
        idle();
    }

    /**
     * Joins the values for the keys with "|", so several fields compare in one assertion; a
     * missing value is appended as "null".
     */
    private static String join(Function<String, Object> value, String... keys) {
        StringBuilder all = new StringBuilder();
        for (String key : keys) {
            all.append(all.length() > 0 ? "|" : "").append(value.apply(key));
        }
        return all.toString();
    }

    /**
     * Accepts an Activity, read through its window's decor view, or any view such as a dialog
     * root.
     */
    private static String texts(Object screen, int... ids) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            all.append(all.length() > 0 ? "|" : "").append(text(root, id));
        }
        return all.toString();
    }

    private static Drawable drawable(Activity a, int id) {
        return ((ImageView) a.findViewById(id)).getDrawable();
    }

    private static Bitmap bitmap(Activity a, int id) {
        return ((BitmapDrawable) drawable(a, id)).getBitmap();
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG, used both for gallery picks and for
     * seeded photos.
     */
    private static byte[] pngBytes(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * NO_WRAP keeps the seeded Base64 on one line, like the form the editor must store.
     */
    private static String png(int w, int h) {
        return Base64.encodeToString(pngBytes(w, h), Base64.NO_WRAP);
    }
}
