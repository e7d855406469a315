package app.setup

import android.os.Bundle
import app.analytics.Tracker
import app.util.ErrorReporter
import app.util.SdkBootstrap
import com.google.firebase.crashlytics.FirebaseCrashlytics

// Forwards the carousel SDK's events to the app's analytics and its errors to Crashlytics.
object AnalyticsTracker : Tracker {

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
}
