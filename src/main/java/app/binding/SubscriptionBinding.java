/*
 * Binds the views of a subscription screen whose root is a ScrollView, either by inflating that
 * layout or by wrapping an existing root. The inflate overloads delegate to bind. bind looks up
 * fifteen children by id in a fixed order and fails on the first missing one with a
 * NullPointerException naming it. The views form three numbered sets of icon, title and
 * description. They also include a close button, an image, a title text, a gap view, a
 * ConstraintLayout container and a subscription tray view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.billing.view.SubscriptionTrayView;

import net.syvovel.meditationsounds.R;

public final class SubscriptionBinding implements ViewBinding {
  /**
   * The ScrollView root; getRoot returns it with that type, so callers can use scrolling methods
   * without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Declared as ImageView here, unlike the TextView close buttons in the other bindings, so text
   * setters are not available on it.
   */
  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final TextView featureDescription1;

  @NonNull
  public final TextView featureDescription2;

  @NonNull
  public final TextView featureDescription3;

  @NonNull
  public final ImageView featureIcon1;

  @NonNull
  public final ImageView featureIcon2;

  @NonNull
  public final ImageView featureIcon3;

  @NonNull
  public final TextView featureTitle1;

  @NonNull
  public final TextView featureTitle2;

  @NonNull
  public final TextView featureTitle3;

  @NonNull
  public final View headerVerticalGap;

  @NonNull
  public final ImageView image;

  /**
   * A ConstraintLayout found as a child inside the ScrollView root, distinct from the root itself.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  /**
   * A custom view type; bind only checks that it is present and does nothing further with it.
   */
  @NonNull
  public final SubscriptionTrayView subscriptionTrayView;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so every instance comes from bind after all fifteen children have passed their null
   * checks.
   */
  private SubscriptionBinding(@NonNull ScrollView rootView, @NonNull ImageView buttonClose,
      @NonNull TextView featureDescription1, @NonNull TextView featureDescription2,
      @NonNull TextView featureDescription3, @NonNull ImageView featureIcon1,
      @NonNull ImageView featureIcon2, @NonNull ImageView featureIcon3,
      @NonNull TextView featureTitle1, @NonNull TextView featureTitle2,
      @NonNull TextView featureTitle3, @NonNull View headerVerticalGap, @NonNull ImageView image,
      @NonNull ConstraintLayout mainContainer,
      @NonNull SubscriptionTrayView subscriptionTrayView, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.featureDescription1 = featureDescription1;
    this.featureDescription2 = featureDescription2;
    this.featureDescription3 = featureDescription3;
    this.featureIcon1 = featureIcon1;
    this.featureIcon2 = featureIcon2;
    this.featureIcon3 = featureIcon3;
    this.featureTitle1 = featureTitle1;
    this.featureTitle2 = featureTitle2;
    this.featureTitle3 = featureTitle3;
    this.headerVerticalGap = headerVerticalGap;
    this.image = image;
    this.mainContainer = mainContainer;
    this.subscriptionTrayView = subscriptionTrayView;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params derived from a
   * parent.
   */
  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false so the returned view is the new root, which bind
    // needs. Attachment, if requested, is done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root holding these ids. Lookups follow declaration order, so with featureIcon2
   * absent the search stops there and featureIcon3 onward are never checked.
   */
  @NonNull
  public static SubscriptionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.buttonClose;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.featureDescription1;
      TextView featureDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (featureDescription1 == null) {
        break missingId;
      }

      id = R.id.featureDescription2;
      TextView featureDescription2 = ViewBindings.findChildViewById(rootView, id);
      if (featureDescription2 == null) {
        break missingId;
      }

      id = R.id.featureDescription3;
      TextView featureDescription3 = ViewBindings.findChildViewById(rootView, id);
      if (featureDescription3 == null) {
        break missingId;
      }

      id = R.id.featureIcon1;
      ImageView featureIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (featureIcon1 == null) {
        break missingId;
      }

      id = R.id.featureIcon2;
      ImageView featureIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (featureIcon2 == null) {
        break missingId;
      }

      id = R.id.featureIcon3;
      ImageView featureIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (featureIcon3 == null) {
        break missingId;
      }

      id = R.id.featureTitle1;
      TextView featureTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (featureTitle1 == null) {
        break missingId;
      }

      id = R.id.featureTitle2;
      TextView featureTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (featureTitle2 == null) {
        break missingId;
      }

      id = R.id.featureTitle3;
      TextView featureTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (featureTitle3 == null) {
        break missingId;
      }

      id = R.id.headerVerticalGap;
      View headerVerticalGap = ViewBindings.findChildViewById(rootView, id);
      if (headerVerticalGap == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // If the child with this id is another view type, the typed assignment fails with
      // ClassCastException instead of reaching the missing-view error.
      id = R.id.mainContainer;
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.subscriptionTrayView;
      SubscriptionTrayView subscriptionTrayView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTrayView == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root cast happens only after every child is found, so a root that is not a ScrollView
      // but has all children present fails here with ClassCastException.
      return new SubscriptionBinding((ScrollView) rootView, buttonClose, featureDescription1,
          featureDescription2, featureDescription3, featureIcon1, featureIcon2, featureIcon3,
          featureTitle1, featureTitle2, featureTitle3, headerVerticalGap, image, mainContainer,
          subscriptionTrayView, textTitle);
    }
    // The message combines the fixed prefix with the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
