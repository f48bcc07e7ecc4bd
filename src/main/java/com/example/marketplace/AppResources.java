/*
 * Maps resource names to the int IDs that Android's Resources and View lookups take, with one
 * nested holder class per resource kind, so a reference reads as AppResources.color.white or
 * AppResources.id.btnLogin. No holder has behaviour: each only pairs a field name with a fixed hex
 * value, and callers hand that value to calls such as setContentView, findViewById, getString or
 * ContextCompat.getColor. The numbers work only while they equal the IDs in the app's compiled
 * resource table; a stale value makes a lookup resolve a different resource or fail. Every field
 * is public static but not final, so a holder's values are set when that holder class is first
 * touched, and none of them is a compile-time constant.
 */
package com.example.marketplace;

/**
 * Contains all resource identifiers used in the app.
 * This class is used to refer to drawable, layout, and other resource IDs.
 */
public final class AppResources {
    /**
     * Empty private constructor to prevent creating objects of this class.
     * Used only for organizing constants.
     */
    private AppResources() {
    }

    /**
     * Array resource IDs, all starting 0x7f03 and numbered 0000 to 0003 in name order. Such an ID
     * goes to Resources.getStringArray or obtainTypedArray; the int is only a key and carries none
     * of the array's items.
     */
    public static final class array {
        /**
         * An array ID of this kind is what FontRequest's int certificates argument takes for a
         * downloadable font; the _dev and _prod entries have IDs of their own, so each names a
         * separate array resource.
         */
        public static int com_google_android_gms_fonts_certs = 0x7f030000;
        public static int com_google_android_gms_fonts_certs_dev = 0x7f030001;
        public static int com_google_android_gms_fonts_certs_prod = 0x7f030002;
        /**
         * preloaded_fonts is an array ID too and is read through the same array calls; it is not
         * one of the font IDs from the font holder.
         */
        public static int preloaded_fonts = 0x7f030003;

        /**
         * Each holder has a private constructor like this one, so callers never need an instance;
         * Java still lets AppResources call it, because an enclosing class can reach its nested
         * classes' private members.
         */
        private array() {
        }
    }

    /**
     * Color resource IDs, each starting 0x7f06. ContextCompat.getColor(context, color.white)
     * resolves one to an ARGB value; passing the ID itself where a color int is expected, as in
     * setTextColor(color.white), makes the raw ID number be read as a color.
     */
    public static final class color {
        private color() {
        }

        /**
         * These fields can be assigned, so a statement such as color.black = 0 anywhere else
         * changes what every later read of color.black returns; a non-final field is not a
         * constant variable, so the compiler reads it at each use instead of inlining it.
         */
        public static int black = 0x7f060021;
        public static int glacier = 0x7f06006d;
        /**
         * ic_launcher_background also exists under drawable with another value (0x7f060070 here,
         * 0x7f0800d3 there), so the holder named in the reference decides which resource is
         * loaded.
         */
        public static int ic_launcher_background = 0x7f060070;
        public static int iceblue = 0x7f060071;
        public static int nav_icon_color = 0x7f0603ab;
        public static int nav_text_color = 0x7f0603ac;
        public static int purple_200 = 0x7f0603b7;
        public static int purple_500 = 0x7f0603b8;
        public static int purple_700 = 0x7f0603b9;
        public static int teal_200 = 0x7f0603c6;
        public static int teal_700 = 0x7f0603c7;
        public static int white = 0x7f0603cc;
    }

    /**
     * Drawable resource IDs, each starting 0x7f08, for ContextCompat.getDrawable, setImageResource
     * or setBackgroundResource. Values rise with the name: ic90_image_placeholder (0x7f0800b2)
     * comes before ic_address (0x7f0800b3) because the digit 9 sorts before the underscore in
     * ASCII.
     */
    public static final class drawable {
        private drawable() {
        }

