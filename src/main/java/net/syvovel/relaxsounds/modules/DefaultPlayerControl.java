/*
 * Keeps the wanted tracks in an insertion-ordered set where a TrackVolume counts as equal by track
 * alone. Every change is mirrored to SoundService once its binder has connected; before that,
 * changes live only in the set. play starts the service and binds to it once, and the single
 * listener hears each start and stop. Timer finish, pause and clearSounds all go through
 * setStopped, so the playing flag and the listener stay in step.
 */
package net.syvovel.relaxsounds.modules;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import java.util.LinkedHashSet;
import java.util.Set;

import app.meditation.Track;
import app.util.PreferenceStore;
import model.TrackVolume;

/**
 * Plays the current set of tracks through SoundService: play starts the service (which loads
 * getSounds), and changes made while it runs reach it through its binder. When the sleep timer
 * ends, playback fades out over the saved fade-out time.
 */
class DefaultPlayerControl implements PlayerControl, TimerControl.TimerListener {

    private final Context context;
    /**
     * Each track appears at most once, because TrackVolume equality ignores volume.
     */
    private final Set<TrackVolume> sounds = new LinkedHashSet<>();
    private PlayerListener listener;
    private SoundService service;
    /**
     * Holds the return value of bindService. It is reset on disconnect so that the next play binds
     * again.
     */
    private boolean bound = false;
    private boolean playing = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof SoundService.SoundBinder) {
                // Until this runs, service is null and changes only touch the set.
                service = ((SoundService.SoundBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            bound = false;
        }
    };

    DefaultPlayerControl(Context context, PlaylistProvider playlist) {
        this.context = context.getApplicationContext();
        // Starts with the saved scene's tracks, so a later play resumes it.
        sounds.addAll(playlist.getSoundList());
        ModulesManager.getInstance().getTimer().addListener(this);
    }

    @Override
    public void setVolume(Track track, int newValue) {
        // Set.add keeps an existing equal element, so the old entry is removed first or its volume
        // would stay. The 0 in the probe is irrelevant because equality uses only the track.
        sounds.remove(new TrackVolume(track, 0));
        sounds.add(new TrackVolume(track, newValue));
        if (service != null) {
            service.setTrackVolume(track, newValue);
        }
    }

    @Override
    public void addSound(TrackVolume sound) {
        // Same remove-then-add as setVolume, so a re-added track takes the new volume.
        sounds.remove(sound);
        sounds.add(sound);
        if (service != null) {
            service.addTrack(sound.getTrack(), sound.getVolume());
        }
    }

    @Override
    public void removeSound(TrackVolume sound) {
        sounds.remove(sound);
        if (service != null) {
            service.removeTrack(sound.getTrack());
        }
    }

    @Override
    public Set<TrackVolume> getSounds() {
        // The live set, not a copy.
        return sounds;
    }

    @Override
    public void play() {
        Intent intent = new Intent(context, SoundService.class);
        ContextCompat.startForegroundService(context, intent);
        if (!bound) {
            // Binds only once; a later play just re-sends the start intent.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        // Marked playing at once, before the service has connected.
        playing = true;
        if (listener != null) {
            listener.onPlaybackStarted();
        }
    }

    @Override
    public void pause() {
        if (service != null) {
            service.stopPlayback();
        }
        setStopped();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * One listener at a time; null removes it.
     */
    @Override
    public void addListener(PlayerListener l) {
        listener = l;
    }

    /**
     * Empties the set and stops the service, so the next play builds its sounds afresh.
     */
    @Override
    public void clearSounds() {
        sounds.clear();
        if (service != null) {
            // A fixed 500 ms fade, shorter than the saved fade-out the timer uses.
            service.stopWithFade(500);
        }
        setStopped();
    }

    private void setStopped() {
        playing = false;
        if (listener != null) {
            listener.onPlaybackStopped();
        }
    }

    @Override
    public void onTimerFinished() {
        if (service != null) {
            // The fade length is read from preferences on each finish. The listener is told of the
            // stop at once, not when the fade ends.
            service.stopWithFade(PreferenceStore.read(PreferenceStore.fadeOutTimeInMs));
        }
        setStopped();
    }

    @Override
    public void onTick(int secondsRemaining) {
    }

    @Override
    public void onTimerCancelled() {
    }
}
