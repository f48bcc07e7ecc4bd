/*
 * Tests the chat list and chat screens, the system notifications each role's home posts for unread
 * in-app entries, push messages, and the dispatcher home. Each test runs against an in-memory
 * store that setUp empties and seeds with customer c1 Cara and dispatcher d1 Dan. Tests write
 * records with data() and doc(), log in, click through screens, then check view text, stored
 * fields and the notifications held by the shadow NotificationManager. opens() reads which
 * activity a notification's tap would start and posted() finds one by its text, so routing is
 * checked without tapping. Notification permission is granted in setUp and withdrawn only in the
 * test that checks its absence.
 */
package com.example.marketplace;

import static com.example.marketplace.TestSupport.at;
import static com.example.marketplace.TestSupport.click;
import static com.example.marketplace.TestSupport.data;
import static com.example.marketplace.TestSupport.doc;
import static com.example.marketplace.TestSupport.idle;
import static com.example.marketplace.TestSupport.list;
import static com.example.marketplace.TestSupport.logIn;
import static com.example.marketplace.TestSupport.next;
import static com.example.marketplace.TestSupport.started;
import static com.example.marketplace.TestSupport.text;
import static com.example.marketplace.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.StubStore;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Chat list, chat, in-app and push notifications, and the dispatcher home (J34-J38). */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationJobsTest {

    /**
     * The application context, used for the notification manager, the permission grants, the
     * package manager and NotificationRouter.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubStore.reset();
        customer("c1", "cara@test.ph", "Cara", "Cruz");
        staff("d1", "dan@test.ph", "Dan", "Diaz", "dispatcher", "Stall A");
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static void customer(String uid, String email, String first, String last) {
        TestSupport.account(uid, email);
        // The names give "Cara Cruz" in chats and notices; emailVerified is set true for every
        // customer here.
        doc("customers/" + uid, "firstName", first, "lastName", last, "emailVerified", true);
    }

    private static void staff(String uid, String email, String first, String last, String role, String stall) {
        TestSupport.account(uid, email);
        // The role decides which home a login lands on; dispatcher and collector each reach their
        // own home in j36.
        doc("staff/" + uid, "firstName", first, "lastName", last, "role", role, "stallName", stall);
    }

    private static int count(String path) {
        Object node = at(path);
        // A missing path or a leaf value counts as 0, so a chat never written reads as no
        // messages.
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    private static String column(Activity a, int rvId, int id) {
        RecyclerView rv = list(a, rvId);
        StringBuilder out = new StringBuilder();
        // Joins the view's text from each laid-out row with "|", so rows "Alimasag" and "Tilapia"
        // give "Alimasag|Tilapia".
        for (int i = 0; i < rv.getChildCount(); i++) out.append(i > 0 ? "|" : "").append(text(rv.getChildAt(i), id));
        return out.toString();
    }

    private static Activity chatList(String email) {
        Activity home = logIn(email);
        // Every home here has a message button leading to the chat list.
        click(home, R.id.btnMessage);
        return next(home);
    }

    private static Activity openRow(Activity list, int position) {
        // Taps the row at the position and returns the chat it started.
        list(list, R.id.rvChats).getChildAt(position).performClick();
        return next(list);
    }

    private static void inbox(String uid, String chatId, String other, String last, long time, int unread) {
        // Every entry names its other side with role "Dispatcher" at "Stall A" and as the last
        // sender, whatever uid that is.
        data("userInbox/" + uid + "/" + chatId, "chatId", chatId, "otherUserId", other, "otherUserRole", "Dispatcher",
                "stallName", "Stall A", "lastMessage", last, "lastMessageSenderId", other, "lastTimestamp", time,
                "unreadCount", unread);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String opens(Notification n) {
        // The class the notification's tap would start, read from the intent saved in its
        // PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /** The posted notification with this text. */
    private Notification posted(String text) {
        // Matches the text extra exactly, and fails the test when no posted notification has it.
        for (Notification n : notifications()) if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) return n;
        throw new AssertionError("not posted: " + text);
    }

    private static void pickPhoto(Activity chat, byte[] bytes) {
        // Attach must start an ACTION_GET_CONTENT picker for a result; the bytes are served from a
        // content Uri named by their length and returned as RESULT_OK.
        click(chat, R.id.btnAttach);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri uri = Uri.parse("content://media/photo" + bytes.length);
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Lets the work started by the picked result finish before the caller asserts.
        idle();
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap of the given size, encoded as PNG so it reads back as a real image.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // ---- one test per job ----

    @Test
    public void j34_chatListShowsConversationAndOpensIt() {
        // The inbox entry still says "old preview" at time 1000 with 2 unread, while the chat
        // holds a newer message "hello" from Cara at 5000.
        inbox("c1", "c1_d1", "d1", "old preview", 1000L, 2);
        data("chats/c1_d1/messages/m1", "messageId", "m1", "senderId", "c1", "text", "hello", "timestamp", 5000L);
        Activity list = chatList("cara@test.ph");

        View row = list(list, R.id.rvChats).getChildAt(0);
        assertEquals("Dan Diaz", text(row, R.id.tvName));
        // The row takes its preview from the chat's latest message, not from the inbox entry,
        // prefixed "You: " because Cara sent it.
        assertEquals("You: hello", text(row, R.id.tvLastMessage));
        // For a dispatcher on the other side, the role line shows the stall name.
        assertEquals("Stall A", text(row, R.id.tvRole));
        assertEquals("2", text(row, R.id.tvUnreadCount));
        // The expected text is built with the same pattern and the default locale and zone, so
        // 5000 ms after the epoch formats alike on any machine.
        assertEquals(new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(5000L)),
                text(row, R.id.tvTimestamp));

        Activity chat = openRow(list, 0);
        // The chat header shows the same name and stall, looked up from the decor view.
        assertEquals("Dan Diaz", text(chat.getWindow().getDecorView(), R.id.tvUsername));
        assertEquals("Stall A", text(chat.getWindow().getDecorView(), R.id.tvUserRole));
    }

    @Test
    public void j35_chatSendsTextAndPhotoBothSidesSeeThem() {
        inbox("c1", "c1_d1", "d1", "hi", 1000L, 0);
        Activity chat = openRow(chatList("cara@test.ph"), 0);

        // Leading and trailing spaces are dropped before sending, and the input is emptied
        // afterwards.
        type(chat, R.id.etMessage, "  Is the tilapia fresh?  ");
        click(chat, R.id.btnSend);
        idle();
        assertEquals("", ((TextView) chat.findViewById(R.id.etMessage)).getText().toString());
        assertEquals("Is the tilapia fresh?", column(chat, R.id.rvMessages, R.id.tvSentMessage));
        // The sender's own entry keeps unread at 0 and takes the text as its preview.
        assertEquals(0L, at("userInbox/c1/c1_d1/unreadCount"));
        assertEquals("Is the tilapia fresh?", at("userInbox/c1/c1_d1/lastMessage"));
        // Dan had no entry for this chat; sending creates one with Cara as the other side, role
        // "Customer" and one unread.
        assertEquals("c1", at("userInbox/d1/c1_d1/otherUserId"));
        assertEquals("Cara Cruz", at("userInbox/d1/c1_d1/otherUserName"));
        assertEquals("Customer", at("userInbox/d1/c1_d1/otherUserRole"));
        assertEquals("", at("userInbox/d1/c1_d1/stallName"));
        assertEquals(1L, at("userInbox/d1/c1_d1/unreadCount"));
        // Dan also gets an in-app notice of type new_message naming the sender.
        Map<?, ?> notif = (Map<?, ?>) ((Map<?, ?>) at("notifications/d1")).values().iterator().next();
        assertEquals("You have received a message from Cara Cruz.", notif.get("message"));
        assertEquals("new_message", notif.get("type"));

        // The second message is a photo: the preview becomes the photo label, Dan's unread rises
        // to 2, and he has a second notice.
        pickPhoto(chat, png(1600, 1200));
        assertEquals(2, count("chats/c1_d1/messages"));
        assertEquals("\uD83D\uDCF7 Photo", at("userInbox/d1/c1_d1/lastMessage"));
        assertEquals(2L, at("userInbox/d1/c1_d1/unreadCount"));
        assertEquals(2, count("notifications/d1"));
        RecyclerView rv = list(chat, R.id.rvMessages);
        View photo = rv.getChildAt(1).findViewById(R.id.ivSentImage);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The 1600 x 1200 picture is shown 800 px wide; tapping it opens a dialog.
        assertEquals(800, ((BitmapDrawable) ((ImageView) photo).getDrawable()).getBitmap().getWidth());
        photo.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The dispatcher's side: notified on the home, the same chat, unread 2, reset when read.
        Activity list = chatList("dan@test.ph");
        // Dan's login posts notifications for his waiting notices, and the first one's tap leads
        // to the chat list.
        assertEquals(ChatListActivity.class.getName(), opens(notifications().get(0)));
        View row = list(list, R.id.rvChats).getChildAt(0);
        assertEquals("Cara Cruz", text(row, R.id.tvName));
        assertEquals("\uD83D\uDCF7 Photo", text(row, R.id.tvLastMessage));
        assertEquals("2", text(row, R.id.tvUnreadCount));
        // With a customer on the other side, the row hides the role line.
        assertEquals(View.GONE, row.findViewById(R.id.tvRole).getVisibility());
        Activity theirs = openRow(list, 0);
        // split takes a regex, so the "|" separator is escaped; the first received message is
        // Cara's text.
        assertEquals("Is the tilapia fresh?", column(theirs, R.id.rvMessages, R.id.tvReceivedMessage).split("\\|")[0]);
        assertEquals(View.GONE, theirs.findViewById(R.id.tvUserRole).getVisibility());
        // Opening the chat resets Dan's unread count.
        assertEquals(0L, at("userInbox/d1/c1_d1/unreadCount"));

        // The reply reaches the customer's entry, whose stored name of the dispatcher is kept.
        type(theirs, R.id.etMessage, "Yes, caught today");
        // After Dan's reply, Cara's unread becomes 1 and her entry keeps the dispatcher name
        // stored in it, now with Dan as last sender; Dan's count stays 0.
        click(theirs, R.id.btnSend);
        idle();
        assertEquals(3, count("chats/c1_d1/messages"));
        assertEquals(1L, at("userInbox/c1/c1_d1/unreadCount"));
        assertEquals(0L, at("userInbox/d1/c1_d1/unreadCount"));
        assertEquals("Dan Diaz", at("userInbox/c1/c1_d1/otherUserName"));
        assertEquals("d1", at("userInbox/c1/c1_d1/lastMessageSenderId"));
        assertEquals(1, count("notifications/c1"));
    }

    @Test
    public void j36_inAppNotificationsOnEachHome() {
        // Cara's login lands on the customer home, which then picks up new entries under her
        // notifications.
        Activity home = logIn("cara@test.ph");
        assertTrue(home instanceof HomepageActivity);
        // Written after the home is open, the unread entry is posted at once, routed by its type
        // (order_accepted to the balance screen), and marked read.
        data("notifications/c1/n1", "title", "Order accepted", "message", "Your order was accepted", "type",
                "order_accepted", "read", false);
        assertEquals(1, notifications().size());
        assertEquals("Order accepted", title(notifications().get(0)));
        assertEquals(UserBalanceActivity.class.getName(), opens(notifications().get(0)));
        assertEquals(true, at("notifications/c1/n1/read"));

        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        // The dispatcher's home does the same for d1 and routes new_message to the chat list;
        // posted("Hi") finds it among the two.
        Activity dispatcherHome = logIn("dan@test.ph");
        assertTrue(dispatcherHome instanceof HomepageDispatcherActivity);
        data("notifications/d1/n2", "title", "New Message", "message", "Hi", "type", "new_message", "read", false);
        assertEquals(2, notifications().size());
        assertEquals(ChatListActivity.class.getName(), opens(posted("Hi")));
        assertEquals(true, at("notifications/d1/n2/read"));

        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        // Kim is a collector; new_order routes to the collector home itself.
        staff("k1", "kim@test.ph", "Kim", "Kho", "collector", "Stall A");
        Activity collectorHome = logIn("kim@test.ph");
        assertTrue(collectorHome instanceof HomepageCollectorActivity);
        data("notifications/k1/n3", "title", "New order", "message", "A new order", "type", "new_order", "read", false);
        // The total rises by exactly one for each home.
        assertEquals(3, notifications().size());
        assertEquals(HomepageCollectorActivity.class.getName(), opens(posted("A new order")));
        assertEquals(true, at("notifications/k1/n3/read"));
    }

    @Test
    @Config(instrumentedPackages = "com.example.marketplace") // the homes' clock stands still
    public void entriesWaitingTogetherEachBecomeTheirOwnNotification() {
        // For each role, two unread entries are waiting before login; both are posted, each routed
        // by its own type.
        staff("k1", "kim@test.ph", "Kim", "Kho", "collector", "Stall A");
        String[][] users = {{"c1", "cara@test.ph", "order_accepted", "UserBalanceActivity"},
                {"d1", "dan@test.ph", "order_processing", "DispatcherOrdersActivity"},
                {"k1", "kim@test.ph", "payment_submitted", "BalanceActivity"}};
        for (String[] user : users) {
            String path = "notifications/" + user[0] + "/";
            data(path + user[0] + "a", "title", "T", "message", "First " + user[0], "type", user[2], "read", false);
            data(path + user[0] + "b", "title", "T", "message", "Second " + user[0], "type", "new_message", "read", false);
            logIn(user[1]);
            // The first entry's type sends it to the role's own screen, and the second's
            // new_message sends it to the chat list.
            assertEquals("com.example.marketplace." + user[3], opens(posted("First " + user[0])));
            assertEquals(ChatListActivity.class.getName(), opens(posted("Second " + user[0])));
        }
        // Six in all, two per user, so entries posted together never replace one another.
        assertEquals(6, notifications().size());
    }

    @Test
    public void j37_pushMessageBecomesNotificationOpeningCustomerHome() {
        // The manifest must register OrderNotificationService for the MESSAGING_EVENT action
        // within the app's package; only the first match is checked.
        List<android.content.pm.ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        assertEquals(OrderNotificationService.class.getName(), services.get(0).serviceInfo.name);

        OrderNotificationService service = Robolectric.setupService(OrderNotificationService.class);
        // A message with a title and body is posted with both, and its tap opens the customer
        // home.
        service.onMessageReceived(new RemoteMessage("Order ready", "Pick it up at Stall A"));
        Notification n = notifications().get(0);
        assertEquals("Order ready", title(n));
        assertEquals("Pick it up at Stall A", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HomepageActivity.class.getName(), opens(n));
    }

    @Test
    public void j38_dispatcherHomeListsStockAndTopBid() {
        // Scheduled and end times are set relative to now so they fall in the future.
        long now = System.currentTimeMillis();
        // p2 has no stock and p4 is scheduled an hour ahead, so neither is listed.
        data("products/p1", "productName", "Tilapia", "category", "Fish", "price", 80, "stock", 5);
        data("products/p2", "productName", "Bangus", "category", "Fish", "price", 90, "stock", 0);
        data("products/p3", "productName", "Alimasag", "category", "Shellfish", "price", 600, "stock", 2);
        data("products/p4", "productName", "Shrimp", "category", "Shellfish", "price", 300, "stock", 3,
                "scheduledTime", now + 3_600_000);
        // b1 and b2 are both active, b1 ending an hour sooner; b3 has ended.
        data("bidding_sessions/b1", "productName", "Lapu-lapu", "category", "Fish", "status", "Active", "endTime",
                now + 3_600_000);
        data("bidding_sessions/b2", "productName", "Tuna", "category", "Fish", "status", "Active", "endTime",
                now + 7_200_000);
        data("bidding_sessions/b3", "productName", "Dilis", "category", "Fish", "status", "Ended", "endTime", 2L);
        Activity home = logIn("dan@test.ph");

        // Harvest lists Alimasag and Tilapia A-Z; under bids only b1 is listed, though b2 is
        // active too and ends an hour later.
        assertEquals("Alimasag|Tilapia", column(home, R.id.rvHarvest, R.id.txtName));
        assertEquals("Lapu-lapu", column(home, R.id.rvLiveBidding, R.id.txtProductName));

        type(home, R.id.etSearch, "tila");
        assertEquals("Tilapia", column(home, R.id.rvHarvest, R.id.txtName));
        // The search reaches the bidding section too, whose empty text quotes the query.
        assertEquals("No results found for \"tila\"", text(home.getWindow().getDecorView(), R.id.txtNoBidding));
        type(home, R.id.etSearch, "");

        // Each button and tab starts its screen: see-all opens the bidding list, the message
        // button opens the chat list, and orders and profile come from the bottom bar.
        click(home, R.id.btnSeeAllBidding);
        assertEquals(BiddingActivity.class, shadowOf(shadowOf(home).getNextStartedActivity()).getIntentClass());
        click(home, R.id.btnMessage);
        assertEquals(ChatListActivity.class, shadowOf(shadowOf(home).getNextStartedActivity()).getIntentClass());
        BottomNavigationView nav = home.findViewById(R.id.bottomNav);
        nav.setSelectedItemId(R.id.nav_orders);
        assertEquals(DispatcherOrdersActivity.class, shadowOf(shadowOf(home).getNextStartedActivity()).getIntentClass());
        nav.setSelectedItemId(R.id.nav_profile);
        assertTrue(started(home, ProfileDispatcherActivity.class));
    }

    // ---- rules the jobs rest on ----

    private static Dialog filterDialog(Activity a) {
        // Returns the dialog the filter button just opened.
        click(a, R.id.btnFilter);
        return ShadowDialog.getLatestDialog();
    }

    private static void choose(Dialog d, int spinnerId, String option) {
        Spinner spinner = d.findViewById(spinnerId);
        // Selects by label; the assertion fails the test if no option has that label.
        for (int i = 0; i < spinner.getCount(); i++) if (option.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        assertEquals(option, spinner.getSelectedItem());
    }

    private static void apply(Dialog d) {
        d.findViewById(R.id.btnApplyFilter).performClick();
        idle();
        // Applying must dismiss the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void chatListNamesFilterSearchAndSort() {
        // d2 Ana Reyes is a second dispatcher and c2 Ben Uy a customer; c3 and d3 have records
        // with no names.
        staff("d2", "ana@test.ph", "Ana", "Reyes", "dispatcher", "Stall B");
        customer("c2", "ben@test.ph", "Ben", "Uy");
        doc("customers/c3");
        doc("staff/d3", "role", "dispatcher");
        inbox("c1", "c1_d1", "d1", "see you", 3000L, 0);
        inbox("c1", "c1_d2", "d2", "price?", 1000L, 3);
        inbox("c1", "c1_c2", "c2", "ok", 1000L, 0);
        inbox("c1", "c1_c3", "c3", "hey", 500L, 0);
        inbox("c1", "c1_d3", "d3", "yo", 400L, 0);
        // An entry without chatId is not listed, so six entries give five rows.
        data("userInbox/c1/broken", "otherUserId", "d9", "lastMessage", "no chat id");
        Activity list = chatList("cara@test.ph");
        assertEquals(5, list(list, R.id.rvChats).getChildCount());

        Dialog d = filterDialog(list);
        // Only d2's entry has unread messages (3).
        choose(d, R.id.spinnerReadStatus, "Unread");
        apply(d);
        assertEquals("Ana Reyes", column(list, R.id.rvChats, R.id.tvName));

        d = filterDialog(list);
        // Reopening the dialog keeps the earlier pick.
        assertEquals("Unread", ((Spinner) d.findViewById(R.id.spinnerReadStatus)).getSelectedItem());
        choose(d, R.id.spinnerReadStatus, "Read");
        choose(d, R.id.spinnerAlphabetical, "Z-A");
        // Time order decides here: Oldest puts d3 (400) first, then c3 (500), c2 (1000) and d1
        // (3000). The nameless staff member shows as "Dispatcher" and the nameless customer as
        // "Unknown".
        choose(d, R.id.spinnerSortTime, "Oldest");
        apply(d);
        assertEquals("Dispatcher|Unknown|Ben Uy|Dan Diaz", column(list, R.id.rvChats, R.id.tvName));

        d = filterDialog(list);
        choose(d, R.id.spinnerReadStatus, "All");
        // Closing without applying leaves the list as it was, though "All" was picked.
        d.findViewById(R.id.btnCloseFilter).performClick();
        idle();
        assertEquals("Dispatcher|Unknown|Ben Uy|Dan Diaz", column(list, R.id.rvChats, R.id.tvName));

        d = filterDialog(list);
        choose(d, R.id.spinnerReadStatus, "All");
        // With All applied, Ana Reyes joins; she and Ben Uy share time 1000, and the tie is
        // ordered Z-A, Ben before Ana.
        apply(d);
        assertEquals("Dispatcher|Unknown|Ben Uy|Ana Reyes|Dan Diaz", column(list, R.id.rvChats, R.id.tvName));

        // The search trims, ignores case, and matches the last message ("price?") as well as names
        // ("uy").
        type(list, R.id.etSearch, " PRICE ");
        assertEquals("Ana Reyes", column(list, R.id.rvChats, R.id.tvName));
        type(list, R.id.etSearch, "uy");
        assertEquals("Ben Uy", column(list, R.id.rvChats, R.id.tvName));
        // No match shows the empty text in place of the list.
        type(list, R.id.etSearch, "nobody");
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rvChats).getVisibility());

        // Back closes the list.
        click(list, R.id.btnBack);
        assertTrue(list.isFinishing());
    }

    @Test
    public void chatRefusesEmptyTextAndUnreadablePhotos() {
        inbox("c1", "c1_d1", "d1", "hi", 1000L, 0);
        Activity chat = openRow(chatList("cara@test.ph"), 0);

        // Text of only spaces sends nothing, so no chat node is created.
        type(chat, R.id.etMessage, "   ");
        click(chat, R.id.btnSend);
        assertNull(at("chats/c1_d1"));

        // With Robolectric's acceptance of invalid image data turned off, the text bytes fail to
        // decode; the chat refuses them with a toast and writes nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pickPhoto(chat, "not a picture".getBytes());
        assertEquals("Couldn't read that image", ShadowToast.getTextOfLatestToast());
        assertNull(at("chats/c1_d1"));

        // A cancelled picker writes nothing and sends Dan no notice.
        click(chat, R.id.btnAttach);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(at("chats/c1_d1"));
        assertEquals(0, count("notifications/d1"));
    }

    @Test
    public void notificationRouterRoutesEachTypeAndRole() {
        // The first entry of each row is the target screen; every type after it must route there
        // for all three roles.
        String[][] routes = {{"HomepageActivity", "order_rejected", "product_available", "new_product"},
                {"BiddingActivity", "bid_started", "bid_starting_soon", "bid_ended", "bid_won", "bid_lost", "bid_outbid"},
                {"HomepageDispatcherActivity", "new_follower"}, {"UserBalanceActivity", "order_accepted",
                "outstanding_balance"}, {"HomepageCollectorActivity", "new_order"}, {"BalanceActivity",
                "payment_submitted"}, {"ChatListActivity", "new_message"}, {"DispatcherOrdersActivity", "order_processing"}};
        for (String[] route : routes) {
            for (int i = 1; i < route.length; i++) {
                for (String role : new String[] {"customer", "dispatcher", "collector"}) assertRoute(route[0], route[i], role);
            }
        }
        // Any other type, or none, opens the role's home.
        for (String type : new String[] {null, "something_else"}) {
            assertRoute("HomepageDispatcherActivity", type, "dispatcher");
            assertRoute("HomepageCollectorActivity", type, "collector");
            assertRoute("HomepageActivity", type, "customer");
            // A role outside the three, here guest, falls back to the customer home.
            assertRoute("HomepageActivity", type, "guest");
        }
    }

    private void assertRoute(String screen, String type, String role) {
        // The message "type/role" names the pair that failed.
        assertEquals(type + "/" + role, "com.example.marketplace." + screen,
                NotificationRouter.getIntent(context, type, role).getComponent().getClassName());
    }

    @Test
    public void homesSkipReadAndEmptyEntriesAndNeedPermission() {
        // Kim is a collector, so the loop covers all three homes.
        staff("k1", "kim@test.ph", "Kim", "Kho", "collector", "Stall A");
        String[][] users = {{"c1", "cara@test.ph"}, {"d1", "dan@test.ph"}, {"k1", "kim@test.ph"}};
        int posted = 0;
        for (String[] user : users) {
            String path = "notifications/" + user[0];
            // Entry a is already read and entry b has no message; logging in posts neither, and b
            // is left unread.
            data(path + "/a", "title", "Old", "message", "Seen before", "type", "new_message", "read", true);
            data(path + "/b", "title", "Empty", "type", "new_message", "read", false);
            logIn(user[1]);
            // posted is a running total, since notifications from earlier users stay in the
            // manager.
            assertEquals(posted, notifications().size());
            assertEquals(false, at(path + "/b/read"));

            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
            // An entry without a title is posted with the default title "New Notification" and
            // marked read.
            data(path + "/c" + user[0], "message", "No title for " + user[0], "read", false);
            assertEquals(++posted, notifications().size());
            assertEquals("New Notification", title(posted("No title for " + user[0])));
            assertEquals(true, at(path + "/c" + user[0] + "/read"));
        }

        // Without the permission, new entries are still marked read, but nothing more is posted.
        shadowOf((android.app.Application) context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        for (String[] user : users) {
            logIn(user[1]);
            data("notifications/" + user[0] + "/d", "title", "Denied", "message", "Not shown", "read", false);
            assertEquals(true, at("notifications/" + user[0] + "/d/read"));
        }
        assertEquals(posted, notifications().size());
    }

    @Test
    public void dispatcherHomeFiltersProductsAndBids() {
        long now = System.currentTimeMillis();
        // Galunggong's category is stored lowercase as "fish".
        data("products/p1", "productName", "Tilapia", "category", "Fish", "price", 80, "stock", 5);
        data("products/p2", "productName", "Galunggong", "category", "fish", "price", 100, "stock", 5);
        data("products/p3", "productName", "Alimasag", "category", "Shellfish", "price", 600, "stock", 2);
        data("products/p4", "productName", "Lobster", "category", "Shellfish", "price", 1500, "stock", 1);
        data("bidding_sessions/b1", "productName", "Lapu-lapu", "category", "Fish", "status", "Active", "endTime",
                now + 3_600_000);
        data("bidding_sessions/b2", "productName", "Crab", "category", "Shellfish", "status", "Ended", "endTime",
                now - 3_600_000);
        Activity home = logIn("dan@test.ph");

        Dialog d = filterDialog(home);
        // "Fish" also matches "fish", so the category is compared ignoring case; only the active
        // Fish session remains among bids.
        choose(d, R.id.spinnerCategory, "Fish");
        apply(d);
        assertEquals("Galunggong|Tilapia", column(home, R.id.rvHarvest, R.id.txtName));
        assertEquals("Lapu-lapu", column(home, R.id.rvLiveBidding, R.id.txtProductName));

        d = filterDialog(home);
        // ₱0 - ₱100 keeps Tilapia at 80 and Galunggong at 100, shown Z-A.
        choose(d, R.id.spinnerPrice, "₱0 - ₱100");
        choose(d, R.id.spinnerAlphabetical, "Z-A");
        apply(d);
        assertEquals("Tilapia|Galunggong", column(home, R.id.rvHarvest, R.id.txtName));
        d = filterDialog(home);
        // The Fish pick from the first dialog no longer applies: ₱500 - ₱1000 brings in the
        // Shellfish Alimasag at 600.
        choose(d, R.id.spinnerPrice, "₱500 - ₱1000");
        apply(d);
        assertEquals("Alimasag", column(home, R.id.rvHarvest, R.id.txtName));
        d = filterDialog(home);
        choose(d, R.id.spinnerPrice, "+ ₱1000");
        apply(d);
        assertEquals("Lobster", column(home, R.id.rvHarvest, R.id.txtName));
        d = filterDialog(home);
        // No product falls in ₱100 - ₱500, because Galunggong at exactly 100 belongs only to the
        // lower range.
        choose(d, R.id.spinnerPrice, "₱100 - ₱500");
        apply(d);
        View screen = home.getWindow().getDecorView();
        assertEquals("No Harvest Available", text(screen, R.id.txtNoHarvest));

        d = filterDialog(home);
        // Status Ended shows the ended Crab.
        choose(d, R.id.spinnerStatus, "Ended");
        apply(d);
        assertEquals("Crab", column(home, R.id.rvLiveBidding, R.id.txtProductName));
        d = filterDialog(home);
        choose(d, R.id.spinnerStatus, "Soon");
        apply(d);
        assertEquals("No Soon Bids Found", text(screen, R.id.txtNoBidding));
        assertEquals(View.GONE, home.findViewById(R.id.rvLiveBidding).getVisibility());

        d = filterDialog(home);
        choose(d, R.id.spinnerCategory, "Mollusks");
        // Closing without applying keeps the earlier results.
        d.findViewById(R.id.btnCloseFilter).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("No Soon Bids Found", text(screen, R.id.txtNoBidding));
        // The harvest list is back to all four, A-Z, since the last applied dialog set only
        // status.
        assertEquals("Alimasag|Galunggong|Lobster|Tilapia", column(home, R.id.rvHarvest, R.id.txtName));
        d = filterDialog(home);
        choose(d, R.id.spinnerCategory, "Mollusks");
        apply(d);
        // With nothing in Mollusks, both empty texts name the category.
        assertEquals("No Mollusks Harvest Available", text(screen, R.id.txtNoHarvest));
        assertEquals("No Mollusks Bids Found", text(screen, R.id.txtNoBidding));
    }
}