        public static int app_logo = 0x7f080078;
        /**
         * badge_overdue_bg and badge_overdue_warning_bg are adjacent IDs (0x7f08007b and
         * 0x7f08007c) for two different drawables; using one in place of the other compiles and
         * runs but shows the other background.
         */
        public static int badge_overdue_bg = 0x7f08007b;
        public static int badge_overdue_warning_bg = 0x7f08007c;
        public static int bg_badge = 0x7f08007d;
        public static int bg_bubble_received = 0x7f08007e;
        public static int bg_bubble_sent = 0x7f08007f;
        public static int bg_button_filled_red = 0x7f080080;
        public static int bg_countdown_chip = 0x7f080081;
        public static int bg_filter_circle = 0x7f080082;
        public static int bg_image_radius = 0x7f080083;
        public static int bg_notify_button = 0x7f080084;
        public static int bg_search = 0x7f080085;
        public static int bg_view_receipt = 0x7f080086;
        public static int btn_bg = 0x7f080087;
        public static int btn_dark_bg = 0x7f08008c;
        public static int btn_login_bg = 0x7f08008d;
        public static int btn_outline_dark = 0x7f08008e;
        public static int card_background = 0x7f080093;
        public static int circle_camera_bg = 0x7f080094;
        public static int dialog_bg = 0x7f0800ad;
        public static int fisherman = 0x7f0800ae;
        public static int fisherman_dark = 0x7f0800af;
        public static int ic90_image_placeholder = 0x7f0800b2;
        public static int ic_address = 0x7f0800b3;
        public static int ic_arrowdown = 0x7f0800b5;
        public static int ic_attach = 0x7f0800b6;
        public static int ic_attach2 = 0x7f0800b7;
        public static int ic_back = 0x7f0800b8;
        public static int ic_balance = 0x7f0800b9;
        public static int ic_bell = 0x7f0800ba;
        public static int ic_bell40 = 0x7f0800bb;
        public static int ic_birthday = 0x7f0800bc;
        public static int ic_camera = 0x7f0800c3;
        public static int ic_cart = 0x7f0800c4;
        public static int ic_email = 0x7f0800c7;
        public static int ic_eye_closed = 0x7f0800ca;
        public static int ic_eye_open = 0x7f0800cb;
        public static int ic_filter = 0x7f0800cc;
        public static int ic_fish = 0x7f0800cd;
        public static int ic_gavel = 0x7f0800ce;
        public static int ic_history = 0x7f0800cf;
        public static int ic_home = 0x7f0800d0;
        /**
         * ic90_image_placeholder, ic_image_placeholder, icon_placeholder and img_placeholder are
         * four distinct IDs, so swapping one for another loads a different image.
         */
        public static int ic_image_placeholder = 0x7f0800d1;
        public static int ic_launcher_background = 0x7f0800d3;
        /**
         * mipmap also declares ic_launcher_foreground, with 0x7f100001 against 0x7f0800d4 here, so
         * the two references are not interchangeable.
         */
        public static int ic_launcher_foreground = 0x7f0800d4;
        public static int ic_lock = 0x7f0800d5;
        public static int ic_message = 0x7f0800d9;
        public static int ic_notification = 0x7f0800df;
        public static int ic_orders = 0x7f0800e0;
        public static int ic_phone = 0x7f0800e1;
        public static int ic_profile = 0x7f0800e2;
        public static int ic_profile85 = 0x7f0800e3;
        public static int ic_reports = 0x7f0800e4;
        public static int ic_requests = 0x7f0800e5;
        public static int ic_search = 0x7f0800e6;
        public static int ic_send = 0x7f0800e8;
        public static int ic_stall = 0x7f0800e9;
        public static int ic_time = 0x7f0800ea;
        public static int ic_upcoming = 0x7f0800eb;
        public static int ic_verify = 0x7f0800ec;
        public static int icon_fb = 0x7f0800ed;
        public static int icon_google = 0x7f0800ee;
        public static int icon_placeholder = 0x7f0800ef;
        public static int img_placeholder = 0x7f0800f0;
        public static int input_bg = 0x7f0800f1;
        public static int input_bg2 = 0x7f0800f2;
        public static int order_card_bg = 0x7f08013c;
        public static int red_dot_bg = 0x7f08013d;
        public static int scrollbar_thumb = 0x7f08013e;
        public static int social_bg = 0x7f08013f;
        public static int top_rounded_bg = 0x7f080143;
    }

