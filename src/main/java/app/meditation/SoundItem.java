/*
 * Catalogues the selectable sounds. Each constant pairs a numeric id with the Track it plays,
 * three drawable resources for the normal, pressed and gray states, and a premium flag. findById
 * turns a stored id back into a constant. isLocked combines the premium flag with AdsManager's
 * ad-free state, so whether an item is locked follows that state at the moment of the call.
 */
package app.meditation;

import net.syvovel.meditationsounds.R;

import app.sound.AdsManager;

/**
 * Ids run from 1 to 29 with no gaps or repeats, and they are separate from Track ids: BIRDS_1 has
 * id 1 but plays EFFECT_BIRDS, whose id is 11.
 */
public enum SoundItem {
    BIRDS_1(1, Track.EFFECT_BIRDS, R.drawable.ic_bird_normal, R.drawable.ic_bird_pressed, R.drawable.ic_bird_gray_1),
    CREEK(2, Track.EFFECT_CREEK, R.drawable.ic_stream_normal, R.drawable.ic_stream_pressed, R.drawable.ic_stream_gray),
    THUNDERS(3, Track.EFFECT_THUNDERS, R.drawable.ic_storm_normal, R.drawable.ic_storm_pressed, R.drawable.ic_storm_gray),
    RAIN(4, Track.EFFECT_RAIN, R.drawable.ic_rain_normal, R.drawable.ic_rain_pressed, R.drawable.ic_rain_gray),
    WIND_SOFT(5, Track.EFFECT_WIND_SOFT, R.drawable.ic_maple_leaf_normal, R.drawable.ic_maple_leaf_pressed, R.drawable.ic_maple_leaf_gray),
    WIND_STRONG(6, Track.EFFECT_WIND_STRONG, R.drawable.ic_wind_normal, R.drawable.ic_wind_pressed, R.drawable.ic_wind_gray),
    WIND_CHIMES(7, Track.EFFECT_WIND_CHIMES, R.drawable.ic_wind_chimes_normal, R.drawable.ic_wind_chimes_pressed, R.drawable.ic_wind_chimes_gray),
    CROW(8, Track.EFFECT_CROW, R.drawable.ic_crow_normal, R.drawable.ic_crow_pressed, R.drawable.ic_crow_gray),
    DEER(9, Track.EFFECT_DEER, R.drawable.ic_deer_normal, R.drawable.ic_deer_pressed, R.drawable.ic_deer_gray),
    BELLS(10, Track.EFFECT_BELLS, R.drawable.ic_bell_normal, R.drawable.ic_bell_pressed, R.drawable.ic_bell_gray),
    FIRE(11, Track.EFFECT_FIRE, R.drawable.ic_fireplace_normal, R.drawable.ic_fireplace_pressed, R.drawable.ic_fireplace_gray),
    MONKS(12, Track.EFFECT_MONKS, R.drawable.ic_monks_normal, R.drawable.ic_monks_pressed, R.drawable.ic_monks_gray),
    INDIAN_SINGER(13, Track.EFFECT_SINGERS, R.drawable.ic_indian_singer_normal, R.drawable.ic_indian_singer_pressed, R.drawable.ic_indian_singer_gray),
    GUITAR(14, Track.EFFECT_GUITAR_1, R.drawable.ic_guitar_normal, R.drawable.ic_guitar_pressed, R.drawable.ic_guitar_gray_1),
    GUITAR_2(15, Track.EFFECT_GUITAR_2, R.drawable.ic_guitar_normal, R.drawable.ic_guitar_pressed, R.drawable.ic_guitar_gray_2),
    PIANO_1(16, Track.EFFECT_PIANO, R.drawable.ic_piano_normal, R.drawable.ic_piano_pressed, R.drawable.ic_piano_gray),
    SPA(17, Track.EFFECT_FLOWER, R.drawable.ic_flower_normal, R.drawable.ic_flower_pressed, R.drawable.ic_flower_gray),
    FLUTE(18, Track.EFFECT_FLUTE, R.drawable.ic_flute_normal, R.drawable.ic_flute_pressed, R.drawable.ic_flute_gray),
    /**
     * STONES and BIRDS_2 play MAIN_ tracks rather than EFFECT_ ones, and BIRDS_2 shares its normal
     * and pressed icons with BIRDS_1, differing only in the gray icon, just as GUITAR_2 does with
     * GUITAR.
     */
    STONES(19, Track.MAIN_INSPIRATION, R.drawable.ic_stones_normal, R.drawable.ic_stones_pressed, R.drawable.ic_stones_gray),
    RAIN_ON_LEAVES(20, Track.EFFECT_RAIN_ON_LEAVES, R.drawable.ic_rain_on_leaves_normal, R.drawable.ic_rain_on_leaves_pressed, R.drawable.ic_rain_on_leaves_gray),
    BIRDS_2(21, Track.MAIN_GENTLE_MORNING, R.drawable.ic_bird_normal, R.drawable.ic_bird_pressed, R.drawable.ic_bird_gray_2),
    /**
     * ASMR entries pass the same drawable for all three icon states, so they look identical
     * whether normal, pressed or gray.
     */
    ASMR_SCRATCHING(22, Track.ASMR_SCRATCHING, R.drawable.ic_scratching, R.drawable.ic_scratching, R.drawable.ic_scratching),
    ASMR_TAPPING(23, Track.ASMR_TAPPING, R.drawable.ic_tapping, R.drawable.ic_tapping, R.drawable.ic_tapping),
    ASMR_PAGE_TURNING(24, Track.ASMR_PAGE_TURNING, R.drawable.ic_page_turning, R.drawable.ic_page_turning, R.drawable.ic_page_turning),
    ASMR_CHEWING(25, Track.ASMR_CHEWING, R.drawable.ic_chewing, R.drawable.ic_chewing, R.drawable.ic_chewing),
    ASMR_WHISPERING(26, Track.ASMR_WHISPERING, R.drawable.ic_whispering, R.drawable.ic_whispering, R.drawable.ic_whispering),
    /**
     * The three entries with the extra true argument are the only premium ones; every other entry
     * goes through the five-argument constructor, which passes false.
     */
    ASMR_BREATHING(27, Track.ASMR_BREATHING, R.drawable.ic_breathing, R.drawable.ic_breathing, R.drawable.ic_breathing, true),
    ASMR_CRACKLING(28, Track.ASMR_CRACKLING, R.drawable.ic_crackling, R.drawable.ic_crackling, R.drawable.ic_crackling, true),
    ASMR_CAT_PURRING(29, Track.ASMR_CAT_PURRING, R.drawable.ic_cat_purring, R.drawable.ic_cat_purring, R.drawable.ic_cat_purring, true),
    ;

    private int id;
    private Track track;
    private int normalIcon;
    private int pressedIcon;
    private int grayIcon;
    private boolean premium;

    SoundItem(int id, Track track, int normal, int pressed, int gray, boolean premium) {
        this.id = id;
        this.track = track;
        this.normalIcon = normal;
        this.pressedIcon = pressed;
        this.grayIcon = gray;

        this.premium = premium;
    }

    /**
     * This is a linear scan over values(). An unknown id such as 0 or 30 returns null, unlike
     * Track.findById, which falls back to a constant, so callers must check the result.
     */
    public static SoundItem findById(int id) {
        for (SoundItem item : values()) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    SoundItem(int id, Track track, int normal, int pressed, int gray) {
        this(id, track, normal, pressed, gray, false);
    }

    public int getGrayIcon() {
        return grayIcon;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public int getPressedIcon() {
        return pressedIcon;
    }

    public int getId() {
        return id;
    }

    public Track getTrack() {
        return track;
    }

    /**
     * Only premium items can be locked, and only while AdsManager.isAdFree() returns false;
     * ASMR_BREATHING is locked until then, while ASMR_CHEWING is never locked.
     */
    public boolean isLocked() {
        return premium && !AdsManager.isAdFree();
    }
}
