/*
 * Turns each incoming push message into a high-priority system notification that opens the home
 * screen when tapped. onMessageReceived takes the title and body from the message's notification
 * part and passes them to showNotification, which makes sure the channel exists and then posts.
 */
package com.example.marketplace;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class OrderNotificationService extends FirebaseMessagingService {

    /**
     * Channel creation and the builder must use this same id, or the notification has no channel
     * on Android 8.0 and later.
     */
    private static final String CHANNEL_ID = "order_notifications";

    private void showNotification(String title, String message) {

        createNotificationChannel();

        Intent intent = new Intent(this, HomepageActivity.class);
        // Clear-top together with single-top brings an existing HomepageActivity forward instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share and refresh one
        // PendingIntent. FLAG_IMMUTABLE is required on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_bell)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);

        try {
            // The id is the current time in milliseconds truncated to int, so successive
            // notifications usually get different ids and stack rather than replace each other.
            manager.notify((int) System.currentTimeMillis(), builder.build());
        } catch (SecurityException e) {
            // A SecurityException from notify, thrown when posting is not permitted, is printed
            // instead of crashing the service.
            e.printStackTrace();
        }
    }

    private void createNotificationChannel() {
        // Channels exist only from Android 8.0. Creating one whose id already exists does not
        // change it, so calling this before every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Order Notifications",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Notifications for orders");

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without a notification part is shown as "New Notification" with an empty body.
        String title = "New Notification";
        String body  = "";

        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle() != null
                    ? remoteMessage.getNotification().getTitle() : title;
            body  = remoteMessage.getNotification().getBody() != null
                    ? remoteMessage.getNotification().getBody() : body;
        }

        showNotification(title, body);
    }
}