    /**
     * Font resource IDs, each starting 0x7f09, passed to ResourcesCompat.getFont to get a
     * Typeface; that call throws Resources.NotFoundException when the ID is not in the resource
     * table.
     */
    public static final class font {
        public static int abhaya_libre = 0x7f090000;
        public static int abril_fatface = 0x7f090001;
        public static int akaya_kanadaka = 0x7f090002;
        public static int aladin = 0x7f090003;
        public static int alata = 0x7f090004;
        public static int allerta = 0x7f090005;
        public static int amiko_semibold = 0x7f090006;
        public static int annapurna_sil = 0x7f090007;
        public static int antic_didone = 0x7f090008;
        public static int convergence = 0x7f090009;
        /**
         * inter_thin (0x7f09000a) is the last of eleven IDs numbered 0000 through 000a without a
         * gap, one per name in name order.
         */
        public static int inter_thin = 0x7f09000a;

        private font() {
        }
    }

    /**
     * View IDs, each starting 0x7f0a, for findViewById and for comparison with
     * MenuItem.getItemId() or View.getId(). findViewById returns null when the view it searches
     * holds no view with the ID, so an ID here works only against a layout that declares it.
     */
    public static final class id {
        private id() {
        }

        /**
         * Form IDs come in pairs such as addressError (0x7f0a0047) and addressInput (0x7f0a0048);
         * the pairing exists only in the names, and nothing in this class links the two views.
         */
        public static int addressError = 0x7f0a0047;
        public static int addressInput = 0x7f0a0048;
        public static int agreeBtn = 0x7f0a004c;
        public static int appName = 0x7f0a0057;
        public static int back = 0x7f0a0062;
        public static int bidInput = 0x7f0a0068;
        public static int birthDateError = 0x7f0a0069;
        public static int birthDateInput = 0x7f0a006a;
        public static int bottomNav = 0x7f0a006d;
        public static int btnAccept = 0x7f0a0077;
        public static int btnAddPayment = 0x7f0a0078;
        public static int btnApplyFilter = 0x7f0a0079;
        public static int btnAskProduct = 0x7f0a007a;
        public static int btnAttach = 0x7f0a007b;
        public static int btnBack = 0x7f0a007c;
        public static int btnCancelReject = 0x7f0a007d;
        public static int btnChangePhoto = 0x7f0a007e;
        public static int btnChat = 0x7f0a007f;
        public static int btnCloseFilter = 0x7f0a0080;
        public static int btnCompleteOrder = 0x7f0a0081;
        public static int btnConfirmOrder = 0x7f0a0082;
        public static int btnConfirmReject = 0x7f0a0083;
        public static int btnDialogCancel = 0x7f0a0084;
        public static int btnDialogConfirm = 0x7f0a0085;
        public static int btnEditProfile = 0x7f0a0086;
        public static int btnFilter = 0x7f0a0087;
        public static int btnFilterOrders = 0x7f0a0088;
        public static int btnFollow = 0x7f0a0089;
        public static int btnLogin = 0x7f0a008a;
        public static int btnLogout = 0x7f0a008b;
        public static int btnMarkAsPaid = 0x7f0a008c;
        public static int btnMessage = 0x7f0a008d;
        public static int btnMessageDispatcher = 0x7f0a008e;
        public static int btnMyBalances = 0x7f0a008f;
        public static int btnNotifyMe = 0x7f0a0090;
        public static int btnPayBalance = 0x7f0a0091;
        public static int btnPayNow = 0x7f0a0092;
        public static int btnReject = 0x7f0a0093;
        public static int btnRemindUser = 0x7f0a0094;
        public static int btnSave = 0x7f0a0095;
        public static int btnSeeAllBidding = 0x7f0a0096;
        public static int btnSend = 0x7f0a0097;
        public static int btnSendProof = 0x7f0a0098;
        public static int btnUploadProof = 0x7f0a0099;
        public static int btnVerifyProof = 0x7f0a009a;
        public static int btnWalkIn = 0x7f0a009b;
        public static int btnWalkInBid = 0x7f0a009c;
        public static int cardLayout = 0x7f0a00a0;
        public static int confirmPasswordError = 0x7f0a00b5;
        public static int confirmPasswordInput = 0x7f0a00b6;
        public static int declineBtn = 0x7f0a00cb;
        public static int dispatcherContact = 0x7f0a00dd;

