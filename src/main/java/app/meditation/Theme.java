/*
 * Defines the visual themes. Each constant holds a title string resource, a background drawable, a
 * circle drawable and two colors given as hex strings. The strings are parsed with
 * Color.parseColor once, when the enum is initialized, and the getters return the resulting color
 * ints and resource ids unchanged.
 */
package app.meditation;

import android.graphics.Color;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import net.syvovel.meditationsounds.R;

public enum Theme {

    /**
     * Each #RRGGBB string parses to an opaque ARGB int; for example "#452d5b" becomes 0xFF452D5B.
     * A malformed string would make Color.parseColor throw IllegalArgumentException, and the enum
     * would then fail to initialize.
     */
    SOFT_PIANO(R.string.soft_piano, "#452d5b", "#e8def1", R.drawable.bg_soft_piano, R.drawable.circle_soft_piano),
    PEACEFUL_LAKE(R.string.peaceful_lake, "#764532", "#fbe2d9", R.drawable.bg_peacefull_evening, R.drawable.circle_peacefull_evening),
    GENTLE_MORNING(R.string.gentle_morning, "#795d3a", "#f8f1e2", R.drawable.bg_gentle_morning, R.drawable.circle_morning),
    SUNRISE(R.string.sunrise, "#76454e", "#ffdfe5", R.drawable.bg_sunrise, R.drawable.circle_sunrise),
    HEAVEN(R.string.heaven, "#203f8c", "#dffff9", R.drawable.bg_heaven, R.drawable.circle_heaven),
    PERFECT_RAIN(R.string.perfect_rain, "#2d5246", "#dbfde4", R.drawable.bg_perfect_rain, R.drawable.circle_perfect_rain),
    INSPIRATION(R.string.inspiration, "#215e1b", "#d2f7ce", R.drawable.bg_inspiration, R.drawable.circle_inspiration),
    AUTUMN_FOREST(R.string.autumn_forest, "#435b1a", "#e2f4c3", R.drawable.bg_forest_autumn, R.drawable.circle_autumn_forest),
    CONVENT(R.string.convent, "#845919", "#f4e4c3", R.drawable.bg_convent, R.drawable.circle_convent),
    SEASIDE_RELAXATION(R.string.seaside_relaxation, "#813e1f", "#f4d1c3", R.drawable.bg_ocean, R.drawable.circle_ocean),
    TEMPLE_IN_THE_HILLS(R.string.temple_in_the_hills, "#7a342e", "#f4c3c3", R.drawable.bg_temple_in_hills, R.drawable.circle_temple_in_hills),
    MYSTIC_TEMPLE(R.string.mystic_temple, "#683d5a", "#f5d0f1", R.drawable.bg_indian_temple, R.drawable.circle_indian_temple),

    /**
     * Every ASMR theme reuses the color pair of one earlier theme while keeping its own title and
     * drawables; for example, ASMR_SCRATCHING matches TEMPLE_IN_THE_HILLS and ASMR_CAT_PURRING
     * matches SUNRISE.
     */
    ASMR_SCRATCHING(R.string.title_scratching, "#7a342e", "#f4c3c3", R.drawable.bg_scratching, R.drawable.circle_scratching),
    ASMR_TAPPING(R.string.title_tapping, "#813e1f", "#f4d1c3", R.drawable.bg_tapping, R.drawable.circle_tapping),
    ASMR_PAGE_TURNING(R.string.title_page_turning, "#845919", "#f4e4c3", R.drawable.bg_page_turning, R.drawable.circle_page_turning),
    ASMR_CHEWING(R.string.title_chewing, "#435b1a", "#e2f4c3", R.drawable.bg_chewing, R.drawable.circle_chewing),
    ASMR_WHISPERING(R.string.title_whispering, "#215e1b", "#d2f7ce", R.drawable.bg_whispering, R.drawable.circle_whispering),
    ASMR_BREATHING(R.string.title_breathing, "#2d5246", "#dbfde4", R.drawable.bg_breathing, R.drawable.circle_breathing),
    ASMR_CRACKLING(R.string.title_crackling, "#203f8c", "#dffff9", R.drawable.bg_crackling, R.drawable.circle_crackling),
    ASMR_CAT_PURRING(R.string.title_cat_purring, "#76454e", "#ffdfe5", R.drawable.bg_cat_purring, R.drawable.circle_cat_purring),
    ;

    private final int titleRes, backgroundRes, primaryColor, secondaryColor, circleRes;

    /**
     * Arguments arrive as title, primary color, secondary color, background and circle, which
     * differs from the field declaration order, so new constants must follow this parameter list.
     */
    Theme(@StringRes int titleRes, String primaryColor, String secondaryColor, @DrawableRes int bg, @DrawableRes int circleRes) {
        this.titleRes = titleRes;
        this.backgroundRes = bg;
        this.primaryColor = Color.parseColor(primaryColor);
        this.secondaryColor = Color.parseColor(secondaryColor);
        this.circleRes = circleRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getCircleRes() {
        return circleRes;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
