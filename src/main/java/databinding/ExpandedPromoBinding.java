/*
 * Inflates the expanded promo layout and exposes eighteen of its views as typed, non-null fields:
 * the scroll view and background image, the app info and CTA parts, the message views, the footer
 * ad views, the toolbar and the progress bar. inflate makes the layout's own FrameLayout root,
 * adds it to a parent only when asked, and always passes it to bind. bind runs eighteen lookups in
 * the order the constructor takes them and builds the binding only if every one succeeds. The
 * first failure ends in an exception naming that view's resource.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.mm_trumpet.R;

/** The expanded promo dialog's views. */
public final class ExpandedPromoBinding implements ViewBinding {
  /**
   * The FrameLayout cast from the view passed to bind; getRoot returns it with that type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * scrollView is looked up first, so if it is absent the error names it even when every other
   * view is missing too.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView backgroundImageView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout appInfoLayout;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final TextView taglineText;

  @NonNull
  public final LinearLayout ctaButtonLayout;

  @NonNull
  public final TextView ctaButtonText;

  /**
   * Held alongside ctaButtonLayout and ctaButtonText; bind fails unless all three ids exist in the
   * layout.
   */
  @NonNull
  public final Button fallbackCtaButton;

  @NonNull
  public final TextView messageText;

  /**
   * messageWebView and footerAdWebView are separate WebView lookups, so each id must belong to a
   * WebView or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final WebView messageWebView;

  @NonNull
  public final LinearLayout footerAdContainer;

  /**
   * Typed as plain View, so a view of any class with this id passes.
   */
  @NonNull
  public final View footerAdDivider;

  @NonNull
  public final WebView footerAdWebView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar loadingView;

  /**
   * Private, so instances come only from bind, which passes the looked-up views in this parameter
   * order.
   */
  private ExpandedPromoBinding(@NonNull FrameLayout rootView, @NonNull ScrollView scrollView, @NonNull ImageView backgroundImageView, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull LinearLayout appInfoLayout, @NonNull ImageView iconImageView, @NonNull TextView appNameText, @NonNull TextView taglineText, @NonNull LinearLayout ctaButtonLayout, @NonNull TextView ctaButtonText, @NonNull Button fallbackCtaButton, @NonNull TextView messageText, @NonNull WebView messageWebView, @NonNull LinearLayout footerAdContainer, @NonNull View footerAdDivider, @NonNull WebView footerAdWebView, @NonNull Toolbar toolbar, @NonNull ProgressBar loadingView) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.backgroundImageView = backgroundImageView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.appInfoLayout = appInfoLayout;
    this.iconImageView = iconImageView;
    this.appNameText = appNameText;
    this.taglineText = taglineText;
    this.ctaButtonLayout = ctaButtonLayout;
    this.ctaButtonText = ctaButtonText;
    this.fallbackCtaButton = fallbackCtaButton;
    this.messageText = messageText;
    this.messageWebView = messageWebView;
    this.footerAdContainer = footerAdContainer;
    this.footerAdDivider = footerAdDivider;
    this.footerAdWebView = footerAdWebView;
    this.toolbar = toolbar;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandedPromoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach off, so parent supplies layout params only. addView then attaches the
    // root when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.expanded_promo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandedPromoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Every failed lookup breaks out to the throw. With 18 ordered lookups, if titleText and
    // loadingView were both missing, id would still hold the titleText id, so only the earlier
    // view is reported.
    missingId: {
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.backgroundImageView;
      ImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.appInfoLayout;
      LinearLayout appInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (appInfoLayout == null) {
        break missingId;
      }

      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.appNameText;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.taglineText;
      TextView taglineText = ViewBindings.findChildViewById(rootView, id);
      if (taglineText == null) {
        break missingId;
      }

      id = R.id.ctaButtonLayout;
      LinearLayout ctaButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (ctaButtonLayout == null) {
        break missingId;
      }

      id = R.id.ctaButtonText;
      TextView ctaButtonText = ViewBindings.findChildViewById(rootView, id);
      if (ctaButtonText == null) {
        break missingId;
      }

      id = R.id.fallbackCtaButton;
      Button fallbackCtaButton = ViewBindings.findChildViewById(rootView, id);
      if (fallbackCtaButton == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.messageWebView;
      WebView messageWebView = ViewBindings.findChildViewById(rootView, id);
      if (messageWebView == null) {
        break missingId;
      }

      id = R.id.footerAdContainer;
      LinearLayout footerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerAdContainer == null) {
        break missingId;
      }

      id = R.id.footerAdDivider;
      View footerAdDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerAdDivider == null) {
        break missingId;
      }

      id = R.id.footerAdWebView;
      WebView footerAdWebView = ViewBindings.findChildViewById(rootView, id);
      if (footerAdWebView == null) {
        break missingId;
      }

      // The Toolbar type here is the androidx one imported above, so a view of another Toolbar
      // class under this id would fail the typed assignment.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // loadingView is the last lookup, so its absence is reported only when all seventeen views
      // before it are present.
      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a FrameLayout is reported only after all
      // eighteen views are found.
      return new ExpandedPromoBinding((FrameLayout) rootView, scrollView, backgroundImageView, titleText, subtitleText, appInfoLayout, iconImageView, appNameText, taglineText, ctaButtonLayout, ctaButtonText, fallbackCtaButton, messageText, messageWebView, footerAdContainer, footerAdDivider, footerAdWebView, toolbar, loadingView);
    }
    // getResourceName gives the full name in package:type/entry form, so the message shows which
    // id was missing rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
