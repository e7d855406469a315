package api;

import android.app.Notification;

/**
 * The playback notification that keeps the sound service in the foreground, and its actions.
 */
public interface ForegroundNotifier {
    int getNotificationId();

    Notification buildNotification();

    void show();

    void hide();

    void update();

    /**
     * The on...Clicked methods answer the notification's play, pause, stop and cancel-timer
     * actions.
     */
    void onPlayClicked();

    void onPauseClicked();

    void onStopClicked();

    void onCancelTimerClicked();

    void onCleared();
}
