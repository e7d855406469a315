package app.moreapps

import app.util.PlayPassManager

/**
 * Whether the home list ends with the more-apps row: not in Play Pass, where other apps are not
 * promoted.
 */
object MoreAppsManager {
    /**
     * Asked on every call, not cached, so a Play Pass change shows at the next check.
     */
    fun isAvailable(): Boolean = !PlayPassManager.hasPlayPassAccess()
}
