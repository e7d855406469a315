package app.promos

import com.torverel.trumpet.model.Promo
import trumpet2.CacheExpiry

object PromoCache {
    var promos: List<Promo> = emptyList()
    /**
     * Null until a fetch completes; it is set even when the response is unsuccessful.
     */
    var lastFetchTime: Long? = null

    // True when the cached promo list is missing or has expired.
    fun isStale() =
        promos.isEmpty() || lastFetchTime == null ||
                CacheExpiry.isStale(lastFetchTime ?: 0)
}
