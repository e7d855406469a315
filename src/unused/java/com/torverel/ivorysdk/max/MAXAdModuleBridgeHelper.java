/*
 * Connects the shared ad module base class to the AppLovin MAX SDK. LoadConfig stores the audio,
 * location and banner colour settings that Initialize and LoadBanner read later, and Initialize
 * applies consent and identity tokens to MAX and its partner SDKs before it starts MAX, either at
 * once or after ad token renewal completes. The SDK callback runs FinishSDKInitialization, which
 * sets up Amazon Publisher Services, marks the networks as initialized and reports readiness to
 * the base class. The remaining methods create, load, show and destroy MAX banner, interstitial
 * and rewarded ads through reference objects, pass typed ad events to the base class, and report
 * paid revenue as impression data.
 */
package com.torverel.ivorysdk.max;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.inmobi.sdk.InMobiSdk;
import com.torverel.ivorysdk.core.AdModuleBridgeHelper;
import com.torverel.ivorysdk.core.BannerReference;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.renlarix.sdk.RenlaRix;
import com.renlarix.sdk.RenlaRixTargetingData;
import com.renlarix.sdk.privacy.RenlaRixPrivacyPreferences;
import com.uid2.securesignals.gma.UID2MediationAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class MAXAdModuleBridgeHelper extends AdModuleBridgeHelper implements MaxAdRevenueListener
{
	/**
	 * Written by LoadConfig and read by Initialize; the default of true mutes ads unless the
	 * config sets mute_audio to false.
	 */
	private boolean _muteAudio = true;
	/**
	 * Drives both the AppLovin location setting in Initialize and Amazon geolocation in
	 * FinishSDKInitialization.
	 */
	private boolean _locationCollection = false;
	/**
	 * LoadBanner applies this only when it differs from white, so a config that asks for opaque
	 * white has the same effect as no colour at all.
	 */
	private int _backgroundColor = Color.WHITE;

	private UID2MediationAdapter _uid2MediationGAMAdapter;

	@Override
	protected boolean LoadConfig(@NonNull String jsonString)
	{
		// When the base class rejects the config, none of the MAX keys are read and false is
		// returned.
		if (super.LoadConfig(jsonString))
		{
			// A JSONException, such as a key holding the wrong type, stops parsing at that key;
			// settings read before it stay applied and the method still returns true.
			try
			{
				JSONObject json = new JSONObject(jsonString);

				if (json.has("mute_audio"))
				{
					_muteAudio = json.getBoolean("mute_audio");
				}

				if (json.has("verbose_logging"))
				{
					// Stored as a user profile debug flag rather than a field, so Initialize and
					// the RenderDebug checkbox read and write the same value.
					Ivory_Java.Instance.UserProfile.SetDebugFlagActive("max_verbose_logging", json.getBoolean("verbose_logging"));
				}

				if (json.has("location_collection"))
				{
					_locationCollection = json.getBoolean("location_collection");
				}

				// Only an object with a, r, g and b members is accepted; a colour given in any
				// other form is ignored and the previous colour stays.
				if (json.has("banner_background_color") && json.get("banner_background_color") instanceof JSONObject)
				{
					JSONObject color = json.getJSONObject("banner_background_color");
					// The components are expected as fractions from 0 to 1, which ARGBtoColorInt
					// scales to bytes.
					_backgroundColor = MAXAdModuleBridgeHelper.ARGBtoColorInt((float)color.getDouble("a"), (float)color.getDouble("r"), (float)color.getDouble("g"), (float)color.getDouble("b"));
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return true;
		}

		return false;
	}

	/**
	 * Sends the current ATS and ID5 tokens to InMobi as a JSON map of key names to token values,
	 * and the ATS token to RenlaRix. Initialize calls it once and again whenever an ad token
	 * changes.
	 */
	private void UpdateAdTokens()
	{
		try
		{
			JSONObject inmobiKeys = new JSONObject();

			Ivory_Java ivory = Ivory_Java.Instance;
			String liveRampKey = ivory.RemoteConfigs.GetStringValue("inmobi_liveramp_key");
			String id5Key = ivory.RemoteConfigs.GetStringValue("inmobi_id5_key");

			// note : remote configs may override the InMobi key names, otherwise the defaults are used
			inmobiKeys.put(liveRampKey.isEmpty() ? "live Ramp" : liveRampKey, ivory.AdTokens.GetAdToken("ATS"));
			// For example, with an empty inmobi_id5_key remote value the ID5 token is stored under
			// "id5".
			inmobiKeys.put(id5Key.isEmpty() ? "id5" : id5Key, ivory.AdTokens.GetAdToken("ID5"));

			InMobiSdk.setPublisherProvidedUnifiedId(inmobiKeys);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Placed outside the try block, so RenlaRix still receives the ATS envelope when building
		// the InMobi map throws.
		RenlaRixTargetingData.setLiveRampEnvelope(Ivory_Java.Instance.AdTokens.GetAdToken("ATS"));

	}

	/**
	 * Runs from the MAX SDK initialization callback. When there is no live activity it returns
	 * before doing anything, so no network is marked initialized and OnInitializedNative is not
	 * called.
	 */
	private void FinishSDKInitialization()
	{
		Activity activity = PlatformHelper.Instance.GetActivity();
		if (activity == null || activity.isFinishing())
		{
			//note : activity not ready
			return;
		}

		// Every callback body is empty; a new registration is added each time this method gets
		// past the activity check.
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState)
			{

			}

			@Override
			public void onActivityStarted(@NonNull Activity activity)
			{

			}

			@Override
			public void onActivityResumed(@NonNull Activity activity)
			{

			}

			@Override
			public void onActivityPaused(@NonNull Activity activity)
			{

			}

			@Override
			public void onActivityStopped(@NonNull Activity activity)
			{

			}

			@Override
			public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState)
			{

			}

			@Override
			public void onActivityDestroyed(@NonNull Activity activity)
			{

			}
		});

		// Amazon setup runs only when this call returns true.
		if (TrySettingAdNetworkInitialized("AmazonPublisherServices"))
		{
			String apsAppId = null;

			try
			{
				// Reads the APSApplicationId meta-data entry from the app manifest; if the entry
				// is absent or empty, Amazon registration is skipped.
				ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				Object obj = applicationInfo.metaData.get("APSApplicationId");
				if(obj != null)
					apsAppId =obj.toString();
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			if (apsAppId != null && !apsAppId.isEmpty())
			{
				// Registers Amazon with the app id, names MAX as the mediation network, and allows
				// MRAID versions 1.0 to 3.0 under the custom policy.
				AdRegistration.getInstance(apsAppId, activity.getApplicationContext());
				AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
				AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0", "3.0" });
				AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

				// Geolocation is only ever switched on here, never switched off.
				if (_locationCollection)
				{
					AdRegistration.useGeoLocation(true);
				}

			}
		}

		// AppLovin is marked after Amazon, and OnInitializedNative runs last, once both have been
		// handled.
		TrySettingAdNetworkInitialized("AppLovin");

		OnInitializedNative();
	}
	/**
	 * Used by the consent change listener, which has no activity of its own, so it reads the
	 * current one at the moment of the change.
	 */
	private void UpdateUserConsent()
	{
		UpdateUserConsent(PlatformHelper.Instance.GetActivity());
	}

	/**
	 * Consent counts as granted only when the Targeting status is exactly ConsentGiven; any other
	 * status is handled as a refusal in all three SDKs.
	 */
	private void UpdateUserConsent(Activity activity)
	{
		Ivory_Java ivory = Ivory_Java.Instance;

		boolean targetingConsentGranted = ivory.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven;

		// AppLovin settings need an activity; without one only the Facebook and RenlaRix
		// settings below are updated.
		if (activity != null)
		{
			// support the new targeting consent
			AppLovinPrivacySettings.setHasUserConsent(targetingConsentGranted, activity);

			// apply US consent status
			if (ivory.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA)
			{
				// Under CPRA, do-not-sell is the inverse of targeting consent: granted consent
				// gives false, refusal gives true.
				AppLovinPrivacySettings.setDoNotSell(!targetingConsentGranted, activity);
			}
		}

		// note : apply cpra settings to Facebook
		if(ivory.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA && !targetingConsentGranted)
		{

			// turn on LDU
			AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
		}
		else
		{

			AdSettings.setDataProcessingOptions(new String[] {}); // empty arrays disables the option
		}

		// note : apply cpra settings to RenlaRix
		if (ivory.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA)
		{
			// RenlaRix preferences are set only under CPRA. Other consent UI types leave
			// whatever was set earlier unchanged.
			RenlaRixPrivacyPreferences privacy = new RenlaRixPrivacyPreferences.Builder()
					.setSubjectToCoppa(false)
					.setDoNotTrack(!targetingConsentGranted)
					.setUsPrivacyConsentString(PlatformHelper.Instance.GetPersistentData("IABUSPrivacy_String", ""))
					.build();
			RenlaRix.setPrivacyPreferences(privacy);
		}
	}


	/**
	 * Always returns true, even when SDK start is deferred until token renewal completes.
	 */
	@Override
	protected boolean Initialize(@NonNull Activity activity, @NonNull String sdkKey)
	{
		Ivory_Java ivory = Ivory_Java.Instance;
		// A missing consent module only produces a warning; initialization continues with whatever
		// consent status is available.
		if (!ivory.Consents.IsReady())
		{
			ivory.Debug.AddWarning("MAX Initialize is called but Consents modules is not initialized.", false);
		}

		String applovinSdkKey = PlatformHelper.Instance.GetManifestValue("applovin.sdk.key");

		// A key mismatch is reported as an error but does not stop initialization.
		if (!sdkKey.equals(applovinSdkKey))
		{
			ivory.Debug.AddError("applovin.sdk.key found in AndroidManifest.xml is not equal to sdk_key found in Ivory Config!", true);
		}

		// Consent is applied before the SDK starts, so MAX sees the current choice from the first
		// request.
		UpdateUserConsent(activity);

		// note : makes sure consent is current while app is running
		ivory.Events.AddSystemEventListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (key, value) -> new Handler(Looper.getMainLooper()).post(() -> {

			// Posted to the main looper, so SDK settings change on the UI thread no matter which
			// thread raised the event.
			UpdateUserConsent();
		}));

		// The age-restricted flag is always set to false here.
		AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);

		AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
		// Uses the flag stored by LoadConfig or by the debug checkbox, with false when it was
		// never set.
		sdk.getSettings().setVerboseLogging(ivory.UserProfile.IsDebugFlagActive("max_verbose_logging", false));
		sdk.getSettings().setMuted(_muteAudio);
		sdk.getSettings().setLocationCollectionEnabled(_locationCollection);

		sdk.setMediationProvider("max");

		// note : uid2 : pass the UID2 token to the SDK
		_uid2MediationGAMAdapter = new UID2MediationAdapter();
		// The UID2 token is passed to MAX as an extra parameter; the listener below refreshes it.
		sdk.getSettings().setExtraParameter("uid2_token", ivory.AdTokens.GetAdToken("UID2"));

		UpdateAdTokens();

		// On every token value change, the UID2 parameter and the partner tokens are applied again
		// on the main thread; the update is skipped when no activity exists.
		ivory.Events.AddSystemEventListener(Ivory_Java.SystemEvents.AD_TOKENS_TOKEN_ValueChanged, (key, value) -> {
			new Handler(Looper.getMainLooper()).post(() -> {
				// note : uid2 : pass the updated UID2 token to the SDK
				Activity nativeActivity = PlatformHelper.Instance.GetActivity();
				if (nativeActivity != null)
				{
					AppLovinSdk.getInstance(nativeActivity).getSettings().setExtraParameter("uid2_token", Ivory_Java.Instance.AdTokens.GetAdToken("UID2"));

					UpdateAdTokens();
				}
			});
		});

		// note : if ivory is still renewing tokens at the time this initialization method is called, we wait for the token values to return
		if(ivory.RemoteConfigs.GetBooleanValue("ivory_max_init_wait_for_ad_tokens", true)
				&& ivory.AdTokens.IsRenewingTokens())
		{
			// The listener returns true once it has started the SDK and false otherwise.
			ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.AD_TOKENS_TOKEN_RenewCompleted, (key, ignore) -> {
				// Several renewals may complete at different times, so the SDK starts only when no
				// renewal is still pending.
				if(!Ivory_Java.Instance.AdTokens.IsRenewingTokens())
				{
					AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener()
					{
						@Override
						public void onSdkInitialized(final AppLovinSdkConfiguration cfg)
						{
							FinishSDKInitialization();

							// note : register the raw ad network userIdentifier value as a consent id
							PlatformHelper platformHelper = PlatformHelper.Instance;
							if(platformHelper.GetActivity() != null)
							{
								String identifier = AppLovinSdk.getInstance(platformHelper.GetActivity()).getUserIdentifier();
								// A null identifier is stored as the literal string "null", so the
								// consent id is always set once an activity exists.
								Ivory_Java.Instance.Consents.SetConsentId("max_user_identifier", identifier == null ? "null" : identifier);
							}
						}
					});

					return true;
				}

				return false;
			});
		}
		else
		{
			//note : start sdk right away
			AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener()
			{
				@Override
				public void onSdkInitialized(final AppLovinSdkConfiguration cfg)
				{
					FinishSDKInitialization();

					// note : register the raw ad network userIdentifier value as a consent id
					PlatformHelper platformHelper = PlatformHelper.Instance;
					if(platformHelper.GetActivity() != null)
					{
						String identifier = AppLovinSdk.getInstance(platformHelper.GetActivity()).getUserIdentifier();
						Ivory_Java.Instance.Consents.SetConsentId("max_user_identifier", identifier == null ? "null" : identifier);
					}
				}
			});
		}

		return true;
	}

	@Override
	protected boolean ReloadBanner(@NonNull BannerReference bannerRef)
	{
		// The cast assumes the view was created by LoadBanner, which wraps a MaxAdView.
		MaxAdView maxAdView = (MaxAdView)bannerRef.GetBannerView();
		maxAdView.loadAd();
		return true;
	}

	@Override
	protected void UnloadBanner(@NonNull BannerReference bannerRef)
	{
		MaxAdView maxAdView = (MaxAdView)bannerRef.GetBannerView();
		// Destroys the view itself; the reference must not be reused afterward.
		maxAdView.destroy();
	}

	@Override
	protected boolean ShowBanner(@NonNull BannerReference bannerRef)
	{
		MaxAdView maxAdView = (MaxAdView)bannerRef.GetBannerView();
		// Banners are created hidden with refresh stopped, so showing one both makes it visible
		// and restarts auto refresh before notifying the base class.
		maxAdView.setVisibility(View.VISIBLE);
		maxAdView.startAutoRefresh();
		OnBannerShown(bannerRef);
		return true;
	}

	@Override
	protected boolean HideBanner(@NonNull BannerReference bannerRef)
	{
		MaxAdView maxAdView = (MaxAdView)bannerRef.GetBannerView();
		// Hiding also stops auto refresh, so a hidden banner requests no new ads until it is shown
		// again.
		maxAdView.setVisibility(View.GONE);
		maxAdView.stopAutoRefresh();
		OnBannerHidden(bannerRef);
		return true;
	}

	@Override
	protected boolean IsBannerShown(@NonNull BannerReference bannerRef)
	{
		MaxAdView maxAdView = (MaxAdView)bannerRef.GetBannerView();
		// Reports only view visibility, not whether an ad has loaded.
		return maxAdView.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void RenderDebug()
	{
		super.RenderDebug();

		Ivory_Java ivory = Ivory_Java.Instance;

		// Each button applies a change directly to the live SDK; Mute Audio and Enable Location
		// Collection only switch their setting on and never off.
		if (ivory.Debug.ImGuiButton("Show Mediation Debugger"))
		{
			AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).showMediationDebugger();
		}

		if (ivory.Debug.ImGuiButton("Enable Creative Debugger"))
		{
			AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setCreativeDebuggerEnabled(true);
		}

		boolean debugEnabled = ivory.UserProfile.IsDebugFlagActive("max_verbose_logging", false);
		boolean checked = ivory.Debug.ImGuiCheckbox("Verbose Logging", debugEnabled);
		// A checkbox toggle flips both the stored flag and the running SDK setting, so the choice
		// holds for the next Initialize as well.
		if(checked != debugEnabled)
		{
			ivory.UserProfile.SetDebugFlagActive("max_verbose_logging", !debugEnabled);
			AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setVerboseLogging(!debugEnabled);
		}

		if (ivory.Debug.ImGuiButton("Mute Audio"))
		{
			AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setMuted(true);
		}

		if (ivory.Debug.ImGuiButton("Enable Location Collection"))
		{
			AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setLocationCollectionEnabled(true);
		}

		if (ivory.Debug.ImGuiCollapsingHeader("AppLovinPrivacySettings"))
		{
			PlatformHelper platformHelper = PlatformHelper.Instance;
			ivory.Debug.ImGuiTextWrapped("hasUserConsent:" + AppLovinPrivacySettings.hasUserConsent(platformHelper.GetApplication()));
			ivory.Debug.ImGuiTextWrapped("isUserConsentSet:" + AppLovinPrivacySettings.isUserConsentSet(platformHelper.GetApplication()));
			ivory.Debug.ImGuiTextWrapped("isAgeRestrictedUserSet:" + AppLovinPrivacySettings.isAgeRestrictedUserSet(platformHelper.GetApplication()));
			ivory.Debug.ImGuiTextWrapped("isAgeRestrictedUser:" + AppLovinPrivacySettings.isAgeRestrictedUser(platformHelper.GetApplication()));
			ivory.Debug.ImGuiTextWrapped("isDoNotSell:" + AppLovinPrivacySettings.isDoNotSell(platformHelper.GetApplication()));
			ivory.Debug.ImGuiTextWrapped("isDoNotSellSet:" + AppLovinPrivacySettings.isDoNotSellSet(platformHelper.GetApplication()));
		}
	}



	/**
	 * These typed methods pass each event unchanged to the base class; the rewarded forwarders
	 * below call the base class's Native variants.
	 */
	protected final void OnBannerLoaded(@NonNull MAXBannerReference bannerRef)
	{
		super.OnBannerLoaded(bannerRef);
	}

	protected final void OnBannerLoadFailed(@NonNull MAXBannerReference bannerRef, String reason)
	{
		super.OnBannerLoadFailed(bannerRef, reason);
	}

	protected final void OnBannerModalShown(@NonNull MAXBannerReference bannerRef)
	{
		super.OnBannerModalShown(bannerRef);
	}

	protected final void OnBannerModalHidden(@NonNull MAXBannerReference bannerRef)
	{
		super.OnBannerModalHidden(bannerRef);
	}

	protected final void OnBannerModalClicked(@NonNull MAXBannerReference bannerRef)
	{
		super.OnBannerModalClicked(bannerRef);
	}

	protected final void OnInterstitialLoaded(@NonNull MAXInterstitialReference interstitialRef)
	{
		super.OnInterstitialLoaded(interstitialRef);
	}

	protected final void OnInterstitialLoadFailed(@NonNull MAXInterstitialReference interstitialRef, String reason)
	{
		super.OnInterstitialLoadFailed(interstitialRef, reason);
	}

	protected final void OnInterstitialWillShow(@NonNull MAXInterstitialReference interstitialRef)
	{
		super.OnInterstitialWillShow(interstitialRef);
	}

	protected final void OnInterstitialShown(@NonNull MAXInterstitialReference interstitialRef)
	{
		super.OnInterstitialShown(interstitialRef);
	}

	protected final void OnInterstitialClicked(@NonNull MAXInterstitialReference interstitialRef)
	{
		super.OnInterstitialClicked(interstitialRef);
	}

	protected final void OnInterstitialHidden(@NonNull MAXInterstitialReference interstitialRef)
	{
		super.OnInterstitialHidden(interstitialRef);
	}

	protected final void OnInterstitialWillHide(@NonNull MAXInterstitialReference interstitialRef)
	{
		super.OnInterstitialWillHide(interstitialRef);
	}
	protected final void OnInterstitialExpired(@NonNull MAXInterstitialReference interstitialRef)
	{
		super.OnInterstitialExpired(interstitialRef);
	}

	protected final void OnRewardedVideoLoading(@NonNull MAXRewardedAdReference rewardedAdRef)
	{
		super.OnRewardedVideoLoadingNative(rewardedAdRef);
	}

	protected final void OnRewardedVideoLoaded(@NonNull MAXRewardedAdReference rewardedAdRef)
	{
		super.OnRewardedVideoLoadedNative(rewardedAdRef);
	}

	protected final void OnRewardedVideoLoadFailed(@NonNull MAXRewardedAdReference rewardedAdRef, @NonNull String reason)
	{
		super.OnRewardedVideoLoadFailedNative(rewardedAdRef, reason);
	}

	protected final void OnRewardedVideoWillShow(@NonNull MAXRewardedAdReference rewardedAdRef)
	{
		super.OnRewardedVideoWillShowNative(rewardedAdRef);
	}

	protected final void OnRewardedVideoShown(@NonNull MAXRewardedAdReference rewardedAdRef)
	{
		super.OnRewardedVideoShownNative(rewardedAdRef);
	}

	protected final void OnRewardedVideoClicked(@NonNull MAXRewardedAdReference rewardedAdRef)
	{
		super.OnRewardedVideoClickedNative(rewardedAdRef);
	}

	protected final void OnRewardedVideoRewarded(@NonNull MAXRewardedAdReference rewardedAdRef, @NonNull String reward)
	{
		super.OnRewardedVideoRewardedNative(rewardedAdRef, reward);
	}

	protected final void OnRewardedVideoWillHide(@NonNull MAXRewardedAdReference rewardedAdRef)
	{
		super.OnRewardedVideoWillHideNative(rewardedAdRef);
	}

	protected final void OnRewardedVideoHidden(@NonNull MAXRewardedAdReference rewardedAdRef)
	{
		super.OnRewardedVideoHiddenNative(rewardedAdRef);
	}

	protected final void OnRewardedVideoExpired(@NonNull MAXRewardedAdReference rewardedAdRef)
	{
		super.OnRewardedVideoExpiredNative(rewardedAdRef);
	}

	protected final void OnRewardedVideoPlayFailed(@NonNull MAXRewardedAdReference rewardedAdRef, @NonNull String reason)
	{
		super.OnRewardedVideoPlayFailedNative(rewardedAdRef, reason);
	}

	@Override
	protected boolean IsInterstitialLoaded(@NonNull Object interstId)
	{
		MAXInterstitialReference ref = (MAXInterstitialReference) interstId;
		MaxInterstitialAd interstitialAd = ref.GetInterstitialAd();
		return interstitialAd.isReady();
	}

	@Override
	protected boolean ReloadInterstitial(@NonNull Object interstId)
	{
		MAXInterstitialReference ref = (MAXInterstitialReference) interstId;
		MaxInterstitialAd interstitialAd = ref.GetInterstitialAd();
		interstitialAd.loadAd();
		// The base class is told that loading has started only after loadAd has been issued.
		super.OnInterstitialLoading(interstId);
		return true;
	}

	@Override
	protected void UnloadInterstitial(@NonNull Object interstId)
	{
		MAXInterstitialReference ref = (MAXInterstitialReference) interstId;
		MaxInterstitialAd interstitialAd = ref.GetInterstitialAd();
		interstitialAd.destroy();
	}

	@Override
	protected boolean ShowInterstitial(@NonNull Object interstId)
	{
		MAXInterstitialReference ref = (MAXInterstitialReference) interstId;
		MaxInterstitialAd interstitialAd = ref.GetInterstitialAd();
		// Shows only an ad that is already loaded; otherwise it returns false without starting a
		// load.
		if (interstitialAd.isReady())
		{
			interstitialAd.showAd();
			return true;
		}

		return false;
	}

	@Override
	protected boolean IsRewardedVideoLoaded(@NonNull Object rewardedVideoId)
	{
		MAXRewardedAdReference ref = (MAXRewardedAdReference) rewardedVideoId;
		MaxRewardedAd rewardedAd = ref.GetRewardedAd();
		return rewardedAd.isReady();
	}

	@Override
	protected boolean ReloadRewardedVideo(@NonNull Object rewardedVideoId)
	{
		MAXRewardedAdReference ref = (MAXRewardedAdReference) rewardedVideoId;
		MaxRewardedAd rewardedAd = ref.GetRewardedAd();
		rewardedAd.loadAd();
		return true;
	}

	@Override
	protected void UnloadRewardedVideo(@NonNull Object rewardedVideoId)
	{
		MAXRewardedAdReference ref = (MAXRewardedAdReference) rewardedVideoId;
		MaxRewardedAd rewardedAd = ref.GetRewardedAd();
		rewardedAd.destroy();
	}

	@Override
	protected boolean ShowRewardedVideo(@NonNull Object rewardedVideoId)
	{
		MAXRewardedAdReference ref = (MAXRewardedAdReference) rewardedVideoId;
		MaxRewardedAd rewardedAd = ref.GetRewardedAd();
		// As with interstitials, a rewarded ad that is not ready is neither shown nor reloaded
		// here.
		if (rewardedAd.isReady())
		{
			rewardedAd.showAd();
			return true;
		}

		return false;
	}

	/**
	 * Scales each 0 to 1 component to a byte, rounding by adding 0.5 before truncation, then packs
	 * the bytes in ARGB order. For example (1, 0.5, 0, 0) gives alpha 255 and red 127.5 + 0.5 =
	 * 128, which is 0xFF800000.
	 */
	public static int ARGBtoColorInt(float a, float r, float g, float b) {
		int aa = (int)(a * 255f + 0.5f);
		int rr = (int)(r * 255f + 0.5f);
		int gg = (int)(g * 255f + 0.5f);
		int bb = (int)(b * 255f + 0.5f);

		return (aa << 24) | (rr << 16) | (gg << 8) | bb;
	}

	@Override
	protected AdModuleBridgeHelper.BannerAdInstance CreateBannerAdInstance(@NonNull String name, float width, float height, String[] adUnitIds, float[] widths, float[] heights, String[] bidders, String[] bidderInfos)
	{
		// Every banner request is wrapped in a single banner instance that holds all its ad units,
		// sizes and bidders.
		return new AdModuleBridgeHelper.SingleBannerAdInstance(this, name, width, height, adUnitIds, widths, heights, bidders, bidderInfos);
	}

	@Override
	protected BannerReference LoadBanner(@NonNull Activity activity, @NonNull String adUnitId, float width, float height, @Nullable String bidder, @Nullable JSONObject bidderInfo)
	{
		AppLovinSdk.getInstance(activity).setMediationProvider("max");
		MaxAdView maxAdView;

		// Sizes of at least 300 by 250 dp use the MREC format; for example 300x250 gives an MREC,
		// while 320x50 gives the default banner format.
		if (width >= 300 && height >= 250)
		{
			maxAdView = new MaxAdView(adUnitId, MaxAdFormat.MREC, activity);
		}
		else
		{
			maxAdView = new MaxAdView(adUnitId, activity);
		}

		// The view starts hidden with refresh paused, so it loads in the background and only
		// ShowBanner makes it visible and refreshing.
		maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
		maxAdView.setVisibility(View.GONE);
		maxAdView.stopAutoRefresh();

		MAXBannerReference bannerReference = new MAXBannerReference(maxAdView, this);

		// Note : size in dp is converted to pixels using the appropriate "density" value stored for platform
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * _displayDensity), (int)(height * _displayDensity));
		// With width 320, height 50 and a density of 2.0, the view is 640 by 100 pixels, centred
		// in its parent frame.
		params.gravity = Gravity.CENTER;
		maxAdView.setLayoutParams(params);

		// Note : only apply a background color that differs from the default
		if (_backgroundColor != Color.WHITE)
		{
			maxAdView.setBackgroundColor(_backgroundColor);
		}
		// Revenue from this view arrives in onAdRevenuePaid.
		maxAdView.setRevenueListener(this);

		// With an Amazon bidder, the bidder helper is given the size and slot id and loading goes
		// through it; if bidderInfo lacks width, height or slotUUID, the exception path loads the
		// banner directly.
		if (bidder != null && bidder.equals("AmazonPublisherServices") && bidderInfo != null)
		{
			try
			{
				APSMAXBannerBidderHelper bannerBidderHelper = new APSMAXBannerBidderHelper(bannerReference, bidderInfo.getInt("width"), bidderInfo.getInt("height"), bidderInfo.getString("slotUUID"));
				bannerBidderHelper.LoadBidderAd();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				maxAdView.loadAd();
			}
		}
		else
		{
			maxAdView.loadAd();
		}

		return bannerReference;
	}

	@Override
	protected Object LoadInterstitial(@NonNull Activity activity, @NonNull String adUnitId, @Nullable String bidder, @Nullable JSONObject bidderInfo)
	{
		// Returns null without creating an ad when the given activity is not the current platform
		// activity.
		if (activity != PlatformHelper.Instance.GetActivity())
			return null;

		AppLovinSdk.getInstance(activity).setMediationProvider("max");
		MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId, activity);
		MAXInterstitialReference interstitialRef = new MAXInterstitialReference(interstitialAd, this);

		interstitialAd.setRevenueListener(this);

		if (bidder != null && bidder.equals("AmazonPublisherServices") && bidderInfo != null)
		{
			try
			{
				// isVideo is optional and defaults to false, while slotUUID is required; without
				// it the interstitial loads directly through MAX.
				APSMAXInterstitialBidderHelper interstitialBidderHelper = new APSMAXInterstitialBidderHelper(interstitialRef, bidderInfo.optBoolean("isVideo", false), bidderInfo.getString("slotUUID"));
				interstitialBidderHelper.LoadBidderAd();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				interstitialAd.loadAd();
			}
		}
		else
		{
			interstitialAd.loadAd();
		}

		return interstitialRef;
	}

	@Override
	protected Object LoadRewardedVideo(@NonNull String adUnitId)
	{
		// Rewarded ads use the current platform activity and return null when there is none; they
		// have no Amazon bidder path.
		Activity activity = PlatformHelper.Instance.GetActivity();
		if (activity == null)
			return null;

		AppLovinSdk.getInstance(activity).setMediationProvider("max");
		MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
		MAXRewardedAdReference rewardedAdRef = new MAXRewardedAdReference(rewardedAd, this);

		rewardedAd.setRevenueListener(this);
		rewardedAd.loadAd();
		return rewardedAdRef;
	}

	@Override
	public void onAdRevenuePaid(MaxAd ad)
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			double revenue = ad.getRevenue();
			// A revenue of -1 leaves out both the value and the currency; any other value is
			// reported in USD.
			if (revenue != -1)
			{
				jsonObject.put("ad_value", revenue);

				jsonObject.put("ad_currency", "USD");
			}

			jsonObject.put("ad_mediator", "MAX");
			jsonObject.put("adunit_id", ad.getAdUnitId());

			PlatformHelper platformHelper = PlatformHelper.Instance;
			// The country is added only when the SDK configuration is available.
			if(AppLovinSdk.getInstance(platformHelper.GetApplication()).getConfiguration() != null)
				jsonObject.put("ad_country",AppLovinSdk.getInstance(platformHelper.GetApplication()).getConfiguration().getCountryCode());
			if (ad.getNetworkName() != null)
				jsonObject.put("ad_source", ad.getNetworkName());
			if (ad.getNetworkPlacement() != null)
				jsonObject.put("ad_source_network_id", ad.getNetworkPlacement());
			if (ad.getPlacement() != null)
				jsonObject.put("ad_source_id", ad.getPlacement());
			if (ad.getFormat() != null)
				jsonObject.put("ad_format", ad.getFormat().getDisplayName());
		}
		catch(JSONException jsonEx)
		{
			jsonEx.printStackTrace();
		}

		// The impression is reported even when building the JSON throws, carrying only the fields
		// added before the failure.
		OnAdImpressionTracked(jsonObject);
	}
}
