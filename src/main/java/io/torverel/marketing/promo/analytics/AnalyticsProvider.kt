/*
 * Declares the sink that receives an event name with an optional parameter Bundle.
 */
package io.torverel.marketing.promo.analytics

import android.os.Bundle

interface AnalyticsProvider {
    fun trackEvent(eventName: String, params: Bundle? = null)
}
