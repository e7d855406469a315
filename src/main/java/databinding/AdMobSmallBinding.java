/*
 * View binding for the small native-ad layout, whose views are merged into a parent that then acts
 * as the root. bind looks up five required children in a fixed order and builds the binding only
 * when all of them are found. The first child that is missing leaves the labelled block and goes
 * to one shared error that names that view's resource.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.torverel.mm_trumpet.R;

/** Native-ad assets of the small (carousel) ad card, merged into MessageAdMobCellView. */
public final class AdMobSmallBinding implements ViewBinding {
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

  private AdMobSmallBinding(@NonNull View rootView, @NonNull NativeAdView nativeAdView, @NonNull MediaView media, @NonNull ImageView icon, @NonNull TextView headline, @NonNull TextView callToAction) {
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
  public static AdMobSmallBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a parent and no attach argument, the inflater adds the views to the parent, so the
    // parent, not a new root, is what bind searches.
    inflater.inflate(R.layout.ad_mob_small, parent);
    return bind(parent);
  }

  @NonNull
  public static AdMobSmallBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks out of this block, so only a complete set of five views reaches
    // the return inside it.
    missingId: {
      id = R.id.nativeAdView;
      NativeAdView nativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = R.id.media;
      MediaView media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.callToAction;
      TextView callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      return new AdMobSmallBinding(rootView, nativeAdView, media, icon, headline, callToAction);
    }
    // Reached only through a break, so id still holds the first view that was not found. For
    // example, if the three views before it were found and headline was not, the message names the
    // headline's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
