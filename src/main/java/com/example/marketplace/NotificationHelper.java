/*
 * Follower senders find the dispatcher's stall in Firestore by dispatcherId and read that stall's
 * followers subcollection. They then pass each follower's customerId to sendOnce, which checks a
 * Realtime Database flag before writing the entry through sendNotification. Direct senders skip
 * the lookups and call sendOnce or sendNotification themselves. The calls are asynchronous and
 * fire-and-forget: no sender reports success, and a failed Firestore read or a cancelled flag read
 * simply sends nothing. getCollectorIdByStallName is the one lookup that answers through a
 * callback.
 */
package com.example.marketplace;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes in-app notification entries to the Realtime Database under
 * notifications/<userId>/<pushKey>. Follower lookups read Firestore. Most senders go through
 * sendOnce, so a repeat call with the same key (a bid, product, order or follower id), user and
 * type sends nothing.
 */
public class NotificationHelper {
    /**
     * Root of the entries, with each user's entries under a child named by their id.
     */
    private static final String NOTIF_REF       = "notifications";
    /**
     * Root of the dedupe flags, laid out as notif_sent/<key>/<userId>/<type> with the value true;
     * for example, bid b42 won by user u7 leaves notif_sent/b42/u7/bid_won.
     */
    private static final String NOTIF_SENT_REF  = "notif_sent";

    // ─── Core Sender ──────────────────────────────────────────────

    public static void sendNotification(String userId, String title, String message, String type) {
        // The user id is the path segment that owns the entry, so a null or empty one writes
        // nothing.
        if (userId == null || userId.isEmpty()) return;
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference(NOTIF_REF).child(userId);
        // push() makes a client-generated key that sorts by creation time, so a user's entries
        // list in the order they were written.
        String key = ref.push().getKey();
        if (key == null) return;
        Map<String, Object> notif = new HashMap<>();
        notif.put("title", title);
        notif.put("message", message);
        notif.put("type", type);
        // Each new entry starts unread, so whatever marks it read has to change this field later.
        notif.put("read", false);
        // The timestamp comes from the device clock in milliseconds, not from a server time.
        notif.put("timestamp", System.currentTimeMillis());
        // No completion listener is attached, so the caller never learns whether the write
        // succeeded.
        ref.child(key).setValue(notif);
    }

