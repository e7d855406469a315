/*
 * Binds the promo feature row layout, a LinearLayout root holding one image and two
 * WrapWidthTextView texts, to typed fields; bind checks all three by id and throws on the first
 * missing one, so a returned binding never has null fields.
 */
package io.torverel.marketing.promo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.torverel.commons.android.R;
import io.torverel.marketing.promo.ui.WrapWidthTextView;

public final class MmMarketingPromoFeatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final WrapWidthTextView subtitleText;

  @NonNull
  public final WrapWidthTextView titleText;

  private MmMarketingPromoFeatureBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull WrapWidthTextView subtitleText,
      @NonNull WrapWidthTextView titleText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MmMarketingPromoFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MmMarketingPromoFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below so parent can still provide layout params while
    // inflating; a true attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.mm_marketing_promo_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MmMarketingPromoFeatureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_view;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      // Both text views must be WrapWidthTextView in the layout, since the lookup result is cast
      // to that class on assignment.
      WrapWidthTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      WrapWidthTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new MmMarketingPromoFeatureBinding((LinearLayout) rootView, imageView, subtitleText,
          titleText);
    }
    // id still holds the last attempted lookup, which is the missing one, and its resource name
    // goes into the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
