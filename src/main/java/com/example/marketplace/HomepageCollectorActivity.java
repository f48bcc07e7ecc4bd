/*
 * Sets up the collector's home screen, then keeps two Realtime Database listeners running. The
 * stall name saved in preferences selects orders under orders. Each change rebuilds the shared
 * orderList with only pending orders, sorts it and redraws the adapter. A child listener on
 * notifications/<uid> turns each unread entry into a system notification, marks the entry read
 * first, and is removed in onDestroy. The channel and the permission request are set up before
 * that listener is attached, but notifications that arrive while the permission is missing are
 * dropped.
 */
package com.example.marketplace;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Collector home screen. It lists the pending order requests of the collector's stall, newest
 * first, for OrderAdapter to accept or reject, and pops system notifications for the collector's
 * unread notifications.
 */
public class HomepageCollectorActivity extends AppCompatActivity {

    /**
     * On API 26 and later a notification only appears on a channel that exists, so
     * createNotificationChannel must run before anything is posted to this id.
     */
    private static final String CHANNEL_ID = "order_notifications";

    private RecyclerView rvOrderRequests;
    private TextView txtOrderRequests;
    private OrderAdapter adapter;

    /**
     * The adapter holds this same list instance, so it is refilled in place and never reassigned.
     */
    private final ArrayList<Order> orderList = new ArrayList<>();

