/*
 * Turns a Firebase push payload into a local notification through the shared ui helper. It passes
 * the title, the body, the click action and the link as a string (null when absent), along with
 * the app's small icon, a colour resource and an intent that opens HomeActivity.
 */
package net.syvovel.relaxsounds.push;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import net.syvovel.meditationsounds.R;
import net.syvovel.relaxsounds.HomeActivity;

/**
 * Shows a push message's notification through the app's notification helper; a tap opens Home.
 */
class NotificationHelper {
    private static final int PUSH_NOTIFICATION_ID = 1002;

    static void show(Context context, RemoteMessage.Notification notification) {
        String deeplink = notification.getLink() != null ? notification.getLink().toString() : null;
        ui.NotificationHelper.showNotification(context,
                new ui.NotificationHelper.NotificationData(notification.getTitle(), notification.getBody(),
                        notification.getClickAction(), deeplink),
                R.drawable.ic_notification_small_playing,
                ContextCompat.getColor(context, R.color.notif_icon_background),
                new Intent(context, HomeActivity.class),
                PUSH_NOTIFICATION_ID);
    }
}
