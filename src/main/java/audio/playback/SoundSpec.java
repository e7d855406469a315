/*
 * Describes one sound: its key, its raw resource ids, an interval in ms used as the crossfade time
 * for looping sounds, and random intervals that select random playback when not empty.
 */
package audio.playback;

public interface SoundSpec {
    String getKey();
    int[] getSoundIds();
    long getInterval();
    int[] getRandomIntervals();
}
