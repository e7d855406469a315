/*
 * Gives typed access to the promo modal's ten views under a FrameLayout root. inflate builds the
 * layout detached, adds it to parent only on request and passes the layout's own root to bind.
 * bind finds the views by id in field order, throws on the first id it cannot find, and only then
 * casts the root to FrameLayout. Every field is set once in the constructor.
 */
package io.torverel.marketing.promo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.torverel.marketing.promo.R;

/**
 * Holds typed references to the modal card's views, with a FrameLayout root.
 */
public final class MmMarketingPromoModalDialogFragmentBinding implements ViewBinding {
  /**
   * Typed as FrameLayout so that getRoot can return that type without a cast by the caller.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatImageView headerImage;

  @NonNull
  public final AppCompatTextView headerTitleText;

  @NonNull
  public final FrameLayout leftButton;

  @NonNull
  public final AppCompatTextView leftButtonText;

  @NonNull
  public final FrameLayout rightButton;

  @NonNull
  public final AppCompatTextView rightButtonText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Private; bind is the only caller, after all ten views were found.
   */
  private MmMarketingPromoModalDialogFragmentBinding(@NonNull FrameLayout rootView, @NonNull
      LinearLayout buttonsContainer, @NonNull AppCompatImageView closeButton, @NonNull
      AppCompatImageView headerImage, @NonNull AppCompatTextView headerTitleText, @NonNull
      FrameLayout leftButton, @NonNull AppCompatTextView leftButtonText, @NonNull FrameLayout
      rightButton, @NonNull AppCompatTextView rightButtonText, @NonNull AppCompatTextView
      subtitleText, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.closeButton = closeButton;
    this.headerImage = headerImage;
    this.headerTitleText = headerTitleText;
    this.leftButton = leftButton;
    this.leftButtonText = leftButtonText;
    this.rightButton = rightButton;
    this.rightButtonText = rightButtonText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MmMarketingPromoModalDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lets the inflater build layout params for the root, while attach false keeps the root
    // as the returned view.
    View root = inflater.inflate(R.layout.mm_marketing_promo_modal_dialog_fragment, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    // bind gets the layout's own root, not parent, so the lookups search only this layout.
    return bind(root);
  }

  @NonNull
  public static MmMarketingPromoModalDialogFragmentBinding bind(@NonNull View rootView) {
    // id holds the id being searched, so the error after the block names the view that was
    // missing.
    int id;
    missingId: {
      // Lookups follow field order; the first absent view ends the search, so any later missing
      // ids are not reported.
      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.header_image;
      AppCompatImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.header_title_text;
      AppCompatTextView headerTitleText = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleText == null) {
        break missingId;
      }

      // Each button frame and its text view have separate ids, and both are required.
      id = R.id.left_button;
      FrameLayout leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.left_button_text;
      AppCompatTextView leftButtonText = ViewBindings.findChildViewById(rootView, id);
      if (leftButtonText == null) {
        break missingId;
      }

      id = R.id.right_button;
      FrameLayout rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.right_button_text;
      AppCompatTextView rightButtonText = ViewBindings.findChildViewById(rootView, id);
      if (rightButtonText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeded, so a missing view is reported before a
      // root of the wrong type would raise ClassCastException.
      return new MmMarketingPromoModalDialogFragmentBinding((FrameLayout) rootView,
          buttonsContainer, closeButton, headerImage, headerTitleText, leftButton, leftButtonText,
          rightButton, rightButtonText, subtitleText, titleText);
    }
    // For example, a layout with the eight ids before subtitle_text but without subtitle_text
    // breaks with id equal to R.id.subtitle_text, and title_text is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
