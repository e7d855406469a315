/*
 * Drives the home screen: it lists sound scenes in a RecyclerView, opens a tapped scene in
 * SoundActivity or the premium screen, and keeps the banner ad and the list in step with purchase
 * changes. onCreate builds the list and ads first, then sends users who have not accepted the EULA
 * to WelcomeActivity and stops. Otherwise it waits for consent before registering the purchase
 * listener, and routes the launch intent through handleIntent, which onNewIntent also uses.
 * onResume and onPause pair up to attach and detach the scroll listener and the CarouselManager
 * listener, so the carousel animates only while it is on screen.
 */
package net.syvovel.relaxsounds;

import app.reminder.ReminderFragment;
import app.reminder.ReminderScheduler;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meditation.AdType2;
import app.meditation.BaseActivity;

import app.setup.CarouselManager;

import app.soundlist.SoundItemBuilder;
import app.soundlist.SoundsAdapter;

import app.sound.AdsManager;

import app.splash.SplashGate;

import app.util.ErrorReporter;
import app.util.LocaleManager;
import app.util.NotificationPermissions;
import app.util.PreferenceStore;
import app.util.PremiumLauncher;
import app.util.RatingPrompt;
import app.util.SdkBootstrap;
import app.util.StatusBarHelper;

import com.android.billingclient.api.ProductDetails;
import com.safedk.android.utils.Logger;

import premium.PremiumManager;

import io.torverel.marketing.promo.MM_MarketingPromo;

import java.util.List;

import net.syvovel.meditationsounds.R;
import net.syvovel.relaxsounds.ads.BannerAdView;
import net.syvovel.relaxsounds.modules.ModulesManager;
import net.syvovel.relaxsounds.modules.SoundsManager;

import callbacks.AppCallbacks;

import trumpet.Trumpet;
import trumpet.deeplink.DeeplinkRouter;

import ui.NotificationHelper;
import ui.ViewUtils;

import model.SceneData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import dialogs.Dialogs;

import analytics.AnalyticsEvent;
import analytics.Screen;

public class HomeActivity extends BaseActivity implements Trumpet.TrumpetListener, MM_MarketingPromo.EventsListener {
  private RecyclerView recyclerView;
  private SoundsAdapter sceneAdapter;
  /**
   * Set only when consent completes; onDestroy removes it from PremiumManager.
   */
  private PremiumManager.Listener sceneListener = null;
  private BannerAdView bannerAdView;
  /**
   * Saved language at creation; onResume compares it with the current saved language to decide
   * whether to recreate the activity.
   */
  private String languageAtCreate;
  /**
   * Last seen carousel visibility, so the scroll listener acts only on a change and not on every
   * scroll event.
   */
  private boolean carouselInView = false;
  /**
   * Kept in a field so the same instance registered in onCreate can be unregistered in onDestroy.
   */
  private final Function0<Unit> appCallback = () -> refreshScenesCallback();