        public static int divider = 0x7f0a00de;
        public static int dividerWinner = 0x7f0a00df;
        public static int edtRejectReason = 0x7f0a00f0;

        public static int emailError = 0x7f0a00f2;
        public static int emailInput = 0x7f0a00f3;
        public static int emailLabel = 0x7f0a00f4;

        public static int emptyBiddingLayout = 0x7f0a00f6;
        public static int emptyHarvestLayout = 0x7f0a00f7;

        public static int etAddress = 0x7f0a00fe;
        public static int etAmountReceived = 0x7f0a00ff;
        /**
         * etEmail (0x7f0a0100) and emailInput (0x7f0a00f3) are different IDs, so findViewById with
         * one never returns a view declared with the other.
         */
        public static int etEmail = 0x7f0a0100;
        public static int etManualName = 0x7f0a0101;
        public static int etMessage = 0x7f0a0102;
        public static int etPaymentAmount = 0x7f0a0103;
        public static int etPhone = 0x7f0a0104;
        public static int etQuantity = 0x7f0a0105;
        public static int etSearch = 0x7f0a0106;
        public static int etSearchName = 0x7f0a0107;
        public static int etSearchOrders = 0x7f0a0108;

        public static int firstNameError = 0x7f0a0111;
        public static int firstNameInput = 0x7f0a0112;

        public static int forgotPassword = 0x7f0a011c;

        public static int googleLogin = 0x7f0a0124;

        public static int imgDispatcher = 0x7f0a013a;
        public static int imgPlaceholder = 0x7f0a013b;
        public static int imgProduct = 0x7f0a013c;
        public static int imgProfile = 0x7f0a013d;
        public static int imgProof = 0x7f0a013e;
        public static int imgProofPayment = 0x7f0a013f;
        /**
         * imgQR and imgQRCode are separate IDs (0x7f0a0140 and 0x7f0a0141) that match different
         * views.
         */
        public static int imgQR = 0x7f0a0140;
        public static int imgQRCode = 0x7f0a0141;
        public static int imgUser = 0x7f0a0142;

        public static int inputBidAmount = 0x7f0a0147;
        public static int inputBuyerName = 0x7f0a0148;
        public static int inputLayout = 0x7f0a0149;

        public static int ivLogo = 0x7f0a0150;
        public static int ivReceivedImage = 0x7f0a0151;
        public static int ivSentImage = 0x7f0a0152;

        public static int lastNameError = 0x7f0a0156;
        public static int lastNameInput = 0x7f0a0157;
        public static int layoutAmountReceived = 0x7f0a0159;
        public static int layoutManual = 0x7f0a015a;
        public static int layoutReceived = 0x7f0a015b;
        public static int layoutSearch = 0x7f0a015c;
        public static int layoutSearchResults = 0x7f0a015d;
        public static int layoutSent = 0x7f0a015e;
        public static int loginBtn = 0x7f0a0168;

        public static int loginCard = 0x7f0a0169;

        public static int logo = 0x7f0a016a;
        public static int lvSearchResults = 0x7f0a016b;
        /**
         * Code that checks item.getItemId() against these nav_* IDs has to use if/else: a switch
         * with case id.nav_home does not compile, because a case label must be a constant
         * expression and a non-final field is not one.
         */
        public static int nav_balance = 0x7f0a01a7;
        public static int nav_bidding = 0x7f0a01a8;
        public static int nav_history = 0x7f0a01a9;

