/*
 * Holds one SceneData per ScenePreset value, tracks which one is current, and mirrors every edit
 * into the shared PlayerControl. Each scene's Preset comes from its saved JSON; if there is none,
 * it is built from the scene's defaults and any saved per-sound volumes. Edits follow a fixed
 * order: change the Preset, update the player, tell SoundsListeners, then save the Preset under
 * the scene's key. The selected scene id is stored separately, so the next construction picks the
 * same scene. Methods that edit the preset dereference currentPreset, so a scene must be selected
 * first.
 */
package net.syvovel.relaxsounds.modules;

import android.content.Context;

import meditation.AppConfig;
import meditation.ScenePreset;
import app.meditation.SoundItem;
import app.meditation.Theme;
import app.meditation.Track;

import app.util.ErrorReporter;
import app.util.PreferenceStore;
import json.JsonParser;
import util.Triple;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import model.EffectItem;
import model.Preset;
import model.SceneData;
import model.TrackVolume;

import analytics.AnalyticsEvent;

public class DefaultSoundsManager implements SoundsManager {

    private List<SceneData> soundList;
    private List<SoundsListener> listeners;
    /**
     * Null until a saved id matches a scene or selectPreset runs, and null again after clear.
     */
    private SceneData currentPreset;


    public DefaultSoundsManager(Context context) {
        soundList = new ArrayList<>();
        listeners = new ArrayList<>();

        // A saved id that matches no scene, such as the -1 written by clear, leaves currentPreset
        // null. The player is not started here.
        int selectedPresetId = loadSavedPresetId();

        for (ScenePreset scenePreset : ScenePreset.values()) {
            Theme theme = scenePreset.getTheme();
            // The Play Pass flag is passed as personalized, which decides whether muted default
            // sounds are kept.
            Preset p = loadPreset(scenePreset, AppConfig.getInstance().isPlayPass());
            SceneData data = new SceneData(scenePreset, p, theme);
            soundList.add(data);

            if (scenePreset.getSceneId() == selectedPresetId) {
                currentPreset = data;
            }
        }
    }


    private Preset loadPreset(ScenePreset scenePreset, boolean personalized){
        Preset p = PreferenceStore.readJsonObject(scenePreset.getPresetKey(), new JsonParser<Preset>() {
            @Override
            public Preset parse(JSONObject obj) throws JSONException {
                return new Preset(obj);
            }
        });
        // Not saved yet, load defaults
        if (p == null) {
            p = buildPresetFromDefaults(scenePreset, personalized);
        }
        return p;
    }


    private Preset buildPresetFromDefaults(ScenePreset scenePreset, boolean personalized){
        Track track = scenePreset.getTrack();
        int defaultVolume = scenePreset.getDefaultVolume();

        TrackVolume tv = new TrackVolume(track, defaultVolume);

        List<EffectItem> effects = new ArrayList<>();
        List<Triple<SoundItem, Integer, String>> sounds = scenePreset.getSoundDefaults();
        for (Triple<SoundItem, Integer, String> s : sounds) {
            SoundItem soundItem = s.first();
            int volume = s.second();
            String volumeKey = s.third();

            // -1 marks a volume that was never saved. Example: a default of 40 with no saved value
            // stays 40. A saved 0 drops the sound, unless personalized, in which case it is kept
            // at volume 0.
            int loadedVolume = PreferenceStore.read(new PreferenceStore.PrefKey<>(volumeKey, Integer.class, -1));
            if (loadedVolume != -1) {
                volume = loadedVolume;
            }

            // Muted sounds are only kept when personalized
            if (volume != 0 || personalized) {
                effects.add(new EffectItem(soundItem, volume));
            }
        }

        return new Preset(tv, effects);
    }


    private void notifySoundAdded(EffectItem sound) {
        for (SoundsListener l : listeners) {
            l.onSoundAdded(sound);
        }
    }


    private void notifySoundRemoved(SoundItem sound) {
        for (SoundsListener l : listeners) {
            l.onSoundRemoved(sound);
        }
    }


    private void notifyVolumeChanged(SoundItem sound, int volume) {
        for (SoundsListener l : listeners) {
            l.onVolumeChanged(sound, volume);
        }
    }


