/*
 * Sends log lines, errors, events and screen names to the analytics tracker that tracker() looks
 * up again on every call, and skips the analytics step whenever that lookup gives null. Messages
 * and throwables go to logcat first, so they are kept even with no tracker, while events, screen
 * names and flushes are then dropped. The shorter entry points (logError, report, logEventType,
 * the push prompt and subscription ones) all end in logException or logEvent. The license user
 * property does not use the tracker; it is written straight through Ivory_Java's analytics.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.torverel.ivorysdk.core.Ivory_Java;

import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;
import analytics.Screen;
import analytics.UserProperty;
import api.AnalyticsTracker;
import app.sound.AdsManager;
import net.syvovel.relaxsounds.modules.ModulesManager;

/**
 * The app's one facade for analytics events, screens, log lines and errors. It reports through
 * ModulesManager's analytics module; before the modules are installed, it only writes to logcat.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    /**
     * Any RuntimeException thrown while getting the analytics module becomes null, so callers
     * handle both cases with one null check and a log call does not throw from this lookup.
     */
    private static AnalyticsTracker tracker() {
        try {
            return ModulesManager.getInstance().getAnalytics();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void log(String message) {
        // Written before the tracker lookup, so the message reaches logcat even when tracker()
        // gives null.
        Log.d(TAG, message);
        AnalyticsTracker tracker = tracker();
        if (tracker != null) tracker.logMessage(message);
    }

    public static void logError(String message) {
        // The message is wrapped in a new Exception so it goes through the same logcat and tracker
        // path as a real throwable, with a stack trace that starts in this method.
        logException(new Exception(message));
    }

    public static void logException(Throwable exception) {
        Log.w(TAG, exception);
        AnalyticsTracker tracker = tracker();
        if (tracker != null) tracker.logException(exception);
    }

    public static void report(Exception exception) {
        logException(exception);
    }

    public static void logEvent(AnalyticsEvent event) {
        // Only the category and action are sent; with no tracker the event is dropped, and unlike
        // log it writes no logcat line.
        AnalyticsTracker tracker = tracker();
        if (tracker != null) tracker.logDimensionEvent(event.getCategory(), event.getAction());
    }

    public static void logEventType(AnalyticsEvent event) {
        logEvent(event);
    }

    public static void logEventWithParams(AnalyticsEvent event, String label) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) tracker.logEventWithLabel(event.getCategory(), event.getAction(), label);
    }

    public static void logEventWithSource(AnalyticsEvent event, String source) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) {
            // The source is sent as an extra parameter under the key "source", next to the event's
            // category and action.
            tracker.logDimensionEvent(event.getCategory(), event.getAction(), new AnalyticsParam("source", source));
        }
    }

    public static void logTaggedEvent(AnalyticsEvent event, String label, String tag) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) {
            // The label goes in its own argument and the tag is sent as an extra parameter under
            // the key "item".
            tracker.logEventWithLabel(event.getCategory(), event.getAction(), label, new AnalyticsParam("item", tag));
        }
    }

    public static void logTimedEvent(AnalyticsEvent event, String label, int value) {
        AnalyticsTracker tracker = tracker();
        // The int value is widened to long for the tracker's detailed event.
        if (tracker != null) tracker.logDetailedEvent(event.getCategory(), event.getAction(), label, (long) value);
    }

    public static void logBundleEvent(String event, Bundle params) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) tracker.logEvent(event, params);
    }

    public static void logTrackedEventFrom(Screen screen) {
        logTrackedAction(screen.getScreenName());
    }

    /**
     * Reports the screen (or the scene, on the player) now in front.
     */
    public static void logTrackedAction(String screenName) {
        AnalyticsTracker tracker = tracker();
        if (tracker != null) tracker.setScreen(screenName);
    }

    public static void flushEvents() {
        AnalyticsTracker tracker = tracker();
        // Calls only the tracker's onStop.
        if (tracker != null) tracker.onStop();
    }

    public static void updatePurchaseStatus(Activity activity) {
        // Sets the same user property as updateUserProperties.
        updateUserProperties();
    }

    public static void updateUserProperties() {
        UserProperty license = UserProperty.LICENSE;
        // Goes straight to the SDK, so neither the null check nor the RuntimeException catch in
        // tracker() applies here.
        Ivory_Java.Instance.Analytics.SetUserProperty(license.getKey(), license.formatValue(AdsManager.isAdFree()));
    }

    public static void onSubscriptionScreenCreated() {
        logEvent(AnalyticsEvent.SUBSCRIPTION_SCREEN_SHOWN);
    }

    public static void logPushPrompt() {
        logEvent(AnalyticsEvent.PUSH_PROMPT_SHOWN);
    }

    public static void logPushPromptAllow() {
        logEvent(AnalyticsEvent.PUSH_PROMPT_ALLOWED);
    }

    public static void logPushPromptNotEnabled() {
        logEvent(AnalyticsEvent.PUSH_PROMPT_NOT_ENABLED);
    }
}
