package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.torverel.mm_trumpet.R;

/** Native-ad assets of the medium (news feed) ad card, merged into MessageAdMobCellView. */
public final class AdMobMediumBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final MediaView media;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView callToAction;

  private AdMobMediumBinding(@NonNull View rootView, @NonNull NativeAdView nativeAdView, @NonNull MediaView media, @NonNull ImageView icon, @NonNull TextView headline, @NonNull TextView callToAction) {
    this.rootView = rootView;
    this.nativeAdView = nativeAdView;
    this.media = media;
    this.icon = icon;
    this.headline = headline;
    this.callToAction = callToAction;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** The views are added to the parent, which becomes the root. */
  @NonNull
  public static AdMobMediumBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ad_mob_medium, parent);
    return bind(parent);
  }

  @NonNull
  public static AdMobMediumBinding bind(@NonNull View rootView) {
    // The medium layout includes the small one, so the views are found the same way.
    AdMobSmallBinding views = AdMobSmallBinding.bind(rootView);
    return new AdMobMediumBinding(rootView, views.nativeAdView, views.media, views.icon, views.headline, views.callToAction);
  }
}
