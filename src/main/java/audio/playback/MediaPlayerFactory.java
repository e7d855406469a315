/*
 * Builds a prepared MediaPlayer for a raw resource, tagged as music for media use, holding a
 * partial wake lock during playback, with the caller's error listener and optional looping by
 * rewind. A failure releases the half-built player, logs the error and tries once more. A second
 * failure returns null, so callers get either a ready player or null.
 */
package audio.playback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.PowerManager;

import app.util.ErrorReporter;

public class MediaPlayerFactory {
    private static MediaPlayer createWithRetries(Context context, int resId, boolean looping, int failedAttempts, MediaPlayer.OnErrorListener onErrorListener) {

        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            // The descriptor is closed right after setDataSource, which has already taken what it
            // needs from it.
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            // This prepare is synchronous and blocks the calling thread until the resource is
            // ready.
            mediaPlayer.prepare();
            // The partial wake lock keeps the CPU running while playing and needs the WAKE_LOCK
            // permission.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnErrorListener(onErrorListener);
            if (looping) {
                // Loop manually by rewinding on completion
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // After rewinding, the player waits at position 0 until something starts
                        // it again; in CrossfadeSoundPlayer a later switch does that.
                        mp.seekTo(0);
                    }
                });
            }

            return mediaPlayer;
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            ErrorReporter.log("Number of failed attempts: " + String.valueOf(failedAttempts));
            ErrorReporter.logException(e);
            // failedAttempts starts at 0, so the first failure retries with 1 and the second
            // returns null, which makes two attempts in all.
            if (failedAttempts < 1) {
                return createWithRetries(context, resId, looping, failedAttempts + 1, onErrorListener);
            } else {
                ErrorReporter.log("Number of failed attempts: " + String.valueOf(failedAttempts) + ". Returning null");
                return null;
            }
        }
    }

    public static MediaPlayer create(Context context, int resId, boolean looping, MediaPlayer.OnErrorListener onErrorListener) {
        return createWithRetries(context, resId, looping, 0, onErrorListener);
    }
}