        public static int nav_home = 0x7f0a01aa;
        public static int nav_home_user = 0x7f0a01ab;
        public static int nav_orders = 0x7f0a01ac;
        public static int nav_profile = 0x7f0a01ad;
        public static int nav_profile_collector = 0x7f0a01ae;
        public static int nav_profile_user = 0x7f0a01af;
        public static int nav_requests = 0x7f0a01b0;
        public static int nav_stalls = 0x7f0a01b1;
        public static int nav_upcoming = 0x7f0a01b2;
        public static int orderHistorySection = 0x7f0a01db;
        public static int orderNowBtn = 0x7f0a01dc;
        public static int ordersRecycler = 0x7f0a01dd;
        public static int otpInput = 0x7f0a01de;
        public static int passwordError = 0x7f0a01e8;
        public static int passwordInput = 0x7f0a01e9;
        public static int passwordLabel = 0x7f0a01ea;
        public static int phoneError = 0x7f0a01f0;
        public static int phoneInput = 0x7f0a01f1;
        public static int placeBid = 0x7f0a01f3;
        public static int previewImage = 0x7f0a01f8;
        public static int qrLabel = 0x7f0a01fb;
        public static int quantityInput = 0x7f0a01fc;
        /**
         * RadioGroup.getCheckedRadioButtonId() returns the checked button's view ID, which can be
         * compared with IDs from this class, or -1 when no button is checked, so a -1 result has
         * to be handled before matching.
         */
        public static int radioGroupReasons = 0x7f0a01fe;
        public static int radioInvalidPayment = 0x7f0a01ff;
        public static int radioOther = 0x7f0a0200;
        public static int radioOutOfStock = 0x7f0a0201;
        public static int radioStatus = 0x7f0a0202;
        public static int rbAccepted = 0x7f0a0204;
        public static int rbAll = 0x7f0a0205;
        public static int rbCompleted = 0x7f0a0206;
        public static int rbManual = 0x7f0a0207;
        public static int rbPending = 0x7f0a0208;
        public static int rbSearch = 0x7f0a0209;
        /**
         * The receipt* IDs run without a gap from 0x7f0a020a to 0x7f0a0215, twelve in name order;
         * receiptORNumber (0x7f0a020d) comes before receiptOrderStatus (0x7f0a020e) because
         * uppercase R sorts before lowercase r.
         */
        public static int receiptApprovalStatus = 0x7f0a020a;
        public static int receiptCustomer = 0x7f0a020b;
        public static int receiptDateTime = 0x7f0a020c;
        public static int receiptORNumber = 0x7f0a020d;
        public static int receiptOrderStatus = 0x7f0a020e;
        public static int receiptPaymentMethod = 0x7f0a020f;
        public static int receiptPaymentStatus = 0x7f0a0210;
        public static int receiptProduct = 0x7f0a0211;
        public static int receiptPurchaseType = 0x7f0a0212;
        public static int receiptQuantity = 0x7f0a0213;
        public static int receiptStall = 0x7f0a0214;
        public static int receiptTotal = 0x7f0a0215;
        public static int resend = 0x7f0a0218;
        public static int resendText = 0x7f0a0219;
        public static int rgCustomerMode = 0x7f0a021c;
        public static int rvChats = 0x7f0a0223;
        public static int rvHarvest = 0x7f0a0224;
        public static int rvLiveBidding = 0x7f0a0225;
        public static int rvMessages = 0x7f0a0226;
        public static int rvOrderHistory = 0x7f0a0227;
        public static int rvOrderRequests = 0x7f0a0228;
        public static int rvOrders = 0x7f0a0229;
        public static int rvOutstandingBalances = 0x7f0a022a;
        public static int rvUserBalances = 0x7f0a022b;
        public static int scrollContent = 0x7f0a0232;
        public static int scrollView = 0x7f0a0235;
        public static int searchLayout = 0x7f0a0237;
        public static int searchWrapper = 0x7f0a0238;
        public static int send = 0x7f0a0246;

        public static int signInText = 0x7f0a024d;
        public static int signUp = 0x7f0a024e;

        public static int spinnerAlphabetical = 0x7f0a025a;
        public static int spinnerCategory = 0x7f0a025b;
        public static int spinnerDate = 0x7f0a025c;
        public static int spinnerOrderType = 0x7f0a025d;
        public static int spinnerPayment = 0x7f0a025e;
        public static int spinnerPaymentMethod = 0x7f0a025f;
        public static int spinnerPrice = 0x7f0a0260;
        public static int spinnerPurchaseType = 0x7f0a0261;

