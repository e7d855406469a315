/*
 * Inflates the email collection form into a given parent and exposes twenty-two of its views as
 * typed, non-null fields: images, texts, the email field and its error text, the opt-in checkbox,
 * buttons, feature rows and spacers. inflate attaches the layout's views to the parent and binds
 * the parent, so getRoot returns the caller's container rather than a view from the layout. bind
 * looks each view up by id in a fixed order and constructs the binding only when all lookups
 * succeed. The first absent id ends in an exception that names it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.torverel.email.collection.R;

/**
 * Handles for the email collection form: its images, texts, email field, opt-in, buttons and spacers.
 */
public final class MmEmailCollectionBinding implements ViewBinding {
  /**
   * The parent given to inflate, or whatever view bind was called with. No cast is applied, so a
   * root of any view type works.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout contentContainer;

  /**
   * dialogOnlyView and fullLayoutOnlyView are both required, so bind fails unless the layout
   * contains both ids.
   */
  @NonNull
  public final View dialogOnlyView;

  @NonNull
  public final TextView dialogSubtitle;

  @NonNull
  public final TextView dontShowAgainButton;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final TextView emailErrorText;

  /**
   * The checkmarks are typed as plain View, so a view of any class with these ids passes the
   * lookup.
   */
  @NonNull
  public final View featureCheckmark1;

  @NonNull
  public final View featureCheckmark2;

  @NonNull
  public final TextView featureText1;

  @NonNull
  public final TextView featureText2;

  @NonNull
  public final View fullLayoutOnlyView;

  @NonNull
  public final ImageView mainImage;

  @NonNull
  public final CheckBox optInCheckbox;

  @NonNull
  public final TextView skipButton;

  /**
   * The three spacers are plain Views too. Like every field here they are required, so removing
   * one from the layout makes bind throw.
   */
  @NonNull
  public final View spacerFeaturesEmailContainer;

  @NonNull
  public final View spacerMainImageTitle;

  @NonNull
  public final View spacerTitleFeatures;

  /**
   * submitButton and submitButton2 are both AppCompatTextView, so a view under either id that is
   * not one throws ClassCastException when assigned.
   */
  @NonNull
  public final AppCompatTextView submitButton;

  @NonNull
  public final AppCompatTextView submitButton2;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView topArchImage;

