package app.soundlist

import model.SceneData

/**
 * A scene row.
 */
class SceneItem(val scene: SceneData) : SoundListItem()