    private DatabaseReference notifRef;
    private ChildEventListener notifListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_collector);

        rvOrderRequests  = findViewById(R.id.rvOrderRequests);
        txtOrderRequests = findViewById(R.id.txtOrderRequests);
        TextView txtDateOrderRequests = findViewById(R.id.txtDateOrderRequests);
        // Full month name, day and four-digit year, fixed when the screen is created.
        txtDateOrderRequests.setText(new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(new Date()));

        adapter = new OrderAdapter(this, orderList);
        rvOrderRequests.setLayoutManager(new LinearLayoutManager(this));
        rvOrderRequests.setAdapter(adapter);

        findViewById(R.id.btnMessage).setOnClickListener(new NavigationClickListener(this, 0));

        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        // Set before the listener is attached, so marking this tab does not fire navigation.
        bottomNav.setSelectedItemId(R.id.nav_requests);
        bottomNav.setOnItemSelectedListener(new NavigationCallbackHandler(this, 4));

        loadOrderRequests();
        createNotificationChannel();
        requestNotificationPermission();
        setupNotificationListener();
    }

    private void loadOrderRequests() {
        // The file and key are those LoginActivity saves the collector's stall under.
        String collectorStall = getSharedPreferences("CollectorPrefs", MODE_PRIVATE)
                .getString("stallName", "").trim();

        if (collectorStall.isEmpty()) {
            txtOrderRequests.setText("Stall not set");
            txtOrderRequests.setVisibility(View.VISIBLE);
            return;
        }

        // The listener stays attached, so an accepted or rejected order leaves the list on the
        // next update.
        FirebaseDatabase.getInstance().getReference("orders")
                .orderByChild("stallName").equalTo(collectorStall)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Each snapshot holds the whole current result, so the list is cleared and
                        // rebuilt rather than patched.
                        orderList.clear();
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Order order = ds.getValue(Order.class);
                            // A child that cannot be turned into an order yields null and is
                            // skipped.
                            if (order == null) continue;
                            // Only requests still awaiting a decision are listed. A missing status
                            // counts as pending, as in OrderAdapter.
                            String status = order.approvalStatus != null ? order.approvalStatus : "pending";
                            // Pending in any letter case passes, while accepted or rejected orders
                            // drop out.
                            if (!"pending".equalsIgnoreCase(status)) continue;
                            // The database key is not part of the mapped value, so it is copied in
                            // from the snapshot.
                            order.id = ds.getKey();
                            orderList.add(order);
                        }
                        // Newest first
                        orderList.sort(new SortComparator(0));
                        adapter.notifyDataSetChanged();
                        // The text is reset on every update, replacing any earlier message, and is
                        // shown only when nothing is pending.
                        txtOrderRequests.setText("No Order Requests");
                        txtOrderRequests.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // The list keeps whatever it last showed.
                        Toast.makeText(HomepageCollectorActivity.this,
                                "Failed to load order requests", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Requests stays selected; the other tabs open their screen on top of this one.
     */
    private boolean navigateToSelectedItem(MenuItem item) {
        // Returning true keeps the tapped item selected in the bar; false, for an unknown id,
        // leaves the selection unchanged.
        int id = item.getItemId();
        if (id == R.id.nav_requests) {
            return true;
        } else if (id == R.id.nav_balance) {
            startActivity(new Intent(this, BalanceActivity.class));
            return true;
        } else if (id == R.id.nav_history) {
            startActivity(new Intent(this, OrderHistoryCollectorActivity.class));
            return true;
        } else if (id == R.id.nav_profile_collector) {
            startActivity(new Intent(this, ProfileCollectorActivity.class));
            return true;
        }
        return false;
    }

    private void startChatListActivity(View view) {
        startActivity(new Intent(this, ChatListActivity.class));
    }

    /**
     * These public static bridges let the separate listener classes reach this activity's private
     * methods.
     */
    public static boolean onBottomNavItemSelected(HomepageCollectorActivity activity, MenuItem item) {
        return activity.navigateToSelectedItem(item);
    }

    public static void onMessageButtonClick(HomepageCollectorActivity activity, View v) {
        activity.startChatListActivity(v);
    }

    /**
     * Descending by timestamp, so the newest order comes first.
     */
    public static int compareByTimestamp(Order first, Order second) {
        // Swapping the arguments reverses the order: timestamps 100 and 200 give a positive
        // result, so the order with 200 sorts first.
        return Long.compare(second.timestamp, first.timestamp);
    }

    // ---- Notification helpers ----

    private void createNotificationChannel() {
        // Channels exist only from API 26. Creating one again with an existing id does not reset
        // its importance, so repeating this on every launch keeps any setting the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "Order Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Notifications for order status updates");
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(channel);
        }
    }

    private void requestNotificationPermission() {
        // Asks only when the permission is not yet granted. The answer arrives asynchronously, so
        // the notification listener may start before it.
        if (Build.VERSION.SDK_INT >= 33
                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    private void setupNotificationListener() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user no listener is attached, and the null check in onDestroy then
        // skips removal.
        if (user == null) return;

        notifRef = FirebaseDatabase.getInstance().getReference("notifications").child(user.getUid());
        notifListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                Boolean isRead = snapshot.child("read").getValue(Boolean.class);
                if (Boolean.TRUE.equals(isRead)) return;
                String title = snapshot.child("title").getValue(String.class);
                String message = snapshot.child("message").getValue(String.class);
                String type = snapshot.child("type").getValue(String.class);
                if (title == null) title = "New Notification";
                // An entry without a message returns before being marked read, so it stays unread
                // and is checked again the next time the listener is attached.
                if (message == null) return;
                // Marked read before posting, so each entry produces at most one notification.
                snapshot.getRef().child("read").setValue(true);
                // The key's hash is both the notification id and the PendingIntent request code,
                // so each entry gets its own notification and intent instead of replacing the
                // previous one.
                showNotification(title, message, type, snapshot.getKey().hashCode());
            }

            // Changes, removals, moves and cancellation are all ignored.
            @Override public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {}
            @Override public void onChildRemoved(@NonNull DataSnapshot snapshot) {}
            @Override public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {}
            @Override public void onCancelled(@NonNull DatabaseError error) {}
        };
        notifRef.addChildEventListener(notifListener);
    }

    private void showNotification(String title, String message, String type, int id) {
        // The notification type and the collector role choose the screen that a tap opens.
        Intent intent = NotificationRouter.getIntent(this, type, NotificationRouter.ROLE_COLLECTOR);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of that screen instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_bell)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        // From API 33 posting needs the runtime permission. Without it the notification is dropped.
        if (Build.VERSION.SDK_INT >= 33
                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Catches a permission that is revoked between the check and this call; the
            // notification is then lost.
            NotificationManagerCompat.from(this).notify(id, builder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the listener stops notifications once this screen is gone.
        super.onDestroy();
        if (notifRef != null && notifListener != null) {
            notifRef.removeEventListener(notifListener);
        }
    }
}
