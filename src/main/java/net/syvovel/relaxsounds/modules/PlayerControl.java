/*
 * Contract for the mixing player: callers add, remove and change the volume of TrackVolume entries
 * by Track, start or pause the whole set, and listen for playback start and stop. PlaylistProvider
 * supplies a TrackVolume list.
 */
package net.syvovel.relaxsounds.modules;

import java.util.List;
import java.util.Set;

import app.meditation.Track;

import model.TrackVolume;

public interface PlayerControl {

    void setVolume(Track track, int newValue);

    void addSound(TrackVolume sound);

    void removeSound(TrackVolume sound);

    Set<TrackVolume> getSounds();

    void play();

    void pause();

    boolean isPlaying();

    void addListener(PlayerListener l);

    void clearSounds();


    interface PlaylistProvider {
        List<TrackVolume> getSoundList();
    }

    interface PlaybackResetter {
        void onReset();
    }

    interface PlayerListener {
        void onPlaybackStarted();
        void onPlaybackStopped();
    }
}
