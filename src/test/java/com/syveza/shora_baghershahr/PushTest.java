/*
 * Feeds FCM-style messages straight into MyFirebaseMessagingService and reads the system's
 * notifications. A message with a notification part must post one notification with its title,
 * body and default channel, while a data-only message posts none.
 */
package com.syveza.shora_baghershahr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** An incoming push, as FCM delivers it, shows its title and body on the default channel. */
public class PushTest extends ServerTestBase {

    @Test
    public void incomingMessageShowsANotification() {
        // First checks that Firebase has been set up from the app's own google_app_id resource.
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().getOptions().getApplicationId());
        Bundle fcm = new Bundle(); // a notification message as FCM hands it over
        // The keys follow the bundle form FCM delivers, with the notification's title and body
        // under the gcm.notification keys.
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.notification.title", "جلسه علنی شورا");
        fcm.putString("gcm.notification.body", "جلسه این هفته دوشنبه ساعت ۱۸ برگزار می شود");
        // The service is created through Robolectric, and onMessageReceived is called directly, as
        // FCM would call it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("جلسه علنی شورا", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("جلسه این هفته دوشنبه ساعت ۱۸ برگزار می شود", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle fcm = new Bundle(); // a data message: no notification part
        fcm.putString("news_id", "7");
        // The bundle has no notification keys, only a data entry, so nothing may be posted.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }
}
