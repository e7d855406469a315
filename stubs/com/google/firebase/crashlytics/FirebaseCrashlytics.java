// Stand-in for Firebase Crashlytics (not served): writes the log lines and exceptions it gets to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(@NonNull String message) {
        Log.i("Crashlytics", message);
    }

    public void recordException(@NonNull Throwable throwable) {
        // Logged only; real Crashlytics uploads a non-fatal report.
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