    // Sends a notification only once per key, user and type; the sent flag is kept under notif_sent.
    private static void sendOnce(String key, String userId, String title, String message, String type) {
        // Both ids are segments of the flag path, so a null or empty one skips the send. Callers
        // pass bid, product, order or follower ids as the key.
        if (key == null || key.isEmpty() || userId == null || userId.isEmpty()) return;
        DatabaseReference flagRef = FirebaseDatabase.getInstance()
                .getReference(NOTIF_SENT_REF).child(key).child(userId).child(type);
        // This is a single read, not a live listener, so the check runs exactly once per call.
        flagRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // An existing flag with any value counts as already sent for this key, user and
                // type.
                if (snapshot.exists()) return;
                // The flag is written first and the entry second; the two writes are independent
                // and neither is awaited.
                flagRef.setValue(true);
                sendNotification(userId, title, message, type);
            }
            // On a cancelled read, such as a denied permission, no flag is written and nothing is
            // sent, so a later call with the same arguments can still send.
            @Override public void onCancelled(DatabaseError error) {}
        });
    }

    // ─── Follower Notifications ───────────────────────────────────

    public static void notifyBidStarted(String bidId, String dispatcherId, String productName) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // No failure listener is attached, so a failed stall query sends nothing and nobody is
        // told.
        db.collection("stalls").whereEqualTo("dispatcherId", dispatcherId).get()
                .addOnSuccessListener(stallSnap -> notifyBidStartedFollowers(db, bidId, productName, stallSnap));
    }

    /**
     * Takes the stall query result from notifyBidStarted. An empty result ends the chain, and only
     * the first stall returned is used, so a dispatcher with several stalls reaches the followers
     * of just one of them.
     */
    static void notifyBidStartedFollowers(FirebaseFirestore db, String bidId, String productName, QuerySnapshot stallSnap) {
        if (stallSnap.isEmpty()) return;
        String stallId = stallSnap.getDocuments().get(0).getId();
        db.collection("stalls").document(stallId).collection("followers").get()
                .addOnSuccessListener(followers -> {
                    for (DocumentSnapshot f : followers.getDocuments()) {
                        String uid = f.getString("customerId");
                        // Follower documents without a customerId string are skipped. Each of the
                        // others gets one sendOnce call keyed by bidId, so announcing the same bid
                        // twice reaches no follower twice.
                        if (uid == null) continue;
                        String title = "Bidding Has Started! 🔥";
                        String msg   = "Bidding for " + productName + " has started. Place your bid now!";
                        String type  = "bid_started";
                        sendOnce(bidId, uid, title, msg, type);
                    }
                });
    }

    public static void notifyBidEnded(String bidId, String dispatcherId, String productName) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Runs the same stall query as notifyBidStarted, and a failed query likewise sends
        // nothing.
        db.collection("stalls").whereEqualTo("dispatcherId", dispatcherId).get()
                .addOnSuccessListener(stallSnap -> notifyBidEndedFollowers(db, bidId, productName, stallSnap));
    }

    /**
     * Follows the same stall and follower path as notifyBidStartedFollowers. The type bid_ended
     * has its own flag, so the ended notice still goes out to a follower who already had the
     * started notice for the same bid.
     */
    static void notifyBidEndedFollowers(FirebaseFirestore db, String bidId, String productName, QuerySnapshot stallSnap) {
        if (stallSnap.isEmpty()) return;
        String stallId = stallSnap.getDocuments().get(0).getId();
        db.collection("stalls").document(stallId).collection("followers").get()
                .addOnSuccessListener(followers -> {
                    for (DocumentSnapshot f : followers.getDocuments()) {
                        String uid = f.getString("customerId");
                        if (uid == null) continue;
                        String title = "Bidding Ended 🏁";
                        String msg   = "Bidding for " + productName + " has ended.";
                        String type  = "bid_ended";
                        sendOnce(bidId, uid, title, msg, type);
                    }
                });
    }

    public static void notifyBidStartingSoon(String bidId, String dispatcherId, String productName) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("stalls").whereEqualTo("dispatcherId", dispatcherId).get()
                .addOnSuccessListener(stallSnap -> notifyBidStartingSoonFollowers(db, bidId, productName, stallSnap));
    }

    /**
     * The type bid_starting_soon has its own flag, so each follower gets at most one starting-soon
     * notice per bid however often this runs.
     */
    static void notifyBidStartingSoonFollowers(FirebaseFirestore db, String bidId, String productName, QuerySnapshot stallSnap) {
        if (stallSnap.isEmpty()) return;
        String stallId = stallSnap.getDocuments().get(0).getId();
        db.collection("stalls").document(stallId).collection("followers").get()
                .addOnSuccessListener(followers -> {
                    for (DocumentSnapshot f : followers.getDocuments()) {
                        String uid = f.getString("customerId");
                        if (uid == null) continue;
                        String title = "Bidding Starting Soon ⏳";
                        String msg   = "Bidding for " + productName + " is starting soon. Get ready to place your bid!";
                        String type  = "bid_starting_soon";
                        sendOnce(bidId, uid, title, msg, type);
                    }
                });
    }

    public static void notifyFollowersProductAvailable(String productId, String dispatcherId, String productName, String stallName) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("stalls").whereEqualTo("dispatcherId", dispatcherId).get()
                .addOnSuccessListener(stallSnap -> {
                    // Here the stall lookup stays inside the lambda, and an empty result ends the
                    // chain before the followers are read.
                    if (stallSnap.isEmpty()) return;
                    String stallId = stallSnap.getDocuments().get(0).getId();
                    db.collection("stalls").document(stallId).collection("followers").get()
                            .addOnSuccessListener(followers -> notifyProductAvailableFollowers(productId, productName, stallName, followers));
                });
    }

    /**
     * Keyed by productId with type product_available. A product can therefore reach a follower
     * once as available and, separately, once as new through notifyNewProductFollowers.
     */
    static void notifyProductAvailableFollowers(String productId, String productName, String stallName, QuerySnapshot followers) {
        for (DocumentSnapshot f : followers.getDocuments()) {
            String uid = f.getString("customerId");
            if (uid == null) continue;
            String title = "Product Now Available 🎣";
            // productName and stallName are concatenated as passed, so a null one prints as the
            // word null.
            String msg   = "The " + productName + " is now available to order. From " + stallName + ".";
            String type  = "product_available";
            sendOnce(productId, uid, title, msg, type);
        }
    }

    public static void notifyFollowersNewProduct(String productId, String dispatcherId, String productName, String stallName) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("stalls").whereEqualTo("dispatcherId", dispatcherId).get()
                .addOnSuccessListener(stallSnap -> {
                    if (stallSnap.isEmpty()) return;
                    String stallId = stallSnap.getDocuments().get(0).getId();
                    db.collection("stalls").document(stallId).collection("followers").get()
                            .addOnSuccessListener(followers -> notifyNewProductFollowers(productId, productName, stallName, followers));
                });
    }

    /**
     * Example: product p9 and follower u7 give the flag notif_sent/p9/u7/new_product, which is
     * independent of the product_available flag for the same pair.
     */
    static void notifyNewProductFollowers(String productId, String productName, String stallName, QuerySnapshot followers) {
        for (DocumentSnapshot f : followers.getDocuments()) {
            String uid = f.getString("customerId");
            if (uid == null) continue;
            String title = "Fresh Catch Just Arrived! 🐟";
            String msg   = "Fresh catch just arrived! " + productName + " is now available from " + stallName + ". Order now!";
            String type  = "new_product";
            sendOnce(productId, uid, title, msg, type);
        }
    }

    // ─── Direct Notifications ─────────────────────────────────────

    public static void notifyBidWon(String bidId, String uid, String itemName) {
        String title = "You Won the Bid! 🏆";
        String msg   = "Congratulations! You won the bid for " + itemName + ". Proceed with payment.";
        // Won and lost use different types, so one bid id can hold both flags for the same user;
        // which notice a user gets is decided by the caller.
        String type  = "bid_won";
        sendOnce(bidId, uid, title, msg, type);
    }

    public static void notifyBidLost(String bidId, String uid, String itemName) {
        String title = "Bid Not Won 😔";
        String msg   = "You did not win the bid for " + itemName + ". Better luck next time.";
        String type  = "bid_lost";
        sendOnce(bidId, uid, title, msg, type);
    }

    /**
     * Keyed by order, as are the order senders below: each order notifies once per user and type.
     */
    public static void notifyCollectorNewOrder(String orderId, String collectorId, String customerName) {
        String title = "New Order Received 🛒";
        String msg   = "New order received from " + customerName + ". Please verify.";
        String type  = "new_order";
        // A null collectorId, which getCollectorIdByStallName reports when no collector matches,
        // makes sendOnce send nothing.
        sendOnce(orderId, collectorId, title, msg, type);
    }

    public static void notifyCollectorPaymentSubmitted(String orderId, String collectorId, String customerName) {
        String title = "Payment Submitted 💳";
        String msg   = customerName + " has submitted a payment. Please verify.";
        String type  = "payment_submitted";
        sendOnce(orderId, collectorId, title, msg, type);
    }

    /**
     * Sent directly, so the full payment of an accepted order is announced too.
     */
    public static void notifyCustomerOrderAccepted(String orderId, String customerId, String dispatcherName) {
        String title = "Order Accepted ✅";
        String msg   = "Payment verified! Your order is now being processed by " + dispatcherName + ".";
        String type  = "order_accepted";
        // A null or empty customerId is dropped inside sendNotification, and no flag is written.
        sendNotification(customerId, title, msg, type);
    }

    /**
     * amount is inserted exactly as passed, with no currency formatting. Sent directly, so each
     * reminder and each partial payment notifies.
     */
    public static void notifyCustomerOutstandingBalance(String orderId, String customerId, String amount, String productName, String dispatcherName) {
        String title = "Outstanding Balance 💰";
        String msg   = "You have an outstanding balance of " + amount + " for your order of " + productName + " from " + dispatcherName + ". Please complete your payment.";
        String type  = "outstanding_balance";
        sendNotification(customerId, title, msg, type);
    }

    public static void notifyDispatcherNewBidOrder(String bidId, String dispatcherId, String customerName, String productName) {
        String title = "New Bid Order Received 🏆";
        String msg   = customerName + " has placed an order for " + productName + " (winning bid). Please review.";
        String type  = "new_bid_order";
        // Keyed by bidId rather than by an order id, so a second order on the same winning bid
        // does not notify the dispatcher again.
        sendOnce(bidId, dispatcherId, title, msg, type);
    }

    public static void notifyDispatcherOrderProcessing(String orderId, String dispatcherId, String customerName) {
        String title = "Order Ready for Processing 📦";
        String msg   = "Order from " + customerName + " is now ready for processing.";
        String type  = "order_processing";
        sendOnce(orderId, dispatcherId, title, msg, type);
    }

    public static void notifyCustomerOrderRejected(String orderId, String customerId, String dispatcherName, String reason) {
        String title = "Order Rejected ❌";
        // A null or empty reason prints a fixed fallback instead of the word null.
        String msg   = "Your order was rejected by " + dispatcherName + ". Reason: " + (reason == null || reason.isEmpty() ? "No reason provided." : reason);
        String type  = "order_rejected";
        // A second rejection of the same order is not sent to that customer, even when it carries
        // a new reason.
        sendOnce(orderId, customerId, title, msg, type);
    }

    /**
     * Takes dispatcherId before the follower's id, unlike the other senders. Keyed by follower and
     * dispatcher, so each follower notifies once.
     */
    public static void notifyDispatcherNewFollower(String dispatcherId, String followerId, String customerName) {
        String title = "New Follower 🎉";
        String msg   = customerName + " has followed you.";
        String type  = "new_follower";
        // Example: follower c1 and dispatcher d9 give the key c1_d9 and the flag
        // notif_sent/c1_d9/d9/new_follower. A null id concatenates as the word null, so this key
        // is never empty.
        sendOnce(followerId + "_" + dispatcherId, dispatcherId, title, msg, type);
    }

    // ─── Utility ──────────────────────────────────────────────────

    public interface OnCollectorFoundCallback {
        /**
         * Receives a staff document id, or null when no collector is found.
         */
        void onFound(String collectorId);
    }

    /**
     * Queries staff documents whose stallName matches and whose role is collector. If several
     * match, only the first document returned is reported.
     */
    public static void getCollectorIdByStallName(String stallName, OnCollectorFoundCallback callback) {
        // A null or empty name answers at once on the caller's thread, without running a query.
        if (stallName == null || stallName.isEmpty()) {
            callback.onFound(null);
            return;
        }
        FirebaseFirestore.getInstance()
                .collection("staff")
                .whereEqualTo("stallName", stallName)
                .whereEqualTo("role", "collector")
                .get()
                .addOnSuccessListener(query -> onCollectorQueryResult(callback, query))
                .addOnFailureListener(e -> callback.onFound(null));
    }

    static void onCollectorQueryResult(OnCollectorFoundCallback callback, QuerySnapshot query) {
        if (!query.isEmpty()) {
            callback.onFound(query.getDocuments().get(0).getId());
        } else {
            callback.onFound(null);
        }
    }

    /**
     * Sent directly with no flag, so every outbid creates a new entry for the previous bidder.
     */
    public static void notifyBidOutbid(String previousBidderId, String bidName) {
        if (previousBidderId == null || previousBidderId.isEmpty()) return;
        String title = "You've Been Outbid! 😮";
        String msg   = "You've been outbid on " + bidName + ". Place a higher bid now!";
        sendNotification(previousBidderId, title, msg, "bid_outbid");
    }
}
