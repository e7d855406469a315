package trumpet2

import android.content.Context
import app.promos.ConfigCache
import app.promos.PromoCache

/** Trumpet's stored state: its preferences and the cached config and promos. */
object LocalStorage {
    fun clear(context: Context) {
        context.getSharedPreferences(TrumpetPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
        PromoCache.promos = emptyList()
        PromoCache.lastFetchTime = null
        ConfigCache.configs = null
        ConfigCache.configsTimestamp = null
    }
}
