/*
 * Builds and posts the app's single media notification (id 1), with play or pause, stop and timer
 * controls, and keeps its timer sub-text current. Each show starts a fresh builder from the
 * current player and timer state. Because the constructor registers this class as a TimerListener,
 * timer ticks update the sub-text in place. The showing flag turns on whenever a builder is
 * created and turns off on hide or when the user clears the notification; ticks repost only while
 * it is on. timerVisible records whether the last build included the running-timer controls.
 */
package net.syvovel.relaxsounds.modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import app.util.ErrorReporter;
import app.util.NotificationPermissions;
import app.util.TimeFormatter;

import api.ForegroundNotifier;

import net.syvovel.meditationsounds.R;
import net.syvovel.relaxsounds.SoundActivity;
import net.syvovel.relaxsounds.receivers.NotificationActionsReceiver;

import analytics.AnalyticsEvent;

class NotificationController implements ForegroundNotifier, TimerControl.TimerListener {

    private boolean timerVisible    = false;
    private boolean showing;

    private Context context;
    private NotificationCompat.Builder notificationBuilder;


    NotificationController(Context context) {
        // Keeps the application context, so the controller does not hold on to a caller's
        // Activity.
        this.context = context.getApplicationContext();
        // The timer comes from ModulesManager, so this controller must be built after install.
        getTimer().addListener(this);
    }


    private void populateActions(NotificationCompat.Builder builder) {
        // Action order matters. Index 0 is pause or play and index 1 is stop; these two appear in
        // the compact view. Index 2 is the timer action and index 3 a blank placeholder.
        if (getPlayer().isPlaying()) {
            builder.setContentText(context.getString(R.string.notification_sounds_playing));

            PendingIntent pauseIntent = NotificationActionsReceiver.pauseIntent(context);
            builder.addAction(R.drawable.ic_notification_pause, getString(R.string.notification_pause), pauseIntent);
            builder.setSmallIcon(R.drawable.ic_notification_small_playing);

        } else {
            builder.setContentText(context.getString(R.string.notification_sounds_paused));

            PendingIntent playIntent = NotificationActionsReceiver.playIntent(context);
            builder.addAction(R.drawable.ic_notification_play, getString(R.string.notification_play), playIntent);
            builder.setSmallIcon(R.drawable.ic_notification_small_paused);
        }

        PendingIntent stopIntent = NotificationActionsReceiver.stopIntent(context);
        builder.addAction(R.drawable.ic_notification_stop, getString(R.string.notification_stop), stopIntent);

        if (getTimer().isRunning()) {
            PendingIntent cancelIntent = NotificationActionsReceiver.cancelTimerIntent(context);
            builder.addAction(R.drawable.ic_notification_timer_cancel, getString(R.string.notification_cancel_timer), cancelIntent);
            builder.setSubText(formatTimerText(getTimer().getRemaining()));
            // Remembered so tick updates know whether only the sub-text needs to change.
            timerVisible = true;
        } else {
            PendingIntent setTimerIntent = NotificationActionsReceiver.setTimerIntent(context);
            builder.addAction(R.drawable.ic_notification_timer, getString(R.string.notification_set_timer), setTimerIntent);
            builder.setSubText(getString(R.string.notification_timer_not_set));
            timerVisible = false;
        }

        // Placeholder action with a blank icon and no intent
        builder.addAction(R.drawable.ic_notification_blank, getString(R.string.notification_stop), null);
    }


