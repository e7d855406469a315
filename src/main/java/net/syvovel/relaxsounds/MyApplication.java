/*
 * Sets up process-wide state once per process. attachBaseContext applies the saved locale and
 * installs MultiDex. onCreate runs the superclass onCreate, then initialize, which loads the SDK
 * config, creates the notification channel and starts preferences, modules, callbacks, the
 * carousel, promos and dialogs in that order.
 */
package net.syvovel.relaxsounds;

import android.content.Context;
import android.os.Build;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.setup.AnalyticsTracker;
import app.setup.CarouselManager;

import app.util.LocaleManager;
import app.util.PreferenceStore;
import app.util.SdkBootstrap;

import notifications.ChannelHelper;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import net.syvovel.relaxsounds.modules.ModulesManager;

import callbacks.AppCallbacks;

import dialogs.Dialogs;

import io.torverel.marketing.promo.MM_MarketingPromo;

public class MyApplication extends MultiDexApplication {
  /**
   * Set in safedkOnCreate before initialization and returned by getInstance; null until then.
   */
  private static Context instance = null;
  /**
   * Guarded by the synchronized initialize, so concurrent callers run the setup only once.
   */
  private static boolean initialized = false;

  // Runs the setup once; later calls return false
  public static synchronized boolean initialize(Context context) {
    if (!initialized) {
      SdkBootstrap.loadConfig(context);
      setupNotificationChannel(context);

      PreferenceStore.init(context);

      ModulesManager.install(context);
      ModulesManager.getInstance().getPlayer();

      AppCallbacks.initialize();

      // The cast requires the application context to be a MyApplication.
      CarouselManager.INSTANCE.initialize((MyApplication) context.getApplicationContext());
      MM_MarketingPromo.INSTANCE.initialize(AnalyticsTracker.INSTANCE);

      Dialogs.init(context);

      initialized = true;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Notification channels exist only on API 26 and up. The channel id is the one the playback
   * notification is posted on.
   */
  private static void setupNotificationChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ChannelHelper.createChannel(context, "channel_sounds");
    }
  }

  public static void safedkOnCreate(MyApplication application) {
    instance = application;
    // superOnCreate lets this static helper reach the superclass onCreate.
    application.superOnCreate();

    initialize(application.getApplicationContext());
  }

  @Override
  protected void attachBaseContext(Context base) {
    // Initialized before the context is wrapped with the saved locale, which happens earlier than
    // onCreate; initialize calls init again later.
    PreferenceStore.init(base);
    super.attachBaseContext(LocaleManager.wrapContext(base));
    MultiDex.install(this);
  }

  public static Context getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    Logger.d("SafeDK|SafeDK: App> Lnet/syvovel/relaxsounds/MyApplication;->onCreate()V");
    DexBridge.appClassOnCreateBefore(this);
    safedkOnCreate(this);
  }

  private void superOnCreate() {
    super.onCreate();
  }
}
