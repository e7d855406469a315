// Stand-in for the maker's Ivory SDK platform helper (app and activity tracking, consent flow; not served).
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public final class PlatformHelper {
    public static final PlatformHelper Instance = new PlatformHelper();

    private volatile Application application;
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private PlatformHelper() {
    }

    /**
     * Attaches the SDK to the running app (activity tracking and the launch count), once per app
     * instance: the SDK's start, run from LoadConfig and from every look-up of the app or activity.
     */
    synchronized void attach() {
        Application app = currentApplication();
        if (app == null || app == application) return;
        application = app;
        currentActivity = new WeakReference<>(null);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle state) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle state) {
            }
        });
        Ivory_Java.Instance.Metrics.increment(app, Ivory_Java.SystemMetrics.APPLICATION_LaunchCount);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public Application GetApplication() {
        attach();
        return application;
    }

    /** The activity last created or resumed, or null. */
    public Activity GetActivity() {
        attach();
        return currentActivity.get();
    }

    /** The consent flow asks nothing here: every category is given and the callback runs at once. */
    public void StartConsentProcess(Runnable onCompleted) {
        Ivory_Java.Instance.Consents.giveAll();
        onCompleted.run();
    }

    /** Shows the privacy page named in the SDK config. */
    public void ShowPrivacyCenter() {
        openUrl(Ivory_Java.ConsentHelper.GetPrivacyPolicyURL());
    }

    public void LogErrorNative(String message) {
        Log.e(Ivory_Java.TAG, message);
    }

    void openUrl(String url) {
        Activity activity = GetActivity();
        Context context = activity != null ? activity : application;
        if (context == null || url.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogErrorNative("No browser for " + url);
        }
    }
}
