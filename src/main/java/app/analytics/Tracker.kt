package app.analytics

import android.os.Bundle

/**
 * The host app's analytics as Trumpet reports to it: named events with their params, and errors.
 * The app implements it (app.setup.AnalyticsTracker) and hands it to Trumpet.initialize.
 */
interface Tracker {
    fun logEvent(event: String, params: Bundle)

    /**
     * Receives a finished message, such as AnalyticsWrapper.logError's "Trumpet fetch failed: ..."
     * line.
     */
    fun recordError(errorMessage: String)
}
