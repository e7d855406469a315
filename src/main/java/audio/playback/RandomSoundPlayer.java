/*
 * Plays short sounds at randomized times: each SoundSchedule owns a group of resource ids and an
 * interval, and fires once at a random point in each interval window. scheduleNext picks the
 * schedule with the earliest next time, plays its sound now or posts a delayed play on the
 * Handler, and then advances that schedule. When the sound completes, scheduleNext runs again, and
 * one MediaPlayer is reused for every sound. pause is the same as stop, which releases the player,
 * removes pending posts and resets every schedule.
 */
package audio.playback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import app.util.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomSoundPlayer implements SoundPlayer {
    private final Context context;

    private MediaPlayer player;
    private int volume = 100;
    private float volumeFactor = 1.0f;

    private int currentResId;
    private List<SoundSchedule> schedules = new ArrayList<>();

    private Handler handler = new Handler();

    /**
     * resIds and intervals are paired by index, so intervals needs at least as many entries as
     * resIds, and each interval must be positive for SoundSchedule's random draw.
     */
    public RandomSoundPlayer(Context context, int[][] resIds, int[] intervals) {
        this.context = context;

        for (int i = 0; i < resIds.length; i++) {
            int[] currentRes = resIds[i];
            int interval = intervals[i];
            schedules.add(new SoundSchedule(currentRes, interval));
        }
    }

    private void cancelSchedules() {
        // Drops any pending delayed play, and the resets make the next scheduleAll take the
        // current time as its base again.
        handler.removeCallbacksAndMessages(null);

        for (SoundSchedule schedule : schedules) {
            schedule.reset();
        }
    }

    private MediaPlayer createPlayer(int resId) {
        // MediaPlayer.create returns a player that is already prepared, or null on failure, which
        // is passed on to the caller.
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) {
            return null;
        }
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        applyVolume(player, volume);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false lets MediaPlayer call the completion listener, so a failing
                // sound still leads to scheduleNext.
                return false;
            }
        });
        return player;
    }

    private void scheduleAll() {
        // All schedules share one base time, so each first sound lands at a random point within
        // its first interval after start.
        long curMs = System.currentTimeMillis();
        Random rand = new Random();
        for (SoundSchedule schedule : schedules) {
            schedule.schedule(curMs, rand);
        }
    }

    private void playScheduled() {
        if (player == null) {
            player = createPlayer(currentResId);
        } else {
            player = resetPlayer(currentResId);
        }

        // When a player exists, completion chains to the next sound; when none could be made, the
        // next sound is scheduled at once so the sequence keeps going.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    scheduleNext();
                }
            });
            player.start();
        } else {
            scheduleNext();
        }
    }

    /**
     * Reuses the existing player: reset returns it to the idle state, then the new resource is
     * loaded and prepared synchronously. It returns null if there is no player, the descriptor is
     * null or any step throws.
     */
    private MediaPlayer resetPlayer(int resId) {
        MediaPlayer mp = null;
        try {
            if(player != null) {
                player.reset();

                AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
                if (afd != null) {
                    try {
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } finally {
                        afd.close();
                    }
                    player.prepare();
                    mp = player;
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
            // The caller drops the player when null comes back, so it is released here.
            player.release();
        }
        return mp;
    }

    private void scheduleNext() {
        // With no schedules nothing is played and no further work is posted.
        if (schedules.size() > 0) {

            SoundSchedule next = schedules.get(0);

            // Linear scan for the earliest nextTime; on a tie the schedule earlier in the list is
            // kept.
            for (int i = 1; i < schedules.size(); i++) {
                SoundSchedule current = schedules.get(i);
                if (current.getNextTime() < next.getNextTime()) {
                    next = current;
                }
            }

            // The id is read before next.schedule below, which picks a new id for that schedule's
            // following window.
            currentResId = next.getCurrentResId();

            long nowMs = System.currentTimeMillis();

            // A time that is already past plays at once; otherwise the play is posted after the
            // gap, so now 1000 and nextTime 1800 post with an 800 ms delay.
            if (nowMs > next.getNextTime()) {
                playScheduled();
            } else {
                scheduleDelayed(next.getNextTime() - nowMs);
            }

            // Advancing this schedule into its next window lets the following scan choose a
            // different schedule.
            next.schedule(nowMs, new Random());
        }
    }

    private void applyVolume(MediaPlayer mediaPlayer, int volume) {
        if (mediaPlayer != null) {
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
        setVolume(volume);
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        applyVolume(player, volume);
    }

    @Override
    public void start() {
        scheduleAll();
        scheduleNext();
        // Reapplying the volume reaches the player only if scheduleNext has already created it.
        setVolume(volume);
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        cancelSchedules();
    }

    private void scheduleDelayed(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playScheduled();
            }
        }, delay);
    }

    @Override
    public void pause() {
        // There is no resume point: the player is released and the schedules are reset, so the
        // next start begins fresh windows.
        stop();
    }
}
