/*
 * Runs the bidding screens end to end under Robolectric against an in-memory store that setUp
 * empties and reseeds with two customers and the dispatcher d1. Each test writes bidding_sessions
 * records through session(), whose start and end are offsets from the test clock. It then logs in,
 * opens screens by clicking, and checks view text, toasts, stored records and the types of each
 * user's notifications. Tests that hinge on time run the main looper forward, so a page's timer
 * and a session's start or end happen inside the test. The helpers at the end hold the navigation
 * and reading steps that all tests share.
 */
package com.example.marketplace;

import static com.example.marketplace.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.StubStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * Bidding jobs J16-J22 run as a user runs them. The app's package is instrumented so that its
 * wall clock (System.currentTimeMillis) follows Robolectric's clock, which the tests advance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.example.marketplace")
public class BiddingJobsTest {

    /**
     * One minute in milliseconds; session offsets are written in it, so 10 * MIN is 600000 ms
     * after now.
     */
    private static final long MIN = 60_000;

    /**
     * Reset comes first so no record from an earlier test survives; c1 Ana and c2 Ben are
     * customers, and d1 Dina is the dispatcher that every session() record names as owner.
     */
    @Before
    public void setUp() {
        StubStore.reset();
        person("c1", "ana@x.com", "Ana", "Cruz");
        person("c2", "ben@x.com", "Ben", "Diaz");
        account("d1", "dina@x.com");
        // Dina has an account and a staff record but, unlike Ana and Ben, no customers record.
        doc("staff/d1", "role", "dispatcher", "stallName", "Stall One", "firstName", "Dina");
    }

    // ---- one test per job ----

    @Test
    public void j16ListOfSessionsOpensOne() {
        // p1 and p2 started a minute ago and run ten more minutes, so both are live; p3 starts in
        // an hour and is stored with status "Soon" instead of session()'s default "Active".
        session("p1", "Tuna", -MIN, 10 * MIN);
        session("p2", "Crab", -MIN, 10 * MIN);
        session("p3", "Alimango", 60 * MIN, 120 * MIN, "status", "Soon");
        Activity list = list("ana@x.com");
        // Unfiltered, the list holds live and upcoming sessions alike, in A-Z order.
        assertEquals(asList("Alimango", "Crab", "Tuna"), names(list));
        // With category left at position 0, status pick 2 keeps only the upcoming p3, and status
        // pick 1 below keeps only the two live sessions.
        filter(list, 0, 2);
        assertEquals(asList("Alimango"), names(list));
        filter(list, 0, 1);
        assertEquals(asList("Crab", "Tuna"), names(list));
        // Opening a row passes the session key as the "bidId" extra, and the page shows that
        // session's name and a live status.
        Activity page = open(list, "Tuna");
        assertEquals("p1", page.getIntent().getStringExtra("bidId"));
        assertEquals("Tuna", text(page, R.id.txtProductName));
        assertEquals("Status: LIVE NOW", text(page, R.id.txtAvailability));
        // A fresh login reaches the list through the bottom bar; leaving that list must drop its
        // store listeners and freeze Tuna's status text.
        Activity home = logIn("ana@x.com");
        click(home, R.id.nav_bidding);
        leaveLeavesNothing(home, "Tuna", R.id.txtAvailability);
    }

    @Test
    public void j17CustomerBidIsWrittenAndOutbidBidderNotified() {
        // Ana (c1) leads at 150 with the default increment of 10, so any bid from 160 up is valid
        // for Ben.
        session("p1", "Tuna", -MIN, 10 * MIN, "currentBid", 150, "winnerId", "c1", "winnerName", "Ana Cruz");
        Activity page = open(list("ben@x.com"), "Tuna");
        // 200 clears the 160 minimum; the stored winner name is Ben's first and last name joined,
        // taken from his customers record.
        bid(page, "200");
        assertEquals("Bid placed!", toast());
        has(at("bidding_sessions/p1"), "currentBid", 200, "winnerId", "c2", "winnerName", "Ben Diaz");
        assertEquals("Current Bid: ₱200", text(page, R.id.txtCurrentBid));
        assertEquals("", text(page, R.id.bidInput));
        // Exactly one notice, of type bid_outbid, reaches the displaced leader.
        assertEquals(asList("bid_outbid"), notices("c1"));
    }