  private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
    @Override
    public void onScrollChanged() {
      boolean carouselVisibleNow = HomeActivity.this.isCarouselVisible();
      // Example: scrolling the carousel off screen flips visibility from true to false, so
      // pauseCarousel runs once; later scrolls with it still hidden do nothing.
      if (carouselVisibleNow != HomeActivity.this.carouselInView) {
        HomeActivity.this.carouselInView = carouselVisibleNow;
        if (HomeActivity.this.sceneAdapter != null) {
          if (HomeActivity.this.carouselInView)
            HomeActivity.this.sceneAdapter.resumeCarousel();
          else
            HomeActivity.this.sceneAdapter.pauseCarousel();
        }
      }
    }
  };

  private void setupSceneList() {
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Builds the scene items fresh; refreshScenes rebuilds them the same way when premium state
    // changes.
    List items = SoundItemBuilder.INSTANCE.build();
    sceneAdapter = new SoundsAdapter(this::onSceneSelected);
    sceneAdapter.submitItems(items);
    recyclerView.setAdapter(sceneAdapter);
  }

  private void refreshBannerAd() {
    if (bannerAdView != null) {
      bannerAdView.refresh();
    }
  }

  /**
   * False when the carousel is disabled, the list is not set up yet or the adapter has no carousel
   * view; the order of checks keeps getCarousel from running on a null adapter.
   */
  private boolean isCarouselVisible() {
    return CarouselManager.INSTANCE.isHomeCarouselEnabled() &&
        recyclerView != null &&
        sceneAdapter != null &&
        sceneAdapter.getCarousel() != null &&
        ViewUtils.isViewVisible(sceneAdapter.getCarousel(), recyclerView);
  }

  /**
   * Returns Unit because the adapter takes a Kotlin function. Premium scenes open the premium
   * screen and return early, so no start event is logged for them; when ads are shown the scene
   * opens through AdsManager's callback, otherwise it opens directly.
   */
  private Unit onSceneSelected(final SceneData scene) {
    final boolean isPremiumScene = scene.getScenePreset().isPremium();
    if (isPremiumScene) {
      PremiumLauncher.launch(this);
      return Unit.INSTANCE;
    } else if (AdsManager.shouldShowAds()) {
      AdsManager.notifySoundClicked(() -> openSceneFromCallback(scene));
    } else {
      openScene(scene);
    }

    ErrorReporter.logEventWithParams(AnalyticsEvent.SCENE_STARTED, scene.getScenePreset().name());

    return Unit.INSTANCE;
  }

  /**
   * Runs as the PremiumManager listener, so these prompts follow purchase state updates.
   */
  private void initAppServices() {
    NotificationPermissions.requestNotificationPermissionIfNeeded(this);
    RatingPrompt.maybeShowRatingPrompt(this);
    maybeShowRating();
  }

  /**
   * Reopens the player screen on resume while a sound is still playing, using the preset now
   * playing.
   */
  private void openPendingScene() {
    SoundsManager sounds = ModulesManager.getInstance().getSounds();

    if (sounds.isPlaying()) {
      openScene(sounds.getCurrentPreset());
    }
  }

  /**
   * SoundActivity reads the scene to play from the scene_id extra.
   */
  private void openScene(SceneData sceneData) {
    int sceneId = sceneData.getScenePreset().getSceneId();

    Intent startSoundActivity = new Intent(HomeActivity.this, SoundActivity.class);
    startSoundActivity.putExtra("scene_id", sceneId);
    safedkStartActivity(HomeActivity.this, startSoundActivity);
  }

  /**
   * Called only from onConsentCompleted, so PremiumManager is attached only after consent.
   */
  private void registerPurchaseListener() {
    ErrorReporter.updatePurchaseStatus(this);
    this.sceneListener = this::initAppServices;
    PremiumManager.INSTANCE.addListener(this.sceneListener);
    PremiumManager.INSTANCE.attach(this);
    PremiumManager.INSTANCE.setAdFree(AdsManager.isAdFree());
  }

  private void refreshScenes() {
    if (sceneAdapter != null) {
      sceneAdapter.submitItems(SoundItemBuilder.INSTANCE.build());
    }
  }

  /**
   * The reminder fragment is looked up by the tag journey; nothing happens when it is not
   * attached.
   */
  private void notifyJourneyFragment() {
    ReminderFragment fragment = (ReminderFragment) getSupportFragmentManager()
        .findFragmentByTag("journey");

    if (fragment != null) {
      fragment.refreshProgress();
    }
  }

  private void prepareAds(String source) {
    AdsManager.preloadInterstitial(source);
    setupBannerListener();
  }

  /**
   * Returns true after launching the welcome screen, which tells onCreate and onNewIntent to skip
   * the rest of their setup.
   */
  private boolean showOnboardingIfNeeded() {
    if (!PreferenceStore.read(PreferenceStore.eulaAccepted)) {
      safedkStartActivity(this, new Intent(this, WelcomeActivity.class)
          .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
      return true;
    }
    return false;
  }

  /**
   * Skipped while the splash is showing and for premium users.
   */
  private void maybeShowRating() {
    if (!SplashGate.isSplashShowing(this) && !PremiumManager.INSTANCE.isPremium()) {
      Dialogs.showRatingPrompt(this);
    }
  }

  public static Intent createReminderIntent(Context context) {
    Intent intent = new Intent(context, HomeActivity.class);
    intent.putExtra("EXTRA_FROM_REMINDER", true);
    return intent;
  }

  /**
   * handleIntent shows the post-purchase dialog for this extra, as long as no upgrade extra is
   * set.
   */
  public static Intent createRalriLiaIntent(Context context) {
    Intent intent = new Intent(context, HomeActivity.class);
    intent.putExtra("EXTRA_SHOW_EMAIL_COLLECTION", true);
    return intent;
  }

  /**
   * handleIntent turns this into the premium screen, with the email step when showRalriLia is
   * true.
   */
  public static Intent createUpgradeIntent(Context context, boolean showRalriLia) {
    Intent intent = new Intent(context, HomeActivity.class);
    intent.putExtra("EXTRA_SHOW_UPGRADE", true);
    intent.putExtra("EXTRA_SHOW_EMAIL_COLLECTION", showRalriLia);
    return intent;
  }

  /**
   * Handlers run in priority order: a router or notification deeplink consumes the intent and
   * returns early, which also skips the journey refresh. Extras are removed once acted on, so
   * handling the same intent object again does not repeat the action.
   */
  private void handleIntent(@Nullable Intent intent) {
    ReminderScheduler.getInstance().refresh();

    if (DeeplinkRouter.handleDeeplinkIntent(this, intent)) {
      return;
    }

    if (NotificationHelper.handleDeeplink(this, intent)) {
      return;
    }

    if (intent != null && intent.getBooleanExtra("EXTRA_SHOW_UPGRADE", false)) {
      intent.removeExtra("EXTRA_SHOW_UPGRADE");
      boolean showEmail = intent.getBooleanExtra("EXTRA_SHOW_EMAIL_COLLECTION", false);
      intent.removeExtra("EXTRA_SHOW_EMAIL_COLLECTION");
      PremiumLauncher.launchWithEmail(this, showEmail);
    } else if (intent != null && intent.getBooleanExtra("EXTRA_SHOW_EMAIL_COLLECTION", false)) {
      intent.removeExtra("EXTRA_SHOW_EMAIL_COLLECTION");
      Dialogs.showPostPurchase(this);
    }

    Uri deepLinkUri = intent != null ? intent.getData() : null;
    if (deepLinkUri != null
        && "meditationmusic".equalsIgnoreCase(deepLinkUri.getScheme())
        && "subscribe".equals(deepLinkUri.getHost())) {
      if (!AdsManager.isAdFree()) {
        PremiumLauncher.launch(this);
      }
    }

    notifyJourneyFragment();
  }

  @Override
  protected boolean isBannerEnabled() {
    return true;
  }

  @Override
  protected AdType2 getAdType() {
    return AdType2.AD_FREE;
  }

  @Override
  protected PreferenceStore.PrefKey<Boolean> getPreferenceKey() {
    return PreferenceStore.adFreeVersionPurchased;
  }

  @Override
  protected void onRestoreRequested() {
    onPurchaseRestored();
  }

  @Override
  protected void onProductDetailsLoaded(ProductDetails productDetails) {
  }

  @Override
  protected void onPurchaseLost() {
    // After a lost purchase the interstitial is preloaded again and the banner gets its click
    // listener, then the list is rebuilt for the new premium state.
    prepareAds("onInAppPurchaseLost");
    refreshScenes();
  }

  @Override
  protected void onPurchaseRestored() {
    hideBannerAndStopAds();
    refreshScenes();
    ErrorReporter.logEventWithParams(AnalyticsEvent.IAP_PREMIUM_RESTORED, "HomeActivity");
    ErrorReporter.flushEvents();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results from the premium launcher show the post-purchase dialog; other request codes go
    // to the superclass alone.
    if (PremiumLauncher.isPurchaseResult(requestCode)) {
      Dialogs.showPostPurchase(this);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_home);

    // Must run before prepareAds, which sets up this banner.
    bannerAdView = findViewById(R.id.bannerAdView);

    StatusBarHelper.setStatusBarColor(this, R.color.notification_tray_color);
    // Hardware volume keys then adjust music volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    recyclerView = findViewById(R.id.list_sounds);
    setupSceneList();
    prepareAds("onCreate");

    // Saved before the onboarding check, so onResume always has a value to compare, even when
    // onCreate returns early.
    this.languageAtCreate = LocaleManager.getSavedLanguage();

    if (showOnboardingIfNeeded()) {
      return;
    }

    // Purchase listener registration waits for consent.
    SdkBootstrap.whenConsentCompleted(() -> onConsentCompleted());

    AppCallbacks.register(appCallback);
    MM_MarketingPromo.INSTANCE.registerEventsListener(this);
    handleIntent(getIntent());
  }

  @Override
  public void onDataLoaded() {
    refreshBannerAd();
  }

  @Override
  public void onConfigChanged() {
    refreshBannerAd();
  }

  @Override
  public void onDestroy() {
    // Undoes the registrations made in registerPurchaseListener and onCreate.
    PremiumManager.INSTANCE.detach(this);
    PremiumManager.INSTANCE.removeListener(this.sceneListener);
    MM_MarketingPromo.INSTANCE.unregisterEventsListener(this);
    AppCallbacks.unregister(appCallback);
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Until the EULA is accepted, a new intent only relaunches the welcome screen.
    if (showOnboardingIfNeeded()) {
      return;
    }
    handleIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Undone in onResume: the scroll listener is removed, the carousel is paused and the
    // activity leaves CarouselManager's listeners while paused.
    setScrollListenerEnabled(false);

    if (sceneAdapter != null) {
      sceneAdapter.pauseCarousel();
    }

    CarouselManager.INSTANCE.removeListener(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    NotificationPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  /**
   * Expects bannerAdView to have been set by onCreate; hides it and turns ads off through
   * AdsManager.
   */
  public void hideBannerAndStopAds() {
    bannerAdView.setVisibility(View.GONE);
    AdsManager.disableAds();
  }


  /**
   * Listens on the RecyclerView's ViewTreeObserver; removal matches only because the same
   * scrollListener instance is used in both branches.
   */
  private void setScrollListenerEnabled(boolean enabled) {
    if (enabled) {
      recyclerView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    } else {
      recyclerView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebuilt on every resume so premium changes made on other screens show up.
    refreshScenes();

    if (!languageAtCreate.equals(LocaleManager.getSavedLanguage())) {
      // The language changed since creation: rebuild the activity on the next loop pass
      new Handler().post(HomeActivity.this::recreate);
    }
    if (AdsManager.shouldShowAds()) {
      bannerAdView.refresh();
    }

    // If a sound is playing, this starts SoundActivity straight away.
    openPendingScene();
    ErrorReporter.logTrackedEventFrom(Screen.HOME);

    // The scroll listener is added only when the carousel is enabled, while onPause removes it
    // every time.
    if (CarouselManager.INSTANCE.isHomeCarouselEnabled()){
      setScrollListenerEnabled(true);
      if (isCarouselVisible() && sceneAdapter != null) {
        sceneAdapter.resumeCarousel();
      }
    }
    
    CarouselManager.INSTANCE.addListener(this);
  }

  private void setupBannerListener() {
    bannerAdView.setup(HomeActivity.this::onBannerClicked);
  }

  private void onBannerClicked(View v) {
    PremiumLauncher.launch(this);
  }

  /**
   * Passed to AdsManager as the action to run after its sound-click handling.
   */
  private void openSceneFromCallback(SceneData scene) {
    openScene(scene);
  }

  /**
   * Adapts registerPurchaseListener to the Unit-returning callback that SdkBootstrap takes.
   */
  private Unit onConsentCompleted() {
    registerPurchaseListener();
    return null;
  }

  private Unit refreshScenesCallback() {
    refreshScenes();
    return null;
  }

  /**
   * Logs the call, then starts the activity; a null intent is ignored.
   */
  public static void safedkStartActivity(Context context, Intent intent){
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if(intent == null)
    {
      return;
    }

    context.startActivity(intent);


  }

  /**
   * Callbacks with empty bodies are ignored by this screen; only onPurchase and emitIvoryEvent
   * act.
   */
  @Override
  public void onPromosAvailable() {
  }

  @Override
  public void onPromosEmpty() {
  }

  @Override
  public void onPromoTapped() {
  }

  @Override
  public void onPurchase(@NonNull String productId) {
    // Starts the purchase flow for the product id the promo asked for.
    startPurchase(productId);
  }

  @Override
  public void onAdsReady() {
  }

  @Override
  public void onSubscribed() {
  }

  @Override
  public void onPreparePurchase(@NonNull String productId) {
  }

  @Override
  public void onErrorDuringPurchase(int responseCode) {
  }

  @Override
  public void onNetworkErrorDuringPurchase() {
  }

  @Override
  public void emitIvoryEvent(@NonNull String eventData) {
    // Forwards the promo event data unchanged to SdkBootstrap.
    SdkBootstrap.emitEvent(eventData);
  }

  @Override
  public void onUnsubscribed() {
  }

  @Override
  public void onRestorePurchase() {
  }

  @Override
  public void onReset() {
  }

  @Override
  public void onError() {
  }

  @Override
  public void onAppForegrounded() {
  }
}
