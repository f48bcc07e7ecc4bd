/*
 * Drives the customer browsing screens end to end under Robolectric against the in-memory
 * StubStore. Each test seeds documents, logs in through TestSupport, clicks through views, and
 * then checks the rendered rows, toasts, started intents and the documents the app wrote. setUp
 * rebuilds the same people, stalls, products and bidding sessions before every test, so every name
 * in an assertion comes from there unless a test adds its own. The private helpers read
 * RecyclerView rows by a text view inside each row, drive the shared filter dialog, and walk from
 * home to the stalls list, a stall page and a product page. Clicks that write to the store are
 * followed by idle() before assertions read the outcome.
 */
package com.example.marketplace;

import static com.example.marketplace.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.StubStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Customer browsing: home, stalls, stall page, product page, notify-me (J11-J15). */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Before
    public void setUp() {
        // Resetting first keeps counters such as followersCount and the single-child checks in
        // only(...) from seeing documents left by an earlier test.
        StubStore.reset();
        // The user allows notifications, so the home screens ask for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // c1 is the logged-in customer, and emailVerified true lets logIn reach the customer home
        // directly.
        account("c1", "cara@test.ph");
        doc("customers/c1", "firstName", "Cara", "lastName", "Cruz", "emailVerified", true);
        account("d1", "dan@test.ph");
        doc("staff/d1", "firstName", "Dan", "lastName", "Lee", "role", "dispatcher", "stallName", "Stall A");
        // k1 has a staff document but no account; it shares "Stall A" with d1 and is the collector
        // that receives the new_order notification.
        doc("staff/k1", "firstName", "Kim", "lastName", "Lim", "role", "collector", "stallName", "Stall A");
        // followersCount starts at 0, so the follow test expects 1L after following and 0 again
        // after unfollowing.
        doc("stalls/s1", "stallName", "Stall A", "dispatcherId", "d1", "dispatcherName", "Dan Lee", "followersCount", 0);
        doc("stalls/s2", "stallName", "Bay Fish", "dispatcherId", "d2", "dispatcherName", "Eve Tan");
        // now is read once so every relative time agrees. Hipon opens 300000 ms (300 s) after
        // setup, Tuna ends after 600000 ms and Crab after 900000 ms, and Lapu starts an hour
        // later.
        long now = System.currentTimeMillis();
        // Tilapia (stock 0) and Hipon (future scheduledTime) never reach the home list but do
        // appear on the stall page. Pusit is the only Mollusks product.
        product("p1", "Bangus", "Fish", 180.0, 5, 0L);
        product("p2", "Tilapia", "Fish", 120.0, 0, 0L);
        product("p3", "Hipon", "Shellfish", 450.0, 3, now + 300000);
        product("p4", "Pusit", "Mollusks", 1200.0, 4, 0L);
        // b1 and b2 are both active but end at different times; the home screen shows only Tuna,
        // the earlier to end. b3 has status "Soon" and starts in the future.
        data("bidding_sessions/b1", "productName", "Tuna", "category", "Fish", "dispatcherId", "d1",
                "startTime", now - 60000, "endTime", now + 600000, "status", "active", "productId", "b1");
        data("bidding_sessions/b2", "productName", "Crab", "category", "Shellfish", "dispatcherId", "d1",
                "startTime", now - 60000, "endTime", now + 900000, "status", "active", "productId", "b2");
        data("bidding_sessions/b3", "productName", "Lapu", "category", "Fish", "dispatcherId", "d1",
                "startTime", now + 3600000, "endTime", now + 7200000, "status", "Soon", "productId", "b3");
    }

    /**
     * Every product seeded here belongs to Stall A under dispatcher d1. pricingType "kg" produces
     * the "Stock: 5 kg" and "/ kg" texts, and a scheduledTime of 0L reads as "Available now".
     */
    private static void product(String id, String name, String category, double price, int stock, long scheduledTime) {
        data("products/" + id, "productName", name, "category", category, "price", price, "pricingType", "kg", "stock", stock,
                "stallName", "Stall A", "dispatcherId", "d1", "dispatcherName", "Dan Lee", "scheduledTime", scheduledTime,
                "createdAt", 1700000000000L);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> only(String path) {
        // Used for collections whose child keys the app generates, so the test can't name them;
        // the size check fails when the app wrote no child or several.
        Map<String, Object> children = (Map<String, Object>) at(path);
        assertEquals(1, children.size());
        return (Map<String, Object>) children.values().iterator().next();
    }

    private static List<View> rows(Activity a, int id) {
        RecyclerView list = list(a, id);
        List<View> out = new ArrayList<>();
        // Only attached children are read, and a list that is not VISIBLE yields no rows, so a
        // hidden list counts as empty rather than stale.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static String names(Activity a, int list, int text) {
        StringBuilder out = new StringBuilder();
        // Joins row texts with a comma and no space, e.g. "Bangus,Pusit"; no rows gives "".
        for (View row : rows(a, list)) out.append(out.length() > 0 ? "," : "").append(text(row, text));
        return out.toString();
    }

    private static View row(Activity a, int list, int text, String name) {
        // The first row whose text equals name exactly wins; otherwise the test fails naming the
        // missing row.
        for (View row : rows(a, list)) if (text(row, text).equals(name)) return row;
        throw new AssertionError("no row " + name);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent opened(Activity from, Class<? extends Activity> type) {
        // Takes the next queued start, so consecutive calls check consecutive launches; nothing
        // started makes intent null and the test fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks a bottom-navigation item, runs pending work, and returns next(from), the screen that
     * click started.
     */
    private static Activity nav(Activity from, int item) {
        from.findViewById(item).performClick();
        idle();
        return next(from);
    }

    /** Chooses the spinners' entries in the filter dialog shown last ({id, position} pairs) and applies them. */
    private static void filter(Activity a, int... choices) {
        click(a, R.id.btnFilter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // choices are read as id, position pairs, so filter(a, R.id.spinnerCategory, 2) selects
        // position 2; an odd count would index past the array.
        for (int i = 0; i < choices.length; i += 2) ((Spinner) dialog.findViewById(choices[i])).setSelection(choices[i + 1]);
        dialog.findViewById(R.id.btnApplyFilter).performClick();
        idle();
        // Applying must dismiss the dialog; a still-open dialog would make the next
        // getLatestDialog return the wrong one.
        assertFalse(dialog.isShowing());
    }

    private static Activity stallPage(Activity home, String stall) {
        // Reaches the stall page the way a user does: the bottom bar, then the matching stalls
        // row, then an idle so the page's data can load.
        Activity stalls = nav(home, R.id.nav_stalls);
        row(stalls, R.id.stallsRecyclerView, R.id.tvStallName, stall).performClick();
        Activity page = next(stalls);
        idle();
        return page;
    }

    private static Activity productPage(Activity from, String name) {
        // rvHarvest and txtName are the same ids on home, the stall page, the upcoming screen and
        // the dispatcher home, so one helper serves all of them.
        row(from, R.id.rvHarvest, R.id.txtName, name).performClick();
        Activity page = next(from);
        idle();
        return page;
    }

    /** Orders qty on the product page with the payment method at position choice, up to the confirm dialog. */
    private static Dialog order(Activity page, String qty, int choice) {
        type(page, R.id.quantityInput, qty);
        click(page, R.id.orderNowBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void customerHomeShowsLiveStockAndSoonestBidAndOpensEachScreen() {
        // b0 ended long ago (times 1L and 2L), and it must not reach the bidding list.
        data("bidding_sessions/b0", "productName", "Dilis", "category", "Fish", "dispatcherId", "d1",
                "startTime", 1L, "endTime", 2L, "status", "ended", "productId", "b0");
        Activity home = logIn("cara@test.ph");
        assertEquals(HomepageActivity.class, home.getClass());
        // Tilapia is sold out and Hipon is scheduled later, so only the two available products
        // show.
        assertEquals("Bangus,Pusit", names(home, R.id.rvHarvest, R.id.txtName));
        // Tuna ends before Crab, and Lapu has not started, so Tuna is the only bid shown.
        assertEquals("Tuna", names(home, R.id.rvLiveBidding, R.id.txtProductName));
        // The date headers use this pattern in the default locale.
        String today = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today, text(home, R.id.txtDateHarvest));
        assertEquals(today, text(home, R.id.txtDateBidding));

        click(home, R.id.btnSeeAllBidding);
        opened(home, BiddingActivity.class);
        click(home, R.id.btnMessage);
        opened(home, ChatListActivity.class);
        int[] items = {R.id.nav_stalls, R.id.nav_bidding, R.id.nav_upcoming, R.id.nav_profile_user};
        Class<?>[] screens = {StallsActivity.class, BiddingActivity.class, UpcomingActivity.class, ProfileUser.class};
        // Each click queues one start, which is checked in the same order as the items array.
        for (int i = 0; i < items.length; i++) {
            click(home, items[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeSearchAndFilterDialogNarrowProductsAndBids() {
        // Alamang gives the Shellfish category an available product and is the cheapest product at
        // 100.0.
        product("p5", "Alamang", "Shellfish", 100.0, 2, 0L);
        Activity home = logIn("cara@test.ph");
        assertEquals("Alamang,Bangus,Pusit", names(home, R.id.rvHarvest, R.id.txtName));

        // The match ignores case, so "BANG" finds Bangus. No bid matches, so the bid list shows
        // the query in its empty message.
        type(home, R.id.etSearch, "BANG");
        assertEquals("Bangus", names(home, R.id.rvHarvest, R.id.txtName));
        assertEquals("No results found for \"BANG\"", text(home, R.id.txtNoBidding));
        type(home, R.id.etSearch, "zzz");
        assertEquals("", names(home, R.id.rvHarvest, R.id.txtName));
        assertEquals("No results found for \"zzz\"", text(home, R.id.txtNoHarvest));
        type(home, R.id.etSearch, "");

        // Category position 2 keeps Shellfish, giving Alamang and Crab. Position 3 is Mollusks,
        // which has no bids.
        filter(home, R.id.spinnerCategory, 2);
        assertEquals("Alamang", names(home, R.id.rvHarvest, R.id.txtName));
        assertEquals("Crab", names(home, R.id.rvLiveBidding, R.id.txtProductName));
        filter(home, R.id.spinnerCategory, 3);
        assertEquals("No Mollusks Bids Found", text(home, R.id.txtNoBidding));
        // Adding price position 1 drops Pusit at 1200.0, so no Mollusks harvest remains.
        filter(home, R.id.spinnerCategory, 3, R.id.spinnerPrice, 1);
        assertEquals("No Mollusks Harvest Available", text(home, R.id.txtNoHarvest));

        // Each apply sets only the spinners chosen here. After the Mollusks filter, choosing price
        // position 1 alone shows Alamang again, so the category is back at its first position.
        filter(home, R.id.spinnerPrice, 1);
        assertEquals("Alamang", names(home, R.id.rvHarvest, R.id.txtName));
        // Position 2 keeps only Bangus at 180.0 and position 3 keeps nothing. Position 4, combined
        // with alphabetical position 1, keeps only Pusit at 1200.0.
        filter(home, R.id.spinnerPrice, 2);
        assertEquals("Bangus", names(home, R.id.rvHarvest, R.id.txtName));
        filter(home, R.id.spinnerPrice, 3);
        assertEquals("No Harvest Available", text(home, R.id.txtNoHarvest));
        filter(home, R.id.spinnerPrice, 4, R.id.spinnerAlphabetical, 1);
        assertEquals("Pusit", names(home, R.id.rvHarvest, R.id.txtName));
        // Alphabetical position 1 reverses the order, from A-Z to Z-A.
        filter(home, R.id.spinnerAlphabetical, 1);
        assertEquals("Pusit,Bangus,Alamang", names(home, R.id.rvHarvest, R.id.txtName));

        // Status position 1 keeps Tuna. Position 3 finds no ended bids and leaves the harvest list
        // untouched.
        filter(home, R.id.spinnerStatus, 1);
        assertEquals("Tuna", names(home, R.id.rvLiveBidding, R.id.txtProductName));
        filter(home, R.id.spinnerStatus, 3);
        assertEquals("No Ended Bids Found", text(home, R.id.txtNoBidding));
        assertEquals("Alamang,Bangus,Pusit", names(home, R.id.rvHarvest, R.id.txtName));

        click(home, R.id.btnFilter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The close button dismisses the dialog without applying anything.
        dialog.findViewById(R.id.btnCloseFilter).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stallsListSearchesSortsAndOpensAStall() {
        // s3 has no stallName and must not appear in the stalls list.
        doc("stalls/s3", "dispatcherId", "d3");
        Activity home = logIn("cara@test.ph");
        // The listener count before the stalls screen opens is compared again after it is
        // destroyed.
        int watching = StubStore.watchers.size();
        click(home, R.id.nav_stalls);
        // The controller lets the test drive this screen through pause, stop and destroy at the
        // end.
        ActivityController<? extends Activity> screen = StartApp.shown(home);
        Activity stalls = screen.get();
        assertEquals("Bay Fish,Stall A", names(stalls, R.id.stallsRecyclerView, R.id.tvStallName));

        type(stalls, R.id.etSearch, "bay");
        assertEquals("Bay Fish", names(stalls, R.id.stallsRecyclerView, R.id.tvStallName));
        type(stalls, R.id.etSearch, "");
        filter(stalls, R.id.spinnerAlphabetical, 1);
        assertEquals("Stall A,Bay Fish", names(stalls, R.id.stallsRecyclerView, R.id.tvStallName));
        // s4 arrives after the list is shown. StubStore.changed() pushes it to the listeners, and
        // the Z-A order chosen earlier still places Cove between Stall A and Bay Fish.
        doc("stalls/s4", "stallName", "Cove", "dispatcherId", "d4");
        StubStore.changed();
        idle();
        assertEquals("Stall A,Cove,Bay Fish", names(stalls, R.id.stallsRecyclerView, R.id.tvStallName));
        click(stalls, R.id.btnFilter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The stalls screen reuses the filter dialog but hides the category spinner.
        assertEquals(View.GONE, dialog.findViewById(R.id.spinnerCategory).getVisibility());
        dialog.findViewById(R.id.btnCloseFilter).performClick();
        assertFalse(dialog.isShowing());

        row(stalls, R.id.stallsRecyclerView, R.id.tvStallName, "Stall A").performClick();
        Intent intent = opened(stalls, StallDescriptionActivity.class);
        // The stall is identified by its dispatcher id d1, not by the document id s1.
        assertEquals("d1", intent.getStringExtra("stallId"));
        assertEquals("Stall A", intent.getStringExtra("stallName"));
        assertEquals("Dan Lee", intent.getStringExtra("dispatcherName"));

        // Closing the stall page, a home opened from here and then this screen leaves no listener behind.
        row(stalls, R.id.stallsRecyclerView, R.id.tvStallName, "Stall A").performClick();
        closes(stalls);
        click(stalls, R.id.nav_home_user);
        closes(stalls);
        // Destroying the screen must drop its store listeners, so the count returns to its
        // baseline.
        screen.pause().stop().destroy();
        assertEquals(watching, StubStore.watchers.size());
    }

    @Test
    public void stallPageShowsItsProductsAndLiveBidsWithEachCardState() {
        // p8 belongs to dispatcher d2, so Stall A's page must leave it out.
        data("products/p8", "productName", "Other", "dispatcherId", "d2", "stock", 3, "price", 10.0);
        Activity page = stallPage(logIn("cara@test.ph"), "Stall A");
        assertEquals("Stall A", text(page, R.id.tvTopStallName));
        assertEquals("Dan Lee", text(page, R.id.tvDispatcherName));
        // Unlike home, the stall page lists sold-out and scheduled products of d1 as well. Both
        // active bids show too, not just the one ending first.
        assertEquals("Bangus,Hipon,Pusit,Tilapia", names(page, R.id.rvHarvest, R.id.txtName));
        assertEquals("Tuna,Crab", names(page, R.id.rvLiveBidding, R.id.txtProductName));

        View soldOut = row(page, R.id.rvHarvest, R.id.txtName, "Tilapia");
        assertEquals("Sold Out", text(soldOut, R.id.txtAvailability));
        // The sold-out row is dimmed to 0.6 alpha but still opens the product page when clicked,
        // as checked below.
        assertEquals(0.6f, soldOut.getAlpha(), 0.001);
        View later = row(page, R.id.rvHarvest, R.id.txtName, "Hipon");
        // Hipon is about five minutes away, so the hour part reads 0. The [01] allows for the
        // countdown rounding into a full hour.
        assertTrue(text(later, R.id.txtAvailability).matches("Available at .*\nAvailable in [01]h \\d+m"));
        assertFalse(later.isEnabled());
        assertEquals(View.VISIBLE, later.findViewById(R.id.btnNotifyMe).getVisibility());
        // The scheduled row is disabled, so clicking it starts nothing.
        later.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        View now = row(page, R.id.rvHarvest, R.id.txtName, "Bangus");
        assertEquals("Available now", text(now, R.id.txtAvailability));
        assertEquals(View.GONE, now.findViewById(R.id.btnNotifyMe).getVisibility());
        soldOut.performClick();
        Intent intent = opened(page, HarvestDescriptionActivity.class);
        assertEquals("p2", intent.getStringExtra("productId"));

        // The first bid row is Tuna, whose id is b1.
        rows(page, R.id.rvLiveBidding).get(0).performClick();
        assertEquals("b1", opened(page, BiddingDescriptionActivity.class).getStringExtra("bidId"));

        // 30 s pass before the search. Together with the 31 s below, this places the one-minute
        // refresh after the row has been rebound.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        type(page, R.id.etSearch, "hip");
        assertEquals("Hipon", names(page, R.id.rvHarvest, R.id.txtName));
        // No bid matches "hip", so the bid list's empty message shows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtNoBidding).getVisibility());
        // A minute after the first binding, the rows' refresh leaves the rebound Hipon row as it is.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(row(page, R.id.rvHarvest, R.id.txtName, "Hipon").isEnabled());
        type(page, R.id.etSearch, "");
        filter(page, R.id.spinnerCategory, 2);
        assertEquals("Hipon", names(page, R.id.rvHarvest, R.id.txtName));
        assertEquals("Crab", names(page, R.id.rvLiveBidding, R.id.txtProductName));
        filter(page, R.id.spinnerAlphabetical, 1);
        // Tilapia stays last although Z-A order would put it first, so the sold-out product sorts
        // after the available ones.
        assertEquals("Pusit,Hipon,Bangus,Tilapia", names(page, R.id.rvHarvest, R.id.txtName));
        // No Stall A product falls in price position 1, and status position 3 finds no ended bids,
        // so both empty messages show.
        filter(page, R.id.spinnerPrice, 1, R.id.spinnerStatus, 3);
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtNoHarvest).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtNoBidding).getVisibility());
    }

    @Test
    public void stallPageFollowUnfollowFollowersAndMessage() {
        Activity home = logIn("cara@test.ph");
        Activity page = stallPage(home, "Stall A");
        // The count comes from followersCount 0. With no followers, tapping the info shows a toast
        // rather than a list.
        assertEquals("0 Followers", text(page, R.id.tvFollowInfo));
        assertEquals("Follow", text(page, R.id.btnFollow));
        click(page, R.id.tvFollowInfo);
        assertEquals("No followers yet", toast());

        View follow = page.findViewById(R.id.btnFollow);
        follow.performClick();
        // The button is disabled while the follow is written and re-enabled only after two rounds
        // of pending work.
        assertFalse(follow.isEnabled());
        idle();
        idle();
        assertTrue(follow.isEnabled());
        assertEquals("Following Stall A", toast());
        assertEquals("Following", text(page, R.id.btnFollow));
        assertEquals("1 Followers", text(page, R.id.tvFollowInfo));
        // Following writes four things: a following doc under the customer, a follower doc under
        // the stall, followersCount raised to 1L as a long, and a new_follower notification for
        // dispatcher d1.
        Map<String, Object> following = StubStore.documents.get("customers/c1/following/s1");
        assertEquals("Stall A", following.get("stallName"));
        assertEquals("d1", following.get("dispatcherId"));
        assertEquals("Cara Cruz", StubStore.documents.get("stalls/s1/followers/c1").get("customerName"));
        assertEquals(1L, StubStore.documents.get("stalls/s1").get("followersCount"));
        Map<String, Object> note = only("notifications/d1");
        assertEquals("new_follower", note.get("type"));
        assertEquals("Cara Cruz has followed you.", note.get("message"));

        click(page, R.id.tvFollowInfo);
        idle();
        AlertDialog followers = (AlertDialog) ShadowDialog.getLatestDialog();
        // The followers dialog lists each follower by first and last name.
        assertEquals("Cara Cruz", followers.getListView().getAdapter().getItem(0));
        followers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(followers.isShowing());
        // A freshly opened stall page reads the follow state back from the store.
        assertEquals("Following", text(stallPage(home, "Stall A"), R.id.btnFollow));

        // Unfollowing removes both documents and brings the count back to 0.
        click(page, R.id.btnFollow);
        idle();
        assertEquals("Unfollowed Stall A", toast());
        assertEquals("Follow", text(page, R.id.btnFollow));
        assertEquals("0 Followers", text(page, R.id.tvFollowInfo));
        assertNull(StubStore.documents.get("customers/c1/following/s1"));
        assertNull(StubStore.documents.get("stalls/s1/followers/c1"));

        click(page, R.id.btnMessage);
        Intent chat = opened(page, ChatActivity.class);
        assertEquals("d1", chat.getStringExtra("otherUserId"));
        assertEquals("Dan Lee", chat.getStringExtra("otherUserName"));
        assertEquals("Stall A", chat.getStringExtra("stallName"));
    }

    @Test
    public void creditOrderFromProductPageWritesOrderAndNotifiesCollector() {
        Activity page = productPage(logIn("cara@test.ph"), "Bangus");
        assertEquals("Bangus", text(page, R.id.txtProductName));
        assertEquals("Stall A", text(page, R.id.txtTopStall));
        assertEquals("Stock: 5 kg", text(page, R.id.txtStock));
        // 180.0 is shown without decimals. Walk-in is hidden for customers.
        assertEquals("Price PHP: 180 / kg", text(page, R.id.txtPrice));
        assertEquals("Dispatch by: Dan Lee", text(page, R.id.txtDispatcher));
        assertEquals("Category: Fish", text(page, R.id.txtCategory));
        assertEquals(View.GONE, page.findViewById(R.id.btnWalkIn).getVisibility());
        click(page, R.id.imgPlaceholder);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // Tapping the enlarged image closes the preview.
        preview.findViewById(R.id.previewImage).performClick();
        assertFalse(preview.isShowing());

        Dialog confirm = order(page, "2", 2);
        // 2 kg at 180.0 gives 360.0, shown with two decimals.
        assertEquals("Total Amount: ₱" + String.format("%.2f", 360.0), text(confirm.getWindow().getDecorView(), R.id.txtDialogTotal));
        confirm.findViewById(R.id.btnDialogConfirm).performClick();
        idle();
        // Two idles let the chained writes finish before the toast and documents are read.
        idle();
        assertEquals("Order placed successfully", toast());
        Map<String, Object> order = only("orders");
        assertEquals("c1", order.get("customerId"));
        assertEquals("Cara Cruz", order.get("customerName"));
        assertEquals("p1", order.get("productId"));
        // The quantity is stored as the long 2L.
        assertEquals(2L, order.get("quantity"));
        assertEquals(360.0, order.get("totalPrice"));
        assertEquals("credit", order.get("paymentMethod"));
        assertEquals("pending", order.get("approvalStatus"));
        assertEquals("Stall A", order.get("stallName"));
        // The new_order notice goes to k1, the collector of the order's stall, not to the
        // dispatcher.
        assertEquals("new_order", only("notifications/k1").get("type"));
        // Credit orders stay on the product page.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void cashAndEwalletOrdersOpenPaymentAndAskOpensChat() {
        Activity page = productPage(logIn("cara@test.ph"), "Bangus");
        // Cash (position 0) opens PaymentActivity with a fresh orderId but no order document yet,
        // and it clears the quantity field.
        order(page, "2", 0).findViewById(R.id.btnDialogConfirm).performClick();
        Intent payment = opened(page, PaymentActivity.class);
        assertNotNull(payment.getStringExtra("orderId"));
        assertEquals("p1", payment.getStringExtra("productId"));
        assertEquals("Bangus", payment.getStringExtra("productName"));
        assertEquals(2, payment.getIntExtra("quantity", 0));
        assertEquals(180.0, payment.getDoubleExtra("price", 0), 0);
        assertEquals("d1", payment.getStringExtra("dispatcherId"));
        assertEquals("Stall A", payment.getStringExtra("stallName"));
        assertEquals("direct", payment.getStringExtra("purchaseType"));
        assertEquals("cash", payment.getStringExtra("paymentMethod"));
        assertEquals("", text(page, R.id.quantityInput));
        assertNull(at("orders"));

        order(page, "1", 1).findViewById(R.id.btnDialogConfirm).performClick();
        assertEquals("ewallet", opened(page, PaymentActivity.class).getStringExtra("paymentMethod"));
        // Cancelling the confirm dialog closes it and starts nothing.
        Dialog confirm = order(page, "1", 1);
        confirm.findViewById(R.id.btnDialogCancel).performClick();
        assertFalse(confirm.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());

        click(page, R.id.btnAskProduct);
        Activity chat = next(page);
        assertEquals(ChatActivity.class, chat.getClass());
        // The chat opens with a question about the product already typed.
        assertEquals("Hi! I would like to ask about: Bangus", ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());
    }

    @Test
    public void quantityRulesAndUnavailableProducts() {
        // p6 has no dispatcherId, so its card and its order button read "Awaiting Dispatcher", and
        // Ask only shows a toast.
        data("products/p6", "productName", "Dilis", "price", 50.0, "stock", 2, "stallName", "Stall A", "scheduledTime", 0);
        Activity home = logIn("cara@test.ph");
        assertEquals("Awaiting Dispatcher", text(row(home, R.id.rvHarvest, R.id.txtName, "Dilis"), R.id.txtAvailability));
        Activity unowned = productPage(home, "Dilis");
        assertEquals("Awaiting Dispatcher", text(unowned, R.id.orderNowBtn));
        assertFalse(unowned.findViewById(R.id.orderNowBtn).isEnabled());
        click(unowned, R.id.btnAskProduct);
        assertEquals("Dispatcher not available", toast());
        assertNull(shadowOf(unowned).getNextStartedActivity());

        Activity page = productPage(home, "Bangus");
        EditText qty = page.findViewById(R.id.quantityInput);
        click(page, R.id.orderNowBtn);
        // Checks run in order: an empty field sets an error, non-numeric text sets "Invalid
        // number", and 6 over stock 5 or a quantity of 0 shows a toast.
        assertEquals("Enter quantity", qty.getError().toString());
        type(page, R.id.quantityInput, "two");
        click(page, R.id.orderNowBtn);
        assertEquals("Invalid number", qty.getError().toString());
        type(page, R.id.quantityInput, "6");
        click(page, R.id.orderNowBtn);
        assertEquals("Invalid quantity or not enough stock", toast());
        type(page, R.id.quantityInput, "0");
        click(page, R.id.orderNowBtn);
        assertEquals("Invalid quantity or not enough stock", toast());
        // No check ever opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Tilapia can only be reached through the stall page, because home hides sold-out
        // products.
        Activity soldOut = productPage(stallPage(home, "Stall A"), "Tilapia");
        assertEquals("Stock: Sold Out", text(soldOut, R.id.txtStock));
        assertEquals("Sold Out", text(soldOut, R.id.orderNowBtn));
        assertFalse(soldOut.findViewById(R.id.orderNowBtn).isEnabled());
        assertEquals("Unavailable", ((EditText) soldOut.findViewById(R.id.quantityInput)).getHint().toString());

        Activity upcoming = nav(home, R.id.nav_upcoming);
        // Hipon is reached through the upcoming screen; a scheduled product disables both the
        // button and the quantity field.
        Activity later = productPage(upcoming, "Hipon");
        assertEquals("Not Available Yet", text(later, R.id.orderNowBtn));
        assertFalse(later.findViewById(R.id.orderNowBtn).isEnabled());
        assertFalse(later.findViewById(R.id.quantityInput).isEnabled());
    }

    @Test
    public void dispatcherSeesWalkInButtonThatOpensWalkInOrder() {
        Activity home = logIn("dan@test.ph");
        assertEquals(HomepageDispatcherActivity.class, home.getClass());
        Activity page = productPage(home, "Bangus");
        // For a dispatcher, Walk-in Sale replaces the order controls and the Ask button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnWalkIn).getVisibility());
        assertEquals("Walk-in Sale", text(page, R.id.btnWalkIn));
        assertEquals(View.GONE, page.findViewById(R.id.orderNowBtn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.quantityInput).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btnAskProduct).getVisibility());
        click(page, R.id.btnWalkIn);
        Activity walkIn = next(page);
        assertEquals(WalkInOrderActivity.class, walkIn.getClass());
        assertEquals("p1", walkIn.getIntent().getStringExtra("productId"));

        click(home, R.id.nav_orders);
        Activity orders = next(home);
        click(orders, R.id.nav_home);
        closes(orders);
    }

    @Test
    public void notifyMeSubscribesAndNotifiesWhenTheProductIsAvailable() {
        Activity home = logIn("cara@test.ph");
        Activity page = stallPage(home, "Stall A");
        // The bell on the scheduled Hipon row subscribes c1 under product_notify/p3.
        row(page, R.id.rvHarvest, R.id.txtName, "Hipon").findViewById(R.id.btnNotifyMe).performClick();
        idle();
        assertEquals("We'll notify you when it's available!", toast());
        assertEquals(Boolean.TRUE, at("product_notify/p3/c1"));

        // 305 s passes Hipon's scheduledTime of 300 s. The app writes one product_available
        // notice, clears the subscription and posts one system notification, which is allowed by
        // the permission granted in setUp.
        ShadowLooper.idleMainLooper(305, TimeUnit.SECONDS);
        Map<String, Object> note = only("notifications/c1");
        assertEquals("product_available", note.get("type"));
        assertEquals("The Hipon is now available to order. From Stall A.", note.get("message"));
        assertNull(at("product_notify/p3/c1"));
        List<Notification> shown = shadowOf((NotificationManager) home.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Product Now Available 🎣", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void notifyMeCancelledBeforeTheTimeSendsNothing() {
        Activity page = stallPage(logIn("cara@test.ph"), "Stall A");
        View bell = row(page, R.id.rvHarvest, R.id.txtName, "Hipon").findViewById(R.id.btnNotifyMe);
        bell.performClick();
        idle();
        // A second tap on the same bell undoes the subscription, so after the time passes no
        // notice is written.
        bell.performClick();
        idle();
        assertEquals("Notification cancelled", toast());
        assertNull(at("product_notify"));
        ShadowLooper.idleMainLooper(305, TimeUnit.SECONDS);
        assertNull(at("notifications/c1"));
    }
}
