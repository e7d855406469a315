/*
 * Picks a SoundPlayer for a SoundSpec: specs with random intervals get a RandomSoundPlayer with
 * the sound ids split into one group per interval. All other specs get a CrossfadeSoundPlayer that
 * loops the first sound id and uses the spec's interval as its crossfade time.
 */
package audio.playback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DefaultSoundPlayerFactory implements SoundPlayerFactory {

    /**
     * Cuts resIds into count consecutive slices of equal size and keeps only positive ids, so 6
     * ids with count 2 give slices from ids 0–2 and 3–5; a slice can end up empty.
     */
    private int[][] splitIds(int[] resIds, int count) {
        int[][] result = new int[count][];
        int batchSize = resIds.length / count;
        for (int i = 0; i < count; i++) {
            List<Integer> batch = new ArrayList<>();
            for (int j = 0; j < batchSize; j++) {
                int resId = resIds[i * batchSize + j];
                if (resId != -1 && resId > 0) {
                    batch.add(resId);
                }
            }

            result[i] = toIntArray(batch);
        }
        return result;
    }

    private int[] toIntArray(List<Integer> input) {
        int[] result = new int[input.size()];
        for (int i = 0; i < input.size(); i++) {
            result[i] = input.get(i);
        }
        return result;
    }

    @Override
    public SoundPlayer createPlayer(Context context, SoundSpec soundSpec) {
        if (soundSpec.getRandomIntervals() != null && soundSpec.getRandomIntervals().length > 0) {
            int[] soundIds = soundSpec.getSoundIds();
            int[] timings = soundSpec.getRandomIntervals();

            // Each interval must own the same number of ids, so 6 ids with 4 intervals is
            // rejected.
            if (soundIds.length % timings.length != 0) {
                throw new IllegalArgumentException("Incorrect number of raw sounds ids and random intervals");
            }

            int[][] idsSplit = splitIds(soundIds, timings.length);

            return new RandomSoundPlayer(context, idsSplit, timings);
        } else {
            return new CrossfadeSoundPlayer(context, soundSpec.getSoundIds()[0], soundSpec.getInterval());
        }
    }
}
