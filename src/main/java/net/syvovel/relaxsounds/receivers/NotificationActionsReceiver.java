/*
 * Routes broadcast actions to the ForegroundNotifier held by ModulesManager, matching on the
 * intent's action string; a null or unlisted action does nothing. The static factories build
 * pending intents aimed back at this receiver, each with its own request code. One more opens
 * SoundActivity with an extra asking for the timer dialog.
 */
package net.syvovel.relaxsounds.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.ForegroundNotifier;
import net.syvovel.relaxsounds.SoundActivity;
import net.syvovel.relaxsounds.modules.ModulesManager;

import ui.PendingIntentFlags;

/**
 * Receives the playback notification's actions and hands each to the notification module. The
 * static methods build the pending intents the notification's buttons carry.
 */
public class NotificationActionsReceiver extends BroadcastReceiver {
    /**
     * onReceive matches these strings exactly, and the same constants build the outgoing intents,
     * so the two sides cannot drift apart.
     */
    private static final String ACTION_CLEARED = "net.syvovel.relaxsounds.action.NOTIFICATION_CLEARED";
    private static final String ACTION_PAUSE = "net.syvovel.relaxsounds.action.PAUSE";
    private static final String ACTION_PLAY = "net.syvovel.relaxsounds.action.PLAY";
    private static final String ACTION_STOP = "net.syvovel.relaxsounds.action.STOP";
    private static final String ACTION_CANCEL_TIMER = "net.syvovel.relaxsounds.action.CANCEL_TIMER";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Looked up on each broadcast, including for actions that end up unmatched.
        ForegroundNotifier notifier = ModulesManager.getInstance().getNotifications();
        switch (action) {
            case ACTION_CLEARED:
                notifier.onCleared();
                break;
            case ACTION_PAUSE:
                notifier.onPauseClicked();
                break;
            case ACTION_PLAY:
                notifier.onPlayClicked();
                break;
            case ACTION_STOP:
                notifier.onStopClicked();
                break;
            case ACTION_CANCEL_TIMER:
                notifier.onCancelTimerClicked();
                break;
        }
    }

    private static PendingIntent broadcast(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, NotificationActionsReceiver.class).setAction(action);
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras
        // instead of creating a new one.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntentFlags.withMutability(PendingIntent.FLAG_UPDATE_CURRENT, false));
    }

    /** The notification was swiped away. */
    public static PendingIntent clearedIntent(Context context) {
        // Broadcast request codes run from 1 to 5, one per action, and the activity intent uses 6.
        return broadcast(context, ACTION_CLEARED, 1);
    }

    /** Pause. */
    public static PendingIntent pauseIntent(Context context) {
        return broadcast(context, ACTION_PAUSE, 2);
    }

    /** Play. */
    public static PendingIntent playIntent(Context context) {
        return broadcast(context, ACTION_PLAY, 3);
    }

    /** Stop. */
    public static PendingIntent stopIntent(Context context) {
        return broadcast(context, ACTION_STOP, 4);
    }

    /** Cancel the sleep timer. */
    public static PendingIntent cancelTimerIntent(Context context) {
        return broadcast(context, ACTION_CANCEL_TIMER, 5);
    }

    /** Set the sleep timer: opens the player with its timer dialog. */
    public static PendingIntent setTimerIntent(Context context) {
        // The boolean extra is what asks SoundActivity to show the timer dialog; without it the
        // player opens plainly.
        Intent intent = new Intent(context, SoundActivity.class).putExtra("EXTRA_OPEN_TIMER_DIALOG", true);
        return PendingIntent.getActivity(context, 6, intent,
                PendingIntentFlags.withMutability(PendingIntent.FLAG_UPDATE_CURRENT, false));
    }
}
