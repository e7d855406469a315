/*
 * Sends app analytics to the Ivory SDK and crash logs to Firebase Crashlytics. logDetailedEvent is
 * the main path: logEventWithLabel and logDimensionEvent pass into it with a null value or label.
 * It joins category and action into one snake_case event name and attaches a JSON string of label,
 * value and dimensions. isEnabled reads optedOut and decides whether events are sent or only
 * written to logcat, and whether the license user property is set at construction. Crashlytics
 * calls also need performance consent.
 */
package net.syvovel.relaxsounds.modules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torverel.ivorysdk.core.Ivory_Java;

import app.util.PreferenceStore;
import app.util.SdkBootstrap;

import api.AnalyticsTracker;

import analytics.AnalyticsParam;
import analytics.UserProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsModule implements AnalyticsTracker {

    private boolean optedOut = false;


    AnalyticsModule(Context context) {
        if (isEnabled()) {
            setUserProperties();
        }
    }


    @Override
    public void setScreen(String screenName) {

    }


    @Override
    public void logEvent(String category, Bundle params) {
        // Not gated by isEnabled. A null bundle selects the category-only overload instead of
        // passing null on.
        if (params != null) {
            Ivory_Java.AnalyticsHelper.LogEvent(category, params);
        } else {
            Ivory_Java.AnalyticsHelper.LogEvent(category);
        }
    }


    @Override
    public void onStop() {

    }


    @Override
    public void logMessage(String message) {
        // Both the opt-out flag and the SDK's performance consent must allow it; otherwise the
        // message is dropped.
        if (isEnabled() && SdkBootstrap.INSTANCE.hasPerformanceConsent()) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }


    @Override
    public void logException(Throwable exception) {
        if (isEnabled() && SdkBootstrap.INSTANCE.hasPerformanceConsent()) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    @SuppressLint("InvalidAnalyticsName")
    @Override
    public void logDetailedEvent(String category, String action, String label, Long value, AnalyticsParam... dims) {
        if (isEnabled()) {
            // Keys are added only when there is data for them: a null label or value and an empty
            // dims array leave their key out, so the JSON may be {}.
            JSONObject params = new JSONObject();
            try {
                if (label != null) {
                    params.put("label", label);
                }
                if (value != null) {
                    params.put("value", value);
                }
                if (dims.length > 0) {
                    // Each formatted param is followed by a space, so two dims give "a b " with a
                    // trailing space.
                    StringBuilder dimBuilder = new StringBuilder();
                    for (AnalyticsParam d : dims) {
                        dimBuilder.append(d.format());
                        dimBuilder.append(" ");
                    }
                    if (dims.length > 0) {
                        params.put("dimensions", dimBuilder.toString());
                    }
                }
            } catch (JSONException e) {
                // A JSON failure is rethrown unchecked instead of dropping the event.
                throw new RuntimeException(e);
            }

            // Example: category " Sound Mixer" and action "Add Effect" give
            // "sound_mixer_add_effect". Only single spaces are replaced, so "a  b" becomes "a__b".
            // A null or empty action leaves just the category part.
            String eventName = category.trim().toLowerCase().replace(" ", "_");
            if (!TextUtils.isEmpty(action)) {
                eventName += "_" + action.trim().toLowerCase().replace(" ", "_");
            }
            Ivory_Java.Instance.Analytics.LogEvent(eventName, params.toString());
        } else {
            // Log-only path: the same fields go to logcat under the ANALYTICS_MODULE tag instead
            // of being sent.
            String log = "EVENT: " + category + " | " + action;
            if (label != null) {
                log += " | LABEL: " + label;
            }
            if (value != null) {
                log += " | VALUE: " + value;
            }
            if (dims.length > 0) {
                log += "    | DIMS:";
            }
            if (dims.length > 0) {
                for (AnalyticsParam d : dims) {
                    log += " " + d.format();
                }
            }
            Log.d("ANALYTICS_MODULE", log);
        }
    }


    @Override
    public void logEventWithLabel(String category, String action, String label, AnalyticsParam... dims) {
        logDetailedEvent(category, action, label, null, dims);
    }


    @Override
    public void logDimensionEvent(String category, String action, AnalyticsParam... dims) {
        logEventWithLabel(category, action, null, dims);
    }



    private void setUserProperties() {
        Ivory_Java.AnalyticsBinding analytics = Ivory_Java.Instance.Analytics;
        UserProperty prop = UserProperty.LICENSE;

        // The ad-free purchase flag becomes the LICENSE user property, and the enum formats the
        // value itself.
        boolean adFree = PreferenceStore.read(PreferenceStore.adFreeVersionPurchased);
        analytics.SetUserProperty(prop.getKey(), prop.formatValue(adFree));
    }


    private boolean isEnabled() {
        return !optedOut;
    }
}