        public static int spinnerReadStatus = 0x7f0a0262;
        public static int spinnerSort = 0x7f0a0263;
        public static int spinnerSortTime = 0x7f0a0264;
        public static int spinnerSource = 0x7f0a0265;
        public static int spinnerStatus = 0x7f0a0266;
        public static int stallsRecyclerView = 0x7f0a0270;
        public static int termsCheckbox = 0x7f0a028c;
        public static int termsContent = 0x7f0a028d;

        public static int termsError = 0x7f0a028e;
        public static int termsText = 0x7f0a028f;
        public static int timerText = 0x7f0a02a1;
        public static int topBar = 0x7f0a02a7;
        public static int tvAvailableStalls = 0x7f0a02b6;
        public static int tvCreateAccount = 0x7f0a02b7;
        public static int tvDispatcherName = 0x7f0a02b8;
        public static int tvDispatcherRole = 0x7f0a02b9;
        public static int tvEmpty = 0x7f0a02ba;
        public static int tvFollowInfo = 0x7f0a02bb;
        public static int tvFollowing = 0x7f0a02bc;
        public static int tvLastMessage = 0x7f0a02bd;
        public static int tvName = 0x7f0a02be;
        public static int tvPunchline = 0x7f0a02bf;
        public static int tvRealName = 0x7f0a02c0;
        public static int tvReceivedMessage = 0x7f0a02c1;
        public static int tvReceivedTime = 0x7f0a02c2;
        public static int tvRole = 0x7f0a02c3;
        public static int tvSentMessage = 0x7f0a02c4;
        public static int tvSentTime = 0x7f0a02c5;
        public static int tvStallName = 0x7f0a02c6;
        public static int tvTimestamp = 0x7f0a02c7;
        public static int tvTopStallName = 0x7f0a02c8;
        public static int tvUnreadCount = 0x7f0a02c9;
        public static int tvUserRole = 0x7f0a02ca;
        public static int tvUsername = 0x7f0a02cb;
        public static int tvWelcome = 0x7f0a02cc;
        public static int txtAmountPaid = 0x7f0a02cd;
        public static int txtAmountReceivedLabel = 0x7f0a02ce;
        public static int txtApprovalStatus = 0x7f0a02cf;
        public static int txtApprovedBy = 0x7f0a02d0;
        public static int txtAvailability = 0x7f0a02d1;
        public static int txtBid = 0x7f0a02d2;
        public static int txtCategory = 0x7f0a02d3;
        public static int txtCategoryLabel = 0x7f0a02d4;
        public static int txtCountdown = 0x7f0a02d5;
        public static int txtCurrentBid = 0x7f0a02d6;
        public static int txtCustomerName = 0x7f0a02d7;
        public static int txtDate = 0x7f0a02d8;
        public static int txtDateBidding = 0x7f0a02d9;
        public static int txtDateHarvest = 0x7f0a02da;
        public static int txtDateOrderRequests = 0x7f0a02db;
        public static int txtDateOrders = 0x7f0a02dc;
        public static int txtDateTime = 0x7f0a02dd;
        public static int txtDateTimeApproval = 0x7f0a02de;
        public static int txtDescription = 0x7f0a02df;
        public static int txtDialogNote = 0x7f0a02e0;
        public static int txtDialogProduct = 0x7f0a02e1;
        public static int txtDialogQuantity = 0x7f0a02e2;
        public static int txtDialogTitle = 0x7f0a02e3;
        public static int txtDialogTotal = 0x7f0a02e4;
        public static int txtDispatcher = 0x7f0a02e5;
        public static int txtDownpayment = 0x7f0a02e6;
        public static int txtEndTime = 0x7f0a02e7;
        public static int txtEnterAmount = 0x7f0a02e8;
        public static int txtFilterTitle = 0x7f0a02e9;
        public static int txtIncrement = 0x7f0a02ea;
        public static int txtName = 0x7f0a02eb;
        public static int txtNoBalances = 0x7f0a02ec;
        public static int txtNoBidding = 0x7f0a02ed;
        public static int txtNoHarvest = 0x7f0a02ee;
        public static int txtNoHistory = 0x7f0a02ef;
        public static int txtOrderCompleted = 0x7f0a02f0;
        public static int txtOrderRequests = 0x7f0a02f1;
        public static int txtOutstandingBalance = 0x7f0a02f2;
        public static int txtOutstandingBalances = 0x7f0a02f3;
        public static int txtOverdueBadge = 0x7f0a02f4;
        public static int txtPayment = 0x7f0a02f5;
        public static int txtPaymentType = 0x7f0a02f6;
        public static int txtPrice = 0x7f0a02f7;
        public static int txtPriceInfo = 0x7f0a02f8;
        public static int txtPriceLabel = 0x7f0a02f9;
        public static int txtProduct = 0x7f0a02fa;
        public static int txtProductName = 0x7f0a02fb;
        public static int txtProofLabel = 0x7f0a02fc;
        public static int txtPurchaseType = 0x7f0a02fd;
        public static int txtQuantity = 0x7f0a02fe;
        public static int txtRejectError = 0x7f0a02ff;
        public static int txtRejectSubtitle = 0x7f0a0300;
        public static int txtRejectTitle = 0x7f0a0301;
        public static int txtSearchResult = 0x7f0a0302;
        public static int txtStall = 0x7f0a0303;
        public static int txtStallName = 0x7f0a0304;
        public static int txtStartPrice = 0x7f0a0305;
        public static int txtStartTime = 0x7f0a0306;
        public static int txtStartingPrice = 0x7f0a0307;
        public static int txtStatusLabel = 0x7f0a0308;
        public static int txtStock = 0x7f0a0309;
        public static int txtStockInfo = 0x7f0a030a;
        public static int txtTime = 0x7f0a030b;
        public static int txtTimeLeft = 0x7f0a030c;
        public static int txtTimeRange = 0x7f0a030d;
        public static int txtTopStall = 0x7f0a030e;
        public static int txtTotal = 0x7f0a030f;
        public static int txtTotalAmount = 0x7f0a0310;
        public static int txtTotalPrice = 0x7f0a0311;
        public static int txtWinner = 0x7f0a0312;
        /**
         * verify (0x7f0a0318) and verifyBtn (0x7f0a0319) are unrelated IDs even though their names
         * overlap.
         */
        public static int verify = 0x7f0a0318;
        public static int verifyBtn = 0x7f0a0319;
    }

