/*
 * Keeps one sound group's timing: time is split into consecutive windows of interval ms starting
 * at the first schedule call. Each schedule call sets nextTime to a random point in the current
 * window, moves on to the next window and picks which resource id plays next.
 */
package audio.playback;

import java.util.Random;

public class SoundSchedule {
    private int[] resIds;
    private int currentResId;
    private int interval;

    private long baseTime = -1;
    private long nextTime = -1;

    /**
     * resIds must be non-empty, since the first id is read at once.
     */
    public SoundSchedule(int[] resIds, int interval) {
        this.resIds = resIds;
        this.currentResId = resIds[0];
        this.interval = interval;
    }

    /**
     * When the group has more than one id, it draws up to three times to avoid repeating the
     * current id; it can still repeat if all three draws hit it.
     */
    private void pickNextResId(Random rand) {
        int nextResId = resIds[rand.nextInt(resIds.length)];

        if (resIds.length > 1) {
            if (currentResId == nextResId) {
                for (int i = 0; i < 2; i++) {
                    nextResId = resIds[rand.nextInt(resIds.length)];
                    if (nextResId != currentResId) {
                        break;
                    }
                }
            }
        }
        currentResId = nextResId;
    }

    public void schedule(long nowMs, Random rand) {
        if (baseTime == -1) {
            baseTime = nowMs;
        }
        // With baseTime 0 and interval 10000, nextTime falls in 0–9999 and baseTime becomes 10000;
        // interval must be positive or nextInt throws.
        int shift = rand.nextInt(interval);
        nextTime = baseTime + shift;

        baseTime += interval;

        pickNextResId(rand);
    }

    public void reset() {
        baseTime = -1;
        nextTime = -1;
    }

    public long getNextTime() {
        return nextTime;
    }

    public int getCurrentResId() {
        return currentResId;
    }
}
