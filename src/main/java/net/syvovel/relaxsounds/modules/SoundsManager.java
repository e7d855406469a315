/*
 * Scene-based mixing contract built on PlaylistProvider: select a scene by id, edit its effects
 * and base volume, control playback and list the scenes.
 */
package net.syvovel.relaxsounds.modules;

import java.util.List;

import app.meditation.SoundItem;

import model.EffectItem;
import model.SceneData;

public interface SoundsManager extends PlayerControl.PlaylistProvider {

    void addEffect(EffectItem sound);

    void selectPreset(int sceneId);

    void clear();

    SceneData getCurrentPreset();

    void changeVolume(EffectItem sound);

    String getPresetName();

    void removeEffect(SoundItem sound);

    void pause();

    void setBaseVolume(int volume);

    void addListener(SoundsListener l);

    void removeListener(SoundsListener l);

    boolean isPlaying();

    void resume();

    List<SceneData> getPlaylist();

    /**
     * Receives effect additions, removals and volume changes on the current scene.
     */
    public interface SoundsListener {
        void onSoundAdded(EffectItem sound);
        void onSoundRemoved(SoundItem sound);
        void onVolumeChanged(SoundItem sound, int volume);
    }
}
