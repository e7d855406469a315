/*
 * Connects the MoPub SDK to the AdMediatorBridgeHelper base class and turns MoPub's banner,
 * interstitial and rewarded-video callbacks into the base class's On... notifications. Initialize
 * builds an SdkConfiguration from manifest meta-data and starts MoPub on the main thread. Once
 * MoPub reports success, and after the PLATFORM_GDPR_StatusInitialized event if the GDPR status is
 * still Initializing, FinishSDKInitialization registers lifecycle forwarding, sets up the other
 * SDKs and reports that the mediator is ready. Banners and interstitials requested with sdkName
 * "AmazonPublisherServices" get a BidderHelper, stored in a map keyed by the ad object; the load
 * callbacks look it up to pass results on. Rewarded videos are handled only through their ad unit
 * id string.
 */
package com.torverel.ivorysdk.mopub;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.PinkiePie;
import com.applovin.sdk.AppLovinSdk;
import com.fyber.mediation.mopub.a;
import com.torverel.ivorysdk.core.AdMediatorBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.monet.bidder.n;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.logging.MoPubLogger;
import com.mopub.mobileads.InMobiAdapterConfiguration;
import com.mopub.mobileads.InMobiGDPR;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.SmaatoAdapterConfiguration;
import com.mopub.network.Networking;

import d.b.a.a.l_2;
import d.b.a.a.v0;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main class that provides Ivory SDK with all of the generic code to integrate MoPub as
 * a mediator. Please see the {@link AdMediatorBridgeHelper} class for the full list of available
 * functionality.
 */
