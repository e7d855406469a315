/*
 * Sorts the sound items into four titled groups. Each constant holds a string resource for its
 * title and its SoundItem entries in the order listed, and the getters return both unchanged.
 */
package app.meditation;

import androidx.annotation.StringRes;

import net.syvovel.meditationsounds.R;

/**
 * Each of the 29 SoundItem constants appears in exactly one category: 10 in MUSIC, 7 in NATURE, 4
 * in ANIMALS and 8 in ASMR.
 */
public enum Category {
    MUSIC(R.string.music,
            SoundItem.PIANO_1, SoundItem.GUITAR, SoundItem.GUITAR_2, SoundItem.FLUTE,
            SoundItem.SPA, SoundItem.STONES, SoundItem.BELLS, SoundItem.WIND_CHIMES,
            SoundItem.INDIAN_SINGER, SoundItem.MONKS),

    NATURE(R.string.nature,
            SoundItem.CREEK, SoundItem.RAIN, SoundItem.RAIN_ON_LEAVES, SoundItem.THUNDERS,
            SoundItem.WIND_SOFT, SoundItem.WIND_STRONG, SoundItem.FIRE),

    ANIMALS(R.string.animals,
            SoundItem.BIRDS_1, SoundItem.BIRDS_2, SoundItem.CROW, SoundItem.DEER),

    ASMR(R.string.title_asmr,
            SoundItem.ASMR_SCRATCHING, SoundItem.ASMR_TAPPING, SoundItem.ASMR_PAGE_TURNING,
            SoundItem.ASMR_CHEWING, SoundItem.ASMR_WHISPERING, SoundItem.ASMR_BREATHING,
            SoundItem.ASMR_CRACKLING, SoundItem.ASMR_CAT_PURRING);

    private int titleRes;
    private SoundItem[] items;

    /**
     * The varargs array is stored as the items field itself, so getItems returns that same array
     * on every call.
     */
    Category(@StringRes int titleRes, SoundItem... items) {
        this.titleRes = titleRes;
        this.items = items;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public SoundItem[] getItems() {
        return items;
    }
}
