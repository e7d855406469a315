package model;

import app.meditation.SoundItem;

/**
 * An effect sound added to a scene, with its volume (0-100).
 */
public class EffectItem {
    private final SoundItem sound;
    private int volume;

    public EffectItem(SoundItem sound, int volume) {
        this.sound = sound;
        this.volume = volume;
    }

    public SoundItem getSound() {
        return sound;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Package-private, so only model classes such as Preset change the volume. No range check is
     * done here.
     */
    void setVolume(int volume) {
        this.volume = volume;
    }
}