    private void savePreset() {
        Preset p = currentPreset.getPreset();
        ScenePreset pr = currentPreset.getScenePreset();
        try {
            PreferenceStore.writeJsonObject(pr.getPresetKey(), p);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }


    @Override
    public List<TrackVolume> getSoundList() {
        if (currentPreset != null) {
            return currentPreset.getPreset().getSoundList();
        }
        return new ArrayList<>();
    }


    @Override
    public String getPresetName() {
        if (currentPreset != null) {
            return currentPreset.getScenePreset().name();
        }
        return "NOT_SET";
    }


    @Override
    public void removeEffect(SoundItem sound) {
        currentPreset.getPreset().removeEffect(sound);
        getPlayer().removeSound(new TrackVolume(sound.getTrack(), 0));
        notifySoundRemoved(sound);
        savePreset();
        // Logged after saving; getPresetName returns the scene's enum name here because
        // currentPreset is set.
        ErrorReporter.logTaggedEvent(AnalyticsEvent.EFFECT_REMOVED, getPresetName(), sound.name());
    }


    @Override
    public void setBaseVolume(int volume) {
        currentPreset.getPreset().setBaseVolume(volume);
        getPlayer().setVolume(currentPreset.getPreset().getBase().getTrack(), volume);
        savePreset();
    }


    @Override
    public void addEffect(EffectItem sound) {
        currentPreset.getPreset().addEffect(sound);
        getPlayer().addSound(new TrackVolume(sound.getSound().getTrack(), sound.getVolume()));
        notifySoundAdded(sound);
        savePreset();

        ErrorReporter.logTaggedEvent(AnalyticsEvent.EFFECT_ADDED, getPresetName(), sound.getSound().name());
    }


    @Override
    public void clear() {
        currentPreset = null;
        // Storing -1 means the next DefaultSoundsManager starts with no scene selected.
        saveSavedPresetId(-1);
        getPlayer().clearSounds();
    }


    @Override
    public void changeVolume(EffectItem sound) {
        SoundItem soundItem = sound.getSound();
        int volume = sound.getVolume();
        currentPreset.getPreset().setEffectVolume(soundItem, volume);
        getPlayer().setVolume(soundItem.getTrack(), volume);
        notifyVolumeChanged(soundItem, volume);
        savePreset();
    }


    @Override
    public void selectPreset(int sceneId) {
        // An id with no matching scene does nothing.
        for (SceneData data : soundList) {
            if (data.getScenePreset().getSceneId() == sceneId) {
                switchPreset(data);
                return;
            }
        }
    }


    public void switchPreset(SceneData preset) {
        // Don't restart the player if the same preset is already playing
        if (currentPreset == preset && getPlayer().isPlaying()) {
            return;
        }
        currentPreset = preset;
        saveSavedPresetId(currentPreset.getScenePreset().getSceneId());

        PlayerControl p = getPlayer();
        // The player is emptied, refilled from the scene's list and then started, so no sound from
        // the previous scene remains.
        p.clearSounds();
        List<TrackVolume> effects = preset.getPreset().getSoundList();
        for (TrackVolume effect : effects) {
            p.addSound(effect);
        }
        p.play();
    }


    private PlayerControl getPlayer() {
        // Looked up on each call instead of being held. The constructor never calls this. That
        // matters because ModulesManager builds the player from getSounds(), so a call during
        // construction would create a second manager.
        return ModulesManager.getInstance().getPlayer();
    }


    private int loadSavedPresetId() {
        return PreferenceStore.read(PreferenceStore.selectedSceneId);
    }


    private void saveSavedPresetId(int presetId) {
        PreferenceStore.write(PreferenceStore.selectedSceneId, presetId);
    }


    @Override
    public void addListener(SoundsListener listener) {
        listeners.add(listener);
    }


    @Override
    public void removeListener(SoundsListener listener) {
        listeners.remove(listener);
    }


    @Override
    public boolean isPlaying() {
        // False when no scene is selected, even if the player reports playing.
        return currentPreset != null && getPlayer().isPlaying();
    }


    @Override
    public void resume() {
        getPlayer().play();
    }


    @Override
    public void pause() {
        getPlayer().pause();
    }


    @Override
    public List<SceneData> getPlaylist() {
        // Returns the internal list itself, not a copy.
        return soundList;
    }


    @Override
    public SceneData getCurrentPreset() {
        return currentPreset;
    }
}
