/*
 * Checks that each layout and menu resource listed in TABLE inflates under the app theme, and that
 * each one holds every id listed for it. Each row is split into a resource name and id=Type pairs.
 * Every name becomes an int through id(), which reads the generated R classes by reflection and
 * also asserts that the value equals the one pinned in AppResources. Rows that start with "menu:"
 * are inflated into a PopupMenu and checked by item count and item id. Other rows are inflated
 * with LayoutInflater, and each id is found and its view class checked against TYPES. The first
 * failing assertion or exception ends the test, so later rows go unchecked.
 */
package com.example.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout and menu the code uses inflates under the app theme with each id the code looks up. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** layout: id=the class the code casts the view to (menus: the items the code reads). */
    private static final String[] TABLE = {
        "activity_forgot: emailInput=EditText send=Button back=TextView",
        "activity_otp_verification: otpInput=EditText verifyBtn=Button resendText=TextView "
            + "timerText=TextView emailLabel=TextView",
        "activity_verify: emailInput=EditText verify=Button back=TextView resend=TextView",
        "activity_walk_in_order: btnBack=ImageView txtProductName=TextView txtStallName=TextView "
            + "txtPriceInfo=TextView txtStockInfo=TextView txtTotalPrice=TextView "
            + "txtSearchResult=TextView etManualName=EditText etSearchName=EditText etQuantity=EditText "
            + "rgCustomerMode=RadioGroup rbManual=RadioButton rbSearch=RadioButton "
            + "layoutManual=LinearLayout layoutSearch=LinearLayout layoutSearchResults=LinearLayout "
            + "lvSearchResults=ListView btnConfirmOrder=Button spinnerPayment=Spinner",
        "balance: rvOutstandingBalances=RecyclerView txtOutstandingBalances=TextView "
            + "btnMessage=ImageView etSearch=EditText btnFilter=View bottomNav=BottomNavigationView",
        "bidding: txtDateBidding=TextView btnSeeAllBidding=TextView rvLiveBidding=RecyclerView "
            + "bottomNav=BottomNavigationView btnMessage=ImageView txtNoBidding=TextView "
            + "etSearch=EditText btnFilter=View",
        "bidding_description: imgPlaceholder=ImageView btnBack=ImageView btnMessage=ImageView "
            + "txtProductName=TextView txtTopStall=TextView txtStall=TextView txtQuantity=TextView "
            + "txtCategory=TextView txtStartingPrice=TextView txtCurrentBid=TextView "
            + "txtAvailability=TextView txtStartTime=TextView txtEndTime=TextView txtTimeLeft=TextView "
            + "txtDispatcher=TextView txtIncrement=TextView txtWinner=TextView bidInput=EditText "
            + "placeBid=Button btnPayNow=Button btnWalkInBid=Button dividerWinner=View "
            + "bottomNav=BottomNavigationView",
        "chat: rvChats=RecyclerView etSearch=EditText btnFilter=FrameLayout btnBack=ImageView "
            + "tvEmpty=TextView",
        "chat_box: rvMessages=RecyclerView etMessage=EditText btnSend=ImageView btnBack=ImageView "
            + "tvUsername=TextView tvUserRole=TextView btnAttach=ImageView imgUser=ImageView",
        "dialog_confirm_order: txtDialogTitle=TextView txtDialogProduct=TextView "
            + "txtDialogQuantity=TextView txtDialogTotal=TextView txtDialogNote=TextView "
            + "btnDialogCancel=Button btnDialogConfirm=Button",
        "dialog_filter: spinnerCategory=Spinner spinnerStatus=Spinner spinnerAlphabetical=Spinner "
            + "btnApplyFilter=Button btnCloseFilter=ImageView spinnerPrice=View txtPriceLabel=View "
            + "spinnerPrice=Spinner spinnerCategory=View spinnerStatus=View txtCategoryLabel=View "
            + "txtStatusLabel=View",
        "dialog_filter_balances: spinnerStatus=Spinner spinnerSort=Spinner "
            + "spinnerPurchaseType=Spinner btnCloseFilter=View btnApplyFilter=View",
        "dialog_filter_chat: spinnerReadStatus=Spinner spinnerAlphabetical=Spinner "
            + "spinnerSortTime=Spinner btnCloseFilter=View btnApplyFilter=View",
        "dialog_filter_order_history: spinnerStatus=Spinner spinnerDate=Spinner "
            + "spinnerOrderType=Spinner spinnerSource=Spinner btnCloseFilter=View btnApplyFilter=View",
        "dialog_filter_orders: radioStatus=RadioGroup rbPending=RadioButton "
            + "rbAccepted=RadioButton rbCompleted=RadioButton rbAll=RadioButton btnCloseFilter=View "
            + "btnApplyFilter=View",
        "dialog_filter_profile_user: spinnerStatus=Spinner spinnerDate=Spinner "
            + "spinnerPurchaseType=Spinner spinnerPaymentMethod=Spinner btnCloseFilter=View "
            + "btnApplyFilter=View",
        "dialog_image_preview: previewImage=ImageView",
        "dialog_order_receipt: receiptCustomer=TextView receiptProduct=TextView "
            + "receiptQuantity=TextView receiptStall=TextView receiptPurchaseType=TextView "
            + "receiptPaymentMethod=TextView receiptTotal=TextView receiptORNumber=TextView "
            + "receiptPaymentStatus=TextView receiptApprovalStatus=TextView receiptOrderStatus=TextView "
            + "receiptDateTime=TextView receiptCustomer=View",
        "dialog_reject_reason: radioGroupReasons=RadioGroup radioOutOfStock=RadioButton "
            + "radioInvalidPayment=RadioButton radioOther=RadioButton edtRejectReason=EditText "
            + "txtRejectError=TextView btnCancelReject=Button btnConfirmReject=Button",
        "dialog_terms: termsContent=TextView agreeBtn=Button declineBtn=Button",
        "dialog_walkin_bid: inputBuyerName=EditText inputBidAmount=EditText",
        "dispatcher_orders: ordersRecycler=RecyclerView etSearchOrders=EditText "
            + "txtDateOrders=TextView bottomNav=BottomNavigationView btnFilterOrders=View "
            + "btnMessage=ImageView",
        "edit_profile_dispatcher: tvName=TextView tvStallName=TextView etEmail=EditText "
            + "etPhone=EditText btnSave=Button btnLogout=Button btnBack=ImageView "
            + "btnChangePhoto=ImageView imgProfile=ImageView",
        "harvest_description: imgPlaceholder=ImageView btnBack=ImageView btnMessage=ImageView "
            + "btnAskProduct=Button btnWalkIn=Button txtTopStall=TextView txtProductName=TextView "
            + "txtStall=TextView txtStock=TextView txtPrice=TextView txtDispatcher=TextView "
            + "txtAvailability=TextView txtCategory=TextView quantityInput=EditText orderNowBtn=Button "
            + "qrLabel=View imgQRCode=View bottomNav=BottomNavigationView",
        "history_collector: rvOrderHistory=RecyclerView txtNoHistory=TextView etSearch=EditText "
            + "btnMessage=ImageView btnFilter=View bottomNav=BottomNavigationView",
        "homepage: rvLiveBidding=RecyclerView rvHarvest=RecyclerView txtDateBidding=TextView "
            + "txtDateHarvest=TextView txtNoBidding=TextView txtNoHarvest=TextView etSearch=EditText "
            + "btnFilter=View btnSeeAllBidding=TextView btnMessage=ImageView "
            + "bottomNav=BottomNavigationView",
        "homepage_dispatcher: rvLiveBidding=RecyclerView rvHarvest=RecyclerView "
            + "txtDateBidding=TextView txtDateHarvest=TextView txtNoBidding=TextView "
            + "txtNoHarvest=TextView etSearch=EditText btnFilter=View btnSeeAllBidding=TextView "
            + "btnMessage=ImageView bottomNav=BottomNavigationView",
        "item_balance: txtCustomerName=TextView txtDateTime=TextView txtOverdueBadge=TextView "
            + "txtProduct=TextView txtQuantity=TextView txtTotalAmount=TextView txtAmountPaid=TextView "
            + "txtOutstandingBalance=TextView txtPaymentType=TextView txtEnterAmount=TextView "
            + "txtProofLabel=TextView txtAmountReceivedLabel=TextView etPaymentAmount=EditText "
            + "etAmountReceived=EditText btnAddPayment=Button btnMarkAsPaid=Button "
            + "btnVerifyProof=Button btnRemindUser=Button imgProof=ImageView "
            + "layoutAmountReceived=LinearLayout divider=View",
        "item_chat: imgProfile=ImageView tvName=TextView tvLastMessage=TextView tvRole=TextView "
            + "tvTimestamp=TextView tvUnreadCount=TextView",
        "item_harvest: imgProduct=ImageView txtName=TextView txtCategory=TextView "
            + "txtPrice=TextView txtStall=TextView txtAvailability=TextView btnNotifyMe=ImageView",
        "item_live_bidding: imgProduct=ImageView txtStall=TextView txtProductName=TextView "
            + "txtCategory=TextView txtQuantity=TextView txtStartingPrice=TextView txtBid=TextView "
            + "txtAvailability=TextView txtTime=TextView",
        "item_order: txtCustomerName=TextView txtDateTimeApproval=TextView txtProduct=TextView "
            + "txtQuantity=TextView txtTotalAmount=TextView txtPurchaseType=TextView "
            + "txtPayment=TextView txtApprovedBy=TextView txtApprovalStatus=TextView "
            + "btnCompleteOrder=Button txtOrderCompleted=TextView",
        "item_order_requests_collector: txtCustomerName=TextView txtProduct=TextView "
            + "txtQuantity=TextView txtPayment=TextView txtTotalAmount=TextView "
            + "txtApprovalStatus=TextView txtDateTime=TextView txtPurchaseType=TextView "
            + "btnAccept=Button btnReject=Button imgProofPayment=ImageView",
        "item_stall: tvStallName=TextView",
        "item_upcoming_bid: imgProduct=ImageView txtProductName=TextView txtStall=TextView "
            + "txtCategory=TextView txtQuantity=TextView txtStartPrice=TextView txtTimeRange=TextView "
            + "txtCountdown=TextView btnNotifyMe=ImageView",
        "item_user_balance: txtProduct=TextView txtDateTime=TextView txtQuantity=TextView "
            + "txtTotalAmount=TextView txtAmountPaid=TextView txtOutstandingBalance=TextView "
            + "txtPaymentType=TextView txtApprovalStatus=TextView btnPayBalance=Button",
        "login: forgotPassword=TextView googleLogin=View emailInput=EditText "
            + "passwordInput=EditText emailError=TextView passwordError=TextView signUp=TextView "
            + "loginBtn=Button",
        "order_history_item: txtDescription=TextView txtQuantity=TextView txtStall=TextView "
            + "txtPurchaseType=TextView txtPrice=TextView txtDate=TextView txtTime=TextView",
        "payment: imgProof=ImageView imgQR=ImageView btnSendProof=Button btnUploadProof=Button "
            + "txtDate=TextView txtTime=TextView txtProduct=TextView txtQuantity=TextView "
            + "txtTotal=TextView txtDownpayment=TextView btnBack=View",
        "profile_collector: tvStallName=TextView tvRealName=TextView tvTopStallName=TextView "
            + "tvDispatcherName=TextView imgProfile=ImageView imgDispatcher=ImageView "
            + "btnMessage=ImageView btnMessageDispatcher=ImageView btnEditProfile=Button "
            + "bottomNav=BottomNavigationView",
        "profile_dispatcher: tvStallName=TextView tvRealName=TextView tvTopStallName=TextView "
            + "tvFollowInfo=TextView txtDateBidding=TextView txtDateHarvest=TextView "
            + "txtNoBidding=TextView txtNoHarvest=TextView imgProfile=ImageView btnMessage=ImageView "
            + "btnEditProfile=Button bottomNav=BottomNavigationView rvHarvest=RecyclerView "
            + "rvLiveBidding=RecyclerView etSearch=EditText btnFilter=View",
        "profile_user: imgProfile=ImageView tvName=TextView tvFollowing=TextView "
            + "rvOrders=RecyclerView etSearchOrders=EditText btnMessage=ImageView btnEditProfile=View "
            + "btnMyBalances=View btnFilterOrders=View bottomNav=BottomNavigationView",
        "signup: googleLogin=View firstNameInput=EditText lastNameInput=EditText "
            + "emailInput=EditText phoneInput=EditText addressInput=EditText birthDateInput=EditText "
            + "passwordInput=EditText confirmPasswordInput=EditText firstNameError=TextView "
            + "lastNameError=TextView emailError=TextView phoneError=TextView addressError=TextView "
            + "birthDateError=TextView passwordError=TextView confirmPasswordError=TextView "
            + "termsError=TextView loginBtn=Button termsCheckbox=CheckBox signInText=TextView "
            + "termsText=TextView",
        "stall_description: btnChat=ImageView btnMessage=Button tvTopStallName=TextView "
            + "tvStallName=TextView tvDispatcherName=TextView tvFollowInfo=TextView btnBack=ImageView "
            + "btnFollow=Button txtDateBidding=TextView txtDateHarvest=TextView txtNoHarvest=TextView "
            + "txtNoBidding=TextView rvHarvest=RecyclerView rvLiveBidding=RecyclerView "
            + "etSearch=EditText btnFilter=View bottomNav=BottomNavigationView",
        "stalls: stallsRecyclerView=RecyclerView etSearch=EditText btnFilter=View "
            + "btnMessage=ImageView bottomNav=BottomNavigationView",
        "start: btnLogin=Button tvCreateAccount=TextView",
        "upcoming: rvHarvest=RecyclerView rvLiveBidding=RecyclerView "
            + "emptyHarvestLayout=LinearLayout emptyBiddingLayout=LinearLayout txtDateHarvest=TextView "
            + "txtDateBidding=TextView etSearch=EditText btnFilter=View btnMessage=ImageView "
            + "bottomNav=BottomNavigationView",
        "user_balance: rvUserBalances=RecyclerView txtNoBalances=TextView btnBack=View",
        "menu:bottom_nav_menu: nav_bidding=MenuItem nav_home_user=MenuItem nav_stalls=MenuItem "
            + "nav_upcoming=MenuItem nav_profile_user=MenuItem",
        "menu:bottom_nav_menu_collector: nav_balance=MenuItem nav_requests=MenuItem "
            + "nav_history=MenuItem nav_profile_collector=MenuItem",
        "menu:bottom_nav_menu_dispatcher: nav_home=MenuItem nav_orders=MenuItem "
            + "nav_profile=MenuItem",
        "homepage_collector: txtDateOrderRequests=TextView txtOrderRequests=TextView "
            + "rvOrderRequests=RecyclerView btnMessage=View bottomNav=BottomNavigationView",
        "edit_profile_user: tvName=TextView etEmail=EditText etPhone=EditText etAddress=EditText "
            + "imgProfile=ImageView btnSave=View btnBack=View btnLogout=View btnChangePhoto=View",
        "item_message: layoutSent=View layoutReceived=View tvSentMessage=TextView tvSentTime=TextView "
            + "tvReceivedMessage=TextView tvReceivedTime=TextView ivSentImage=ImageView "
            + "ivReceivedImage=ImageView",
    };

    /**
     * Maps the type names written after "=" in TABLE to their classes, keyed by simple name.
     * "MenuItem" is never added because the menu branch reads only the id half of each pair.
     */
    private static final Map<String, Class<?>> TYPES = new HashMap<>();

    static {
        // View.class is listed so that a "View" entry in TABLE accepts any widget, for ids where
        // the code needs only View methods. Every type used in a layout row must appear in this
        // array.
        for (Class<?> type : new Class<?>[] {TextView.class, ImageView.class, View.class, EditText.class,
                Button.class, Spinner.class, RecyclerView.class, BottomNavigationView.class,
                RadioButton.class, LinearLayout.class, RadioGroup.class, ListView.class,
                FrameLayout.class, CheckBox.class}) {
            // The key is the unqualified name, such as "RecyclerView" for the androidx class. Two
            // classes sharing a simple name would collide, and the later one would overwrite the
            // earlier.
            TYPES.put(type.getSimpleName(), type);
        }
    }

    /**
     * Turns a resource name into its int id through one of the nested R classes (R.layout, R.id or
     * R.menu). It fails if the value differs from the copy kept under AppResources. Any reflection
     * failure propagates through "throws Exception" and fails the test.
     */
    private static int id(Class<?> holder, String name) throws Exception {
        // getField finds only public fields, which the generated R constants are. A name missing
        // from R throws NoSuchFieldException, so a typo in TABLE fails here before anything is
        // inflated.
        Field field = holder.getField(name);
        // The receiver is null because R constants are static fields.
        int value = field.getInt(null);
        // Builds the binary name of the matching nested class. For R.layout this gives
        // "com.example.marketplace.AppResources$layout", since getName() returns the outer class
        // name and "$" joins a nested class. A missing nested class throws ClassNotFoundException,
        // and a missing field throws NoSuchFieldException.
        Field pinned = Class.forName(AppResources.class.getName() + "$" + holder.getSimpleName())
                .getField(name);
        // The message, for example "id/loginBtn", tells which constant has drifted. The pinned
        // value is the expected one, and the R value is the actual one.
        assertEquals(holder.getSimpleName() + "/" + name, pinned.getInt(null), value);
        // The R value is returned, and it has just been shown equal to the pinned value.
        return value;
    }

    /**
     * Runs as one test, so a failure message carries the row name and pair to show where it
     * stopped.
     */
    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
        // setup() drives the Robolectric activity through create, start and resume. This gives a
        // real themed Context that both the inflater and PopupMenu can use.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is set before any inflation, so theme attributes referenced by the layouts
        // and menus resolve against R.style.Theme_OFL.
        activity.setTheme(R.style.Theme_OFL);
        // Rows are checked in array order. The menu rows sit between layout rows, so order carries
        // no meaning beyond which failure is reported first.
        for (String row : TABLE) {
            // indexOf finds the first colon followed by a space, so a "menu:" prefix stays inside
            // the name. For "menu:bottom_nav_menu_dispatcher: nav_home=MenuItem ..." the name is
            // "menu:bottom_nav_menu_dispatcher". A row without ": " makes indexOf return -1, and
            // substring then throws.
            String name = row.substring(0, row.indexOf(": "));
            // Adding 2 skips the colon and the space. Pairs must be separated by single spaces: a
            // double space yields an empty pair, whose empty id then fails in getField.
            String[] pairs = row.substring(name.length() + 2).split(" ");
            // Menus cannot be inflated with LayoutInflater, so they take a separate path.
            if (name.startsWith("menu:")) {
                // The anchor View is needed only by the PopupMenu constructor. The popup is never
                // shown; it only supplies a Menu to inflate into.
                PopupMenu popup = new PopupMenu(activity, new View(activity));
                // substring(5) removes the five characters "menu:", so "menu:bottom_nav_menu"
                // resolves R.menu.bottom_nav_menu.
                popup.inflate(id(R.menu.class, name.substring(5)));
                // The returned Menu holds the items just inflated from the resource.
                Menu menu = popup.getMenu();
                // Requiring the count to equal the number of pairs means an item added to the menu
                // resource but left out of TABLE also fails. For bottom_nav_menu_dispatcher, three
                // pairs require exactly three items.
                assertEquals(name, pairs.length, menu.size());
                // Each listed item is checked on its own, so the order of items in TABLE does not
                // have to match the menu.
                for (String pair : pairs) {
                    // Only the part before "=" is used. The "MenuItem" type is documentation and
                    // never looked up in TYPES.
                    assertNotNull(name + " " + pair, menu.findItem(id(R.id.class, pair.split("=")[0])));
                }
                // Skips the layout checks, which would otherwise try to resolve the menu name
                // under R.layout.
                continue;
            }
            // With a null parent nothing is attached, and the inflated root itself is returned.
            // The root's own layout_ attributes are not applied, which does not matter because
            // only lookups are checked.
            View root = LayoutInflater.from(activity).inflate(id(R.layout.class, name), null);
            // Every pair is checked on its own. An id listed twice, such as spinnerPrice in
            // dialog_filter, must satisfy both types: one as View and one as Spinner.
            for (String pair : pairs) {
                // Splitting "btnSend=ImageView" gives the id in slot 0 and the type name in slot
                // 1.
                String[] idAndType = pair.split("=");
                // findViewById searches the root and all its descendants and returns the first
                // match. A duplicated id in one layout is therefore checked only at its first
                // occurrence.
                View view = root.findViewById(id(R.id.class, idAndType[0]));
                // A missing view is reported as layout/id, for example "chat_box/btnSend".
                assertNotNull(name + "/" + idAndType[0], view);
                // isInstance accepts subclasses, so a subclass the inflater substitutes (for
                // example an AppCompat or Material variant) still passes the listed base type. A
                // type name missing from TYPES makes get return null and throws
                // NullPointerException instead of failing with this message.
                assertTrue(name + "/" + pair + " is " + view.getClass().getName(),
                        TYPES.get(idAndType[1]).isInstance(view));
            }
        }
    }
}
