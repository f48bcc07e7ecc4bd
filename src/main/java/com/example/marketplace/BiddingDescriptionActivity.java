/*
 * Shows one auction session from the Realtime Database and keeps it live through a value listener,
 * letting buyers bid and letting the owning dispatcher record walk-in bids and sales. onCreate
 * checks sign-in and the "bidId" extra, then starts both the session listener and a Firestore
 * lookup that decides the role. These two results arrive asynchronously and in either order, so
 * the callbacks share currentBidData, role and roleLoaded, and each checks the others before it
 * redraws. Every snapshot refills the text views, restarts the countdown and recomputes which
 * controls show. All bids go through commitBid's transaction, and after the end time the winner
 * can pay through PaymentActivity or through a credit order written to "orders".
 */
package com.example.marketplace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BiddingDescriptionActivity extends AppCompatActivity {

    private TextView txtProductName, txtStall, txtDispatcher;
    private TextView txtTopStall, txtQuantity, txtCategory;
    private TextView txtStartingPrice, txtCurrentBid, txtIncrement;
    private TextView txtAvailability, txtStartTime, txtEndTime, txtTimeLeft, txtWinner;
    private EditText bidInput;
    private Button placeBid, btnPayNow, btnWalkInBid;
    private View dividerWinner;
    private BottomNavigationView bottomNav;

    private ImageView btnBack;
    private ImageView btnMessage;
    private ImageView imgProduct;

    /**
     * Key of the session under "bidding_sessions", read from the intent; when it is null onCreate
     * stops before any Firebase work.
     */
    private String bidId;
    private String currentUserId;
    /**
     * Starts as "user" and becomes "dispatcher" when a staff document exists for the uid, so
     * snapshots that arrive before the lookup render with user rules.
     */
    private String role = "user";
    /**
     * Set once the staff lookup has succeeded or failed. displayBidDetails only adds the clickable
     * links after this, and the role callbacks add them if the session arrived first.
     */
    private boolean roleLoaded = false;

    private DatabaseReference biddingRef;
    /**
     * Latest session snapshot; null until the first onDataChange, and most readers return early
     * while it is null.
     */
    private Bid currentBidData;
    /**
     * Only one timer is kept; updateStatusAndCountdown cancels the previous one before starting
     * another, so refreshes never stack timers.
     */
    private CountDownTimer countDownTimer;
    /**
     * Held so onDestroy can detach exactly this listener from the session node.
     */
    private ValueEventListener bidListener;

    /**
     * Winner id written for bids a dispatcher places on behalf of an in-person buyer; it is
     * skipped by every notification path and never gets the pay button.
     */
    private static final String WALK_IN_ID = "walkin";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bidding_description);

        // currentUserId is needed by the role lookup and by every winner comparison, so without a
        // signed-in user the activity closes before any view or listener is set up.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            Toast.makeText(this, "User not logged in", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        currentUserId = user.getUid();

        // Views are bound before any listener can call back into them, and setupFirebase must run
        // before loadBidDetails because the listener is attached to biddingRef.
        initViews();
        getIntentData();
        // getIntentData has already called finish(), but onCreate keeps running unless it returns
        // here, and a null key would reach child(bidId).
        if (bidId == null) return;
        setupFirebase();
        loadBidDetails();
        fetchUserRoleAndSetupNavigation();
        setupClicks();
        setupMessageButton();
        setupImageViewer();
    }

    private void initViews() {
        imgProduct      = findViewById(R.id.imgPlaceholder);
        btnBack         = findViewById(R.id.btnBack);
        btnMessage      = findViewById(R.id.btnMessage);

        txtProductName  = findViewById(R.id.txtProductName);
        txtTopStall     = findViewById(R.id.txtTopStall);
        txtStall        = findViewById(R.id.txtStall);
        txtQuantity     = findViewById(R.id.txtQuantity);
        txtCategory     = findViewById(R.id.txtCategory);

        txtStartingPrice = findViewById(R.id.txtStartingPrice);
        txtCurrentBid   = findViewById(R.id.txtCurrentBid);
        txtAvailability = findViewById(R.id.txtAvailability);
        txtStartTime    = findViewById(R.id.txtStartTime);

        txtEndTime      = findViewById(R.id.txtEndTime);
        txtTimeLeft     = findViewById(R.id.txtTimeLeft);
        txtDispatcher   = findViewById(R.id.txtDispatcher);
        txtIncrement    = findViewById(R.id.txtIncrement);
        txtWinner       = findViewById(R.id.txtWinner);

        bidInput        = findViewById(R.id.bidInput);
        placeBid        = findViewById(R.id.placeBid);
        btnPayNow       = findViewById(R.id.btnPayNow);
        btnWalkInBid    = findViewById(R.id.btnWalkInBid);
        dividerWinner   = findViewById(R.id.dividerWinner);
        bottomNav       = findViewById(R.id.bottomNav);
    }

    /**
     * Accepts three forms: null or empty shows the placeholder, an http(s) URL is handed to Glide,
     * and anything else is treated as Base64 with an optional data-URI prefix. Every decode
     * failure falls back to the placeholder.
     */
    private void loadBidImage(ImageView view, String imageData) {
        // Math.min keeps substring in range for strings shorter than 50 characters, so the log
        // line cannot throw.
        android.util.Log.d("BidImage", "imageData: " + (imageData == null ? "NULL" :
                "length=" + imageData.length() + ", first50=" + imageData.substring(0, Math.min(50, imageData.length()))));
        if (imageData == null || imageData.isEmpty()) {
            android.util.Log.d("BidImage", "No image data — showing placeholder");
            // Only the placeholder branch sets CENTER_INSIDE; the other branches leave the scale
            // type as it is.
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageResource(R.drawable.ic90_image_placeholder);
            return;
        }

        if (imageData.startsWith("http://") || imageData.startsWith("https://")) {
            android.util.Log.d("BidImage", "Loading via Glide (URL)");
            Glide.with(view.getContext()).load(imageData).into(view);
            return;
        }

        try {
            // Drops everything up to the first comma, so "data:image/png;base64,XYZ" becomes
            // "XYZ"; a string with no comma is decoded whole.
            String base64 = imageData.contains(",") ? imageData.substring(imageData.indexOf(",") + 1) : imageData;
            byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below. decodeByteArray returns null when the bytes are not a supported image, which
            // is handled by the else branch.
            Bitmap bmp = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            if (bmp != null) {
                android.util.Log.d("BidImage", "Decoded bitmap OK: " + bmp.getWidth() + "x" + bmp.getHeight());
                view.setImageBitmap(bmp);
            } else {
                android.util.Log.e("BidImage", "BitmapFactory returned null");
                view.setImageResource(R.drawable.ic90_image_placeholder);
            }
        } catch (Exception e) {
            android.util.Log.e("BidImage", "Decode failed: " + e.getMessage(), e);
            view.setImageResource(R.drawable.ic90_image_placeholder);
        }
    }

    private void setupImageViewer() {
        imgProduct.setOnClickListener(v -> showFullscreenImage());
    }

    void showFullscreenImage() {
        // Inflated with a null parent because the dialog supplies the container; the preview
        // reuses the drawable already on screen, so nothing is loaded again.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_image_preview, null);
        ImageView previewImg = dialogView.findViewById(R.id.previewImage);
        previewImg.setImageDrawable(imgProduct.getDrawable());

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Tapping the enlarged image closes the dialog as well as tapping outside it.
        previewImg.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void getIntentData() {
        bidId = getIntent().getStringExtra("bidId");
        if (bidId == null) {
            Toast.makeText(this, "Error loading bid", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setupFirebase() {
        // Sessions live on an explicitly addressed database instance, and all reads, writes and
        // transactions below go under "bidding_sessions".
        biddingRef = FirebaseDatabase.getInstance(
                "https://your-project-id-default-rtdb.asia-southeast1.firebasedatabase.app")
                .getReference("bidding_sessions");
    }

    private void fetchUserRoleAndSetupNavigation() {
        // Only whether staff/{uid} exists matters; none of the document's fields are read.
        FirebaseFirestore.getInstance().collection("staff").document(currentUserId)
                .get()
                .addOnSuccessListener(this::onRoleSnapshotLoaded)
                .addOnFailureListener(this::onRoleLoadFailed);
    }

    /**
     * A failed lookup is treated as an ordinary user, so the screen still becomes usable, and the
     * same refresh sequence as the success path follows.
     */
    void onRoleLoadFailed(Exception e) {
        if (isDestroyed() || isFinishing()) return;
        role = "user";
        setupBottomNavigation(false);
        roleLoaded = true;
        updateBidUIVisibility();
        updateWinnerSection();
        // The role here is always "user", so the links are added whenever the session is already
        // loaded.
        if (currentBidData != null) {
            setupClickableTexts();
        }
    }

    void onRoleSnapshotLoaded(DocumentSnapshot staffDoc) {
        // Firestore callbacks can arrive after the activity started closing, and touching views
        // then is skipped.
        if (isDestroyed() || isFinishing()) return;
        if (staffDoc.exists()) {
            role = "dispatcher";
            setupBottomNavigation(true);
        } else {
            role = "user";
            setupBottomNavigation(false);
        }
        // Set before the refresh so that later snapshots handled in displayBidDetails know the
        // role is final.
        roleLoaded = true;
        updateBidUIVisibility();
        updateWinnerSection();
        // Dispatchers never get the clickable links. If the session has not arrived yet,
        // displayBidDetails adds them once it does.
        if (currentBidData != null && !"dispatcher".equals(role)) {
            setupClickableTexts();
        }
    }

    private void loadBidDetails() {
        // The listener fires once with the current value and again on every change, for example
        // when another bidder's transaction commits, which keeps price, winner and status current.
        bidListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (isDestroyed() || isFinishing()) return;
                // getValue returns null when the node is absent. In that case currentBidData
                // becomes null and the views keep their last drawn values.
                currentBidData = snapshot.getValue(Bid.class);
                if (currentBidData != null) displayBidDetails();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (isDestroyed() || isFinishing()) return;
                Toast.makeText(BiddingDescriptionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // Attached only to this session's node, so changes to other sessions do not trigger it.
        biddingRef.child(bidId).addValueEventListener(bidListener);
    }

    private void displayBidDetails() {
        if (currentBidData == null || isDestroyed() || isFinishing()) return;
        txtProductName.setText(currentBidData.getProductName());

        // One fallback feeds both the "Stall: " line and the header text.
        String stall = currentBidData.getStallName() != null ? currentBidData.getStallName() : "Unknown Stall";
        txtStall.setText("Stall: " + stall);
        txtTopStall.setText(stall);

        String dispatcher = currentBidData.getDispatcherName() != null
                ? currentBidData.getDispatcherName() : "Unknown";
        txtDispatcher.setText("Dispatched by: " + dispatcher);
        txtQuantity.setText("Quantity: " + currentBidData.getQuantity() + " " + currentBidData.getUnit());
        txtCategory.setText("Category: " + currentBidData.getCategory());

        // Prices are rounded to whole pesos; for example 149.5 shows as 150.
        txtStartingPrice.setText("Starting Price: ₱" + (int) Math.round(currentBidData.getStartingPrice()));

        double currentBid = currentBidData.getCurrentBid();
        // A current bid below the starting price, including 0 when nobody has bid, shows as ₱0;
        // for example start 100 and current 0 gives "Current Bid: ₱0".
        String bidText = (currentBid >= currentBidData.getStartingPrice()) ?
                "Current Bid: ₱" + (int) Math.round(currentBid) : "Current Bid: ₱0";
        txtCurrentBid.setText(bidText);
        // The increment is truncated, not rounded, so 2.9 shows as 2.
        txtIncrement.setText("Min Increment: ₱" + (int) currentBidData.getIncrement());

        // The image is decoded again on every snapshot, including each new bid.
        loadBidImage(imgProduct, currentBidData.getImageBase64());

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault());
        // startTime and endTime are epoch milliseconds and are formatted in the device's locale
        // and time zone.
        txtStartTime.setText("Start: " + sdf.format(new Date(currentBidData.getStartTime())));
        txtEndTime.setText("End: " + sdf.format(new Date(currentBidData.getEndTime())));

        // Status runs first because it restarts the timer and fixes control visibility. The links
        // come last because they wrap the plain text set just above, which also discards spans
        // from the previous snapshot.
        updateStatusAndCountdown();
        updateWinnerSection();
        if (roleLoaded && !"dispatcher".equals(role)) setupClickableTexts();
    }

    /**
     * Classifies the session by device clock: before start is upcoming, after end is ended, and
     * anything else is live, so a time exactly equal to either bound counts as live.
     */
    private void updateStatusAndCountdown() {
        if (currentBidData == null) return;
        long now = System.currentTimeMillis();
        if (countDownTimer != null) countDownTimer.cancel();

        if (now < currentBidData.getStartTime()) {
            txtAvailability.setText("Status: UPCOMING");
            // Only the upcoming branch disables the button, and its countdown aims at the start
            // time.
            placeBid.setEnabled(false);
            startCountdown(currentBidData.getStartTime(), "Starts in: ");
        } else if (now > currentBidData.getEndTime()) {
            txtAvailability.setText("Status: ENDED");
            // No timer is started once ended, so the time-left text stays fixed.
            txtTimeLeft.setText(" | Ended");
        } else {
            txtAvailability.setText("Status: LIVE NOW");
            // role defaults to "user", so the button is enabled until the staff lookup says
            // otherwise; for dispatchers updateBidUIVisibility also hides it.
            placeBid.setEnabled("user".equals(role));
            startCountdown(currentBidData.getEndTime(), "Ends in: ");
        }
        updateBidUIVisibility();
    }

    private void startCountdown(long targetTime, String prefix) {
        long millisLeft = targetTime - System.currentTimeMillis();
        // When the target has already passed between the status check and here, the status is
        // evaluated again instead of starting a timer with no time left.
        if (millisLeft <= 0) { updateStatusAndCountdown(); return; }

        // Ticks once a second for the remaining time, and onFinish fires at the target.
        countDownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isDestroyed() || isFinishing()) { cancel(); return; }
                // Hours are not wrapped at 24; for example 90,061,000 ms gives h=25, m=1, s=1 and
                // shows "25:01:01".
                long h = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long m = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                long s = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
                txtTimeLeft.setText(String.format(Locale.getDefault(), " | %s%02d:%02d:%02d", prefix, h, m, s));
            }
            @Override
            public void onFinish() {
                if (isDestroyed() || isFinishing()) return;
                // When a start-time timer finishes, this moves the screen to live and starts the
                // end-time timer. When an end-time timer finishes, it moves the screen to ended.
                updateStatusAndCountdown();
                updateWinnerSection();
                // Only the timer aimed at the session's end time sends notifications; a start-time
                // timer has a different target and skips them.
                if (targetTime == currentBidData.getEndTime()) fireBidEndNotifications();
            }
        }.start();
    }

    /**
     * Tells the owning dispatcher the session ended, tells a real winner they won, and then reads
     * the bidders list once to tell every other registered bidder they lost. Walk-in winners and
     * walk-in keys receive nothing.
     */
    private void fireBidEndNotifications() {
        if (currentBidData == null || bidId == null) return;
        String productName = currentBidData.getProductName();
        String dispatcherId = currentBidData.getDispatcherId();
        String winnerId = currentBidData.getWinnerId();
        if (dispatcherId != null && !dispatcherId.isEmpty()) {
            NotificationHelper.notifyBidEnded(bidId, dispatcherId, productName);
        }
        if (winnerId != null && !winnerId.isEmpty() && !WALK_IN_ID.equals(winnerId)) {
            NotificationHelper.notifyBidWon(bidId, winnerId, productName);
            biddingRef.child(bidId).child("bidders")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Keys under "bidders" are user ids, added by onPlaceBidClicked before
                            // each bid transaction.
                            for (DataSnapshot bidderSnap : snapshot.getChildren()) {
                                String bidderId = bidderSnap.getKey();
                                if (bidderId != null && !bidderId.equals(winnerId) && !WALK_IN_ID.equals(bidderId)) {
                                    NotificationHelper.notifyBidLost(bidId, bidderId, productName);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {}
                    });
        }
    }

    /**
     * Dispatchers never see the bid input. Only the owning dispatcher sees the walk-in button,
     * either while live or after the end once there is a winner. Every path that does not return
     * early ends at the final line, which hides that button.
     */
    private void updateBidUIVisibility() {
        if (currentBidData == null) return;
        long now = System.currentTimeMillis();
        boolean isDispatcher = "dispatcher".equals(role);
        boolean isEnded    = now > currentBidData.getEndTime();
        boolean isUpcoming = now < currentBidData.getStartTime();
        boolean isLive     = !isEnded && !isUpcoming;
        // Ownership means the signed-in uid equals the session's dispatcherId.
        boolean isOwnerDispatcher = currentUserId.equals(currentBidData.getDispatcherId());
        boolean hasWinner  = currentBidData.getWinnerId() != null && !currentBidData.getWinnerId().isEmpty();

        if (isDispatcher) {
            bidInput.setVisibility(View.GONE);
            placeBid.setVisibility(View.GONE);

            // ✅ ENDED + owner + winner → "Record Walk-in Sale"
            if (isOwnerDispatcher && isEnded && hasWinner) {
                btnWalkInBid.setVisibility(View.VISIBLE);
                btnWalkInBid.setText("Record Walk-in Sale");
                btnWalkInBid.setBackgroundTintList(
                        android.content.res.ColorStateList.valueOf(
                                android.graphics.Color.parseColor("#447F98")));
                // Returning here skips the final line that would hide the button again.
                return;
            }

            // ✅ LIVE + owner → "Bid for Walk-in Buyer"
            if (isOwnerDispatcher && isLive) {
                btnWalkInBid.setVisibility(View.VISIBLE);
                btnWalkInBid.setText("Bid for Walk-in Buyer");
                btnWalkInBid.setBackgroundTintList(
                        android.content.res.ColorStateList.valueOf(
                                android.graphics.Color.parseColor("#447F98")));
                // In the live case the same button opens the walk-in bid dialog; openWalkInSale
                // decides by clock when clicked.
                return;
            }

        } else {
            // Normal user
            if (isEnded || isUpcoming) {
                bidInput.setVisibility(View.GONE);
                placeBid.setVisibility(View.GONE);
            } else {
                bidInput.setVisibility(View.VISIBLE);
                placeBid.setVisibility(View.VISIBLE);
            }
        }

        // Reached for users, for dispatchers who do not own the session, and for owners when the
        // session is upcoming or ended without a winner.
        btnWalkInBid.setVisibility(View.GONE);
    }

    private void setupClicks() {
        btnBack.setOnClickListener(v -> finish());
        btnWalkInBid.setOnClickListener(v -> openWalkInSale());
        placeBid.setOnClickListener(v -> onPlaceBidClicked());
        btnPayNow.setOnClickListener(v -> onPaymentMethodClicked());
    }

    /**
     * One button, two actions, chosen by the clock at click time. Live opens the walk-in bid
     * dialog; otherwise WalkInOrderActivity opens with the session key as productId and the
     * current bid as price.
     */
    void openWalkInSale() {
        if (currentBidData == null) {
            Toast.makeText(this, "Bid data not loaded yet", Toast.LENGTH_SHORT).show();
            return;
        }
        long now = System.currentTimeMillis();
        // Both bounds are inclusive, the same as isLive in updateBidUIVisibility.
        boolean isLive = now >= currentBidData.getStartTime() && now <= currentBidData.getEndTime();
        if (isLive) {
            showWalkInBidDialog();
        } else {
            Intent intent = new Intent(this, WalkInOrderActivity.class);
            intent.putExtra("productId", bidId);
            intent.putExtra("name",      currentBidData.getProductName());
            intent.putExtra("stall",     currentBidData.getStallName() != null
                    ? currentBidData.getStallName() : "Unknown Stall");
            intent.putExtra("unit",      currentBidData.getUnit());
            intent.putExtra("stock",     currentBidData.getQuantity());
            intent.putExtra("price",     currentBidData.getCurrentBid());
            startActivity(intent);
        }
    }

    private void showWalkInBidDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_walkin_bid, null);
        EditText inputBuyerName = dialogView.findViewById(R.id.inputBuyerName);
        EditText inputBidAmount = dialogView.findViewById(R.id.inputBidAmount);

        // The minimum is the current bid plus the increment once someone has bid, otherwise the
        // starting price. For example, current 500 with increment 50 gives 550; no bids with start
        // 300 gives 300.
        double minBid = currentBidData.getCurrentBid() > 0
                ? currentBidData.getCurrentBid() + currentBidData.getIncrement()
                : currentBidData.getStartingPrice();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Bid for Walk-in Buyer");
        // The minimum shown is truncated, so 550.75 appears as 550.
        builder.setMessage("Minimum bid: ₱" + (int) minBid);
        builder.setView(dialogView);
        builder.setPositiveButton("Place Bid", (d, w) -> {
            String buyerName = inputBuyerName.getText().toString().trim();
            String bidText = inputBidAmount.getText().toString().trim();
            if (buyerName.isEmpty() || bidText.isEmpty()) {
                Toast.makeText(this, "Fill in all fields", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Only whole numbers parse, so "550.5" is reported as an invalid amount.
                int bid = Integer.parseInt(bidText);
                // This check uses the truncated minimum, and commitBid rechecks against the stored
                // value. For example, with a minimum of 550.5, entering 550 passes here but the
                // transaction aborts because 550 < 550.5.
                if (bid < (int) minBid) {
                    Toast.makeText(this, "Bid must be at least ₱" + (int) minBid, Toast.LENGTH_SHORT).show();
                    return;
                }
                placeWalkInBid(buyerName, bid);
            } catch (NumberFormatException ex) {
                Toast.makeText(this, "Invalid bid amount", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void placeWalkInBid(String buyerName, int bidAmount) {
        // Captured before the transaction so that the outbid notice goes to whoever led when the
        // dispatcher confirmed.
        String previousWinnerId = currentBidData.getWinnerId();

        // The walk-in buyer is recorded under WALK_IN_ID, with the typed name plus " (Walk-in)" as
        // the display name.
        commitBid(bidAmount, WALK_IN_ID, buyerName + " (Walk-in)")
                .addOnSuccessListener(aVoid -> onWalkInBidPlaced(buyerName, previousWinnerId, aVoid))
                .addOnFailureListener(this::onWalkInBidFailed);
    }

    /**
     * Writes amount and winner in one transaction that checks the minimum against the stored
     * session, so a bid made on stale data cannot replace a higher one. Fails when refused.
     */
    @SuppressWarnings("unchecked")
    private Task<Void> commitBid(int bidAmount, String winnerId, String winnerName) {
        // Bridges the transaction's callback into a Task so that both bid paths can chain success
        // and failure listeners.
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        biddingRef.child(bidId).runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData data) {
                // The transaction handler may run more than once with fresher server data, so it
                // decides only from the data it is given; a missing session aborts.
                Bid stored = data.getValue(Bid.class);
                // This is the same minimum rule as the dialogs, applied to the stored values. For
                // example, with stored current 500 and increment 50, a bid of 549 aborts and a bid
                // of 550 commits.
                if (stored == null || bidAmount < (stored.getCurrentBid() > 0
                        ? stored.getCurrentBid() + stored.getIncrement() : stored.getStartingPrice())) {
                    return Transaction.abort();
                }
                // Copies the whole stored map so that every other session field is written back
                // unchanged, and only the three winner and amount keys are replaced.
                Map<String, Object> session = new HashMap<>((Map<String, Object>) data.getValue(Object.class));
                session.put("currentBid", bidAmount);
                session.put("winnerId", winnerId);
                session.put("winnerName", winnerName);
                data.setValue(session);
                return Transaction.success(data);
            }
            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                // A null error with no commit means the minimum check aborted, which surfaces as
                // "A higher bid came first".
                if (committed) result.setResult(null);
                else result.setException(new Exception(error != null ? error.getMessage() : "A higher bid came first"));
            }
        });
        return result.getTask();
    }

    void onWalkInBidPlaced(String buyerName, String previousWinnerId, Void aVoid) {
        if (!isDestroyed() && !isFinishing()) {
            Toast.makeText(this, "Walk-in bid placed for " + buyerName, Toast.LENGTH_SHORT).show();
            // No notice is sent when nobody led before or when the previous leader was also a
            // walk-in buyer.
            if (previousWinnerId != null && !previousWinnerId.isEmpty()
                    && !WALK_IN_ID.equals(previousWinnerId)) {
                NotificationHelper.notifyBidOutbid(previousWinnerId, currentBidData.getProductName());
            }
        }
    }

    void onWalkInBidFailed(Exception e) {
        if (!isDestroyed() && !isFinishing()) {
            Toast.makeText(this, "Failed to place walk-in bid: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the input, checks it against the cached session, refuses a bid from the current
     * leader, loads the customer's name, registers the user as a bidder, and then commits through
     * the transaction.
     */
    void onPlaceBidClicked() {
        String bidText = bidInput.getText().toString().trim();
        if (bidText.isEmpty()) { Toast.makeText(this, "Enter bid amount", Toast.LENGTH_SHORT).show(); return; }

        int bidAmount;
        try {
            // Decimal input is rounded to whole pesos, so "550.5" becomes 551 and "549.4" becomes
            // 549.
            bidAmount = (int) Math.round(Double.parseDouble(bidText));
        } catch (NumberFormatException ex) {
            Toast.makeText(this, "Invalid bid amount", Toast.LENGTH_SHORT).show();
            return;
        }
        // This check comes first so that a bid under the starting price gets a message quoting the
        // starting price.
        if (bidAmount < currentBidData.getStartingPrice()) {
            Toast.makeText(this, "Bid must be at least ₱" + (int) currentBidData.getStartingPrice(), Toast.LENGTH_SHORT).show();
            return;
        }

        double minBidRequired = currentBidData.getCurrentBid() > 0
                ? currentBidData.getCurrentBid() + currentBidData.getIncrement()
                : currentBidData.getStartingPrice();

        if (bidAmount < minBidRequired) {
            Toast.makeText(this, "Bid must be at least ₱" + (int) minBidRequired, Toast.LENGTH_SHORT).show();
            return;
        }

        // Compared with the cached winner, so a user who is already leading cannot raise their own
        // bid.
        if (currentUserId.equals(currentBidData.getWinnerId())) {
            Toast.makeText(this, "You are already the highest bidder. Wait until someone outbids you.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Captured before the asynchronous name lookup, so the outbid notice targets the leader as
        // of the click.
        String previousWinnerId = currentBidData.getWinnerId();

        FirebaseFirestore.getInstance()
                .collection("customers").document(currentUserId).get()
                .addOnSuccessListener(userDoc -> {
                    if (isDestroyed() || isFinishing()) return;
                    String firstName = userDoc.getString("firstName");
                    String lastName = userDoc.getString("lastName");
                    // Missing parts are dropped and then trimmed; for example, only lastName
                    // "Cruz" gives "Cruz", and neither part gives "Unknown".
                    String fullName = ((firstName != null ? firstName : "") + " " +
                            (lastName != null ? lastName : "")).trim();
                    if (fullName.isEmpty()) fullName = "Unknown";

                    // The bidder key is written before the transaction starts and is not awaited.
                    // This list later decides who receives lost notices.
                    biddingRef.child(bidId).child("bidders").child(currentUserId).setValue(true);
                    commitBid(bidAmount, currentUserId, fullName)
                            .addOnSuccessListener(aVoid -> onBidPlaced(previousWinnerId, aVoid))
                            .addOnFailureListener(this::onPlaceBidFailed);
                })
                .addOnFailureListener(this::onUserInfoFailed);
    }

    void onPlaceBidFailed(Exception e) {
        if (!isDestroyed() && !isFinishing())
            Toast.makeText(this, "Failed to place bid", Toast.LENGTH_SHORT).show();
    }

    void onUserInfoFailed(Exception e) {
        if (!isDestroyed() && !isFinishing())
            Toast.makeText(this, "Failed to get user info", Toast.LENGTH_SHORT).show();
    }

    void onBidPlaced(String previousWinnerId, Void aVoid) {
        if (!isDestroyed() && !isFinishing()) {
            Toast.makeText(this, "Bid placed!", Toast.LENGTH_SHORT).show();
            bidInput.setText("");
            // The previous leader is notified only if one existed, was not this user and was not a
            // walk-in buyer.
            if (previousWinnerId != null && !previousWinnerId.isEmpty()
                    && !previousWinnerId.equals(currentUserId)
                    && !WALK_IN_ID.equals(previousWinnerId)) {
                NotificationHelper.notifyBidOutbid(previousWinnerId, currentBidData.getProductName());
            }
        }
    }

    void onPaymentMethodClicked() {
        if (currentBidData == null) return;

        // The array order must match the index mapping in onPaymentChoiceSelected.
        String[] methods = { "Cash (50% Downpayment)", "E-wallet", "Credit" };
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Choose Payment Method");
        builder.setItems(methods, this::onPaymentChoiceSelected);
        builder.show();
    }

    void onPaymentChoiceSelected(android.content.DialogInterface dialog, int which) {
        // A fresh order id is generated on each selection, before knowing which path handles it.
        String orderId = UUID.randomUUID().toString();
        // Index 0 maps to cash, index 1 to ewallet, and any other index to credit.
        String paymentMethod = (which == 0) ? "cash" : (which == 1) ? "ewallet" : "credit";

        // Credit writes the order here. Cash and e-wallet go to PaymentActivity with the same
        // order id and purchaseType "bid".
        if ("credit".equals(paymentMethod)) {
            createBidOrder(orderId, paymentMethod);
        } else {
            Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("productId", bidId);
            intent.putExtra("productName", currentBidData.getProductName());
            intent.putExtra("quantity", currentBidData.getQuantity());
            intent.putExtra("price", currentBidData.getCurrentBid());
            intent.putExtra("dispatcherId", currentBidData.getDispatcherId());
            intent.putExtra("stallName", currentBidData.getStallName());
            intent.putExtra("purchaseType", "bid");
            intent.putExtra("paymentMethod", paymentMethod);
            startActivity(intent);
        }
    }

    private void createBidOrder(String orderId, String paymentMethod) {
        FirebaseFirestore.getInstance()
                .collection("customers").document(currentUserId).get()
                .addOnSuccessListener(userDoc -> onCustomerInfoLoaded(paymentMethod, orderId, userDoc))
                .addOnFailureListener(this::onCustomerInfoFailed);
    }

    /**
     * Builds and writes the order once the buyer's name is known; the fallback here is "User", not
     * the "Unknown" used when bidding.
     */
    void onCustomerInfoLoaded(String paymentMethod, String orderId, DocumentSnapshot userDoc) {
        if (isDestroyed() || isFinishing()) return;
        String firstName = userDoc.getString("firstName");
        String lastName = userDoc.getString("lastName");
        String fullName = ((firstName != null ? firstName : "") + " " +
                (lastName != null ? lastName : "")).trim();
        if (fullName.isEmpty()) fullName = "User";

        double total = currentBidData.getCurrentBid();
        // Cash requires half the winning bid up front, so a total of 1,200 gives 600; every other
        // method gives 0.
        double downpayment = "cash".equalsIgnoreCase(paymentMethod) ? total * 0.5 : 0.0;
        // Cash maps to "downpayment", credit to "credit" and anything else to "paid". Since only
        // credit reaches this method, the result is status "credit" with downpayment 0.
        String paymentStatus = "cash".equalsIgnoreCase(paymentMethod) ? "downpayment"
                : "credit".equalsIgnoreCase(paymentMethod) ? "credit" : "paid";

        String stallName = currentBidData.getStallName() != null
                ? currentBidData.getStallName() : "Unknown Stall";

        final String dispatcherId = currentBidData.getDispatcherId();

        // Arguments are positional, so their order must match Order's constructor; the order
        // starts as "pending" with purchase type "bid".
        Order order = new Order(
                orderId, currentUserId, fullName,
                dispatcherId, bidId,
                currentBidData.getProductName(),
                currentBidData.getQuantity(),
                total, downpayment, paymentMethod, paymentStatus,
                System.currentTimeMillis(), "pending", "",
                stallName, "bid");

        final String buyerName = fullName;
        // Orders go to the default database instance, not the explicitly addressed one that holds
        // the sessions.
        FirebaseDatabase.getInstance()
                .getReference("orders").child(orderId).setValue(order)
                .addOnSuccessListener(aVoid -> onBidOrderCreated(dispatcherId, buyerName, aVoid))
                .addOnFailureListener(this::onOrderCreateFailed);
    }

    void onBidOrderCreated(String dispatcherId, String buyerName, Void aVoid) {
        if (isDestroyed() || isFinishing()) return;
        Toast.makeText(this, "Order placed successfully!", Toast.LENGTH_SHORT).show();
        // The dispatcher notice is skipped when the session has no dispatcherId.
        if (dispatcherId != null && !dispatcherId.isEmpty()) {
            NotificationHelper.notifyDispatcherNewBidOrder(
                    bidId, dispatcherId, buyerName, currentBidData.getProductName());
        }
    }

    void onOrderCreateFailed(Exception e) {
        if (!isDestroyed() && !isFinishing())
            Toast.makeText(this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void onCustomerInfoFailed(Exception e) {
        if (!isDestroyed() && !isFinishing())
            Toast.makeText(this, "Failed to get customer info", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the result only after the end time, and the text depends on role and winner. The pay
     * button stays visible only for the signed-in winner, because that branch returns before the
     * final line hides it.
     */
    private void updateWinnerSection() {
        if (currentBidData == null) return;

        boolean biddingEnded = System.currentTimeMillis() > currentBidData.getEndTime();
        String winnerId = currentBidData.getWinnerId();
        String winnerName = currentBidData.getWinnerName();

        if (biddingEnded) {
            dividerWinner.setVisibility(View.VISIBLE);
            txtWinner.setVisibility(View.VISIBLE);

            if (winnerId != null && !winnerId.isEmpty()) {
                if ("dispatcher".equals(role)) {
                    // Dispatchers see the winner's name and the winning amount, whoever won.
                    txtWinner.setText("🏆 Winner: " + winnerName + "\nWinning Bid: ₱" + (int) Math.round(currentBidData.getCurrentBid()));
                } else if (WALK_IN_ID.equals(winnerId)) {
                    txtWinner.setText("Bidding has ended.\nWinner: " + winnerName);
                    btnPayNow.setVisibility(View.GONE);
                } else if (currentUserId.equals(winnerId)) {
                    txtWinner.setText("🏆 Congratulations! You won this bid!\nWinning Bid: ₱" + (int) Math.round(currentBidData.getCurrentBid()));
                    btnPayNow.setVisibility(View.VISIBLE);
                    return;
                } else {
                    txtWinner.setText("Bidding has ended.\nWinner: " + winnerName);
                    btnPayNow.setVisibility(View.GONE);
                }
            } else {
                // Falls through to the final line, so the pay button is hidden.
                txtWinner.setText("No bids were placed.");
            }
        } else {
            // Before the end the whole section is hidden, and the pay button is hidden below as
            // well.
            dividerWinner.setVisibility(View.GONE);
            txtWinner.setVisibility(View.GONE);
        }
        btnPayNow.setVisibility(View.GONE);
    }

    private void setupBottomNavigation(boolean isDispatcher) {
        // Clearing first keeps the two menus from merging if this runs more than once.
        bottomNav.getMenu().clear();
        if (isDispatcher) {
            bottomNav.inflateMenu(R.menu.bottom_nav_menu_dispatcher);
            // The selection is set before the listener is installed, so marking home does not
            // launch an activity.
            bottomNav.setSelectedItemId(R.id.nav_home);
            bottomNav.setOnItemSelectedListener(item -> {
                Intent intent = null;
                int id = item.getItemId();
                if (id == R.id.nav_home)          intent = new Intent(this, HomepageDispatcherActivity.class);
                else if (id == R.id.nav_orders)   intent = new Intent(this, DispatcherOrdersActivity.class);
                else if (id == R.id.nav_profile)  intent = new Intent(this, ProfileDispatcherActivity.class);
                if (intent != null) {
                    startActivity(intent);
                }
                // Returning true marks the tapped item as selected; ids with no mapping start
                // nothing.
                return true;
            });
        } else {
            bottomNav.inflateMenu(R.menu.bottom_nav_menu);
            bottomNav.setSelectedItemId(R.id.nav_home_user);
            bottomNav.setOnItemSelectedListener(item -> {
                Intent intent = null;
                int id = item.getItemId();
                if (id == R.id.nav_home_user)             intent = new Intent(this, HomepageActivity.class);
                else if (id == R.id.nav_stalls)           intent = new Intent(this, StallsActivity.class);
                else if (id == R.id.nav_bidding) intent = new Intent(this, BiddingActivity.class);
                else if (id == R.id.nav_upcoming)         intent = new Intent(this, UpcomingActivity.class);
                else if (id == R.id.nav_profile_user)     intent = new Intent(this, ProfileUser.class);
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            });
        }
    }

    private void setupMessageButton() {
        btnMessage.setOnClickListener(v -> openChat());
    }

    void openChat() {
        Intent intent = new Intent(this, ChatListActivity.class);
        startActivity(intent);
    }

    /**
     * Runs after each snapshot once the role is known, rebuilding both links from the plain text
     * just set.
     */
    private void setupClickableTexts() {
        makeStallClickable();
        makeDispatcherClickable();
    }

    private void makeStallClickable() {
        if (currentBidData == null || currentBidData.getStallName() == null
                || currentBidData.getDispatcherId() == null) return;

        SpannableString ss = new SpannableString(txtStall.getText().toString());
        ClickableSpan cs = new ClickableSpan() {
            @Override public void onClick(@NonNull View w) {
                Intent i = new Intent(BiddingDescriptionActivity.this, StallDescriptionActivity.class);
                // The stall screen is keyed by the dispatcher's id, and the same extras are sent
                // from both links.
                i.putExtra("stallId", currentBidData.getDispatcherId());
                i.putExtra("stallName", currentBidData.getStallName());
                i.putExtra("dispatcherName", currentBidData.getDispatcherName());
                startActivity(i);
            }
            @Override public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF1E40AF);
                ds.setUnderlineText(false);
            }
        };
        String stallName = currentBidData.getStallName();
        // The search starts at 7, the length of "Stall: ", so the span covers only the stall name.
        int start = txtStall.getText().toString().indexOf(stallName, 7);
        if (start != -1) {
            // EXCLUSIVE_EXCLUSIVE keeps characters inserted at either edge outside the span.
            ss.setSpan(cs, start, start + stallName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtStall.setText(ss);
            // Without LinkMovementMethod, taps on the span would not reach its onClick.
            txtStall.setMovementMethod(LinkMovementMethod.getInstance());
            txtStall.setHighlightColor(0x10000000);
        }
    }

    private void makeDispatcherClickable() {
        if (currentBidData == null || currentBidData.getDispatcherName() == null
                || currentBidData.getDispatcherId() == null) return;

        SpannableString ss = new SpannableString(txtDispatcher.getText().toString());
        ClickableSpan cs = new ClickableSpan() {
            @Override public void onClick(@NonNull View w) {
                Intent i = new Intent(BiddingDescriptionActivity.this, StallDescriptionActivity.class);
                i.putExtra("stallId", currentBidData.getDispatcherId());
                i.putExtra("stallName", currentBidData.getStallName());
                i.putExtra("dispatcherName", currentBidData.getDispatcherName());
                startActivity(i);
            }
            @Override public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF1E40AF);
                ds.setUnderlineText(false);
            }
        };
        String dispatcherName = currentBidData.getDispatcherName();
        // The search starts at 13, inside the 15-character "Dispatched by: " prefix, so for
        // ordinary names the first match is the name itself at index 15.
        int start = txtDispatcher.getText().toString().indexOf(dispatcherName, 13);
        if (start != -1) {
            ss.setSpan(cs, start, start + dispatcherName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtDispatcher.setText(ss);
            txtDispatcher.setMovementMethod(LinkMovementMethod.getInstance());
            txtDispatcher.setHighlightColor(0x10000000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the session listener and stops the timer so neither keeps calling back after
        // the screen is gone; the callbacks also check isDestroyed as a second guard.
        if (biddingRef != null && bidListener != null) {
            biddingRef.child(bidId).removeEventListener(bidListener);
        }
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
