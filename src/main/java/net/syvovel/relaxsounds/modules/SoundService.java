/*
 * Android service that owns the SoundGroupController doing the actual playback. onStartCommand
 * moves the service to the foreground with the notifier's notification and starts the controller.
 * If no controller is held, it first builds one from PlayerControl's current sounds. Bound clients
 * reach the service through SoundBinder and forward later track edits, which do nothing while no
 * controller exists. Only the playing state makes further start commands return early.
 */
package net.syvovel.relaxsounds.modules;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.Set;

import app.meditation.Track;

import audio.playback.DefaultSoundPlayerFactory;
import audio.playback.SoundGroupController;
import audio.playback.SoundPlayerFactory;

import api.ForegroundNotifier;

import model.TrackVolume;

public class SoundService extends Service {

    private static final int STATE_STOPPED  = 0;
    private static final int STATE_PLAYING  = 1;
    private static final int STATE_PAUSED   = 2;

    private int state = STATE_STOPPED;
    private SoundGroupController player;
    private final IBinder binder = new SoundBinder();


    private void createPlayer() {
        // An existing controller is stopped with the short fade before it is replaced.
        if (player != null) {
            stopPlayerQuick();
        }
        player = new SoundGroupController(this, createPlaybackBackend());
        // Load the sounds currently held by the player module
        Set<TrackVolume> list = ModulesManager.getInstance().getPlayer().getSounds();
        for (TrackVolume i : list) {
            player.addSound(i.getTrack(), i.getVolume());
        }
    }


    private void stopPlayer(long fadeDuration) {
        if (player != null) {
            player.fadeOutAndStop(fadeDuration);
            // Dropping the reference means the next start builds a new controller.
            player = null;
        }
    }


    public void pause() {
        if (player != null) {
            // Keeps the controller and does not change state.
            player.reset();
        }
    }


    public void fadeOut(long fadeDuration) {
        if (player != null) {
            player.fadeOutAndStop(fadeDuration);
        }
    }


    public void stopPlayback() {
        state = STATE_PAUSED;
        if (player != null) {
            // Unlike stopWithFade, this keeps the controller, so the next start reuses it with its
            // sounds instead of reloading them.
            player.fadeOutAndPause();
        }
        stopForeground(true);
        stopSelf();
    }


    public void addTrack(Track track, int volume) {
        if (player != null) {
            player.addSound(track, volume);
        }
    }


    public void stopWithFade(long fadeDuration) {
        stopPlayer(fadeDuration);
        state = STATE_STOPPED;
        stopForeground(true);
        stopSelf();
    }


    public void removeTrack(Track track) {
        if (player != null) {
            player.removeSound(track);
        }
    }


    public void setTrackVolume(Track track, int volume) {
        if (player != null) {
            player.setSoundVolume(track.getKey(), volume);
        }
    }


    @Override
    public void onDestroy() {
        stopPlayerQuick();
        state = STATE_STOPPED;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While playing, a repeated start returns at once without rebuilding the notification or
        // the controller.
        if (isPlaying()) {
            // Repeated call to start, ignore it
            return START_STICKY;
        } else {
            ForegroundNotifier notifier = ModulesManager.getInstance().getNotifications();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    startForeground(
                            notifier.getNotificationId(),
                            notifier.buildNotification(),
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                    );
                } catch (ForegroundServiceStartNotAllowedException e) {
                    // From Android 12, a foreground start from the background can be refused.
                    // Playback is then skipped and state is left as it was.
                    return START_STICKY;
                }
            } else {
                startForeground(
                        notifier.getNotificationId(),
                        notifier.buildNotification()
                );
            }
            if (player == null) {
                createPlayer();
            }
            player.startAll();
            state = STATE_PLAYING;
            return START_STICKY;
        }
    }


    private SoundPlayerFactory createPlaybackBackend() {
        return new DefaultSoundPlayerFactory();
    }


    private void stopPlayerQuick() {
        stopPlayer(500);
    }


    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public class SoundBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the service from the binder.
         */
        SoundService getService() {
            return SoundService.this;
        }
    }
}
