/*
 * Wraps an external banner SDK's AdLayout as a MoPub custom banner. loadBanner first runs a
 * one-time static SDK setup keyed by the "appID" server extra, then reads the width and height
 * from the local extras. It optionally builds targeting from a "floor" value, reuses or creates
 * the AdLayout, sizes it in pixels and starts the load. AmanAdListener carries the layout's
 * callbacks back to the MoPub listener and maps failure codes to MoPubErrorCode values, and
 * onInvalidate discards the layout so the next load builds a new one.
 */
package com.mopub.amazonmobileadsnetwork;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.amazonaman.device.ads.Ad;
import com.amazonaman.device.ads.AdError;
import com.amazonaman.device.ads.AdLayout;
import com.amazonaman.device.ads.AdProperties;
import com.amazonaman.device.ads.AdRegistration;
import com.amazonaman.device.ads.AdSize;
import com.amazonaman.device.ads.AdTargetingOptions;
import com.amazonaman.device.ads.DefaultAdListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AMANBanner
  extends CustomEventBanner
{
  /**
   * Static, so every instance shares it. It becomes true only when an app key is accepted, and
   * after that later loads skip setup even if their server extras differ.
   */
  private static boolean initialized = false;
  /**
   * Width and height are in density-independent units from localExtras; they are scaled to pixels
   * only for the layout params.
   */
  private int adWidth = 0;
  private int adHeight = 0;
  /**
   * Created on the first successful load and reused on later loads by the same instance, so its
   * size and listener come from that first load.
   */
  private AdLayout bannerView = null;
  
  private static void initializeSdk(Map<String, String> serverExtras)
    throws JSONException
  {
    if (!initialized)
    {
      // The key's presence alone, whatever its value, triggers both AdRegistration calls.
      if (serverExtras.containsKey("debug"))
      {
        AdRegistration.a(true);
        AdRegistration.b(true);
      }
      JSONObject serverJson = new JSONObject(serverExtras);
      // If "appID" is missing, empty or rejected, initialized stays false and the next load tries
      // again.
      if (serverJson.has("appID"))
      {
        String appId = serverJson.getString("appID");
        if (!TextUtils.isEmpty(appId)) {
          try
          {
            log("Initializing AMAN with appId:" + appId);
            AdRegistration.setAppKey(appId);
            initialized = true;
          }
          catch (IllegalArgumentException e)
          {
            // A rejected key is logged, not rethrown; loadBanner then finds initialized false and
            // fails.
            log("IllegalArgumentException thrown: " + e.toString());
          }
        }
      }
    }
  }
  
  private static void log(String message)
  {
    MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM, new Object[] { "AMANBanner", message });
  }
  
  @Override
  protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras)
  {
    try
    {
      initializeSdk(serverExtras);
      // Without an initialized SDK the load fails at once.
      if (!initialized)
      {
        listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
      }
      else
      {
        log("loadBanner");
        JSONObject localJson = new JSONObject(localExtras);
        // Both sizes must be present in localExtras; a missing key throws a JSONException, which
        // fails the load.
        this.adWidth = localJson.getInt("com_mopub_ad_width");
        this.adHeight = localJson.getInt("com_mopub_ad_height");
        AdTargetingOptions targetingOptions = null;
        JSONObject serverJson = new JSONObject(serverExtras);
        // Targeting options exist only when "floor" is present; otherwise loadAd receives null.
        if (serverJson.has("floor"))
        {
          targetingOptions = new AdTargetingOptions();
          targetingOptions.setAdvancedOption("ec", serverJson.getString("floor"));
          log("floor:" + serverJson.getString("floor"));
        }
        // A reused layout keeps the AmanAdListener built with the first listener, so a later load
        // with a different listener still reports to the first one.
        if (this.bannerView == null)
        {
          this.bannerView = new AdLayout(context, new AdSize(this.adWidth, this.adHeight));
          this.bannerView.setListener(new AmanAdListener(listener));
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        // For example, 320x50 at density 2.0 gives 640x100 pixels; at density 1.5 a height of 50
        // gives 75.
        this.bannerView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(this.adWidth * metrics.density), Math.round(this.adHeight * metrics.density)));
        this.bannerView.loadAd(targetingOptions);
      }
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    }
  }
  
  @Override
  protected void onInvalidate()
  {
    if (this.bannerView != null)
    {
      this.bannerView.p();
      // Nulling the field makes the next loadBanner create a new layout bound to the new listener.
      this.bannerView = null;
    }
  }
  
  /**
   * Inner, not static, so that onAdLoaded can read the outer instance's current bannerView.
   */
  class AmanAdListener
    extends DefaultAdListener
  {
    private CustomEventBanner.CustomEventBannerListener listener;
    
    public AmanAdListener(CustomEventBanner.CustomEventBannerListener listener)
    {
      this.listener = listener;
    }
    
    @Override
    public void onAdCollapsed(Ad ad)
    {
      AMANBanner.log("Ad collapsed.");
      this.listener.onBannerCollapsed();
    }
    
    @Override
    public void onAdDismissed(Ad ad)
    {
      // Dismissed, expired and resized events are only logged; MoPub is not told about them.
      AMANBanner.log("Ad dismissed.");
    }
    
    @Override
    public void onAdExpanded(Ad ad)
    {
      AMANBanner.log("Ad expanded.");
      this.listener.onBannerExpanded();
    }
    
    @Override
    public void onAdExpired(Ad ad)
    {
      AMANBanner.log("Ad Expired.");
    }
    
    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError)
    {
      AMANBanner.log("Ad failed to load. Code: " + adError.a() + ", Message: " + adError.b());
      AdError.ErrorCode errorCode = adError.a();
      // Any code the switch does not name stays UNSPECIFIED.
      MoPubErrorCode moPubErrorCode = MoPubErrorCode.UNSPECIFIED;
      switch (errorCode)
      {
      // Network errors are reported as SERVER_ERROR, and request errors as MISSING_AD_UNIT_ID.
      case NETWORK_ERROR: 
        moPubErrorCode = MoPubErrorCode.SERVER_ERROR;
        break;
      case NETWORK_TIMEOUT: 
        moPubErrorCode = MoPubErrorCode.NETWORK_TIMEOUT;
        break;
      case NO_FILL: 
        moPubErrorCode = MoPubErrorCode.NETWORK_NO_FILL;
        break;
      case INTERNAL_ERROR: 
        moPubErrorCode = MoPubErrorCode.INTERNAL_ERROR;
        break;
      case REQUEST_ERROR: 
        moPubErrorCode = MoPubErrorCode.MISSING_AD_UNIT_ID;
        break;
      default: 
        break;
      }
      this.listener.onBannerFailed(moPubErrorCode);
    }
    
    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties)
    {
      AMANBanner.log(adProperties.a().toString() + " ad loaded successfully.");
      // Passes the outer field as it is now, which is null if onInvalidate ran before this
      // callback.
      this.listener.onBannerLoaded(AMANBanner.this.bannerView);
    }
    
    @Override
    public void onAdResized(Ad ad, Rect rect)
    {
      AMANBanner.log("Ad resized.");
    }
  }
}
