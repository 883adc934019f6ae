/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and passes refreshed
 * device tokens on for registration. onMessageReceived reads the text under the "default" data key
 * and hands it to showNotification. That builds a notification which opens MyAcuRiteActivity at a
 * given page. onNewToken sends the new token to GCMRegistrationService, which stores it and
 * subscribes to topics.
 */
package com.talvivan.myacurite.alerts.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;

import java.util.Map;

public class AlertGCMListenerService extends FirebaseMessagingService {

    private void showNotification(String notificationBody) {
        Intent notifyIntent = new Intent(this, MyAcuRiteActivity.class);
        // CLEAR_TOP makes an existing MyAcuRiteActivity in the task come forward with the
        // activities above it removed, rather than stacking a new copy.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The page index travels as an extra under the ActivePageIndex key, so tapping the alert
        // lands on that page.
        notifyIntent.putExtra(getString(R.string.ActivePageIndex), 30);
        // FLAG_ONE_SHOT lets the pending intent be used once, and FLAG_IMMUTABLE is required for
        // pending intents on Android 12 and newer.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8 and newer the notification shows only if a channel with this id has already
        // been created.
        NotificationCompat.Builder alertNotification = new NotificationCompat.Builder(this, getString(R.string.DefaultChannelId))
                .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                .setColor(ContextCompat.getColor(this, R.color.AcuRitePrimaryDark))
                .setContentTitle("AcuRite Alert")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                .setContentText(notificationBody)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new alert replace the previous one instead of stacking.
        notificationManager.notify(0, alertNotification.build());
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from GCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        String message;
        Map<String, String> data = remoteMessage.getData();

        // A message without a "default" entry is only logged, and no notification is shown for it.
        if (data.containsKey("default")) {
            try {
                message = data.get("default");
                Log.d(getString(R.string.LogTag), "Message: " + message);
                Log.d(getString(R.string.LogTag), "From: " + from);
                Log.d(getString(R.string.LogTag), "Notification: " + data);
                showNotification(message);
            } catch (ClassCastException e) {
                Log.e(getString(R.string.LogTag), "Notification data isn't of type string");
            }
        } else {
            Log.e(getString(R.string.LogTag), "Notification doesn't contain default object");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token travels as an intent extra, which makes GCMRegistrationService take its
        // store-and-subscribe branch instead of fetching the token again.
        Intent tokenServiceIntent = new Intent(this, GCMRegistrationService.class);
        tokenServiceIntent.putExtra(getString(R.string.AlertNotificationDeviceToken), token);
        GCMRegistrationService.enqueueWork(this, tokenServiceIntent);
    }

}