    @Test
    public void j18OwnerBidsForWalkInBuyerWhileLive() {
        // Same start as the customer case: Ana leads at 150, so the walk-in minimum is 160.
        session("p1", "Tuna", -MIN, 10 * MIN, "currentBid", 150, "winnerId", "c1", "winnerName", "Ana Cruz");
        Activity list = list("dina@x.com");
        // The orders tab in the list's bottom bar marks the dispatcher's version of the list.
        assertNotNull(((BottomNavigationView) list.findViewById(R.id.bottomNav)).getMenu().findItem(R.id.nav_orders));
        Activity page = open(list, "Tuna");
        // The owner cannot bid as a customer: the bid button is gone and the walk-in button takes
        // its place.
        assertEquals(View.GONE, page.findViewById(R.id.placeBid).getVisibility());
        assertEquals("Bid for Walk-in Buyer", text(page, R.id.btnWalkInBid));
        // Walt bids exactly the 160 minimum; he is stored under the shared id "walkin" with "
        // (Walk-in)" added to the typed name, and Ana is still told she was outbid.
        walkInBid(page, "Walt", "160");
        assertEquals("Walk-in bid placed for Walt", toast());
        has(at("bidding_sessions/p1"), "currentBid", 160, "winnerId", "walkin", "winnerName", "Walt (Walk-in)");
        assertEquals(asList("bid_outbid"), notices("c1"));
    }

    @Test
    public void j18AfterTheEndOwnerRecordsWalkInSale() {
        // walkInSale leaves an ended session won by a walk-in at 200; the sale screen prices the
        // lot at the winning bid per unit and offers the session's full quantity of 5 kg as stock.
        Activity sale = walkInSale();
        assertEquals("Tuna|Stall: Stall One|₱200 / kg|Stock: 5 kg", text(sale, R.id.txtProductName) + "|"
                + text(sale, R.id.txtStallName) + "|" + text(sale, R.id.txtPriceInfo) + "|" + text(sale, R.id.txtStockInfo));
    }

    @Test
    public void j19WinnerPaysByCashEwalletOrCredit() {
        // The session ended a minute ago with Ana as winner at 300, so her page shows the winner
        // view with the pay button.
        session("p1", "Tuna", -20 * MIN, -MIN, "currentBid", 300, "winnerId", "c1", "winnerName", "Ana Cruz");
        Activity page = open(list("ana@x.com"), "Tuna");
        assertTrue(text(page, R.id.txtWinner).startsWith("🏆 Congratulations! You won this bid!"));
        // Choices 0 and 1 of the pay dialog hand over to PaymentActivity; getNextStartedActivity
        // removes each intent it returns, so each pass reads the one its own choice started.
        for (int choice = 0; choice < 2; choice++) {
            click(page, R.id.btnPayNow);
            chooseItem(choice);
            Intent pay = shadowOf(page).getNextStartedActivity();
            assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
            // The price is the winning bid and quantity 5 is the session's whole lot, not a typed
            // amount.
            has(pay.getExtras(), "paymentMethod", choice == 0 ? "cash" : "ewallet", "purchaseType", "bid",
                    "productId", "p1", "price", 300, "quantity", 5, "dispatcherId", "d1");
        }
        // Choice 2, credit, skips PaymentActivity and writes the order at once, pending the
        // dispatcher's approval, with a new_bid_order notice to d1.
        click(page, R.id.btnPayNow);
        chooseItem(2);
        assertEquals("Order placed successfully!", toast());
        has(onlyOrder(), "customerId", "c1", "customerName", "Ana Cruz", "productId", "p1", "totalPrice", 300,
                "paymentStatus", "credit", "purchaseType", "bid", "approvalStatus", "pending");
        assertEquals(asList("new_bid_order"), notices("d1"));
    }

    @Test
    public void j20AtTheEndFollowersWinnerAndOtherBiddersAreToldOnce() {
        // f1 follows d1's stall without ever opening the session, yet still gets the end notice.
        doc("stalls/st1", "dispatcherId", "d1", "stallName", "Stall One");
        doc("stalls/st1/followers/f1", "customerId", "f1");
        // The session ends two minutes from now with no current bid, so the first valid bid is the
        // starting price of 100.
        session("p1", "Tuna", -MIN, 2 * MIN);
        Activity ben = open(list("ben@x.com"), "Tuna");
        // Ben bids 100 and leaves with the back button; Ana then needs at least 100 + 10 = 110 and
        // takes the lead.
        bid(ben, "100");
        click(ben, R.id.btnBack);
        Activity ana = open(list("ana@x.com"), "Tuna");
        bid(ana, "110");
        // Three minutes of looper time pass the two-minute end; each party then holds exactly one
        // end notice: bid_ended for the follower, bid_won for Ana, and bid_lost after Ben's
        // earlier bid_outbid.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertEquals("Status: ENDED", text(ana, R.id.txtAvailability));
        assertEquals(asList("bid_ended"), notices("f1"));
        assertEquals(asList("bid_won"), notices("c1"));
        assertEquals(asList("bid_outbid", "bid_lost"), notices("c2"));
        assertTrue(text(ana, R.id.txtWinner).startsWith("🏆 Congratulations!"));
    }

