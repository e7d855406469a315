/*
 * Decides whether ads are shown, from a stored purchase flag or Play Pass access, and reports user
 * actions to the Ivory SDK as named events. Each notify method first mutes the music stream
 * through VolumeController, then emits its event with a handler; when the SDK invokes that
 * handler, the saved volume is put back and the caller's optional callback runs. For the
 * prestitial, preloadInterstitial adds a one-time listener for the interstitial-loaded event, and
 * that listener or checkInterstitial calls showInterstitialIfReady, which mutes and emits
 * show_prestitial. Two static flags let the registration and the show request each happen at most
 * once per process.
 */
package app.sound;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.torverel.ivorysdk.core.Ivory_Java;

import app.config.AdConfig;
import app.util.PlayPassManager;
import app.util.PreferenceStore;
import app.util.SdkBootstrap;

import net.syvovel.relaxsounds.MyApplication;

public class AdsManager {

    /**
     * Set by the first preloadInterstitial call that passes the ad check and never cleared in this
     * class, so later calls return at once.
     */
    private static boolean adListenerRegistered = false;
    /**
     * Set just before show_prestitial is emitted and never cleared in this class, so
     * showInterstitialIfReady emits it at most once.
     */
    private static boolean interstitialRequested = false;

    /**
     * Ads may not be personalised while the user has not given consent.
     */
    public static boolean isRegionRestricted() {
        return !SdkBootstrap.INSTANCE.hasPerformanceConsent();
    }

    public static boolean shouldShowAds() {
        return !isAdFree();
    }

    /**
     * Either source alone makes the app ad-free: shouldShowAds is false if the purchase flag is
     * stored as true or Play Pass access is active.
     */
    public static boolean isAdFree() {
        return PreferenceStore.read(PreferenceStore.adFreeVersionPurchased)
                || PlayPassManager.INSTANCE.hasPlayPassAccess();
    }

    /**
     * Handler for on_effect_added: puts back the volume saved by notifyEffectAdded's mute, then
     * runs the callback if one was given; the other callback-taking handlers follow the same
     * steps.
     */
    private static void onEffectAddedHandler(AdCallback callback, String eventName, String eventData) {
        Context context = MyApplication.getInstance();
        VolumeController.getInstance(context).restoreVolume();
        if (callback != null) callback.execute();
    }

    private static void onInterstitialShown(String eventName, String eventData) {
        Context context = MyApplication.getInstance();
        VolumeController.getInstance(context).restoreVolume();
    }

    /**
     * The listener was added as one-time, so only the first load reaches this; later attempts go
     * through checkInterstitial.
     */
    private static void onInterstitialLoaded(String eventName, String eventData) {
        showInterstitialIfReady();
    }

    private static void onPauseHandler(String eventName, String eventData) {
        Context context = MyApplication.getInstance();
        VolumeController.getInstance(context).restoreVolume();
    }

    private static void onPlayClickedHandler(AdCallback callback, String eventName, String eventData) {
        Context context = MyApplication.getInstance();
        VolumeController.getInstance(context).restoreVolume();
        if (callback != null) callback.execute();
    }

    private static void onSoundClickedHandler(AdCallback callback, String eventName, String eventData) {
        Context context = MyApplication.getInstance();
        VolumeController.getInstance(context).restoreVolume();
        if (callback != null) callback.execute();
    }

    private static void onTimerFinishedHandler(String eventName, String eventData) {
        Context context = MyApplication.getInstance();
        VolumeController.getInstance(context).restoreVolume();
    }

    private static void onTimerSetHandler(AdCallback callback, String eventName, String eventData) {
        Context context = MyApplication.getInstance();
        VolumeController.getInstance(context).restoreVolume();
        if (callback != null) callback.execute();
    }

