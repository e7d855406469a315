/*
 * Plays one raw sound resource on repeat by alternating two MediaPlayer instances, starting the
 * idle one crossfadeMs before the active one reaches its end. start lazily builds the players,
 * starts the current one and posts a switch on the shared Handler. Each switch starts the other
 * player, makes it current and schedules the next switch from that player's position. pause and
 * stop cancel pending switches; stop also releases both players, so the next start rebuilds them,
 * and a player error rebuilds and restarts the loop if it was playing.
 */
package audio.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import app.util.ErrorReporter;

public class CrossfadeSoundPlayer implements SoundPlayer {
    private final Context context;
    private final int resId;
    private long crossfadeMs;

    private MediaPlayer firstPlayer;
    private MediaPlayer secondPlayer;
    private MediaPlayer currentPlayer;

    private int volume = 100;

    private Handler handler = new Handler();

    private float volumeFactor = 1.0f;

    private boolean playing = false;
    private int errorCount = 0;

    public CrossfadeSoundPlayer(Context context, int resId, long crossfadeMs) {
        // On API levels up to Lollipop the lead time is stretched by ten percent, and the compound
        // assignment truncates back to long, so 1000 ms becomes 1100.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            crossfadeMs *= 1.1;
        }
        this.context = context;
        this.resId = resId;
        this.crossfadeMs = crossfadeMs;
    }

    /**
     * Removes every pending callback on this handler, which here means only switchTask.
     */
    private synchronized void cancelSwitch() {
        handler.removeCallbacksAndMessages(null);
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = MediaPlayerFactory.create(context, resId, true, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ErrorReporter.log("Media player error what: " + what + " extra: " + extra);
                // Every error is logged as a message, but only the first three over this object's
                // life are sent as exceptions, since errorCount is never reset.
                if (errorCount < 3) {
                    errorCount++;
                    ErrorReporter.logException(new PlayerException("Media player onError (" + errorCount + ") what: " + what + " extra: " + extra));
                }
                // stop clears playing, so its value is captured first to decide whether to
                // restart.
                boolean wasPlaying = playing;
                stop();
                if (wasPlaying) {
                    start();
                }

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

        applyVolume(player, volume);

        return player;
    }

    private synchronized void scheduleSwitch(long delay) {
        cancelSwitch();

        // The wait until the next switch is the remaining playback minus the crossfade lead minus
        // the extra delay; for example, duration 10000, position 0, crossfade 1000 and delay 250
        // give 8750 ms.
        long switchDelay = currentPlayer.getDuration() - currentPlayer.getCurrentPosition() - crossfadeMs - delay;

        // If the current player is already inside the crossfade window, the switch fires after 10
        // ms instead.
        if (switchDelay < 0) {
            switchDelay = 10;
        }

        handler.postDelayed(switchTask, switchDelay);
    }

    /**
     * The previous player is left to finish on its own, and the completion listener set in
     * MediaPlayerFactory rewinds it to 0, ready to be started by the switch after this one.
     */
    private Runnable switchTask = new Runnable() {
        @Override
        public synchronized void run() {
            // Both players must exist here; start creates secondPlayer right after posting the
            // first switch.
            if (currentPlayer == firstPlayer) {
                secondPlayer.start();
                currentPlayer = secondPlayer;
            } else {
                firstPlayer.start();
                currentPlayer = firstPlayer;
            }
            scheduleImmediateSwitch();
        }
    };

    private void applyVolume(MediaPlayer mediaPlayer, int volume) {
        if (mediaPlayer != null) {
            // Volume 0–100 is scaled to 0.0–1.0 and multiplied by the group factor, so volume 50
            // with factor 0.4 gives 0.2 on both channels.
            float v = volume / 100f;
            try {
                mediaPlayer.setVolume(v * volumeFactor, v * volumeFactor);
            } catch (IllegalStateException e) {
                ErrorReporter.logException(e);
            }
        }
    }

    @Override
    public void setVolumeFactor(float volumeFactor) {
        this.volumeFactor = volumeFactor;
        // Reapplies the stored volume so the new factor takes effect at once on both players.
        setVolume(volume);
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        applyVolume(firstPlayer, volume);
        applyVolume(secondPlayer, volume);
    }

    @Override
    public void pause() {
        playing = false;
        cancelSwitch();
        if (firstPlayer != null) {
            // Only players that are playing are paused, and the one that is not current is rewound
            // so it starts from the beginning at the next switch after resuming.
            if (firstPlayer.isPlaying()) {
                firstPlayer.pause();
                if (firstPlayer != currentPlayer) {
                    firstPlayer.seekTo(0);
                }
            }
        }

        if (secondPlayer != null) {
            if (secondPlayer.isPlaying()) {
                secondPlayer.pause();
                if (secondPlayer != currentPlayer) {
                    secondPlayer.seekTo(0);
                }
            }
        }
    }

    @Override
    public void start() {
        playing = true;
        boolean delay = false;
        // On the first start after construction or after stop, the player is built here and 250 ms
        // is taken off the first switch wait, moving that switch earlier.
        if (firstPlayer == null) {
            firstPlayer = createPlayer();
            currentPlayer = firstPlayer;
            delay = true;
        }
        setVolume(volume);
        currentPlayer.start();
        scheduleSwitch(delay ? 250 : 0);

        // The second player is prepared while the first is already playing; it only has to be
        // ready before the first switch.
        if (secondPlayer == null) {
            secondPlayer = createPlayer();
        }
    }

    @Override
    public void stop() {
        playing = false;
        cancelSwitch();
        if (firstPlayer != null) {
            // Each player is stopped, reset and released, and nulling the fields makes the next
            // start build fresh ones.
            firstPlayer.stop();
            firstPlayer.reset();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
    }

    private void scheduleImmediateSwitch() {
        scheduleSwitch(0);
    }
}
