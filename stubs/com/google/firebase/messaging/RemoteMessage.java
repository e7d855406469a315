// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served): the message read from FCM's extras.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

public final class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The notification payload (the "gcm.notification.*" extras), or null for a data-only message. */
    @Nullable
    public Notification getNotification() {
        return extras.getString("gcm.notification.title") != null || extras.getString("gcm.notification.body") != null
                ? new Notification(extras) : null;
    }

    public static final class Notification {
        private final Bundle extras;

        Notification(Bundle extras) {
            this.extras = extras;
        }

        @Nullable
        public String getTitle() {
            return extras.getString("gcm.notification.title");
        }

        @Nullable
        public String getBody() {
            return extras.getString("gcm.notification.body");
        }

        @Nullable
        public String getClickAction() {
            return extras.getString("gcm.notification.click_action");
        }

        @Nullable
        public Uri getLink() {
            String link = extras.getString("gcm.notification.link");
            return link == null ? null : Uri.parse(link);
        }
    }
}