    /**
     * Layout resource IDs, each starting 0x7f0d, for setContentView or LayoutInflater.inflate; IDs
     * from the id holder can be found only after the layout that declares them has been inflated
     * into the view being searched.
     */
    public static final class layout {
        private layout() {
        }

        public static int activity_forgot = 0x7f0d001c;
        public static int activity_otp_verification = 0x7f0d001d;
        public static int activity_verify = 0x7f0d001e;
        public static int activity_walk_in_order = 0x7f0d001f;
        public static int balance = 0x7f0d0020;
        public static int bidding = 0x7f0d0021;
        public static int bidding_description = 0x7f0d0022;
        public static int chat = 0x7f0d0025;
        public static int chat_box = 0x7f0d0026;
        public static int dialog_confirm_order = 0x7f0d0037;
        public static int dialog_filter = 0x7f0d0038;
        public static int dialog_filter_balances = 0x7f0d0039;
        public static int dialog_filter_chat = 0x7f0d003a;
        public static int dialog_filter_order_history = 0x7f0d003b;
        public static int dialog_filter_orders = 0x7f0d003c;
        public static int dialog_filter_profile_user = 0x7f0d003d;
        public static int dialog_image_preview = 0x7f0d003e;
        public static int dialog_order_receipt = 0x7f0d003f;
        public static int dialog_reject_reason = 0x7f0d0040;
        public static int dialog_terms = 0x7f0d0041;
        public static int dialog_walkin_bid = 0x7f0d0042;
        public static int dispatcher_orders = 0x7f0d0043;
        public static int edit_profile_dispatcher = 0x7f0d0044;
        public static int edit_profile_user = 0x7f0d0045;
        public static int harvest_description = 0x7f0d0046;
        public static int history_collector = 0x7f0d0047;
        public static int homepage = 0x7f0d0048;
        public static int homepage_collector = 0x7f0d0049;
        public static int homepage_dispatcher = 0x7f0d004a;
        public static int item_balance = 0x7f0d004d;
        public static int item_chat = 0x7f0d004e;
        public static int item_harvest = 0x7f0d004f;
        public static int item_live_bidding = 0x7f0d0050;
        public static int item_message = 0x7f0d0051;
        public static int item_order = 0x7f0d0052;
        public static int item_order_requests_collector = 0x7f0d0053;
        public static int item_stall = 0x7f0d0054;
        public static int item_upcoming_bid = 0x7f0d0055;
        public static int item_user_balance = 0x7f0d0056;
        public static int login = 0x7f0d0057;
        /**
         * order_history_item jumps from login's 0x7f0d0057 to 0x7f0d0093 while staying in name
         * order, so no ID can be worked out from its neighbours and each one has to come from the
         * resource table.
         */
        public static int order_history_item = 0x7f0d0093;
        public static int payment = 0x7f0d0094;
        public static int profile_collector = 0x7f0d0095;
        public static int profile_dispatcher = 0x7f0d0096;
        public static int profile_user = 0x7f0d0097;
        public static int signup = 0x7f0d009b;
        public static int stall_description = 0x7f0d009c;
        public static int stalls = 0x7f0d009d;
        public static int start = 0x7f0d009e;
        public static int upcoming = 0x7f0d00a0;
        public static int user_balance = 0x7f0d00a1;
    }

