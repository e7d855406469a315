/*
 * Gives typed access to the eight views of the subscription_tray merge layout: two
 * SubscriptionOptionView children, the CTA and the text under it, restore, not-now and two legal
 * links. inflate attaches the layout's children to the given parent and binds against that parent,
 * which then serves as root. bind resolves the ids one after another and throws on the first one
 * absent, so a successful binding always holds all eight views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torverel.billing.view.SubscriptionOptionView;

import com.torverel.billing.R;

/**
 * Handles for the paywall tray: its two options, the CTA, the text below it, restore, not-now and the legal links.
 */
public final class SubscriptionTrayBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView ctaButton;

  @NonNull
  public final SubscriptionOptionView optionViewFirst;

  @NonNull
  public final SubscriptionOptionView optionViewSecond;

  @NonNull
  public final TextView privacyLink;

  @NonNull
  public final TextView restoreButton;

  @NonNull
  public final TextView termsLink;

  @NonNull
  public final TextView textBelowCta;

  @NonNull
  public final TextView textNotNow;

  /**
   * Private, because bind is the only path that guarantees every argument was found.
   */
  private SubscriptionTrayBinding(@NonNull View rootView, @NonNull TextView ctaButton, @NonNull
      SubscriptionOptionView optionViewFirst, @NonNull SubscriptionOptionView optionViewSecond,
      @NonNull TextView privacyLink, @NonNull TextView restoreButton, @NonNull TextView termsLink,
      @NonNull TextView textBelowCta, @NonNull TextView textNotNow) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.optionViewFirst = optionViewFirst;
    this.optionViewSecond = optionViewSecond;
    this.privacyLink = privacyLink;
    this.restoreButton = restoreButton;
    this.termsLink = termsLink;
    this.textBelowCta = textBelowCta;
    this.textNotNow = textNotNow;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** The layout is a merge: its views are added to parent, which becomes the root. */
  @NonNull
  public static SubscriptionTrayBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The merge contents become direct children of parent; without a parent to attach to, a merge
    // layout cannot be inflated.
    inflater.inflate(R.layout.subscription_tray, parent);
    // Binding against parent keeps getRoot pointing at the container that now holds the tray's
    // views.
    return bind(parent);
  }

  @NonNull
  public static SubscriptionTrayBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so the error after the block can report which view was
    // absent.
    int id;
    // Ids are checked in field order; the first missing one stops the search, so if privacyLink
    // and termsLink are both absent only privacyLink is reported.
    missingId: {
      id = R.id.ctaButton;
      TextView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.optionViewFirst;
      // The two option views are found here as already-built custom views; their own inner views
      // are bound separately by SubscriptionOptionViewBinding.
      SubscriptionOptionView optionViewFirst = ViewBindings.findChildViewById(rootView, id);
      if (optionViewFirst == null) {
        break missingId;
      }

      id = R.id.optionViewSecond;
      SubscriptionOptionView optionViewSecond = ViewBindings.findChildViewById(rootView, id);
      if (optionViewSecond == null) {
        break missingId;
      }

      id = R.id.privacyLink;
      TextView privacyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyLink == null) {
        break missingId;
      }

      id = R.id.restoreButton;
      TextView restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.termsLink;
      TextView termsLink = ViewBindings.findChildViewById(rootView, id);
      if (termsLink == null) {
        break missingId;
      }

      id = R.id.textBelowCta;
      TextView textBelowCta = ViewBindings.findChildViewById(rootView, id);
      if (textBelowCta == null) {
        break missingId;
      }

      id = R.id.textNotNow;
      TextView textNotNow = ViewBindings.findChildViewById(rootView, id);
      if (textNotNow == null) {
        break missingId;
      }

      // Reached only when none of the eight lookups broke out of the block.
      return new SubscriptionTrayBinding(rootView, ctaButton, optionViewFirst, optionViewSecond,
          privacyLink, restoreButton, termsLink, textBelowCta, textNotNow);
    }
    // For a tray lacking textNotNow, every earlier lookup succeeds, id ends as R.id.textNotNow,
    // and that resource's full name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
