/*
 * Connects the Ivory core ad mediation base class to Google Mobile Ads and several partner network
 * SDKs. Initialize starts MobileAds, and once any adapter reports ready it runs
 * FinishSDKInitialization. That method registers lifecycle callbacks, passes GDPR consent to the
 * partner networks, starts the networks configured in manifest metadata, and then reports success.
 * Each load method returns an ad object, wired to a listener that turns ad events into the base
 * class's On callbacks. The base class passes that same object back into the IsLoaded, Reload,
 * Show and Unload methods, which cast it to the type the matching load method created. The debug
 * menu and the mediation test suite are launched on the UI thread.
 */
package com.torverel.ivorysdk.admob;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.PinkiePie;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.inmobi.d_2;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torverel.ivorysdk.core.AdMediatorBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.monet.bidder.l_2;
import com.monet.bidder.n;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.my.target.common.c_2;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import d.i.c.z;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdMobAdMediatorBridgeHelper extends AdMediatorBridgeHelper {
    /**
     * Tag used when a manifest metadata lookup fails with NameNotFoundException.
     */
    private static final String LOG_TAG = "ivorysdk_admob";

    /**
     * Handle returned for rewarded ads. It pairs the RewardedAd with its ad unit id so that
     * ReloadRewardedVideo can build a fresh RewardedAd for the same unit from the handle alone.
     */
    private static final class RewardedVideoAdInstance
    {
        RewardedVideoAdInstance(String inAdUnitId, RewardedAd inRewardedAd) {
            adUnitId = inAdUnitId;
            rewardedAd = inRewardedAd;
        }

        String adUnitId;
        RewardedAd rewardedAd;
    }

    /**
     * Reached from Initialize's listener, either at once or after the GDPR status event fires. If
     * there is no live activity it returns early, and neither OnSDKInitializedNative nor a failure
     * callback is raised. The two consent flags are read once and reused by every network block
     * below. Consent is pushed only when the user is both subject to GDPR and has consented.
     * Otherwise no consent call is made at all; consent is never explicitly set to false.
     */
    private void FinishSDKInitialization() {
        final Activity activity = PlatformHelper.Instance.GetActivity();

        // The activity is needed for the package manager, the Application and several SDK init
        // calls, so nothing is attempted without one.
        if (activity == null || activity.isFinishing()) return;

        // register with application so we can get callbacks
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                z.f(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                z.e(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Prepare for GDPR
        boolean isSubjectToGDPR = (PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.SubjectToGDPR);
        // A GetSubjectToGDPRStatus of Initializing, or any value other than SubjectToGDPR, counts
        // as not subject, so every consent branch below is skipped in that case.
        boolean hasGDPRConsent = PlatformHelper.Instance.HasGDPRConsent();

        // AppLovin
        AppLovinSdk.initializeSdk(activity);
        // AppLovin is initialized whatever the consent state, and its consent is set only in the
        // subject-and-consented case.
        if (isSubjectToGDPR && hasGDPRConsent)
        {
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
        }

        // AppMonet
        String appMonetApplicationId = null;
        // The metadata value is read as an Object and turned into text with toString, so a numeric
        // manifest value also works. For example, an integer 12345 becomes the string "12345".
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Object value = bundle.get("AppMonetApplicationId");
            if (value != null) {
                appMonetApplicationId = value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // After a failed lookup the id stays null, and the AppMonet step below is skipped.
            Log.e(LOG_TAG, e.getMessage());
        }
        // A missing or empty AppMonetApplicationId skips AppMonet setup entirely.
        if (appMonetApplicationId != null && !appMonetApplicationId.isEmpty()) {
            n.b_2 builder = new n.b_2();
            builder.b(appMonetApplicationId);
            n configuration = builder.d();
            l_2.a(PlatformHelper.Instance.GetApplication(), configuration);
        }

        // Fyber
        if (isSubjectToGDPR && hasGDPRConsent)
        {
            InneractiveAdManager.setGdprConsent(true);
        }

        // InMobi
        if (isSubjectToGDPR && hasGDPRConsent)
        {
            // The consent object carries both a boolean flag and the string "1". If a put throws,
            // the error is only printed, and the object is still passed on with whichever keys
            // were added.
            JSONObject consentJSONObject = new JSONObject();
            try {
                consentJSONObject.put("gdpr_consent_available", true);
                consentJSONObject.put("gdpr", "1");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            d_2.b(consentJSONObject);
        }

        // MoPub
        if (!MoPub.isSdkInitialized()) {
            String moPubAdUnitId = null;
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                Object value = bundle.get("MoPubAdUnitId");
                if (value != null) {
                    moPubAdUnitId = value.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
            // MoPub is started only when MoPubAdUnitId metadata is present and not empty. It is
            // started with a null completion listener, so this class gets no notice when MoPub
            // finishes.
            if (moPubAdUnitId != null && !moPubAdUnitId.isEmpty()) {
                SdkConfiguration.Builder builder = new SdkConfiguration.Builder(moPubAdUnitId);
                MoPub.initializeSdk(activity, builder.build(), null);

                // The consent grant follows the initializeSdk call. A null personal information
                // manager is tolerated by skipping the grant.
                if (isSubjectToGDPR && hasGDPRConsent) {
                    PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                    if (manager != null) {
                        manager.grantConsent();
                    }
                }
            }
        }

        // myTarget
        if (isSubjectToGDPR && hasGDPRConsent)
        {
            c_2.d(true);
        }

        // Smaato
        String smaatoPublisherId = null;
        // Same metadata pattern as for AppMonet and MoPub. Smaato is started only when
        // SmaatoPublisherId is present and not empty, and it uses a default Config.
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Object value = bundle.get("SmaatoPublisherId");
            if (value != null) {
                smaatoPublisherId = value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        if (smaatoPublisherId != null && !smaatoPublisherId.isEmpty()) {
            Config.ConfigBuilder configBuilder = Config.builder();
            SmaatoSdk.init(activity.getApplication(), configBuilder.build(), smaatoPublisherId);
        }

        // UnityAds
        if (isSubjectToGDPR && hasGDPRConsent)
        {
            // Values set on a Unity MetaData object take effect only when commit is called, so
            // commit must stay after the set.
            MetaData gdprMetaData = new MetaData(activity);
            gdprMetaData.set("gdpr.consent", true);
            gdprMetaData.commit();
        }

        // Vungle
        if (isSubjectToGDPR && hasGDPRConsent)
        {
            com.vungle.mediation.c_2.c(Vungle.Consent.OPTED_IN, "1.0.0");
        }

        // Notify Ivory SDK of successful initialization
        OnSDKInitializedNative();
    }

    /**
     * Always returns true at once; this only means the MobileAds start was requested. Success or
     * failure reaches the base class later through OnSDKInitializedNative or
     * OnSDKInitializeFailedNative from the listener.
     */
    @Override
    protected boolean Initialize(final Activity activity, String appId) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Succeed if any mediation adapter reports ready
                boolean initSuccess = false;
                // The loop does not stop at the first match, but the result is the same: one READY
                // adapter is enough. For example, {A: NOT_READY, B: READY} gives true. An empty
                // map, or one with no READY entry, gives false, and the failure branch runs.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                    if (entry.getValue().getInitializationState() == AdapterStatus.State.READY) {
                        initSuccess = true;
                    }
                }

                if (initSuccess) {
                    // Continue with the rest of the initialization code
                    if (PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.Initializing) {
                        // While the GDPR status is still Initializing, the rest of setup waits for
                        // the one-time PLATFORM_GDPR_StatusInitialized event. Without this wait,
                        // FinishSDKInitialization would read Initializing and skip every consent
                        // call.
                        Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.PLATFORM_GDPR_StatusInitialized, new Ivory_Java.OneTimeListener() {
                            @Override
                            public void invoke(String messageId, String parameters) {
                                FinishSDKInitialization();
                            }
                        });
                    }
                    else {
                        FinishSDKInitialization();
                    }
                }
                else {
                    // Notify Ivory SDK of initialization failure
                    String errorMessage = "AdMob failed to initialize. This should never happen.";
                    // This is the only failure path reported from initialization.
                    OnSDKInitializeFailedNative(errorMessage);
                }
            }
        });

        // The actual result is reported asynchronously through the listener above
        return true;
    }

    /**
     * adInstance must be the InterstitialAd returned by LoadInterstitial. Any other type throws
     * ClassCastException, and null throws NullPointerException.
     */
    @Override
    public boolean IsInterstitialLoaded(Object adInstance) {
        InterstitialAd interstitial = (InterstitialAd) adInstance;
        return (interstitial.isLoaded());
    }

    @Override
    public boolean IsRewardedVideoLoaded(Object adInstance) {
        // adInstance must be the RewardedVideoAdInstance wrapper from LoadRewardedVideo, not a
        // bare RewardedAd.
        RewardedVideoAdInstance instance = (RewardedVideoAdInstance) adInstance;
        return (instance.rewardedAd.isLoaded());
    }

    /**
     * The float dimensions are cast to int, which truncates them: 320.9 by 50.0 gives an AdSize of
     * 320 by 50. The AdView is returned at once and acts as the key in every banner callback, so
     * the load outcome arrives later through the listener.
     */
    @Override
    protected View LoadBanner(Activity activity, String adUnitId, float widthPixels, float heightPixels, String size, JSONObject targetParms) {
        final AdView adView = new AdView(activity);
        adView.setAdSize(new AdSize((int) widthPixels, (int) heightPixels));
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                OnBannerLoaded(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                String errorMessage;
                // The four known AdRequest load codes get specific texts, and any other code gets
                // the generic text. For example, ERROR_CODE_NO_FILL gives the lack-of-inventory
                // message.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorMessage = "Something happened internally; for instance, an invalid response was received from the ad server.";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorMessage = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorMessage = "The ad request was unsuccessful due to network connectivity.";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
                        break;
                    default:
                        errorMessage = "There was an unknown error.";
                        break;
                }

                OnBannerLoadFailed(adView, errorMessage);
            }

            // The banner's open and close events map to the base class's modal shown and hidden
            // callbacks.
            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                OnBannerModalShown(adView);
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                OnBannerModalClicked(adView);
            }

            // Leaving the application is not reported to the base class.
            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                OnBannerModalHidden(adView);
            }
        });

        AdRequest request = new AdRequest.Builder().build();

        PinkiePie.DianePie();

        return adView;
    }

    /**
     * Returns the InterstitialAd itself as the handle, and the listener reports every event with
     * that same object. The placementName and targetParms arguments are not read here.
     */
    @Override
    public Object LoadInterstitial(Activity activity, String adUnitId, String placementName, JSONObject targetParms) {
        final InterstitialAd interstital = new InterstitialAd(activity);
        interstital.setAdUnitId(adUnitId);
        interstital.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                OnInterstitialLoaded(interstital);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                String errorMessage;
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorMessage = "Something happened internally; for instance, an invalid response was received from the ad server.";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorMessage = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorMessage = "The ad request was unsuccessful due to network connectivity.";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
                        break;
                    default:
                        errorMessage = "There was an unknown error.";
                        break;
                }

                OnInterstitialLoadFailed(interstital, errorMessage);
            }

            // This listener has a single open event, so both base callbacks are raised from it,
            // WillShow before Shown.
            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                OnInterstitialWillShow(interstital);
                OnInterstitialShown(interstital);
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                OnInterstitialClicked(interstital);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user leaves the app.
            }

            // As with opening, the single close event raises WillHide and then Hidden, in that
            // order.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                OnInterstitialWillHide(interstital);
                OnInterstitialHidden(interstital);
            }
        });

        AdRequest interstitialAdRequest = new AdRequest.Builder().build();

        PinkiePie.DianePie();

        return interstital;
    }

    /**
     * Uses the platform helper's current activity, because this method takes no activity
     * parameter. The wrapper is built before the callback so that both load outcomes report the
     * same handle that this method returns.
     */
    @Override
    public Object LoadRewardedVideo(String adUnitId) {
        RewardedAd rewardedAd = new RewardedAd(PlatformHelper.Instance.GetActivity(), adUnitId);
        final RewardedVideoAdInstance rewardedVideoAdInstance = new RewardedVideoAdInstance(adUnitId, rewardedAd);

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                OnRewardedVideoLoadedNative(rewardedVideoAdInstance);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                String errorMessage;
                // The load error codes get the same texts as an interstitial's. Anything else falls
                // through to the generic message.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorMessage = "Something happened internally; for instance, an invalid response was received from the ad server.";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorMessage = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorMessage = "The ad request was unsuccessful due to network connectivity.";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
                        break;
                    default:
                        errorMessage = "There was an unknown error.";
                        break;
                }

                OnRewardedVideoLoadFailedNative(rewardedVideoAdInstance, errorMessage);
            }
        };

        PinkiePie.DianePie();

        return rewardedVideoAdInstance;
    }

    /**
     * Does nothing when there is no live activity. Otherwise it posts to the UI thread, and
     * adUnitId is final so the Runnable can capture it.
     */
    public void OpenDebugMenu(final String adUnitId) {
        final Activity activity = PlatformHelper.Instance.GetActivity();

        if (activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.openDebugMenu(activity, adUnitId);
            }
        });
    }

    /**
     * Returns true whatever happens. The reload outcome for this AdView is reported through the
     * listener attached in LoadBanner.
     */
    @Override
    protected boolean ReloadBanner(View view) {
        AdView adView = (AdView) view;
        AdRequest request = new AdRequest.Builder().build();
        PinkiePie.DianePie();
        return true;
    }

    /**
     * Returns true at once. Because the same InterstitialAd keeps the listener set in
     * LoadInterstitial, the reload outcome is reported through it.
     */
    @Override
    public boolean ReloadInterstitial(Object adInstance) {
        InterstitialAd interstitial = (InterstitialAd) adInstance;

        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        PinkiePie.DianePie();

        return true;
    }

    /**
     * Builds a new RewardedAd and a new wrapper for the stored ad unit id. Load callbacks report
     * the new wrapper, not the adInstance passed in, so the base class receives a different handle
     * object. Returns true immediately.
     */
    @Override
    public boolean ReloadRewardedVideo(Object adInstance) {
        RewardedVideoAdInstance instance = (RewardedVideoAdInstance) adInstance;

        RewardedAd rewardedAd = new RewardedAd(PlatformHelper.Instance.GetActivity(), instance.adUnitId);
        final RewardedVideoAdInstance rewardedVideoAdInstance = new RewardedVideoAdInstance(instance.adUnitId, rewardedAd);

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                OnRewardedVideoLoadedNative(rewardedVideoAdInstance);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                String errorMessage;
                // Codes 0 to 3 map to the same texts used for show failures in ShowRewardedVideo,
                // and any other code gets the generic message.
                switch (errorCode) {
                    case 0:
                        errorMessage = "Something happened internally.";
                        break;
                    case 1:
                        errorMessage = "The rewarded ad has already been shown.";
                        break;
                    case 2:
                        errorMessage = "The ad has not been successfully loaded.";
                        break;
                    case 3:
                        errorMessage = "The ad can not be shown when the app is not in foreground.";
                        break;
                    default:
                        errorMessage = "There was an unknown error.";
                        break;
                }

                OnRewardedVideoLoadFailedNative(rewardedVideoAdInstance, errorMessage);
            }
        };

        PinkiePie.DianePie();

        return true;
    }

    /**
     * Returns false without showing anything if the interstitial has not loaded. True only means a
     * show was requested; open and close events follow through the listener.
     */
    @Override
    public boolean ShowInterstitial(Object adInstance) {
        InterstitialAd interstitial = (InterstitialAd) adInstance;
        if (interstitial.isLoaded()) {
            PinkiePie.DianePie();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same guard and UI-thread pattern as OpenDebugMenu: it does nothing when there is no live
     * activity.
     */
    public void ShowMediationTestSuite() {
        final Activity activity = PlatformHelper.Instance.GetActivity();

        if (activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediationTestSuite.launch(activity);
            }
        });
    }

    /**
     * Returns false if the wrapped ad has not loaded. Otherwise it builds a callback keyed by the
     * wrapper and returns true before any show event arrives.
     */
    @Override
    public boolean ShowRewardedVideo(Object adInstance) {
        final RewardedVideoAdInstance rewardedVideoAdInstance = (RewardedVideoAdInstance) adInstance;

        if (rewardedVideoAdInstance.rewardedAd.isLoaded()) {
            RewardedAd rewardedAd = rewardedVideoAdInstance.rewardedAd;
            PlatformHelper.Instance.GetActivity();
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Open raises WillShow and then Shown, and close raises WillHide and then
                    // Hidden, mirroring the interstitial listener.
                    OnRewardedVideoWillShowNative(rewardedVideoAdInstance);
                    OnRewardedVideoShownNative(rewardedVideoAdInstance);
                }

                @Override
                public void onRewardedAdClosed() {
                    OnRewardedVideoWillHideNative(rewardedVideoAdInstance);
                    OnRewardedVideoHiddenNative(rewardedVideoAdInstance);
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The payout is passed up as JSON text. For example, type "coins" with amount
                    // 10 becomes {"type":"coins","amount":10}. If building the JSON throws, the
                    // error is only printed and no reward callback is raised.
                    try {
                        // Pass the payout information up
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", rewardItem.getType());
                        jsonObject.put("amount", rewardItem.getAmount());
                        OnRewardedVideoRewardedNative(rewardedVideoAdInstance, jsonObject.toString());
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    String errorMessage;
                    // Codes 0 to 3 get specific show-failure texts, and any other value gets the
                    // generic message.
                    switch (errorCode) {
                        case 0:
                            errorMessage = "Something happened internally.";
                            break;
                        case 1:
                            errorMessage = "The rewarded ad has already been shown.";
                            break;
                        case 2:
                            errorMessage = "The ad has not been successfully loaded.";
                            break;
                        case 3:
                            errorMessage = "The ad can not be shown when the app is not in foreground.";
                            break;
                        default:
                            errorMessage = "There was an unknown error.";
                            break;
                    }

                    OnRewardedVideoPlayFailedNative(rewardedVideoAdInstance, errorMessage);
                }
            };
            PinkiePie.DianePie();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The view must be the AdView returned by LoadBanner; destroy releases it, so it should not be
     * reloaded afterward.
     */
    @Override
    protected void UnloadBanner(View view) {
        AdView adView = (AdView) view;
        adView.destroy();
    }

    /**
     * Only detaches the listener, so later events for this interstitial no longer reach the base
     * class. The InterstitialAd object itself is left as it is.
     */
    @Override
    public void UnloadInterstitial(Object adInstance) {
        InterstitialAd interstitial = (InterstitialAd) adInstance;
        interstitial.setAdListener(null);
    }

    /**
     * Nothing is released for rewarded ads; the wrapper and its RewardedAd are left to the caller.
     */
    @Override
    public void UnloadRewardedVideo(Object adInstance) {
    }
}