  /**
   * Private, so every instance comes from bind, which passes the twenty-two lookups in this
   * parameter order.
   */
  private MmEmailCollectionBinding(@NonNull View rootView, @NonNull ImageView closeButton, @NonNull
      LinearLayout contentContainer, @NonNull View dialogOnlyView, @NonNull TextView dialogSubtitle,
      @NonNull TextView dontShowAgainButton, @NonNull EditText emailEditText, @NonNull TextView
      emailErrorText, @NonNull View featureCheckmark1, @NonNull View featureCheckmark2, @NonNull
      TextView featureText1, @NonNull TextView featureText2, @NonNull View fullLayoutOnlyView,
      @NonNull ImageView mainImage, @NonNull CheckBox optInCheckbox, @NonNull TextView skipButton,
      @NonNull View spacerFeaturesEmailContainer, @NonNull View spacerMainImageTitle, @NonNull View
      spacerTitleFeatures, @NonNull AppCompatTextView submitButton, @NonNull AppCompatTextView
      submitButton2, @NonNull TextView title, @NonNull ImageView topArchImage) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.contentContainer = contentContainer;
    this.dialogOnlyView = dialogOnlyView;
    this.dialogSubtitle = dialogSubtitle;
    this.dontShowAgainButton = dontShowAgainButton;
    this.emailEditText = emailEditText;
    this.emailErrorText = emailErrorText;
    this.featureCheckmark1 = featureCheckmark1;
    this.featureCheckmark2 = featureCheckmark2;
    this.featureText1 = featureText1;
    this.featureText2 = featureText2;
    this.fullLayoutOnlyView = fullLayoutOnlyView;
    this.mainImage = mainImage;
    this.optInCheckbox = optInCheckbox;
    this.skipButton = skipButton;
    this.spacerFeaturesEmailContainer = spacerFeaturesEmailContainer;
    this.spacerMainImageTitle = spacerMainImageTitle;
    this.spacerTitleFeatures = spacerTitleFeatures;
    this.submitButton = submitButton;
    this.submitButton2 = submitButton2;
    this.title = title;
    this.topArchImage = topArchImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the container passed to inflate, so detaching this root would detach the caller's
    // container, not just the form.
    return rootView;
  }

  /** The layout is a merge: its views are added to parent, which becomes the root. */
  @NonNull
  public static MmEmailCollectionBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // A null parent throws with the parameter name before any inflation, because the two-argument
    // inflate below attaches to parent and bind then searches it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.mm_email_collection, parent);
    return bind(parent);
  }

  @NonNull
  public static MmEmailCollectionBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the throw after the block can name the view that
    // was not found.
    int id;
    missingId: {
      // Lookups run in the ids' alphabetical order. If close_button and top_arch_image were both
      // missing, the error would name close_button only, because the first break stops the rest.
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.dialog_only_view;
      View dialogOnlyView = ViewBindings.findChildViewById(rootView, id);
      if (dialogOnlyView == null) {
        break missingId;
      }

      id = R.id.dialog_subtitle;
      TextView dialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogSubtitle == null) {
        break missingId;
      }

      id = R.id.dont_show_again_button;
      TextView dontShowAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (dontShowAgainButton == null) {
        break missingId;
      }

      id = R.id.email_edit_text;
      // The email field is typed as EditText, so a plain TextView under this id would fail the
      // typed assignment.
      EditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.email_error_text;
      TextView emailErrorText = ViewBindings.findChildViewById(rootView, id);
      if (emailErrorText == null) {
        break missingId;
      }

      id = R.id.feature_checkmark1;
      View featureCheckmark1 = ViewBindings.findChildViewById(rootView, id);
      if (featureCheckmark1 == null) {
        break missingId;
      }

      id = R.id.feature_checkmark2;
      View featureCheckmark2 = ViewBindings.findChildViewById(rootView, id);
      if (featureCheckmark2 == null) {
        break missingId;
      }

      id = R.id.feature_text1;
      TextView featureText1 = ViewBindings.findChildViewById(rootView, id);
      if (featureText1 == null) {
        break missingId;
      }

      id = R.id.feature_text2;
      TextView featureText2 = ViewBindings.findChildViewById(rootView, id);
      if (featureText2 == null) {
        break missingId;
      }

      id = R.id.full_layout_only_view;
      View fullLayoutOnlyView = ViewBindings.findChildViewById(rootView, id);
      if (fullLayoutOnlyView == null) {
        break missingId;
      }

      id = R.id.main_image;
      ImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.opt_in_checkbox;
      // optInCheckbox is the only CheckBox lookup, so a view of another class with this id throws
      // ClassCastException.
      CheckBox optInCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (optInCheckbox == null) {
        break missingId;
      }

      id = R.id.skip_button;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.spacer_features_email_container;
      View spacerFeaturesEmailContainer = ViewBindings.findChildViewById(rootView, id);
      if (spacerFeaturesEmailContainer == null) {
        break missingId;
      }

      id = R.id.spacer_main_image_title;
      View spacerMainImageTitle = ViewBindings.findChildViewById(rootView, id);
      if (spacerMainImageTitle == null) {
        break missingId;
      }

      id = R.id.spacer_title_features;
      View spacerTitleFeatures = ViewBindings.findChildViewById(rootView, id);
      if (spacerTitleFeatures == null) {
        break missingId;
      }

      id = R.id.submit_button;
      AppCompatTextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.submit_button2;
      AppCompatTextView submitButton2 = ViewBindings.findChildViewById(rootView, id);
      if (submitButton2 == null) {
        break missingId;
      }

      // The title id is looked up after twenty other views, so a missing title is reported only
      // when all of those are present.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_arch_image;
      ImageView topArchImage = ViewBindings.findChildViewById(rootView, id);
      if (topArchImage == null) {
        break missingId;
      }

      // Reached only after all twenty-two lookups succeed, so every field of the new binding is
      // non-null.
      return new MmEmailCollectionBinding(rootView, closeButton, contentContainer, dialogOnlyView,
          dialogSubtitle, dontShowAgainButton, emailEditText, emailErrorText, featureCheckmark1,
          featureCheckmark2, featureText1, featureText2, fullLayoutOnlyView, mainImage,
          optInCheckbox, skipButton, spacerFeaturesEmailContainer, spacerMainImageTitle,
          spacerTitleFeatures, submitButton, submitButton2, title, topArchImage);
    }
    // getResourceName returns the package:type/entry form of the id, which gives a readable name
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
