/*
 * Connects a rewarded-video ad network to MoPub's rewarded-video custom event API. MoPub calls
 * checkAndInitializeSdk and then loadWithSdkInitialized, which checks the Android version, the
 * context and the "invh" server extra, passes optional targeting values from the local extras,
 * creates the ad object with a listener and starts its load. The listener forwards the ad's events
 * to MoPubRewardedVideoManager under this class and the "Bravotra" id, and it sets the loaded flag
 * that hasVideoAvailable reads. showVideo and onInvalidate act on the stored ad, and onInvalidate
 * also clears it.
 */
package com.bravotra.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import d.j.a.c_2;

import java.util.Map;

public class MoPubRewardedAdapter extends CustomEventRewardedVideo {
    /**
     * Handle returned by c_2.h during a load. It is null before any load and after onInvalidate,
     * and while it is null the listener skips every relay except the failure report.
     */
    protected c_2.h_2 ad = null;
    /**
     * Only the listener's callback c sets this to true. It is reset to false before each new load,
     * on load failure and on invalidate.
     */
    private boolean loaded = false;
    /**
     * Holds the application context after checkAndInitializeSdk, then is replaced by the activity
     * on each load, and the ad is created with it.
     */
    Context context;
    String inventoryHash;

    /**
     * Every failure path in loading uses this, including the listener's failure callback, so an
     * error after the load has started also reaches MoPub as a load failure.
     */
    private void reportError(MoPubErrorCode errorCode) {
        Log.e("BravotraSDK", "BravoTra MoPub Adapter >> error " + errorCode.toString());
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubRewardedAdapter.class, "Bravotra", errorCode);
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity activity, Map<String, Object> map, Map<String, String> serverExtras) throws Exception {
        Context applicationContext = activity.getApplicationContext();
        this.context = applicationContext;
        c_2.n(applicationContext);
        // Returns true unconditionally, so only an exception thrown by c_2.n can signal a failed
        // initialization.
        return true;
    }

    @Override
    protected String getAdNetworkId() {
        // The same id string is passed to every MoPubRewardedVideoManager call in this class.
        return "Bravotra";
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // True once the ad object has reported its load; cleared by a failure or onInvalidate.
        return this.ad != null && this.loaded;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, Map<String, Object> map, Map<String, String> serverExtras) throws Exception {
        Log.i("BravotraSDK", "BravoTra MoPub Adapter >> loadRewarded");
        try {
            Context activityContext = activity;
            // Devices below API 19 get a no-fill report rather than a configuration error, and no
            // ad object is created.
            if (Build.VERSION.SDK_INT < 19) {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubRewardedAdapter.class, "Bravotra", MoPubErrorCode.NETWORK_NO_FILL);
                return;
            }
            if (activityContext == null) {
                reportError(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            // Here the activity, not the application context, is handed to c_2.n and kept for
            // creating the ad.
            c_2.n(activityContext);
            this.context = activityContext;
            // A null map, a missing key and an empty value each fail as a configuration error; for
            // example {"invh": ""} stops the load here.
            if (serverExtras == null || !serverExtras.containsKey("invh") || serverExtras.get("invh").isEmpty()) {
                reportError(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            this.inventoryHash = serverExtras.get("invh");
            if (map.containsKey("mopub-intent-ad-report") && map.get("mopub-intent-ad-report") != null) {
                map.get("mopub-intent-ad-report").toString();
            }
            AdapterUtils.init(activityContext);
            if (map != null) {
                // Each targeting value is passed only when its key is present. Values are cast
                // straight to String, so a value of another type throws ClassCastException, which
                // the outer catch reports as a configuration error.
                if (map.containsKey("demo_age")) {
                    c_2.F((String) map.get("demo_age"));
                }
                if (map.containsKey("demo_gender")) {
                    c_2.G((String) map.get("demo_gender"));
                }
                if (map.containsKey("keywords")) {
                    c_2.H((String) map.get("keywords"));
                }
                // A null value stored under "location" throws NullPointerException here, which the
                // outer catch also handles.
                if (map.containsKey("location")) {
                    Location location = (Location) map.get("location");
                    c_2.K(location.getLatitude());
                    c_2.L(location.getLongitude());
                }
            }
            // Cleared before the new ad is created so hasVideoAvailable cannot report a previous
            // load.
            this.loaded = false;
            // The handle is stored only after c_2.h returns. Any callback that runs before then
            // sees ad as null and skips its relay, except callback a.
            this.ad = c_2.h(this.context, this.inventoryHash, new c_2.i_2() {
                @Override
                public void a(c_2.h_2 rewardedAd, String error) {
                    MoPubRewardedAdapter.this.loaded = false;
                    // The error text is dropped, and every failure is reported as INTERNAL_ERROR.
                    MoPubRewardedAdapter.this.reportError(MoPubErrorCode.INTERNAL_ERROR);
                }

                @Override
                public void b(c_2.h_2 rewardedAd) {
                    Log.i("BravotraSDK", "BravoTra MoPub Adapter >> shown");
                    if (MoPubRewardedAdapter.this.ad != null) {
                        MoPubRewardedVideoManager.onRewardedVideoStarted(MoPubRewardedAdapter.class, "Bravotra");
                    }
                }

                @Override
                public void c(c_2.h_2 rewardedAd) {
                    Log.i("BravotraSDK", "BravoTra MoPub Adapter >> loaded");
                    // The flag is set before ad is checked, so it can be true even when the
                    // success relay is skipped; hasVideoAvailable still requires a non-null ad.
                    MoPubRewardedAdapter.this.loaded = true;
                    if (MoPubRewardedAdapter.this.ad != null) {
                        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MoPubRewardedAdapter.class, "Bravotra");
                    }
                }

                @Override
                public void d(c_2.h_2 rewardedAd, String detail) {
                    Log.i("BravotraSDK", "BravoTra MoPub Adapter >> clicked");
                    if (MoPubRewardedAdapter.this.ad != null) {
                        MoPubRewardedVideoManager.onRewardedVideoClicked(MoPubRewardedAdapter.class, "Bravotra");
                    }
                }

                @Override
                public void e(c_2.h_2 rewardedAd) {
                    Log.i("BravotraSDK", "BravoTra MoPub Adapter >> finished");
                    if (MoPubRewardedAdapter.this.ad != null) {
                        // Completion always grants a reward with an empty label and an amount of
                        // 1.
                        MoPubRewardedVideoManager.onRewardedVideoCompleted(MoPubRewardedAdapter.class, "Bravotra", MoPubReward.success("", 1));
                    }
                }

                @Override
                public void f(c_2.h_2 rewardedAd) {
                    Log.i("BravotraSDK", "BravoTra MoPub Adapter >> closed");
                    if (MoPubRewardedAdapter.this.ad != null) {
                        MoPubRewardedVideoManager.onRewardedVideoClosed(MoPubRewardedAdapter.class, "Bravotra");
                    }
                }
            });
            // "r_floor" is parsed as a float, so "0.75" passes 0.75f to c_2.J. An unparsable value
            // such as "abc" is ignored and the load goes on without a floor.
            if (map != null && map.containsKey("r_floor")) {
                String str = (String) map.get("r_floor");
                if (str != null && str.length() > 0) {
                    try {
                        c_2.J(this.ad, Float.valueOf(str).floatValue());
                    } catch (NumberFormatException unused) {
                    }
                }
            }
            // These two calls come after all the per-ad settings above.
            c_2.I(this.ad, "mopub");
            c_2.q(this.ad);
            AdapterUtils.logParams("BravotraSDK", map);
        } catch (Exception e) {
            Log.i("BravotraSDK", "BravoTra MoPub Adapter >> error " + e.getLocalizedMessage());
            reportError(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override // com.mopub.mobileads.CustomEventRewardedVideo
    protected void onInvalidate() {
        Log.i("BravotraSDK", "BravoTra MoPub Adapter >> onInvalidate");
        c_2.h_2 currentAd = this.ad;
        // With no ad, invalidating does nothing and loaded keeps its value.
        if (currentAd != null) {
            c_2.y(currentAd);
            this.ad = null;
            this.loaded = false;
        }
    }

    @Override // com.mopub.mobileads.CustomEventRewardedVideo
    protected void showVideo() {
        Log.i("BravotraSDK", "BravoTra MoPub Adapter >> showVideo");
        c_2.h_2 currentAd = this.ad;
        // With no ad, showVideo returns silently and nothing is reported to MoPub.
        if (currentAd != null) {
            c_2.P(currentAd);
        }
    }
}
