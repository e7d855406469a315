/*
 * Stores the Trumpet module's flags and settings in a single private SharedPreferences file. The
 * file is looked up again on every call, and each setter uses apply(), so writes are asynchronous
 * and return before they reach disk. The setters are paired with getters that return false, 0, an
 * empty list or null when a key has never been written. DebugMenu writes the enforced environment
 * and the force-badge flag here, and other code reads them back.
 */
package trumpet2

import android.content.Context
import android.content.SharedPreferences
import com.torverel.trumpet.model.Environment

object TrumpetPrefs {
    /**
     * internal so that code elsewhere in the module can open the same preferences file by name.
     */
    internal const val PREFS_NAME = "com.torverel.trumpet.prefs"

    // Keys
    private const val KEY_SHOW_NOTIFICATIONS_BADGE = "com.torverel.trumpet.KEY_SHOW_NOTIFICATIONS_BADGE"
    private const val KEY_CAROUSEL_IS_COLLAPSED = "com.torverel.trumpet.KEY_CAROUSEL_IS_COLLAPSED"
    private const val KEY_HAS_NEW_CONTENT = "com.torverel.trumpet.KEY_HAS_NEW_CONTENT"
    private const val KEY_CAROUSEL_LAST_VISIBLE_POSITION =
        "com.torverel.trumpet.KEY_CAROUSEL_LAST_VISIBLE_POSITION"
    private const val KEY_CONTENT_IDS_LIST = "com.torverel.trumpet.KEY_CONTENT_IDS_LIST"
    private const val KEY_FORCE_SHOW_NOTIFICATION_BADGE =
        "com.torverel.trumpet.KEY_FORCE_SHOW_NOTIFICATION_BADGE"
    private const val KEY_ENFORCE_ENVIRONMENT = "com.torverel.trumpet.KEY_ENFORCE_ENVIRONMENT"
    private const val KEY_INBOX_VERSION = "com.torverel.trumpet.KEY_INBOX_VERSION"
    private const val KEY_CONTENT_HOST = "com.torverel.trumpet.KEY_CONTENT_HOST"

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getShowNotificationsBadge(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_SHOW_NOTIFICATIONS_BADGE, false)
    }

    fun setShowNotificationsBadge(context: Context, show: Boolean) {
        prefs(context).edit().putBoolean(KEY_SHOW_NOTIFICATIONS_BADGE, show).apply()
    }

    fun setCarouselCollapsed(context: Context, collapsed: Boolean) {
        prefs(context).edit().putBoolean(KEY_CAROUSEL_IS_COLLAPSED, collapsed).apply()
    }

    fun isCarouselCollapsed(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_CAROUSEL_IS_COLLAPSED, false)
    }

    fun setHasNewContent(context: Context, hasNew: Boolean) {
        prefs(context).edit().putBoolean(KEY_HAS_NEW_CONTENT, hasNew).apply()
    }

    fun hasNewContent(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_HAS_NEW_CONTENT, false)
    }

    fun setCarouselLastVisiblePosition(context: Context, position: Int) {
        prefs(context).edit().putInt(KEY_CAROUSEL_LAST_VISIBLE_POSITION, position).apply()
    }

    fun getCarouselLastVisiblePosition(context: Context): Int {
        // Returns 0 until a position has been saved, which is also a valid carousel position.
        return prefs(context).getInt(KEY_CAROUSEL_LAST_VISIBLE_POSITION, 0)
    }

    /**
     * The list of contentIds tracked locally.
     */
    fun setContentIds(context: Context, contentIds: List<String>) {
        // The ids are stored as a set, so duplicates collapse and order is lost; for example,
        // ["a","b","a"] is read back as two ids in no guaranteed order.
        prefs(context).edit().putStringSet(KEY_CONTENT_IDS_LIST, contentIds.toSet()).apply()
    }

    fun getContentIds(context: Context): List<String> {
        // If the key is missing, getContentIds returns an empty list.
        return prefs(context).getStringSet(KEY_CONTENT_IDS_LIST, emptySet())?.toList()
            ?: emptyList()
    }

    fun setForceShowBadge(context: Context, forceShow: Boolean) {
        prefs(context).edit().putBoolean(KEY_FORCE_SHOW_NOTIFICATION_BADGE, forceShow).apply()
    }

    fun getForceShowBadge(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_FORCE_SHOW_NOTIFICATION_BADGE, false)
    }

    fun setEnforcedEnvironment(context: Context, environment: Environment?) {
        // A null environment makes putString store null, which SharedPreferences treats as
        // removing the key, so the getter then returns null.
        prefs(context).edit().putString(KEY_ENFORCE_ENVIRONMENT, environment?.value).apply()
    }

    fun getEnforcedEnvironment(context: Context): Environment? {
        // A missing key returns null right away; a stored string is mapped back to an Environment
        // through getByValue.
        val value = prefs(context).getString(KEY_ENFORCE_ENVIRONMENT, null) ?: return null
        return Environment.getByValue(value)
    }

    /**
     * A content host such as "http://localhost:8080" (the stand-in server in stubs/) that serves the
     * config, inbox and banner instead of Trumpet's own hosts; null goes back to those.
     */
    fun setContentHost(context: Context, host: String?) {
        // Passing null removes the key, so getContentHost returns null afterwards.
        prefs(context).edit().putString(KEY_CONTENT_HOST, host).apply()
    }

    fun getContentHost(context: Context): String? {
        return prefs(context).getString(KEY_CONTENT_HOST, null)
    }

    /**
     * Stores the version as an Int; this object has no getter for it.
     */
    fun setInboxVersion(context: Context, inboxVersion: Int) {
        prefs(context).edit().putInt(KEY_INBOX_VERSION, inboxVersion).apply()
    }
}