public final class MoPubAdMediatorBridgeHelper extends AdMediatorBridgeHelper
        implements MoPubView.BannerAdListener, MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener, MoPubLogger {

    private static final String LOG_TAG = "ivorysdk_mopub";
    /**
     * Keys are the MoPubView or MoPubInterstitial objects themselves. An entry is added only when
     * LoadBanner or LoadInterstitial creates a bidder helper, and it is removed by the matching
     * Unload method. Ads without an entry skip the bidder step in the load callbacks.
     */
    private HashMap<Object, BidderHelper> _moPubBidderHelpers = new HashMap<>();
    /**
     * Filled by log() while this class is a registered MoPub logger. The key is the custom event
     * class name and the value is the metadata JSON text, so a later response for the same class
     * overwrites the earlier one.
     */
    private HashMap<String, String> _moPubDebugResponses = new HashMap<>();

    /**
     * Runs only after MoPub has initialized and the GDPR status has left Initializing. If there is
     * no current activity, or it is finishing, nothing here runs and OnSDKInitializedNative is not
     * sent.
     */
    private void FinishSDKInitialization() {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if(activity != null && !activity.isFinishing()) {
            // Set up developer lifecycle methods for mopub with the application.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    MoPub.onCreate(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    MoPub.onDestroy(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    MoPub.onPause(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    MoPub.onResume(activity);
                }

                // MoPub gets no call for saved instance state, so this callback is left empty.
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

                @Override
                public void onActivityStarted(Activity activity) {
                    MoPub.onStart(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    MoPub.onStop(activity);
                }
            });

            // These flags are read here rather than in Initialize because the GDPR status is final
            // by the time this method runs.
            final boolean isSubjectToGDPR =
                    PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.SubjectToGDPR;
            final boolean canCollectPersonalInformation = PlatformHelper.Instance.HasGDPRConsent();

            // If the meta-data key is absent, or the package lookup throws and only logs, appId
            // stays null and the whole APS setup below is skipped.
            String appId = null;
            try {
                final ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
                        activity.getPackageName(), PackageManager.GET_META_DATA);

                final Object appIdObj = ai.metaData.get("APSApplicationId");
                if (appIdObj != null) {
                    appId = appIdObj.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            // Initialize APS.
            if (appId != null && !appId.isEmpty()) {
                // Runs only for a non-empty id. The consent calls are made only when the user is
                // subject to GDPR; consent maps to EXPLICIT_YES and anything else to UNKNOWN.
                l_2.f(appId, activity.getApplicationContext());
                l_2.q(v0.MOPUB);
                if (isSubjectToGDPR) {
                    l_2.o(l_2.a.MOPUB_CMP);
                    l_2.p(canCollectPersonalInformation
                            ? l_2.b_2.EXPLICIT_YES
                            : l_2.b_2.UNKNOWN);
                }
            }

            // Initialize AppLovin.
            AppLovinSdk.initializeSdk(activity);

            // Same lookup pattern as for the APS id, using the AppMonetApplicationId meta-data
            // key.
            String appMonetId = null;
            try {
                final ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
                        activity.getPackageName(), PackageManager.GET_META_DATA);

                Object appMonetIdObj = ai.metaData.get("AppMonetApplicationId");
                if (appMonetIdObj != null) {
                    appMonetId = appMonetIdObj.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
            // The builder is used only when an id exists, and the built config is passed along
            // with the Application rather than the activity.
            if (appMonetId != null && !appMonetId.isEmpty()) {
                final n.b_2 builder =
                        new n.b_2();
                builder.b(appMonetId);

                n monetConfig = builder.d();
                com.monet.bidder.l_2.a(PlatformHelper.Instance.GetApplication(), monetConfig);
            }

            // The InMobi consent dictionary is set only when the user is both subject to GDPR and
            // has given consent; otherwise InMobiGDPR is not called at all.
            if (isSubjectToGDPR && canCollectPersonalInformation) {
                // Let the InMobi SDK know that GDPR is applicable
                JSONObject gdprData = new JSONObject();
                try {
                    gdprData.put("gdpr_consent_available", true);
                    gdprData.put("gdpr", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If put threw, the JSONException is printed and the dictionary, possibly partly
                // filled, is still passed on.
                InMobiGDPR.setGDPRConsentDictionary(gdprData);
            }

            // Set the rewarded video listener (global)
            MoPubRewardedVideos.setRewardedVideoListener(this);

            // Send event to Ivory saying initialization is complete.
            OnSDKInitializedNative();
        }
    }

    /**
     * Returns a snapshot taken at the time of the call. Keys and values line up index by index
     * only if the map does not change between this call and GetDebugResponseValues.
     */
    private String[] GetDebugResponseKeys() {
        return _moPubDebugResponses.keySet().toArray(new String[_moPubDebugResponses.keySet().size()]);
    }

    private String[] GetDebugResponseValues() {
        return _moPubDebugResponses.values().toArray(new String[_moPubDebugResponses.values().size()]);
    }

    /**
     * Always returns true at once. The real result arrives later through OnSDKInitializedNative or
     * OnSDKInitializeFailedNative from the initialization listener.
     */
    @Override
    protected boolean Initialize(final Activity activity, String mainKey)
    {
        final SdkConfiguration.Builder sdkConfigurationBuilder =
                new SdkConfiguration.Builder(mainKey);

        // Only at LogLevel.All is this object added as a MoPub logger, so log() and the
        // debug-response capture are active only in that mode.
        if (PlatformHelper.Instance.GetLogLevel() == PlatformHelper.LogLevel.All) {
            MoPubLog.setLogLevel(MoPubLog.LogLevel.DEBUG);
            MoPubLog.addLogger(this);
            sdkConfigurationBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        }

        // Set up meta mediater for Fyber
        String appId = null;
        // Each mediated-network block follows the same pattern: read one meta-data key, and only
        // if it is non-empty, register the adapter class name along with a config map. The map key
        // differs for each adapter, here "appID".
        try {
            final ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);

            final Object appIdObj = ai.metaData.get("FyberAppId");
            if (appIdObj != null) {
                appId = appIdObj.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        // An empty string counts as absent, so a manifest entry with no value registers no
        // adapter.
        if (appId != null && !appId.isEmpty()) {
            final Map<String, String> configuration = new HashMap<>();
            configuration.put("appID", appId);
            sdkConfigurationBuilder.withAdditionalNetwork(a.class.getName());
            sdkConfigurationBuilder.withMediatedNetworkConfiguration(a.class.getName(), configuration);
        }

        // Set up meta mediator for InMobi
        appId = null;
        try {
            final ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);

            Object appIdObj = ai.metaData.get("InMobiAccountId");
            if (appIdObj != null) {
                appId = appIdObj.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        if (appId != null && !appId.isEmpty()) {
            final Map<String, String> configuration = new HashMap<>();
            // InMobi expects its id under "accountid".
            configuration.put("accountid", appId);
            sdkConfigurationBuilder.withAdditionalNetwork(InMobiAdapterConfiguration.class.getName());
            sdkConfigurationBuilder.withMediatedNetworkConfiguration(InMobiAdapterConfiguration.class.getName(), configuration);
        }

        // Set up meta mediator for Smaato
        appId = null;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);

            Object appIdObj = ai.metaData.get("SmaatoPublisherId");
            if (appIdObj != null) {
                appId = appIdObj.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        if (appId != null && !appId.isEmpty()) {
            final Map<String, String> configuration = new HashMap<>();
            // Smaato expects its id under "publisherId".
            configuration.put("publisherId", appId);
            sdkConfigurationBuilder.withAdditionalNetwork(SmaatoAdapterConfiguration.class.getName());
            sdkConfigurationBuilder.withMediatedNetworkConfiguration(SmaatoAdapterConfiguration.class.getName(), configuration);
        }

        // Set up meta mediator for Snap Ad Kit
        appId = null;
        try {
            final ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);

            final Object appIdObj = ai.metaData.get("SnapAdKitAppId");
            if(appIdObj != null) {
                appId = appIdObj.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        if (appId != null && !appId.isEmpty()) {
            final Map<String, String> configuration = new HashMap<>();
            configuration.put("appId", appId);
            // The Snap adapter is named by a string rather than a class literal, so this file has
            // no compile-time reference to that class.
            sdkConfigurationBuilder.withAdditionalNetwork("com.mopub.mobileads.SnapAdapterConfiguration");
            sdkConfigurationBuilder.withMediatedNetworkConfiguration("com.mopub.mobileads.SnapAdapterConfiguration", configuration);
        }

        // Both branches call MoPub.initializeSdk on the main thread. The completion handling is
        // duplicated in each branch, so any change must be made in both places.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Already on the main thread, initialize the Mopub SDK directly.
            MoPub.initializeSdk(activity, sdkConfigurationBuilder.build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    // If the GDPR status is still Initializing, finishing is deferred to a
                    // one-time listener. This way the GDPR flags read in FinishSDKInitialization
                    // are final.
                    if (MoPub.isSdkInitialized()) {
                        if (PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.Initializing) {
                            Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.PLATFORM_GDPR_StatusInitialized, new Ivory_Java.OneTimeListener() {
                                @Override
                                public void invoke(String eventName, String dataJson) {
                                    FinishSDKInitialization();
                                }
                            });
                        } else {
                            FinishSDKInitialization();
                        }
                    } else {
                        OnSDKInitializeFailedNative("Mopub failed to initialize. " +
                                "This should never happen.");
                    }
                }
            });
        } else {
            // The configuration is built on the calling thread before the task is posted, so the
            // Runnable captures a fixed configuration.
            final SdkConfiguration sdkConfiguration = sdkConfigurationBuilder.build();

            // Initialize the Mopub SDK on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is fetched again when the task runs, because the one passed in
                    // may have finished by then. If it is null or finishing, MoPub is never
                    // initialized and neither result callback fires.
                    final Activity activity = PlatformHelper.Instance.GetActivity();
                    if(activity != null && !activity.isFinishing()) {
                        // Initialize Mopub requests queue.
                        Networking.getRequestQueue(activity);

                        // Initialize Mopub SDK.
                        MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                            @Override
                            public void onInitializationFinished() {
                                if (MoPub.isSdkInitialized()) {
                                    if (PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.Initializing) {
                                        Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.PLATFORM_GDPR_StatusInitialized, new Ivory_Java.OneTimeListener() {
                                            @Override
                                            public void invoke(String eventName, String dataJson) {
                                                FinishSDKInitialization();
                                            }
                                        });
                                    } else {
                                        FinishSDKInitialization();
                                    }
                                } else {
                                    OnSDKInitializeFailedNative("Mopub failed to initialize. " +
                                            "This should never happen.");
                                }
                            }
                        });
                    }
                }
            });
        }

        return true;
    }

    @Override
    public boolean IsInterstitialLoaded(Object interstitial) {
        // The handle must be the MoPubInterstitial returned by LoadInterstitial; any other type
        // throws ClassCastException on this cast.
        MoPubInterstitial castedInstance = (MoPubInterstitial)interstitial;
        return castedInstance.isReady();
    }

    @Override
    public boolean IsRewardedVideoLoaded(Object adUnitId) {
        // The handle for a rewarded video is the ad unit id string returned by LoadRewardedVideo,
        // so the load state is read from MoPub's global rewarded-video registry.
        return MoPubRewardedVideos.hasRewardedVideo((String)adUnitId);
    }

    @Override
    protected View LoadBanner(Activity activity, String adUnitId, float widthDP, float heightDP, String sdkName, JSONObject sdkExtras) {
        // The layout size in pixels is dp times _displayDensity, truncated by the int cast. For
        // example, 320 by 50 dp at density 2.75 becomes 880 by 137 pixels, since 137.5 is
        // truncated.
        final MoPubView bannerView = new MoPubView(activity);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setLayoutParams(new FrameLayout.LayoutParams(
                (int)(widthDP * _displayDensity),
                (int)(heightDP * _displayDensity)));
        bannerView.setBannerAdListener(this);
        // The bidder path needs an exact "AmazonPublisherServices" name and non-null extras. Its
        // width and height come from the extras, not from widthDP and heightDP.
        if(sdkName != null && sdkName.equals("AmazonPublisherServices") && sdkExtras != null) {
            APSMoPubBannerBidderHelper bidderHelper;
            try {
                bidderHelper = new APSMoPubBannerBidderHelper(
                        bannerView,
                        sdkExtras.getInt("width"),
                        sdkExtras.getInt("height"),
                        sdkExtras.getString("slotUUID")
                );
            } catch (JSONException e) {
                // If width, height or slotUUID is missing, the banner is still returned, but with
                // no bidder helper and no map entry.
                e.printStackTrace();
                PinkiePie.DianePie();
                return bannerView;
            }

            // The helper goes into the map so that onBannerLoaded and onBannerFailed can find it
            // by the view.
            bidderHelper.LoadAd();
            _moPubBidderHelpers.put(bannerView, bidderHelper);
        } else {
            PinkiePie.DianePie();
        }

        return bannerView;
    }

    @Override
    public Object LoadInterstitial(Activity activity, String adUnitId, String sdkName, JSONObject sdkExtras) {
        final MoPubInterstitial interstitial = (new MoPubInterstitial(activity, adUnitId));
        interstitial.setInterstitialAdListener(this);
        // Same bidder path as for banners, except that only slotUUID is read from the extras.
        if(sdkName != null &&sdkName.equals("AmazonPublisherServices") && sdkExtras != null) {
            APSMoPubInterstitialBidderHelper bidderHelper;
            try {
                bidderHelper = new APSMoPubInterstitialBidderHelper(
                        interstitial,
                        sdkExtras.getString("slotUUID")
                );
            } catch (JSONException e) {
                e.printStackTrace();
                PinkiePie.DianePie();
                return interstitial;
            }

            bidderHelper.LoadAd();
            _moPubBidderHelpers.put(interstitial, bidderHelper);
        } else {
            PinkiePie.DianePie();
        }

        return interstitial;
    }

    @Override
    public Object LoadRewardedVideo(String adUnitId) {
        // The ad unit id itself is returned as the handle, and the loading notice is sent right
        // away rather than waiting for a MoPub callback.
        PinkiePie.DianePie();
        OnRewardedVideoLoadingNative(adUnitId);
        return adUnitId;
    }

    @Override
    protected boolean ReloadBanner(View bannerAd) {
        MoPubView castedInstance = (MoPubView)bannerAd;
        PinkiePie.DianePie();
        return true;
    }

    @Override
    public boolean ReloadInterstitial(Object interstitialAd) {
        MoPubInterstitial castedInstance = (MoPubInterstitial)interstitialAd;
        PinkiePie.DianePie();
        return true;
    }

    /**
     * Mirrors LoadRewardedVideo, including the immediate loading notice, and always reports true.
     */
    @Override
    public boolean ReloadRewardedVideo(Object adUnitId) {
        String castedInstance = (String)adUnitId;
        PinkiePie.DianePie();
        OnRewardedVideoLoadingNative(castedInstance);
        return true;
    }

    @Override
    public boolean ShowInterstitial(Object interstitial) {
        MoPubInterstitial castedInstance = (MoPubInterstitial)interstitial;
        // If the interstitial is not ready, nothing is done and false is returned.
        if(castedInstance.isReady()) {
            PinkiePie.DianePieNull();
            return true;
        }
        return false;
    }

    @Override
    public boolean ShowRewardedVideo(Object adUnitId) {
        String unitId = (String)adUnitId;
        // Shows only when MoPub holds a loaded video for this id; otherwise returns false with no
        // callback.
        if(MoPubRewardedVideos.hasRewardedVideo(unitId)) {
            MoPubRewardedVideos.showRewardedVideo(unitId);
            return true;
        }
        return false;
    }

    @Override
    protected void UnloadBanner(View bannerAd) {
        // The view is destroyed and then its bidder entry removed; remove does nothing when no
        // helper was registered.
        MoPubView castedInstance = (MoPubView)bannerAd;
        castedInstance.destroy();
        _moPubBidderHelpers.remove(castedInstance);
    }

    @Override
    public void UnloadInterstitial(Object interstitialAd) {
        MoPubInterstitial castedInstance = (MoPubInterstitial)interstitialAd;
        castedInstance.destroy();
        _moPubBidderHelpers.remove(castedInstance);
    }

    @Override
    public void UnloadRewardedVideo(Object adUnitId) {
        String unitId = (String)adUnitId;
    }

    /**
     * Once registered, this receives every MoPub log line. For parseSingleAdResponse lines it
     * parses the text from the first '{' to the end; for example, a message ending in
     * {"metadata":{"x-custom-event-class-name":"X",...}} stores the metadata under the key "X". A
     * parse error is reported as an error, and the line is still printed below.
     */
    @Override
    public void log(String className, String methodName, String debugLevel, String logMessage) {
        if(methodName.equals("parseSingleAdResponse")) {
            try {
                int jsonStart = logMessage.indexOf('{');
                if(jsonStart >= 0) {
                    String logJson = logMessage.substring(jsonStart);
                    JSONObject logMessageJson = new JSONObject(logJson);
                    if(logMessageJson.has("metadata")) {
                        JSONObject metaDataJson = logMessageJson.getJSONObject("metadata");
                        if(metaDataJson.has("x-custom-event-class-name")) {
                            _moPubDebugResponses.put(
                                    metaDataJson.getString("x-custom-event-class-name"),
                                    metaDataJson.toString()
                            );
                        }
                    }
                }
            } catch (JSONException e) {
                PlatformHelper.Instance.LogErrorNative("IvorySDK_MoPub: Error parsing ad response:\n" +
                e.getMessage());
            }
        }
        // Builds "[class][method] message [level]", leaving out any part that is null. For
        // example, class "A", method "b", message "hi" and level "DEBUG" give "[A][b] hi [DEBUG]".
        String printMessage = "";
        if(className != null) {
            printMessage = "[" + className + "]";
        }
        if(methodName != null) {
            printMessage += "[" + methodName + "]";
        }
        if(logMessage != null) {
            printMessage += " " + logMessage;
        }
        if(debugLevel != null) {
            printMessage += " [" + debugLevel + "]";
        }
        PlatformHelper.Instance.LogNative(printMessage);
    }

    /**
     * The banner's click, expand and collapse events are reported as modal clicked, shown and
     * hidden.
     */
    @Override
    public void onBannerClicked(MoPubView view) {
        OnBannerModalClicked(view);
    }

    @Override
    public void onBannerCollapsed(MoPubView view) {
        OnBannerModalHidden(view);
    }

    @Override
    public void onBannerExpanded(MoPubView view) {
        OnBannerModalShown(view);
    }

    /**
     * The bidder helper is told first, which clears the keywords and requests a new bid; the base
     * class gets the failure after that.
     */
    @Override
    public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
        String errorMessage = errorCode.toString();
        BidderHelper bidderHelper = _moPubBidderHelpers.get(view);
        if(bidderHelper != null) {
            bidderHelper.OnAdLoadFailed(errorMessage);
        }
        OnBannerLoadFailed(view, errorMessage);
    }

    @Override
    public void onBannerLoaded(MoPubView view) {
        // The bidder helper asks for a fresh bid for the next refresh before the base class learns
        // of the load.
        BidderHelper bidderHelper = _moPubBidderHelpers.get(view);
        if(bidderHelper != null) {
            bidderHelper.OnAdLoaded();
        }

        OnBannerLoaded(view);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {
        OnInterstitialClicked(mopubInterstitial);
    }

    /**
     * MoPub sends a single dismiss event, so it is reported as WillHide followed by Hidden.
     */
    @Override
    public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
        OnInterstitialWillHide(mopubInterstitial);
        OnInterstitialHidden(mopubInterstitial);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode errorCode) {
        // Same order as for banners: the bidder helper first, then the base class's failure notice
        // with the same error text.
        BidderHelper bidderHelper = _moPubBidderHelpers.get(mopubInterstitial);
        if(bidderHelper != null) {
            bidderHelper.OnAdLoadFailed(errorCode.toString());
        }
        OnInterstitialLoadFailed(mopubInterstitial, errorCode.toString());
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
        BidderHelper bidderHelper = _moPubBidderHelpers.get(mopubInterstitial);
        if(bidderHelper != null) {
            bidderHelper.OnAdLoaded();
        }
        OnInterstitialLoaded(mopubInterstitial);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {
        // MoPub sends a single shown event, so WillShow and Shown are sent back to back.
        OnInterstitialWillShow(mopubInterstitial);
        OnInterstitialShown(mopubInterstitial);
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        OnRewardedVideoClickedNative(adUnitId);
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        OnRewardedVideoWillHideNative(adUnitId);
        OnRewardedVideoHiddenNative(adUnitId);
    }

    /**
     * One reward JSON is built and sent for each ad unit id in the set. For example, label "coins"
     * with amount 5 gives {"label":"coins","amount":5} for every id. If building the JSON throws,
     * no reward is sent.
     */
    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        try {
            JSONObject rewardJson = new JSONObject();
            rewardJson.put("label", reward.getLabel());
            rewardJson.put("amount", reward.getAmount());
            for (String adUnitId : adUnitIds) {
                OnRewardedVideoRewardedNative(adUnitId, rewardJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        OnRewardedVideoLoadFailedNative(adUnitId, errorCode.toString());
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        OnRewardedVideoLoadedNative(adUnitId);
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        OnRewardedVideoPlayFailedNative(adUnitId, errorCode.toString());
    }

    /**
     * As with interstitials, a single start event becomes the WillShow and Shown pair.
     */
    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        OnRewardedVideoWillShowNative(adUnitId);
        OnRewardedVideoShownNative(adUnitId);
    }
}
