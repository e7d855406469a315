package analytics

import java.util.Locale

/**
 * The purchase event the paywall hands to Trumpet's analytics. reset() starts the record of a
 * finished purchase; currentEvent() names the recorded event in the lowercase form of Trumpet's
 * own events ("iap_premium_purchased"), or is empty while nothing is recorded.
 */
object PurchaseTracker {
    /**
     * Null until reset() is first called. Nothing here sets it back to null, so currentEvent()
     * stays non-empty from then on.
     */
    private var event: AnalyticsEvent? = null

    fun reset() {
        event = AnalyticsEvent.IAP_PREMIUM_PURCHASED
    }

    fun currentEvent(): String = event?.name?.lowercase(Locale.US).orEmpty()
}
