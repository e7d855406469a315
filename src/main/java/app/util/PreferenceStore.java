/*
 * Wraps the app's default SharedPreferences behind typed keys: each PrefKey carries a stored name,
 * a class token and a default, and the generic read and write pick the matching getter or putter
 * from that token. init must run before anything else, because every accessor dereferences the
 * shared prefs field. JSON values go through a separate pair that keeps them as strings, and the
 * permission helpers keep a string set under a plain key. Writes use apply, so they reach memory
 * at once and disk later.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonParser;
import json.JsonSerializable;

public class PreferenceStore {

    /**
     * The first argument is the name in SharedPreferences; changing it orphans any value already
     * saved, and read falls back to the default.
     */
    public static final PrefKey<Integer> lastSeenAppsVersion = new PrefKey<>("LAST_SEEN_APPS_VERSION", Integer.class, 0);
    public static final PrefKey<Boolean> eulaAccepted = new PrefKey<>("EULA_ACCEPTED", Boolean.class, false);
    public static final PrefKey<Boolean> adFreeVersionPurchased = new PrefKey<>("IS_AD_FREE_VERSION_PURCHASED", Boolean.class, false);
    /**
     * Keys with a -1 default return -1 from read until something has been written under them.
     */
    public static final PrefKey<Integer> gongTimeBeforeTimerElapsed = new PrefKey<>("GONG_TIME_BEFORE_TIMER_ELAPSED", Integer.class, -1);
    public static final PrefKey<Integer> lastPlayedSongId = new PrefKey<>("LAST_PLAYED_SONG_ID", Integer.class, 0);
    public static final PrefKey<Long> timerStartedTime = new PrefKey<>("TIMER_STARTED_TIME", Long.class, 0L);
    public static final PrefKey<Long> timerDurationInMillis = new PrefKey<>("TIMER_DURATION_IN_MILLIS", Long.class, 0L);
    /**
     * read returns null for this key while nothing is stored, since getString hands back the null
     * default.
     */
    public static final PrefKey<String> preselectedLang = new PrefKey<>("PRESELECTED_LANG", String.class, null);
    public static final PrefKey<Long> fadeOutTimeInMs = new PrefKey<>("FADE_OUT_TIME_IN_MS", Long.class, 10_000L);
    public static final PrefKey<Integer> selectedSceneId = new PrefKey<>("SELECTED_SCENE_ID", Integer.class, -1);
    public static final PrefKey<Integer> customTimerLastSelectedSeconds = new PrefKey<>("CUSTOM_TIMER_LAST_SELECTED_MINUTES", Integer.class, 90);
    public static final PrefKey<String> selectedGongSound = new PrefKey<>("SELECTED_GONG_SOUND", String.class, "gong_bell");
    public static final PrefKey<Integer> consecutiveCheckinsCounter = new PrefKey<>("CONSECUTIVE_CHECKINS_COUNTER", Integer.class, 0);
    public static final PrefKey<Long> lastCheckinDate = new PrefKey<>("LAST_CHECKIN_DATE", Long.class, 0L);
    public static final PrefKey<Integer> totalCheckinsCounter = new PrefKey<>("TOTAL_CHECKINS_COUNTER", Integer.class, 0);
    public static final PrefKey<Integer> lotusCounter = new PrefKey<>("LOTUS_COUNTER", Integer.class, 0);
    /**
     * Typed as JSONObject, so read throws and write logs a failure for it; only writeJsonObject
     * and readJsonObject handle it, as a JSON string.
     */
    public static final PrefKey<JSONObject> reminderData = new PrefKey<>("REMINDER_DATA", JSONObject.class, null);
    public static final PrefKey<Integer> lastDisplayedWhatsNewVersion = new PrefKey<>("LAST_DISPLAYED_WHATS_NEW_VERSION", Integer.class, 0);

    public static final PrefKey<Boolean> appUpdatedAtLeastOnce = new PrefKey<>("APP_UPDATED_AT_LEAST_ONCE", Boolean.class, false);

    public static final PrefKey<Boolean> isPlayPass = new PrefKey<>("IS_PLAY_PASS", Boolean.class, false);
    public static final PrefKey<Boolean> isForcePlayPass = new PrefKey<>("IS_FORCE_PLAY_PASS", Boolean.class, false);

    public static final PrefKey<Long> nextPermissionNotificationRequest = new PrefKey<>("NEXT_PERMISSION_NOTIFICATION_REQUEST", Long.class, -1L);

    private static final String KEY_PERMANENTLY_DENIED_PERMISSIONS = "KEY_PERMANENTLY_DENIED_PERMISSIONS";

    private static SharedPreferences prefs;

    /**
     * Only the first call binds prefs; later calls, even with another Context, change nothing.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Merges the given permissions into the stored set; duplicates collapse because it is a Set,
     * and the whole set is saved again each time.
     */
    public static void addPermanentlyDeniedPermissions(@NonNull @Size(min = 1) String... permissions) {
        Set<String> deniedPermissions = getPermanentlyDeniedPermissions();
        if (deniedPermissions == null) {
            deniedPermissions = new HashSet<>();
        } else {
            // The set returned by SharedPreferences must not be modified in place
            deniedPermissions = new HashSet<>(deniedPermissions);
        }
        deniedPermissions.addAll(Arrays.asList(permissions));

        savePermanentlyDeniedPermissions(deniedPermissions);
    }

    public static long getNextPermissionNotificationRequest() {
        return read(nextPermissionNotificationRequest);
    }

    /**
     * Returns null, not an empty set, when nothing has been saved yet.
     */
    public static Set<String> getPermanentlyDeniedPermissions() {
        return prefs.getStringSet(KEY_PERMANENTLY_DENIED_PERMISSIONS, null);
    }

    /**
     * Passing null to putStringSet removes the key, so the getter returns null again.
     */
    public static void savePermanentlyDeniedPermissions(@Nullable Set<String> deniedPermissions) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(KEY_PERMANENTLY_DENIED_PERMISSIONS, deniedPermissions);
        editor.apply();
    }

    public static void setAppUpdatedAtLeastOnce(boolean updated) {
        PreferenceStore.write(appUpdatedAtLeastOnce, updated);
    }

    public static void setNextPermissionNotificationRequest(long time) {
        PreferenceStore.write(nextPermissionNotificationRequest, time);
    }

    /**
     * Chooses the Editor put method by comparing the key's class token; a null value for a
     * Boolean, Integer or Long key fails on unboxing and an unsupported class throws, but both are
     * caught, logged and reported instead of reaching the caller.
     */
    public static <T> void write(PrefKey<T> key, T value) {
        SharedPreferences.Editor prefs_editor = prefs.edit();
        try {

            if (key.getType() == Boolean.class) {
                prefs_editor.putBoolean(key.getKey(), (Boolean) value);
            } else if (key.getType() == String.class) {
                // A null String goes through putString, which removes the key, so read returns the
                // key's default afterwards.
                prefs_editor.putString(key.getKey(), (String) value);
            } else if (key.getType() == Integer.class) {
                prefs_editor.putInt(key.getKey(), (Integer) value);
            } else if (key.getType() == Long.class) {
                prefs_editor.putLong(key.getKey(), (Long) value);
            } else {
                throw new IllegalArgumentException("Unsupported key class key");
            }

        } catch (Exception e) {
            Log.e("Prefs writing failed", e.toString());
            ErrorReporter.report(e);
        }

        // Still runs after a caught failure; the editor then holds no change, so nothing is
        // committed.
        prefs_editor.apply();
    }

    /**
     * Mirrors write but does not catch, so a key of another class such as reminderData throws
     * IllegalArgumentException to the caller. Example: read(lotusCounter) with nothing saved calls
     * getInt with default 0, and the class token casts the boxed 0 back to Integer.
     */
    public static <T> T read(PrefKey<T> key) {
        T result;

        if (key.getType() == Boolean.class) {
            result = key.getType().cast(prefs.getBoolean(key.getKey(), (Boolean) key.getDefaultValue()));
        } else if (key.getType() == String.class) {
            result = key.getType().cast(prefs.getString(key.getKey(), (String) key.getDefaultValue()));
        } else if (key.getType() == Integer.class) {
            // Unboxing the default means an Integer key needs a non-null default; every Integer
            // key above has one.
            result = key.getType().cast(prefs.getInt(key.getKey(), (Integer) key.getDefaultValue()));
        } else if (key.getType() == Long.class) {
            result = key.getType().cast(prefs.getLong(key.getKey(), (Long) key.getDefaultValue()));
        } else {
            throw new IllegalArgumentException("Unsupported key class");
        }

        return result;
    }

    /**
     * Stores value.toJson() as text under the key's name; a null value stores the empty string,
     * which readJsonObject treats as nothing saved. If toJson throws, the error is logged and
     * reported and nothing is written.
     */
    public static void writeJsonObject(PrefKey<JSONObject> key, JsonSerializable value) {
        try {
            SharedPreferences.Editor prefs_editor = prefs.edit();
            prefs_editor.putString(key.getKey(), value == null ? "" : value.toJson().toString());
            prefs_editor.apply();
        } catch (JSONException e) {
            Log.e("writeJsonObject", e.toString());
            ErrorReporter.report(e);
        }
    }

    /**
     * Returns null when the stored text is missing, empty or not valid JSON, or when the parser
     * throws JSONException; otherwise returns what the parser builds.
     */
    public static <T> T readJsonObject(PrefKey<JSONObject> key, JsonParser<T> parser) {
        T result = null;
        try {
            String data = prefs.getString(key.getKey(), "");
            if (!data.equals("")) {
                result = parser.parse(new JSONObject(data));
            }
        } catch (JSONException e) {
            Log.e("readJsonObject", e.toString());
            ErrorReporter.report(e);
        }
        return result;
    }

    /**
     * read and write accept only Boolean, String, Integer and Long as the class token.
     */
    public static class PrefKey<T> {

        private Class<T> type;
        private T defaultValue;
        private String key;

        public PrefKey(String key, Class<T> type, T defaultValue) {
            this.key = key;
            this.type = type;
            this.defaultValue = defaultValue;
        }


        public Class<T> getType() {
            return this.type;
        }

        public T getDefaultValue() {
            return defaultValue;
        }

        public String getKey() {
            return key;
        }
    }

}
