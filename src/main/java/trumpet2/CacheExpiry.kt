/*
 * Reports a timestamp stale once the configured refresh interval, counted in hours, has elapsed
 * since it.
 */
package trumpet2

import app.promos.ConfigDataProvider
import java.util.concurrent.TimeUnit

object CacheExpiry {
    fun isStale(timestamp: Long): Boolean {
        val expiryMillis = TimeUnit.HOURS.toMillis(ConfigDataProvider.getRefreshInterval().toLong())
        return System.currentTimeMillis() - timestamp >= expiryMillis
    }
}
