package model;

import app.meditation.Track;

/**
 * One track and its volume (0-100). Equal by track, so a set holds each track once.
 */
public class TrackVolume {
    private final Track track;
    private final int volume;

    public TrackVolume(Track track, int volume) {
        this.track = track;
        this.volume = volume;
    }

    public Track getTrack() {
        return track;
    }

    public int getVolume() {
        return volume;
    }

    @Override
    public boolean equals(Object o) {
        // The volume is ignored, so new TrackVolume(t, 0) matches t at any volume. hashCode must
        // stay track-only to agree.
        return o instanceof TrackVolume && ((TrackVolume) o).track == track;
    }

    @Override
    public int hashCode() {
        return track.hashCode();
    }
}
