/*
 * Holds the last fetched per-package config map with its fetch time, and reports expiry when
 * either is missing or the timestamp is stale.
 */
package app.promos

import com.torverel.trumpet.model.GlobalConfig
import trumpet2.CacheExpiry

internal object ConfigCache {

    var configsTimestamp: Long? = null
    var configs: Map<String, Map<String, GlobalConfig>>? = null

    val isExpired: Boolean
        get() {
            val timestamp = configsTimestamp

            return if (configs == null || timestamp == null) true else CacheExpiry.isStale(timestamp)
        }
}
