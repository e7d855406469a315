/*
 * Callers set the current screen and log bundled events, free text and exceptions. Category/action
 * events come in three levels of detail, each taking any number of AnalyticsParam dimensions.
 */
package api;

import android.os.Bundle;

import analytics.AnalyticsParam;

/**
 * The analytics module: events, screens, log lines and exceptions.
 */
public interface AnalyticsTracker {
    void setScreen(String screenName);

    void logEvent(String category, Bundle params);

    void onStop();

    void logMessage(String message);

    void logException(Throwable exception);

    /**
     * value is a boxed Long, so a caller may pass null.
     */
    void logDetailedEvent(String category, String action, String label, Long value, AnalyticsParam... dims);

    void logEventWithLabel(String category, String action, String label, AnalyticsParam... dims);

    void logDimensionEvent(String category, String action, AnalyticsParam... dims);
}
