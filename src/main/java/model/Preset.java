/*
 * Holds a scene's mix as one base TrackVolume plus an ordered, mutable list of EffectItem entries.
 * It converts to and from JSON with the keys track, volume and effects, where each effect is a
 * sound id and a volume. getSoundList flattens the mix into one TrackVolume per sound. The base is
 * replaced as a whole, while effect volumes are changed in place on the EffectItem objects.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.meditation.SoundItem;
import app.meditation.Track;
import json.JsonSerializable;

/**
 * A scene's mix: its base track and volume plus the effects added to it. Saved as JSON per scene.
 */
public class Preset implements JsonSerializable {
    private TrackVolume base;
    private final List<EffectItem> effects;

    public Preset(TrackVolume base, List<EffectItem> effects) {
        this.base = base;
        // Copies the list, so later changes to the caller's list do not reach this preset.
        this.effects = new ArrayList<>(effects);
    }

    public Preset(JSONObject json) throws JSONException {
        // A missing track, volume or effects key makes the org.json getter throw JSONException, so
        // a partial object fails as a whole.
        base = new TrackVolume(Track.findById(json.getInt("track")), json.getInt("volume"));
        effects = new ArrayList<>();
        JSONArray array = json.getJSONArray("effects");
        for (int i = 0; i < array.length(); i++) {
            JSONObject effect = array.getJSONObject(i);
            SoundItem sound = SoundItem.findById(effect.getInt("sound"));
            // Effects whose sound id no longer resolves are dropped, so the rest of a saved mix
            // still loads.
            if (sound != null) {
                effects.add(new EffectItem(sound, effect.getInt("volume")));
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (EffectItem effect : effects) {
            array.put(new JSONObject().put("sound", effect.getSound().getId()).put("volume", effect.getVolume()));
        }
        return new JSONObject().put("track", base.getTrack().getId()).put("volume", base.getVolume())
                .put("effects", array);
    }

    /**
     * The base track first, then each effect's track.
     */
    public List<TrackVolume> getSoundList() {
        List<TrackVolume> list = new ArrayList<>();
        list.add(base);
        for (EffectItem effect : effects) {
            list.add(new TrackVolume(effect.getSound().getTrack(), effect.getVolume()));
        }
        return list;
    }

    public TrackVolume getBase() {
        return base;
    }

    public void setBaseVolume(int volume) {
        base = new TrackVolume(base.getTrack(), volume);
    }

    public List<EffectItem> getEffects() {
        // Returns the live list: changes made by callers alter this preset directly.
        return effects;
    }

    public void addEffect(EffectItem effect) {
        effects.add(effect);
    }

    public void removeEffect(SoundItem sound) {
        for (int i = 0; i < effects.size(); i++) {
            // Matches by identity and removes only the first entry for that sound.
            if (effects.get(i).getSound() == sound) {
                effects.remove(i);
                return;
            }
        }
    }

    public void setEffectVolume(SoundItem sound, int volume) {
        // Unlike removeEffect, this updates every entry that holds the sound.
        for (EffectItem effect : effects) {
            if (effect.getSound() == sound) {
                effect.setVolume(volume);
            }
        }
    }
}