    /**
     * Mutes before emitting, so the music stays at zero until the SDK invokes the handler; the
     * lambda captures callback, which may be null.
     */
    public static void notifyEffectAdded(@Nullable AdCallback callback) {
        Context ctx = MyApplication.getInstance();
        VolumeController.getInstance(ctx).mute();
        Ivory_Java.Instance.Events.Emit("on_effect_added", (eventName, eventData) -> onEffectAddedHandler(callback, eventName, eventData));
    }

    public static void notifyPauseClicked() {
        Context ctx = MyApplication.getInstance();
        VolumeController.getInstance(ctx).mute();
        Ivory_Java.Instance.Events.Emit("on_pause_clicked", (eventName, eventData) -> onPauseHandler(eventName, eventData));
    }

    public static void notifyPlayClicked(@Nullable AdCallback callback) {
        Context ctx = MyApplication.getInstance();
        VolumeController.getInstance(ctx).mute();
        Ivory_Java.Instance.Events.Emit("on_play_clicked", (eventName, eventData) -> onPlayClickedHandler(callback, eventName, eventData));
    }

    public static void notifySoundClicked(@Nullable AdCallback callback) {
        Context ctx = MyApplication.getInstance();
        VolumeController.getInstance(ctx).mute();
        Ivory_Java.Instance.Events.Emit("on_sound_clicked", (eventName, eventData) -> onSoundClickedHandler(callback, eventName, eventData));
    }

    public static void notifyTimerFinished() {
        Context ctx = MyApplication.getInstance();
        VolumeController.getInstance(ctx).mute();
        Ivory_Java.Instance.Events.Emit("on_timer_finished", (eventName, eventData) -> onTimerFinishedHandler(eventName, eventData));
    }

    public static void notifyTimerSet(@Nullable AdCallback callback) {
        Context ctx = MyApplication.getInstance();
        VolumeController.getInstance(ctx).mute();
        Ivory_Java.Instance.Events.Emit("on_timer_set", (eventName, eventData) -> onTimerSetHandler(callback, eventName, eventData));
    }

    public static void preloadInterstitial(String adUnit) {
        // Returns early for ad-free users or once the listener is registered, so repeated calls
        // add no second listener.
        if (!shouldShowAds() || adListenerRegistered) return;
        adListenerRegistered = true;
        Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Loaded, (eventName, eventData) -> onInterstitialLoaded(eventName, eventData));
    }

    public static void showBanner() {
        Ivory_Java.Instance.Ads.ShowBanner("banner");
    }

    private static void showInterstitialIfReady() {
        if (!shouldShowAds()) return;
        AdConfig adConfig = AdConfig.INSTANCE;
        // Checks run in order: ads allowed, AdConfig enables and allows the prestitial, the
        // interstitial is loaded, no show requested yet; failing any leaves the flag and the
        // volume untouched.
        if (!adConfig.isPrestitialEnabled() || !adConfig.canShowPrestitial()) return;
        if (!Ivory_Java.Instance.Ads.IsInterstitialLoaded("interstitial") || interstitialRequested) return;
        interstitialRequested = true;
        // Muted here and restored by onInterstitialShown when the SDK calls back for
        // show_prestitial.
        VolumeController.getInstance(MyApplication.getInstance()).mute();
        Ivory_Java.Instance.Events.Emit("show_prestitial", (eventName, eventData) -> onInterstitialShown(eventName, eventData));
    }

    /**
     * Lets callers retry the show after the one-time loaded listener has already fired.
     */
    public static void checkInterstitial() {
        showInterstitialIfReady();
    }

    public static void disableAds() {
        // Any exception from the SDK is logged and swallowed, so callers get no signal that
        // disabling failed.
        try {
            Ivory_Java.Instance.Ads.Disable();
        } catch (Exception e) {
            Log.e("AdsManager", "disableAds ERROR: " + e.getMessage());
        }
    }

    public static View getBannerView() {
        return Ivory_Java.Instance.Ads.GetBannerView("banner");
    }

    /**
     * Runs after the SDK calls back and the volume is restored; callers pass null when they need
     * no follow-up.
     */
    public interface AdCallback {
        void execute();
    }
}
