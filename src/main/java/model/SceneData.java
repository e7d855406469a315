package model;

import app.meditation.Theme;
import meditation.ScenePreset;

/**
 * A scene as the app lists and plays it: which scene, its current mix and its look.
 */
public class SceneData {
    private final ScenePreset scenePreset;
    private final Preset preset;
    /**
     * The theme is kept apart from scenePreset.getTheme(), and nothing here checks that the two
     * match.
     */
    private final Theme theme;

    public SceneData(ScenePreset scenePreset, Preset preset, Theme theme) {
        this.scenePreset = scenePreset;
        this.preset = preset;
        this.theme = theme;
    }

    public ScenePreset getScenePreset() {
        return scenePreset;
    }

    public Preset getPreset() {
        return preset;
    }

    public Theme getTheme() {
        return theme;
    }
}
