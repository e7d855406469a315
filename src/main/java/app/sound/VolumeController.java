/*
 * Shared controller for the music stream: mute records the current level once and sets it to zero,
 * restoreVolume writes that level back; built from the application context.
 */
package app.sound;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

public class VolumeController {
    private static VolumeController instance;
    private final AudioManager audioManager;
    /**
     * Starts at 0, so restoreVolume before any mute sets the music volume to zero.
     */
    private int savedVolume = 0;
    private boolean muted = false;

    private VolumeController(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static VolumeController getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new VolumeController(context.getApplicationContext());
        }
        return instance;
    }

    public void mute() {
        // A second mute before restoreVolume keeps the volume saved by the first.
        if (!muted) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            muted = true;
        }
        // Flags 0 change the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    public void restoreVolume() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        muted = false;
    }
}