    @Test
    public void j21UpcomingListsScheduledItemsAndNotifiesSubscriber() {
        // h1 is a direct sale with stock, scheduled an hour ahead, so it is listed as upcoming
        // harvest.
        data("products/h1", "productName", "Shrimp", "category", "Shellfish", "price", 50.0, "stock", 4,
                "purchaseType", "direct", "scheduledTime", now() + 60 * MIN);
        // Both sessions start later, Tuna in 30 minutes and Crab in 10, so both are listed as
        // upcoming despite the default "Active" status.
        session("p1", "Tuna", 30 * MIN, 60 * MIN);
        session("p2", "Crab", 10 * MIN, 60 * MIN);
        Activity upcoming = upcoming();
        assertEquals(asList("Shrimp"), names(upcoming, R.id.rvHarvest));
        assertEquals(asList("Crab", "Tuna"), names(upcoming, R.id.rvLiveBidding));
        // Subscribing writes true under bid_notify/<session>/<user>, here p2 for Ana.
        View notify = row(upcoming, R.id.rvLiveBidding, "Crab").findViewById(R.id.btnNotifyMe);
        notify.performClick();
        idle();
        assertEquals("We'll notify you before the bid starts!", toast());
        assertEquals(true, at("bid_notify/p2/c1"));
        // With "tu" typed, Tuna is the first row, the place Crab held before; its button must act
        // on Tuna, so Crab's subscription is still there after the search is cleared.
        type(upcoming, R.id.etSearch, "tu");
        row(upcoming, R.id.rvLiveBidding, "Tuna").findViewById(R.id.btnNotifyMe).performClick();
        type(upcoming, R.id.etSearch, "");
        idle();
        assertEquals(true, at("bid_notify/p2/c1"));
        // Five minutes and one second on, Crab is a little under five minutes from its start, and
        // Ana has a bid_starting_soon notice.
        ShadowLooper.idleMainLooper(5 * MIN + 1000, TimeUnit.MILLISECONDS);
        assertEquals(asList("bid_starting_soon"), notices("c1"));
        // Five more minutes pass Crab's start: bid_started follows and the subscription record is
        // gone.
        ShadowLooper.idleMainLooper(5 * MIN, TimeUnit.MILLISECONDS);
        assertEquals(asList("bid_starting_soon", "bid_started"), notices("c1"));
        assertNull(at("bid_notify/p2/c1"));
        // Tapping the row itself starts a screen with Tuna's key as "bidId".
        row(upcoming, R.id.rvLiveBidding, "Tuna").performClick();
        assertEquals("p1", shadowOf(upcoming).getNextStartedActivity().getStringExtra("bidId"));
        // The upcoming list's countdown text must also stop once the list is left.
        Activity home = logIn("ana@x.com");
        click(home, R.id.nav_upcoming);
        leaveLeavesNothing(home, "Tuna", R.id.txtCountdown);
    }

    @Test
    public void j22WalkInOrderWithTypedNameIsRecorded() {
        // The typed buyer name and quantity 2 at the winning 200 per unit give the shown total: 2
        // × 200 = ₱400.
        Activity sale = walkInSale();
        type(sale, R.id.etManualName, "Lito");
        type(sale, R.id.etQuantity, "2");
        assertEquals("Total: ₱400", text(sale, R.id.txtTotalPrice));
        // Once the confirmation dialog is accepted, the sale is stored complete in one step: paid
        // in cash, completed and accepted, under the id "walkin_manual". The screen then closes.
        confirmSale(sale);
        assertEquals("Walk-in sale recorded!", toast());
        assertTrue(sale.isFinishing());
        has(onlyOrder(), "customerId", "walkin_manual", "customerName", "Lito", "dispatcherId", "d1", "productId", "p1",
                "quantity", 2, "totalPrice", 400, "paymentMethod", "cash", "paymentStatus", "paid",
                "orderStatus", "completed", "approvalStatus", "accepted", "purchaseType", "walkin");
    }

    // ---- rules, branches and error paths ----

