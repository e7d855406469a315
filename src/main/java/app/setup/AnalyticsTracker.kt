package app.setup

import android.os.Bundle
import app.analytics.Tracker
import app.util.ErrorReporter
import app.util.SdkBootstrap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.torverel.marketing.promo.analytics.AnalyticsProvider

// Forwards the carousel SDK's and the marketing promo's events to the app's analytics and the
// carousel's errors to Crashlytics.
object AnalyticsTracker : Tracker, AnalyticsProvider {

    override fun recordError(errorMessage: String) {
        // Errors are dropped without performance consent, while logEvent forwards events
        // regardless of consent.
        if (!SdkBootstrap.hasPerformanceConsent()) return
        FirebaseCrashlytics.getInstance().recordException(
            Exception(errorMessage)
        )
    }

    override fun logEvent(event: String, params: Bundle) {
        ErrorReporter.logBundleEvent(event, params)
    }

    override fun trackEvent(eventName: String, params: Bundle?) {
        ErrorReporter.logBundleEvent(eventName, params)
    }
}