    /**
     * Menu resource IDs, each starting 0x7f0f, for MenuInflater.inflate or a navigation view's
     * inflateMenu; the three menus are separate resources with separate IDs.
     */
    public static final class menu {
        public static int bottom_nav_menu = 0x7f0f0000;
        public static int bottom_nav_menu_collector = 0x7f0f0001;
        public static int bottom_nav_menu_dispatcher = 0x7f0f0002;

        private menu() {
        }
    }

    /**
     * String resource IDs, each starting 0x7f13; Context.getString(id) returns the text. For
     * configuration names such as google_api_key, project_id or firebase_database_url the field is
     * only a lookup key and never the configured value, so code that needs the value must call
     * getString.
     */
    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f13001c;
        /**
         * Turning this int into text directly, for example with String.valueOf, gives the digits
         * of the resource ID, not the configured client ID;
         * getString(string.default_web_client_id) is what yields the text.
         */
        public static int default_web_client_id = 0x7f130046;
        public static int firebase_database_url = 0x7f130052;
        public static int gcm_defaultSenderId = 0x7f130053;
        public static int google_api_key = 0x7f130054;
        public static int google_app_id = 0x7f130055;
        public static int google_crash_reporting_api_key = 0x7f130056;
        public static int google_storage_bucket = 0x7f130057;
        public static int project_id = 0x7f130112;

        public static int select_time = 0x7f130119;

        /**
         * terms_text and select_time resolve the same way; getString throws
         * Resources.NotFoundException when the ID is not in the resource table.
         */
        public static int terms_text = 0x7f130121;
    }

    /**
     * Mipmap resource IDs, each starting 0x7f10, loaded through the same drawable calls as the
     * drawable holder; ic_launcher_foreground here differs from drawable.ic_launcher_foreground.
     */
    public static final class mipmap {
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_foreground = 0x7f100001;
        public static int ic_launcher_round = 0x7f100002;

        private mipmap() {
        }
    }

    /**
     * Style resource IDs, each starting 0x7f14, for setTheme or a ContextThemeWrapper;
     * DatePickerDialog also has a constructor that takes a theme ID as its second argument.
     */
    public static final class style {
        public static int BirthDatePickerTheme = 0x7f140122;
        public static int Theme_OFL = 0x7f1402bc;

        private style() {
        }
    }

    /**
     * XML resource IDs, each starting 0x7f16, which Resources.getXml turns into an
     * XmlResourceParser over the compiled file.
     */
    public static final class xml {
        public static int backup_rules = 0x7f160000;
        public static int data_extraction_rules = 0x7f160001;

        private xml() {
        }
    }
}