    private NotificationCompat.Builder createNotificationBuilder() {
        // Creating a builder marks the notification as showing, so ticks resume updating it.
        showing = true;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_sounds");

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(ContextCompat.getColor(context, R.color.notif_icon_background))
                .setStyle(new MediaStyle().setShowActionsInCompactView(0, 1))
                .setContentTitle(context.getString(R.string.app_name))
                .setWhen(0)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large_colored));

        populateActions(builder);

        // Creates an explicit intent for an Activity
        Intent resultIntent = new Intent(context, SoundActivity.class);
        resultIntent.putExtra("EXTRA_OPENED_FROM_NOTIFICATION", true);
        // FLAG_IMMUTABLE exists from API 23. Request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and refreshes its extras on each build.
        int flags = (Build.VERSION.SDK_INT >= 23) ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                flags
        );
        builder.setContentIntent(resultPendingIntent);

        // Fires when the user swipes the notification away.
        builder.setDeleteIntent(NotificationActionsReceiver.clearedIntent(context));

        return builder;

    }


    private String formatTimerText(int secondsRemaining) {
        // Remaining time is shown only from Android N; older versions get a fixed string.
        if (supportsTimerText()) {
            return TimeFormatter.formatDuration(secondsRemaining);
        }
        return getString(R.string.notification_timer_is_set);
    }


    private void updateTimerText(int secondsRemaining) {
        // Until the cancel-timer action is shown, the whole notification is rebuilt. After that,
        // only the sub-text of the held builder changes. That builder is never null here, because
        // timerVisible is set only during a build whose result is stored in notificationBuilder.
        if (!timerVisible) {
            notificationBuilder = createNotificationBuilder();
        } else {
            notificationBuilder.setSubText(formatTimerText(secondsRemaining));
        }
        postNotification(notificationBuilder);
    }


    private void postNotification(NotificationCompat.Builder builder) {
        // Without notification permission the post is silently skipped.
        if (NotificationPermissions.hasNotificationPermission(context)) {
            getNotificationManager().notify(1, builder.build());
        }
    }


    private void refreshNotification() {
        // Pre-N path: the sub-text is a fixed string, so once the timer controls are shown nothing
        // needs reposting.
        if (!timerVisible) {
            notificationBuilder = createNotificationBuilder();
            postNotification(notificationBuilder);
        }
    }


    @Override
    public void onPauseClicked() {
        getPlayer().pause();
        // Reposted so the button changes from pause to play.
        show();

        ErrorReporter.logEventWithParams(AnalyticsEvent.NOTIFICATION_CLICKED, "PAUSE");
    }


    @Override
    public void show() {
        notificationBuilder = createNotificationBuilder();
        postNotification(notificationBuilder);
    }


    /**
     * Reposts the notification in the player's current state, or removes it once the player has
     * no sounds left.
     */
    @Override
    public void update() {
        if (getPlayer().getSounds().isEmpty()) {
            hide();
        } else {
            show();
        }
    }


    @Override
    public void onTimerCancelled() {
        notificationBuilder = createNotificationBuilder();
        // Rebuilt so the timer action goes back to set-timer and the sub-text to not set.
        show();
    }


    @Override
    public void onStopClicked() {
        // Cancels the timer and pauses before removing the notification. Unlike hide, this leaves
        // showing unchanged.
        getTimer().cancel();
        getPlayer().pause();
        cancelNotification();

        ErrorReporter.logEventWithParams(AnalyticsEvent.NOTIFICATION_CLICKED, "STOP");
    }


    @Override
    public void hide() {
        // Clearing showing stops tick updates from posting the notification again.
        showing = false;
        getNotificationManager().cancel(1);
    }


    @Override
    public void onCancelTimerClicked() {
        getTimer().cancel();

        ErrorReporter.logEventWithParams(AnalyticsEvent.NOTIFICATION_CLICKED, "CANCEL TIMER");
    }


    @Override
    public int getNotificationId() {
        // Must match the id used by notify and cancel. A foreground service started with this id
        // shares the same notification slot.
        return 1;
    }


    @Override
    public void onCleared() {
        // The user has cleared the notification; stop updating it
        showing = false;

        ErrorReporter.logEventType(AnalyticsEvent.NOTIFICATION_CLEARED);
    }


    @Override
    public Notification buildNotification() {
        notificationBuilder = createNotificationBuilder();
        // Used for startForeground; building also sets showing and timerVisible.
        return notificationBuilder.build();
    }


    @Override
    public void onTimerFinished() {
        cancelNotification();
    }


    @Override
    public void onPlayClicked() {
        getPlayer().play();

        ErrorReporter.logEventWithParams(AnalyticsEvent.NOTIFICATION_CLICKED, "PLAY");
    }


    @Override
    public void onTick(int secondsRemaining) {
        // Ticks are ignored while nothing is shown, so the notification does not come back after
        // hide or a user clear.
        if (!showing) {
            return;
        }
        if (supportsTimerText()) {
            updateTimerText(secondsRemaining);
        } else {
            refreshNotification();
        }
    }


    private void cancelNotification() {
        getNotificationManager().cancel(1);
    }


    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    private PlayerControl getPlayer() {
        return ModulesManager.getInstance().getPlayer();
    }


    private String getString(int resId) {
        return context.getResources().getString(resId);
    }


    private TimerControl getTimer() {
        return ModulesManager.getInstance().getTimer();
    }


    private boolean supportsTimerText() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

}
