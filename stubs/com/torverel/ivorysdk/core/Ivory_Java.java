// Stand-in for the maker's Ivory SDK core (events, ads, consents, analytics, metrics, debug menu; not served).
package com.torverel.ivorysdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One instance holds the SDK's modules. No ad is ever shown: an emitted event completes at once with
 * "closed". Consents become given when {@link PlatformHelper#StartConsentProcess} runs. Analytics goes
 * to the Android log. Metrics and the user id are kept in the SDK's own preferences.
 */
public final class Ivory_Java {
    static final String TAG = "Ivory";
    public static final Ivory_Java Instance = new Ivory_Java();

    public enum SystemEvents { ADS_INTERSTITIAL_Loaded, NOTIFICATIONS_MESSAGE_Received, DEBUG_RenderDebug }

    public enum SystemMetrics { APPLICATION_LaunchCount }

    public enum ConsentCategory { Performance }

    public enum ConsentStatus { Unknown, ConsentGiven }

    public interface OneTimeListener {
        void invoke(String eventName, String eventData);
    }

    public interface EventListener {
        void invoke(String eventName, String eventData);
    }

    /** Returns true to be removed after this call. */
    public interface RemovableListener {
        boolean invoke(String eventName, String eventData);
    }

    public final EventsBinding Events = new EventsBinding();
    public final AdsBinding Ads = new AdsBinding();
    public final AnalyticsBinding Analytics = new AnalyticsBinding();
    public final NotificationsBinding Notifications = new NotificationsBinding();
    public final ConsentsBinding Consents = new ConsentsBinding();
    public final MetricsBinding Metrics = new MetricsBinding();
    public final UserProfileBinding UserProfile = new UserProfileBinding();
    public final DebugBinding Debug = new DebugBinding();
    public final RemoteConfigsBinding RemoteConfigs = new RemoteConfigsBinding();

    private volatile JSONObject config = new JSONObject();

    private Ivory_Java() {
    }

    /** Reads the SDK config; returns false and keeps the old one when the text is no JSON object. */
    public boolean LoadConfig(String json) {
        PlatformHelper.Instance.attach();
        try {
            config = new JSONObject(json);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "LoadConfig: " + e.getMessage());
            return false;
        }
    }

    static String configString(String section, String key) {
        JSONObject part = Instance.config.optJSONObject(section);
        return part == null ? "" : part.optString(key, "");
    }

    static SharedPreferences prefs() {
        return prefs(PlatformHelper.Instance.GetApplication());
    }

    static SharedPreferences prefs(Context app) {
        return app == null ? null : app.getSharedPreferences("ivory_sdk", Context.MODE_PRIVATE);
    }

    public static final class EventsBinding {
        private final Map<String, List<RemovableListener>> listeners = new HashMap<>();

        public void Emit(String eventName) {
            Emit(eventName, null);
        }

        /** Reaches the event's listeners on the main thread, then reports the event "closed" to onDone. */
        public void Emit(String eventName, OneTimeListener onDone) {
            post(() -> {
                dispatch(eventName, "");
                if (onDone != null) onDone.invoke(eventName, "closed");
            });
        }

        public void AddOneTimeListener(SystemEvents event, OneTimeListener listener) {
            add(event, (name, data) -> {
                listener.invoke(name, data);
                return true;
            });
        }

        public void AddSystemEventListener(SystemEvents event, EventListener listener) {
            add(event, (name, data) -> {
                listener.invoke(name, data);
                return false;
            });
        }

        public void SystemAddRemovableListener(SystemEvents event, RemovableListener listener) {
            add(event, listener);
        }

        /** How the SDK's own modules (and a push or debug host) raise a system event, at once. */
        public void SystemEmit(SystemEvents event, String data) {
            dispatch(event.name(), data);
        }

        private synchronized void add(SystemEvents event, RemovableListener listener) {
            List<RemovableListener> list = listeners.get(event.name());
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(event.name(), list);
            }
            list.add(listener);
        }

        private void dispatch(String eventName, String data) {
            List<RemovableListener> current;
            synchronized (this) {
                List<RemovableListener> list = listeners.get(eventName);
                current = list == null ? new ArrayList<>() : new ArrayList<>(list);
            }
            for (RemovableListener listener : current) {
                if (listener.invoke(eventName, data)) {
                    synchronized (this) {
                        listeners.get(eventName).remove(listener);
                    }
                }
            }
        }

        private void post(Runnable task) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** Ads that show nothing: no banner view, no interstitial ever loaded. */
    public static final class AdsBinding {
        private boolean initialized;
        private boolean disabled;

        public void Initialize() {
            initialized = true;
            Log.i(TAG, "Ads initialized");
        }

        public void ShowBanner(String placement) {
            Log.i(TAG, "ShowBanner " + placement + (initialized && !disabled ? "" : " (ads off)"));
        }

        public boolean IsInterstitialLoaded(String placement) {
            return false;
        }

        public void Disable() {
            disabled = true;
            Log.i(TAG, "Ads disabled");
        }

        public android.view.View GetBannerView(String placement) {
            return null;
        }
    }

    /** Records what it is given to the Android log. */
    public static final class AnalyticsBinding {
        public void Initialize() {
            Log.i(TAG, "Analytics initialized");
        }

        public void LogEvent(String eventName, String paramsJson) {
            Log.i(TAG, "event " + eventName + " " + paramsJson);
        }

        public void SetUserProperty(String key, String value) {
            Log.i(TAG, "user property " + key + "=" + value);
        }
    }

    public static final class AnalyticsHelper {
        private AnalyticsHelper() {
        }

        public static void LogEvent(String eventName) {
            Instance.Analytics.LogEvent(eventName, "{}");
        }

        public static void LogEvent(String eventName, Bundle params) {
            JSONObject json = new JSONObject();
            for (String key : params.keySet()) {
                try {
                    json.put(key, String.valueOf(params.get(key)));
                } catch (JSONException ignored) {
                }
            }
            Instance.Analytics.LogEvent(eventName, json.toString());
        }
    }

    /** Remote config values: those of the config's "remote_configs" section (nothing is fetched). */
    public static final class RemoteConfigsBinding {
        public String GetStringValue(String key) {
            return configString("remote_configs", key);
        }

        public boolean GetBooleanValue(String key, boolean defaultValue) {
            JSONObject part = Instance.config.optJSONObject("remote_configs");
            return part == null ? defaultValue : part.optBoolean(key, defaultValue);
        }
    }

    public static final class NotificationsBinding {
        public void Initialize() {
            Log.i(TAG, "Notifications initialized");
        }
    }

    public static final class ConsentsBinding {
        private final Map<ConsentCategory, ConsentStatus> statuses = new EnumMap<>(ConsentCategory.class);

        public synchronized ConsentStatus GetUserConsentStatus(ConsentCategory category) {
            ConsentStatus status = statuses.get(category);
            return status == null ? ConsentStatus.Unknown : status;
        }

        /** Script that hands the consent statuses to a web view's page. */
        public synchronized String GetConsentJSForWebView() {
            JSONObject json = new JSONObject();
            for (ConsentCategory category : ConsentCategory.values()) {
                try {
                    json.put(category.name(), GetUserConsentStatus(category).name());
                } catch (JSONException ignored) {
                }
            }
            return "window.ivoryConsents = " + json + ";";
        }

        synchronized void giveAll() {
            for (ConsentCategory category : ConsentCategory.values()) {
                statuses.put(category, ConsentStatus.ConsentGiven);
            }
        }
    }

    public static final class ConsentHelper {
        private ConsentHelper() {
        }

        public static String GetPrivacyCenterText() {
            return configString("consents", "privacy_center_text");
        }

        public static String GetPrivacyPolicyURL() {
            return configString("consents", "privacy_policy_url");
        }

        public static void ShowPrivacyPolicyWebView() {
            PlatformHelper.Instance.openUrl(GetPrivacyPolicyURL());
        }
    }

    public static final class MetricsBinding {
        /** The metric's value, or null while it was never counted. */
        public Long GetValueLong(SystemMetrics metric) {
            SharedPreferences prefs = prefs();
            return prefs == null || !prefs.contains(metric.name()) ? null : prefs.getLong(metric.name(), 0L);
        }

        void increment(Context app, SystemMetrics metric) {
            SharedPreferences prefs = prefs(app);
            if (prefs != null) prefs.edit().putLong(metric.name(), prefs.getLong(metric.name(), 0L) + 1).apply();
        }
    }

    public static final class UserProfileBinding {
        private String userId;

        /** A random id made on first use and kept. */
        public synchronized String GetUserId() {
            if (userId != null) return userId;
            SharedPreferences prefs = prefs();
            userId = prefs == null ? null : prefs.getString("user_id", null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                if (prefs != null) prefs.edit().putString("user_id", userId).apply();
            }
            return userId;
        }
    }

    /** ImGui-style calls made by DEBUG_RenderDebug listeners; a render pass collects what they show. */
    public static final class DebugBinding {
        private List<String> items = new ArrayList<>();
        private String clicked;

        public boolean ImGuiButton(String label) {
            items.add(label);
            if (label.equals(clicked)) {
                clicked = null;
                return true;
            }
            return false;
        }

        public void ImGuiText(String text) {
            items.add(text);
        }

        /**
         * Runs one render pass of the debug menu, with the button labelled clickedLabel (or none)
         * reporting its click, and returns the labels and texts shown, in order.
         */
        public synchronized List<String> Render(String clickedLabel) {
            items = new ArrayList<>();
            clicked = clickedLabel;
            Instance.Events.SystemEmit(SystemEvents.DEBUG_RenderDebug, "");
            clicked = null;
            return items;
        }
    }
}
