/*
 * Lists the playable audio tracks and exposes them through the SoundSpec interface. Each constant
 * holds an id, its raw audio resource wrapped in a one-element array, and a long duration that is
 * reported as the interval. getKey turns the id into a string key, and findById maps a stored id
 * back to a constant.
 */
package app.meditation;

import androidx.annotation.RawRes;

import audio.playback.SoundSpec;

import net.syvovel.meditationsounds.R;

/**
 * Ids run from 1 to 37 with no repeats; the MAIN_, EFFECT_ and ASMR_ groups take ids 1 to 10, 11
 * to 29 and 30 to 37.
 */
public enum Track implements SoundSpec {

    MAIN_PEACEFUL_LAKE(1, R.raw.lake),
    MAIN_GENTLE_MORNING(2, R.raw.morning_birds),
    MAIN_INSPIRATION(3, R.raw.stones, 3000),
    MAIN_HEAVEN(4, R.raw.heaven),
    MAIN_PERFECT_RAIN(5, R.raw.perfect_rain),
    MAIN_AUTUMN_FOREST(6, R.raw.autumn_forest),
    MAIN_CONVENT(7, R.raw.convent),
    MAIN_SEASIDE_RELAXATION(8, R.raw.ocean),
    MAIN_TEMPLE_IN_THE_HILLS(9, R.raw.temple_in_the_hills),
    MAIN_MYSTIC_TEMPLE(10, R.raw.mystic_temple),

    /**
     * Both the l-suffixed literals and plain int literals such as 3000 widen to long, so either
     * form selects the three-argument constructor.
     */
    EFFECT_BIRDS(11, R.raw.birds, 3000l),
    EFFECT_CREEK(12, R.raw.creek),
    EFFECT_THUNDERS(13, R.raw.thunders),
    EFFECT_RAIN(14, R.raw.light_rain),
    EFFECT_WIND_SOFT(15, R.raw.wind_soft),
    EFFECT_WIND_STRONG(16, R.raw.wind_distatnt),
    EFFECT_WIND_CHIMES(17, R.raw.wind_chimes),
    EFFECT_CROW(18, R.raw.crows, 100l),
    EFFECT_DEER(19, R.raw.deer),
    EFFECT_BELLS(20, R.raw.bells, 100l),
    EFFECT_FIRE(21, R.raw.fire),
    EFFECT_MONKS(22, R.raw.monks),
    EFFECT_SINGERS(23, R.raw.indian_singers),
    EFFECT_GUITAR_1(24, R.raw.guitar_1, 4500),
    EFFECT_GUITAR_2(25, R.raw.guitar_2, 1000),
    EFFECT_PIANO(26, R.raw.piano_1, 100l),
    EFFECT_FLOWER(27, R.raw.spa, 1200),
    EFFECT_FLUTE(28, R.raw.flute, 2400),
    EFFECT_RAIN_ON_LEAVES(29, R.raw.rain_on_leaves),

    ASMR_SCRATCHING(30, R.raw.asmr_scratching),
    ASMR_TAPPING(31, R.raw.asmr_tapping),
    ASMR_PAGE_TURNING(32, R.raw.asmr_page_turning),
    ASMR_CHEWING(33, R.raw.asmr_chewing),
    ASMR_WHISPERING(34, R.raw.asmr_whispering),
    ASMR_BREATHING(35, R.raw.asmr_breathing),
    ASMR_CRACKLING(36, R.raw.asmr_crackling),
    ASMR_CAT_PURRING(37, R.raw.asmr_cat_purring),
    ;

    private final int id;
    private final int[] resources;
    private final int[] randomIntervals;
    private final long duration;

    /**
     * A track given without a duration gets 3800, as MAIN_PEACEFUL_LAKE does.
     */
    Track(int id, @RawRes int resource) {
        this(id, resource, 3800);
    }

    Track(int id, @RawRes int resource, long duration) {
        this.id = id;
        this.duration = duration;
        this.resources = new int[]{resource};
        // No constructor here sets random intervals, so getRandomIntervals returns null for every
        // constant.
        this.randomIntervals = null;
    }

    @Override
    public String getKey() {
        // For example, EFFECT_BIRDS yields the key "11".
        return String.valueOf(id);
    }

    @Override
    public int[] getSoundIds() {
        return resources;
    }

    @Override
    public long getInterval() {
        return duration;
    }

    @Override
    public int[] getRandomIntervals() {
        return randomIntervals;
    }

    public int getId() {
        return id;
    }

    // Falls back to the first track when no id matches
    public static Track findById(int id) {
        Track[] values = values();
        // An id such as 0 or 99 leaves the result as MAIN_PEACEFUL_LAKE, so this method never
        // returns null.
        Track result = values[0];

        for (Track track : values()) {
            if (track.getId() == id) {
                result = track;
                break;
            }
        }

        return result;
    }

}
