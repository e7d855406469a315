/*
 * A fixed catalogue of scenes, each tying an id, a Theme, a base Track with its volume and a
 * premium flag to optional starting effects. The effects arrive as a flat varargs array of
 * sound/volume pairs, which getSoundDefaults turns into triples. Each triple also carries the
 * preference key a user's volume for that effect in that scene is stored under. getPresetKey names
 * the saved mix of a scene the same way, from the constant's name. Whether a scene is locked is
 * worked out at call time from the ad-free state, not fixed when the constant is built.
 */
package meditation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.meditation.SoundItem;
import app.meditation.Theme;
import app.meditation.Track;
import app.sound.AdsManager;
import app.util.PreferenceStore;
import util.Triple;

/**
 * The scenes of the home list: id, look, base track and volume, and the effects a new scene
 * starts with. The effect volumes can be overridden by a value saved under each effect's key.
 */
public enum ScenePreset {
    SOFT_PIANO(1, Theme.SOFT_PIANO, Track.EFFECT_PIANO, 80, false, SoundItem.RAIN, 30),
    PEACEFUL_LAKE(2, Theme.PEACEFUL_LAKE, Track.MAIN_PEACEFUL_LAKE, 80, false, SoundItem.BIRDS_1, 40),
    GENTLE_MORNING(3, Theme.GENTLE_MORNING, Track.MAIN_GENTLE_MORNING, 80, false, SoundItem.CREEK, 40),
    SUNRISE(4, Theme.SUNRISE, Track.EFFECT_BIRDS, 70, false, SoundItem.WIND_SOFT, 40),
    HEAVEN(5, Theme.HEAVEN, Track.MAIN_HEAVEN, 80, false, SoundItem.WIND_CHIMES, 30),
    PERFECT_RAIN(6, Theme.PERFECT_RAIN, Track.MAIN_PERFECT_RAIN, 80, false, SoundItem.THUNDERS, 30),
    INSPIRATION(7, Theme.INSPIRATION, Track.MAIN_INSPIRATION, 80, false, SoundItem.FLUTE, 40),
    AUTUMN_FOREST(8, Theme.AUTUMN_FOREST, Track.MAIN_AUTUMN_FOREST, 80, true, SoundItem.CROW, 30),
    CONVENT(9, Theme.CONVENT, Track.MAIN_CONVENT, 80, true, SoundItem.BELLS, 30),
    SEASIDE_RELAXATION(10, Theme.SEASIDE_RELAXATION, Track.MAIN_SEASIDE_RELAXATION, 80, true, SoundItem.WIND_STRONG, 30),
    TEMPLE_IN_THE_HILLS(11, Theme.TEMPLE_IN_THE_HILLS, Track.MAIN_TEMPLE_IN_THE_HILLS, 80, true, SoundItem.MONKS, 30),
    MYSTIC_TEMPLE(12, Theme.MYSTIC_TEMPLE, Track.MAIN_MYSTIC_TEMPLE, 80, true, SoundItem.INDIAN_SINGER, 30),
    /**
     * ASMR scenes pass no effect pairs, so their getSoundDefaults returns an empty list.
     */
    ASMR_SCRATCHING(13, Theme.ASMR_SCRATCHING, Track.ASMR_SCRATCHING, 80, false),
    ASMR_TAPPING(14, Theme.ASMR_TAPPING, Track.ASMR_TAPPING, 80, false),
    ASMR_PAGE_TURNING(15, Theme.ASMR_PAGE_TURNING, Track.ASMR_PAGE_TURNING, 80, false),
    ASMR_CHEWING(16, Theme.ASMR_CHEWING, Track.ASMR_CHEWING, 80, false),
    ASMR_WHISPERING(17, Theme.ASMR_WHISPERING, Track.ASMR_WHISPERING, 80, false),
    ASMR_BREATHING(18, Theme.ASMR_BREATHING, Track.ASMR_BREATHING, 80, true),
    ASMR_CRACKLING(19, Theme.ASMR_CRACKLING, Track.ASMR_CRACKLING, 80, true),
    ASMR_CAT_PURRING(20, Theme.ASMR_CAT_PURRING, Track.ASMR_CAT_PURRING, 80, true);

    /**
     * Runs 1 to 20 in declaration order, so it is one more than ordinal(), which starts at 0.
     */
    private final int sceneId;
    private final Theme theme;
    private final Track track;
    private final int defaultVolume;
    private final boolean premium;
    /**
     * Flat array alternating SoundItem then Integer, e.g. SOFT_PIANO holds [RAIN, 30].
     */
    private final Object[] effectDefaults;

    /**
     * effectDefaults holds pairs of a SoundItem and its starting volume.
     */
    ScenePreset(int sceneId, Theme theme, Track track, int defaultVolume, boolean premium, Object... effectDefaults) {
        this.sceneId = sceneId;
        this.theme = theme;
        this.track = track;
        this.defaultVolume = defaultVolume;
        this.premium = premium;
        this.effectDefaults = effectDefaults;
    }

    public int getSceneId() {
        return sceneId;
    }

    public Theme getTheme() {
        return theme;
    }

    public Track getTrack() {
        return track;
    }

    public int getDefaultVolume() {
        return defaultVolume;
    }

    /**
     * True for a premium scene while the ad-free purchase is missing.
     */
    public boolean isPremium() {
        return premium && !AdsManager.isAdFree();
    }

    public PreferenceStore.PrefKey<JSONObject> getPresetKey() {
        // The key is built from the constant name, e.g. "PRESET_SOFT_PIANO", so renaming a
        // constant points it at a different stored value. The default is null when nothing is
        // saved.
        return new PreferenceStore.PrefKey<>("PRESET_" + name(), JSONObject.class, null);
    }

    /**
     * Each effect with its default volume and the key of a volume saved for it in this scene.
     */
    public List<Triple<SoundItem, Integer, String>> getSoundDefaults() {
        List<Triple<SoundItem, Integer, String>> defaults = new ArrayList<>();
        // Stepping by two while i + 1 is in range takes whole pairs only. SOFT_PIANO's length of 2
        // gives one triple, and a trailing unpaired element would be skipped.
        for (int i = 0; i + 1 < effectDefaults.length; i += 2) {
            // The casts depend on the sound-then-volume order; a swapped pair throws
            // ClassCastException here.
            SoundItem sound = (SoundItem) effectDefaults[i];
            // For SOFT_PIANO with RAIN the key is "VOLUME_SOFT_PIANO_RAIN", so each scene keeps
            // its own volume for the same sound.
            defaults.add(new Triple<>(sound, (Integer) effectDefaults[i + 1], "VOLUME_" + name() + "_" + sound.name()));
        }
        return defaults;
    }
}