    @Test
    public void searchAndFilterNarrowTheBiddingList() {
        // Tuna is live in Fish, Crab is live in Shellfish, and Squid ended a minute ago in
        // Mollusks.
        session("p1", "Tuna", -MIN, 10 * MIN);
        session("p2", "Crab", -MIN, 10 * MIN, "category", "Shellfish");
        session("p3", "Squid", -20 * MIN, -MIN, "category", "Mollusks", "status", "Ended");
        Activity list = list("ana@x.com");
        // The ended Squid is listed too until a filter removes it.
        assertEquals(asList("Crab", "Squid", "Tuna"), names(list));
        // "UN" matches Tuna, so the search ignores case.
        type(list, R.id.etSearch, "UN");
        assertEquals(asList("Tuna"), names(list));
        type(list, R.id.etSearch, "");
        // Category pick 2 keeps only the Shellfish Crab.
        filter(list, 2, 0, 0);
        assertEquals(asList("Crab"), names(list));
        // Status pick 3 keeps only the ended Squid.
        filter(list, 0, 3, 0);
        assertEquals(asList("Squid"), names(list));
        // Status pick 1 keeps the two live sessions, and order pick 1 sorts them Z-A, Tuna before
        // Crab.
        filter(list, 0, 1, 1);
        assertEquals(asList("Tuna", "Crab"), names(list));
        // When the search leaves nothing, the empty text replaces the list instead of an empty
        // list showing.
        type(list, R.id.etSearch, "zz");
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtNoBidding).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rvLiveBidding).getVisibility());
    }

    @Test
    public void customerBidRules() {
        // With no bids yet, the page shows ₱0 and the minimum is the starting price, 100.
        session("p1", "Tuna", -MIN, 10 * MIN);
        Activity page = open(list("ana@x.com"), "Tuna");
        assertEquals("Current Bid: ₱0", text(page, R.id.txtCurrentBid));
        bid(page, "");
        assertEquals("Enter bid amount", toast());
        // A lone "." gets a different message from an empty field.
        bid(page, ".");
        assertEquals("Invalid bid amount", toast());
        // 99 is one under the starting price.
        bid(page, "99");
        assertEquals("Bid must be at least ₱100", toast());
        bid(page, "100");
        assertEquals("Bid placed!", toast());
        // Once a bid of 100 stands, the minimum becomes 100 + 10 = 110, so 105 fails.
        bid(page, "105");
        assertEquals("Bid must be at least ₱110", toast());
        // 120 clears 110, but Ana already leads; a leader cannot raise her own bid, and nothing is
        // written.
        bid(page, "120");
        assertEquals("You are already the highest bidder. Wait until someone outbids you.",
                toast());
        // The stored amount comes back as a Long, hence 100L.
        assertEquals(100L, at("bidding_sessions/p1/currentBid"));
        // No one was displaced, so Ana has no notices.
        assertTrue(notices("c1").isEmpty());
    }

    @Test
    public void bidsPlacedTogetherKeepTheHigherOne() {
        // Both pages are open before either bid is placed.
        session("p1", "Tuna", -MIN, 10 * MIN);
        Activity ben = open(list("ben@x.com"), "Tuna");
        Activity ana = open(list("ana@x.com"), "Tuna");
        type(ana, R.id.bidInput, "200");
        ana.findViewById(R.id.placeBid).performClick();
        // No idle runs between the two clicks, so Ben's page has not yet seen Ana's 200. His 110
        // gets no "at least ₱210" toast and is turned down only by the store, which keeps Ana's
        // bid.
        type(ben, R.id.bidInput, "110");
        ben.findViewById(R.id.placeBid).performClick();
        idle();
        assertEquals("Failed to place bid", toast());
        has(at("bidding_sessions/p1"), "currentBid", 200, "winnerId", "c1", "winnerName", "Ana Cruz");
    }

    @Test
    public void statusFollowsTheClockAndOnlyTheEndSendsEndNotices() {
        // Stall st1 is owned by d1 and followed by f1; the session starts in 2 minutes and ends 2
        // minutes later.
        doc("stalls/st1", "dispatcherId", "d1");
        doc("stalls/st1/followers/f1", "customerId", "f1");
        session("p1", "Tuna", 2 * MIN, 4 * MIN);
        Activity page = open(list("ana@x.com"), "Tuna");
        assertEquals("Status: UPCOMING", text(page, R.id.txtAvailability));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second in, about 1:59 remains; the "00:01:5" prefix leaves room for the time spent
        // opening the page.
        assertTrue(text(page, R.id.txtTimeLeft).startsWith(" | Starts in: 00:01:5"));
        assertEquals(View.GONE, page.findViewById(R.id.placeBid).getVisibility());
        // Two more minutes pass the start: the page turns live and shows the bid button, and the
        // follower gets no notice.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals("Status: LIVE NOW", text(page, R.id.txtAvailability));
        assertTrue(text(page, R.id.txtTimeLeft).startsWith(" | Ends in: 00:01:5"));
        assertTrue(page.findViewById(R.id.placeBid).isEnabled());
        assertEquals(View.VISIBLE, page.findViewById(R.id.placeBid).getVisibility());
        assertTrue(notices("f1").isEmpty());
        // Two more minutes pass the end; with no bids, the page shows no winner and the follower
        // gets exactly one bid_ended.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals("Status: ENDED", text(page, R.id.txtAvailability));
        assertEquals(" | Ended", text(page, R.id.txtTimeLeft));
        assertEquals("No bids were placed.", text(page, R.id.txtWinner));
        assertEquals(View.GONE, page.findViewById(R.id.placeBid).getVisibility());
        assertEquals(asList("bid_ended"), notices("f1"));
    }

    @Test
    public void endedSessionShowsTheWinnerToEachViewer() {
        // Both sessions ended with a current bid of 300, one won by Ana and one by a walk-in.
        session("p1", "Tuna", -20 * MIN, -MIN, "currentBid", 300, "winnerId", "c1", "winnerName", "Ana Cruz");
        session("p2", "Crab", -20 * MIN, -MIN, "currentBid", 300, "winnerId", "walkin", "winnerName", "W (Walk-in)");
        Activity list = list("ben@x.com");
        Activity page = open(list, "Tuna");
        // A viewer who did not win, here Ben, sees only the winner's stored name and no pay
        // button.
        assertEquals("Bidding has ended.\nWinner: Ana Cruz", text(page, R.id.txtWinner));
        assertEquals(View.GONE, page.findViewById(R.id.btnPayNow).getVisibility());
        assertEquals("Bidding has ended.\nWinner: W (Walk-in)", text(open(list, "Crab"), R.id.txtWinner));
        // The owning dispatcher also sees the winning amount, and also gets no pay button.
        page = open(list("dina@x.com"), "Tuna");
        assertEquals("🏆 Winner: Ana Cruz\nWinning Bid: ₱300", text(page, R.id.txtWinner));
        assertEquals(View.GONE, page.findViewById(R.id.btnPayNow).getVisibility());
    }

    @Test
    public void walkInButtonOnlyForTheOwningDispatcher() {
        // d2 is a second dispatcher with its own stall; every session still belongs to d1.
        account("d2", "dan@x.com");
        doc("staff/d2", "role", "dispatcher", "stallName", "Stall Two");
        session("p1", "Tuna", -MIN, 10 * MIN);
        session("p2", "Crab", -20 * MIN, -MIN);
        Activity list = list("dina@x.com");
        // Crab ended with no bid, so even its owner gets no walk-in button; walkInSale shows the
        // button does appear on an ended session won by a walk-in.
        assertEquals(View.GONE, open(list, "Crab").findViewById(R.id.btnWalkInBid).getVisibility());
        // A dispatcher other than the owner gets no walk-in button even while Tuna is live.
        assertEquals(View.GONE, open(list("dan@x.com"), "Tuna").findViewById(R.id.btnWalkInBid).getVisibility());
    }

    @Test
    public void walkInBidDialogChecks() {
        session("p1", "Tuna", -MIN, 10 * MIN, "currentBid", 150, "winnerId", "c1", "winnerName", "Ana Cruz");
        Activity page = open(list("dina@x.com"), "Tuna");
        // An empty name is refused even with a valid amount.
        walkInBid(page, "", "200");
        assertEquals("Fill in all fields", toast());
        // 159 is one under 150 + 10.
        walkInBid(page, "Walt", "159");
        assertEquals("Bid must be at least ₱160", toast());
        // An eleven-digit amount is refused as invalid rather than taken as a high bid; none of
        // the three attempts changed the winner.
        walkInBid(page, "Walt", "99999999999");
        assertEquals("Invalid bid amount", toast());
        assertEquals("c1", at("bidding_sessions/p1/winnerId"));
    }

    @Test
    public void upcomingFiltersAndNotifyCancel() {
        // Only h1 qualifies as upcoming harvest: h2 has no stock, h3 is a bid lot and h4's time
        // has passed.
        data("products/h1", "productName", "Shrimp", "category", "Shellfish", "price", 50.0, "stock", 4,
                "purchaseType", "direct", "scheduledTime", now() + 60 * MIN);
        data("products/h2", "productName", "Sold", "stock", 0, "scheduledTime", now() + 60 * MIN);
        data("products/h3", "productName", "Bid lot", "stock", 3, "purchaseType", "bid", "scheduledTime", now() + 60 * MIN);
        data("products/h4", "productName", "Past", "stock", 3, "scheduledTime", now() - MIN);
        // Tuna's starting price is 600 against the default 100; p3 is already live, so it is not
        // upcoming.
        session("p1", "Tuna", 30 * MIN, 60 * MIN, "startingPrice", 600);
        session("p2", "Crab", 10 * MIN, 60 * MIN, "category", "Shellfish");
        session("p3", "Live", -MIN, 60 * MIN);
        Activity upcoming = upcoming();
        assertEquals(asList("Shrimp"), names(upcoming, R.id.rvHarvest));
        assertEquals(asList("Crab", "Tuna"), names(upcoming, R.id.rvLiveBidding));
        // "tu" matches no harvest item, so the harvest empty layout shows while Tuna stays in the
        // bidding list.
        type(upcoming, R.id.etSearch, "tu");
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.emptyHarvestLayout).getVisibility());
        assertEquals(asList("Tuna"), names(upcoming, R.id.rvLiveBidding));
        type(upcoming, R.id.etSearch, "");
        // The fourth pick, price 3, keeps only Tuna at 600 and leaves out Crab at 100.
        filter(upcoming, 0, 0, 0, 3);
        assertEquals(asList("Tuna"), names(upcoming, R.id.rvLiveBidding));
        // Category pick 2 narrows both lists to Shellfish: Shrimp and Crab.
        filter(upcoming, 2, 0, 0, 0);
        assertEquals(asList("Shrimp"), names(upcoming, R.id.rvHarvest));
        assertEquals(asList("Crab"), names(upcoming, R.id.rvLiveBidding));
        View notify = row(upcoming, R.id.rvLiveBidding, "Crab").findViewById(R.id.btnNotifyMe);
        idle();
        // A second tap on the same button cancels: the record is removed, and Ana gets nothing
        // when Crab starts ten minutes in.
        notify.performClick();
        idle();
        notify.performClick();
        idle();
        assertEquals("Notification cancelled", toast());
        assertNull(at("bid_notify/p2/c1"));
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertTrue(notices("c1").isEmpty());
    }

    @Test
    public void walkInOrderChecksAndCustomerSearch() {
        Activity sale = walkInSale();
        // The screen starts in manual-name mode, so with no name typed the error sits on the name
        // field.
        click(sale, R.id.btnConfirmOrder);
        assertEquals("Enter customer name", ((EditText) sale.findViewById(R.id.etManualName)).getError().toString());
        // Search mode shows the search layout; without a picked customer, confirm is refused by a
        // toast.
        click(sale, R.id.rbSearch);
        assertEquals(View.VISIBLE, sale.findViewById(R.id.layoutSearch).getVisibility());
        type(sale, R.id.etQuantity, "1");
        click(sale, R.id.btnConfirmOrder);
        assertEquals("Please select a customer from the search results", toast());
        // One letter leaves the results hidden, although both customer names contain an "a".
        type(sale, R.id.etSearchName, "a");
        idle();
        assertEquals(View.GONE, sale.findViewById(R.id.layoutSearchResults).getVisibility());
        // "AN" matches only Ana Cruz, ignoring case; Ben Diaz has no "an".
        type(sale, R.id.etSearchName, "AN");
        idle();
        ListView results = sale.findViewById(R.id.lvSearchResults);
        assertEquals(View.VISIBLE, sale.findViewById(R.id.layoutSearchResults).getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        // Picking the row records Ana as the buyer.
        results.performItemClick(null, 0, 0);
        idle();
        assertEquals("Selected: Ana Cruz", text(sale, R.id.txtSearchResult));
        // An empty or non-numeric quantity is a field error, while 0 or more than the stock of 5
        // is refused by toast.
        for (String[] qty : new String[][] {{"", "Enter quantity"}, {"x", "Invalid number"}}) {
            type(sale, R.id.etQuantity, qty[0]);
            click(sale, R.id.btnConfirmOrder);
            assertEquals(qty[1], ((EditText) sale.findViewById(R.id.etQuantity)).getError().toString());
        }
        for (String qty : new String[] {"0", "6"}) {
            type(sale, R.id.etQuantity, qty);
            click(sale, R.id.btnConfirmOrder);
            assertEquals("Invalid quantity or not enough stock", toast());
        }
        // None of the refused confirms opened the confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Five units at 200 make 1000; payment pick 1 stores it as a downpayment of half, 500,
        // paid in cash, and the order stays pending.
        type(sale, R.id.etQuantity, "5");
        ((Spinner) sale.findViewById(R.id.spinnerPayment)).setSelection(1);
        confirmSale(sale);
        has(onlyOrder(), "customerId", "c1", "customerName", "Ana Cruz", "totalPrice", 1000, "downpaymentAmount", 500,
                "paymentMethod", "cash", "paymentStatus", "downpayment", "orderStatus", "pending");
    }

    @Test
    public void sessionPageRefusesMissingBidOrUser() {
        // No one is logged in, so the page refuses and closes even though it has a bidId.
        Activity signedOut = Robolectric.buildActivity(BiddingDescriptionActivity.class,
                new Intent().putExtra("bidId", "p1")).setup().get();
        assertEquals("User not logged in", toast());
        assertTrue(signedOut.isFinishing());
        // list() is called only to log Ana in.
        list("ana@x.com");
        // Logged in but without a bidId extra, loading fails and the page closes.
        Activity noBid = Robolectric.buildActivity(BiddingDescriptionActivity.class).setup().get();
        idle();
        assertEquals("Error loading bid", toast());
        assertTrue(noBid.isFinishing());
    }

    @Test
    public void liveRowsStopCountingWhenHomesStallPageOrProfileClose() {
        // The session carries a productId, and d1 owns stall s1; each screen below lists Tuna in
        // its rvLiveBidding list.
        session("p1", "Tuna", -MIN, 10 * MIN, "productId", "p1");
        doc("stalls/s1", "stallName", "Stall One", "dispatcherId", "d1");
        Activity list = list("ana@x.com");
        click(list, R.id.nav_home_user);
        leaveLeavesNothing(list, "Tuna", R.id.txtAvailability);
        // From the stalls tab, the first stall's row opens the stall's page, which is the screen
        // checked next.
        click(list, R.id.nav_stalls);
        Activity stalls = next(list);
        TestSupport.list(stalls, R.id.stallsRecyclerView).getChildAt(0).performClick();
        leaveLeavesNothing(stalls, "Tuna", R.id.txtAvailability);
        // The dispatcher's home and profile are reached from the dispatcher's bidding list.
        Activity staff = list("dina@x.com");
        click(staff, R.id.nav_home);
        leaveLeavesNothing(staff, "Tuna", R.id.txtAvailability);
        click(staff, R.id.nav_profile);
        leaveLeavesNothing(staff, "Tuna", R.id.txtAvailability);
    }

    // ---- helpers ----

    /** Opens the screen that from starts and leaves it: no listener stays, and the named row's timer text stops. */
    private static void leaveLeavesNothing(Activity from, String name, int timerId) {
        // Counted before the screen is built, so a listener it adds and keeps shows up as a larger
        // count after destroy.
        int watching = StubStore.watchers.size();
        ActivityController<? extends Activity> screen = StartApp.shown(from);
        View row = row(screen.get(), R.id.rvLiveBidding, name);
        // The timer text is read while the screen is alive; three seconds after destroy it must be
        // unchanged, which a countdown still running would not be.
        String shown = text(row, timerId);
        // Moves the screen through pause, stop and destroy, as leaving it would.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(watching, StubStore.watchers.size());
        assertEquals(shown, text(row, timerId));
    }

    /**
     * Only the latest toast is read, so each check must follow the step that should show it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Session times are built from this clock, so offsets stay relative to the test's time and not
     * the real date.
     */
    private static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /**
     * The first and last names in the customers record are what the app joins into names such as
     * "Ana Cruz".
     */
    private static void person(String uid, String email, String first, String last) {
        account(uid, email);
        doc("customers/" + uid, "firstName", first, "lastName", last, "emailVerified", true);
    }

    /** A session of dispatcher d1, from start to end (ms from now); more keys and values override. */
    private static void session(String key, String name, long start, long end, Object... more) {
        // Defaults come first and overrides after; status is "Ended" when the end offset is
        // negative and "Active" otherwise, future starts included, which j16 overrides with
        // "Soon".
        List<Object> kv = new ArrayList<>(asList("productName", name, "stallName", "Stall One",
                "dispatcherId", "d1", "dispatcherName", "Dina", "startTime", now() + start, "endTime", now() + end,
                "startingPrice", 100, "increment", 10, "quantity", 5, "unit", "kg", "category", "Fish",
                "status", end < 0 ? "Ended" : "Active"));
        // Keys and values alternate, so more must hold an even number of items.
        kv.addAll(asList(more));
        data("bidding_sessions/" + key, kv.toArray());
    }

    /** Logs in and opens the bidding list: customers by the bottom bar, dispatchers by home's see-all. */
    private static Activity list(String email) {
        Activity home = logIn(email);
        if (home instanceof HomepageActivity) click(home, R.id.nav_bidding);
        else click(home, R.id.btnSeeAllBidding);
        return next(home);
    }

    /**
     * Always as Ana, so the notify records in these tests sit under c1.
     */
    private static Activity upcoming() {
        Activity home = logIn("ana@x.com");
        click(home, R.id.nav_upcoming);
        return next(home);
    }

    /**
     * Finds the row by product name, taps it, and returns the page it started.
     */
    private static Activity open(Activity list, String name) {
        row(list, R.id.rvLiveBidding, name).performClick();
        return next(list);
    }

    /** Owner dispatcher on an ended session won at 200: "Record Walk-in Sale" opens the sale screen. */
    private static Activity walkInSale() {
        // The winning 200 becomes the sale's price per unit in every test that uses this.
        session("p1", "Tuna", -20 * MIN, -MIN, "currentBid", 200, "winnerId", "walkin", "winnerName", "W (Walk-in)");
        Activity page = open(list("dina@x.com"), "Tuna");
        assertEquals("Record Walk-in Sale", text(page, R.id.btnWalkInBid));
        click(page, R.id.btnWalkInBid);
        return next(page);
    }

    /**
     * idle lets the bid's store write and its callbacks finish before the caller asserts.
     */
    private static void bid(Activity page, String amount) {
        type(page, R.id.bidInput, amount);
        click(page, R.id.placeBid);
        idle();
    }

    /**
     * The button opens a dialog whose positive button submits both fields at once.
     */
    private static void walkInBid(Activity page, String buyer, String amount) {
        click(page, R.id.btnWalkInBid);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputBuyerName)).setText(buyer);
        ((EditText) dialog.findViewById(R.id.inputBidAmount)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Valid input opens a confirmation dialog, which is accepted here through its positive button.
     */
    private static void confirmSale(Activity sale) {
        click(sale, R.id.btnConfirmOrder);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Taps the item at index in the latest dialog's list, the way a user picks a payment method.
     */
    private static void chooseItem(int index) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, index, index);
        idle();
    }

    /** Opens the filter dialog, picks category, status, order (and price) by position, applies. */
    private static void filter(Activity activity, int... picks) {
        // Fewer picks than spinners leave the later ones untouched, so the price spinner is set
        // only when four picks are given; nothing idles after apply.
        click(activity, R.id.btnFilter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] spinners = {R.id.spinnerCategory, R.id.spinnerStatus, R.id.spinnerAlphabetical, R.id.spinnerPrice};
        for (int i = 0; i < picks.length; i++) ((Spinner) dialog.findViewById(spinners[i])).setSelection(picks[i]);
        dialog.findViewById(R.id.btnApplyFilter).performClick();
    }

    private static List<View> rows(Activity activity, int listId) {
        // Only the rows laid out as children of the RecyclerView are read, not every adapter item.
        RecyclerView rv = TestSupport.list(activity, listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static List<String> names(Activity activity) {
        return names(activity, R.id.rvLiveBidding);
    }

    private static List<String> names(Activity activity, int listId) {
        List<String> names = new ArrayList<>();
        // A hidden list reads as no names, so an empty-state screen gives an empty list rather
        // than stale rows.
        if (activity.findViewById(listId).getVisibility() != View.VISIBLE) return names;
        // Harvest rows keep the name in txtName and session rows in txtProductName.
        for (View row : rows(activity, listId)) names.add(text(row, listId == R.id.rvHarvest ? R.id.txtName : R.id.txtProductName));
        return names;
    }

    private static View row(Activity activity, int listId, String name) {
        for (View row : rows(activity, listId)) if (name.equals(text(row, R.id.txtProductName))) return row;
        // Fails the test, naming the missing row, instead of returning null.
        throw new AssertionError("no row " + name);
    }

    /** Types of the in-app notifications of uid, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<String> notices(String uid) {
        List<String> types = new ArrayList<>();
        // A user with no notifications at all yields an empty list.
        Object all = at("notifications/" + uid);
        if (all != null) for (Object n : ((Map<String, Object>) all).values()) types.add((String) ((Map<String, Object>) n).get("type"));
        return types;
    }

    /** Each key has its value (numbers compared by value) in a stored map or an intent's extras. */
    private static void has(Object values, Object... kv) {
        // Keys sit at even positions, each followed by its expected value. Numbers on both sides
        // become doubles, so Integer 200 equals a stored 200L or 200.0. A missing key compares as
        // null and fails with the key's name as the message.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = values instanceof android.os.Bundle ? ((android.os.Bundle) values).get((String) kv[i])
                    : ((Map<?, ?>) values).get(kv[i]);
            assertEquals(kv[i].toString(), kv[i + 1] instanceof Number ? (Object) ((Number) kv[i + 1]).doubleValue() : kv[i + 1],
                    v instanceof Number ? (Object) ((Number) v).doubleValue() : v);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> onlyOrder() {
        // Fails unless exactly one order exists, then returns that order's map.
        Map<String, Object> orders = (Map<String, Object>) at("orders");
        assertEquals(1, orders.size());
        return (Map<String, Object>) orders.values().iterator().next();
    }
}
