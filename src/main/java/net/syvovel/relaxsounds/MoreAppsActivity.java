/*
 * Shows a screen promoting other apps. onCreate inflates one row per entry from AppPropagation,
 * then wires three fixed boxes from the layout. Every tap logs an analytics event and opens that
 * app's store page. Each creation also stores 3 as the last seen apps version.
 */
package net.syvovel.relaxsounds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.meditation.AppPropagation;
import app.meditation.BaseActivity2;

import app.util.ErrorReporter;
import app.util.PreferenceStore;
import app.util.StatusBarHelper;
import app.util.ViewUtils;

import com.safedk.android.utils.Logger;

import net.syvovel.meditationsounds.R;

import model.AppItem;

import analytics.AnalyticsEvent;
import analytics.Screen;

public class MoreAppsActivity extends BaseActivity2 {

  private void openAppInStore(String appPackageName) {
    ErrorReporter.logEventWithParams(AnalyticsEvent.APP_PROPAGATION_CLICKED, appPackageName);
    try {
      safedkStartActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    } catch (ActivityNotFoundException e) {
      // No app store handles the link.
      ErrorReporter.logException(e);
    }
  }

  private void bindBabySleepBox() {
    ViewUtils.applyDefaultFont(findViewById(R.id.baby_sleep_name));

    findViewById(R.id.baby_sleep_box).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAppInStore("net.relaxio.babysleep");
      }
    });
  }

  private void bindLullaboBox() {
    ViewUtils.applyDefaultFont(findViewById(R.id.lullabo_name));

    findViewById(R.id.lullabo_box).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAppInStore("net.relaxio.lullabo");
      }
    });
  }

  private void bindRelaxioBox() {
    ViewUtils.applyDefaultFont(findViewById(R.id.relaxio_name));

    findViewById(R.id.relaxio_box).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAppInStore("net.relaxio.relaxio");
      }
    });
  }

  /**
   * Each row takes its name, icon, background and store package from its AppItem.
   */
  private void bindAppItem(ViewGroup appView, final AppItem item) {
    final TextView nameTextField = appView.findViewById(R.id.appName);
    ViewUtils.applyDefaultFont(nameTextField);
    nameTextField.setText(item.getAppName());

    appView.findViewById(R.id.appIcon).setBackgroundResource(item.getIconResId());

    appView.setBackgroundResource(item.getBackgroundResId());
    appView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAppInStore(item.getPackageName());
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_more_apps);

    StatusBarHelper.setStatusBarColor(this, R.color.default_status_bar_color);

    PreferenceStore.write(PreferenceStore.lastSeenAppsVersion, 3);

    ViewGroup layout = findViewById(R.id.appsItemsRoot);
    LayoutInflater inflater = getLayoutInflater();

    for (AppItem item : AppPropagation.getInstance().getApps()) {
      // Inflated with the container as parent but not attached, so layout params come from it and
      // addView attaches the row once it is bound.
      ViewGroup appView = (ViewGroup) inflater.inflate(R.layout.app_propgation_item, layout, false);
      bindAppItem(appView, item);
      layout.addView(appView);
    }

    // These three boxes come from the layout itself, not from AppPropagation, and are bound after
    // the dynamic rows.
    bindLullaboBox();
    bindBabySleepBox();
    bindRelaxioBox();
  }

  @Override
  public void onResume() {
    super.onResume();

    ErrorReporter.logTrackedEventFrom(Screen.MORE_APPS);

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
}
