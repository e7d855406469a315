package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import net.syvovel.meditationsounds.R;

/**
 * Creates the channel of the playback notification.
 */
public class ChannelHelper {

    // API 26 and up: the caller checks the version.
    public static void createChannel(Context context, String channelId) {
        NotificationChannel channel = new NotificationChannel(channelId,
                context.getString(R.string.notification_channel_sounds), NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling this again with the same id does not add a second channel.
        manager.createNotificationChannel(channel);
    }
}
