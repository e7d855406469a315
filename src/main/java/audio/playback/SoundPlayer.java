/*
 * Control surface for one sound: a volume of 0–100 combined with a group factor, plus start, pause
 * and stop.
 */
package audio.playback;

public interface SoundPlayer {
    void setVolumeFactor(float volumeFactor);
    void setVolume(int volume);
    void pause();
    void start();
    void stop();
}
