/*
 * Shows a system notification for each incoming push message that carries a notification payload,
 * using its title and body on the default channel, and logs each refreshed token.
 */
package com.syveza.shora_baghershahr;

import android.app.Notification;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

//application wide push notification
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // getNotification() is null for data-only messages, so this only handles messages that
        // carry a notification payload; the others show nothing.
        if (remoteMessage.getNotification() == null)
            return;

        // The channel id comes from the string resource default_notification_channel_id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id));


        builder.setContentTitle(remoteMessage.getNotification().getTitle());
        builder.setContentText(remoteMessage.getNotification().getBody());
        builder.setSmallIcon(R.mipmap.ic_launcher);

        Notification notification = builder.build();
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(getApplicationContext());

        int notification_number =123;
        // Every notification uses the same id 123, so a new one replaces one still shown instead
        // of stacking beside it.
        managerCompat.notify(notification_number, notification);
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged; it is not stored or sent anywhere.
        Log.d("FCM", "Refreshed token: " + token);
    }
}
