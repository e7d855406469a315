/*
 * Receives Firebase Cloud Messaging pushes and shows only those with a notification payload, via
 * NotificationHelper. Data-only messages are dropped, and new registration tokens are neither
 * stored nor sent.
 */
package net.syvovel.relaxsounds.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        if (notification != null) {
            NotificationHelper.show(this, notification);
        }
    }

    @Override
    public void onNewToken(String token) {
        // ignored
    }


}
