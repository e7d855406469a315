/*
 * Gives typed access to the seven views of the subscription_option_view merge layout, whose
 * children are attached straight into a caller's ViewGroup, so that ViewGroup is also the binding
 * root. inflate adds the views and then calls bind. bind looks up each id under the root in a
 * fixed order and either builds the binding or throws, naming the first id it could not find. Each
 * field is set once in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.billing.R;

/**
 * Handles for one paywall option: its container, checkbox, title, prices and badge.
 */
public final class SubscriptionOptionViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView textBadge;

  @NonNull
  public final TextView textCrossedOutPrice;

  @NonNull
  public final TextView textOriginalPrice;

  @NonNull
  public final TextView textPrice;

  @NonNull
  public final TextView textTitle;

  /**
   * Only bind calls this, and only after every lookup returned a view, so no field is ever null.
   */
  private SubscriptionOptionViewBinding(@NonNull View rootView, @NonNull AppCompatCheckBox checkBox,
      @NonNull LinearLayout container, @NonNull TextView textBadge, @NonNull TextView
      textCrossedOutPrice, @NonNull TextView textOriginalPrice, @NonNull TextView textPrice,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.container = container;
    this.textBadge = textBadge;
    this.textCrossedOutPrice = textCrossedOutPrice;
    this.textOriginalPrice = textOriginalPrice;
    this.textPrice = textPrice;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** The layout is a merge: its views are added to parent, which becomes the root. */
  @NonNull
  public static SubscriptionOptionViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, the two-argument inflate attaches the merge contents as parent's
    // children; a merge layout cannot be inflated without a parent to attach to.
    inflater.inflate(R.layout.subscription_option_view, parent);
    // bind searches under parent, which is also the view that getRoot will return.
    return bind(parent);
  }

  @NonNull
  public static SubscriptionOptionViewBinding bind(@NonNull View rootView) {
    // id always holds the id currently being searched, so after a break it names the missing view.
    int id;
    // A failed lookup breaks out of this labelled block to the error below; reaching the return
    // means all seven views were found.
    missingId: {
      id = R.id.checkBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.textBadge;
      TextView textBadge = ViewBindings.findChildViewById(rootView, id);
      if (textBadge == null) {
        break missingId;
      }

      id = R.id.textCrossedOutPrice;
      TextView textCrossedOutPrice = ViewBindings.findChildViewById(rootView, id);
      if (textCrossedOutPrice == null) {
        break missingId;
      }

      id = R.id.textOriginalPrice;
      TextView textOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (textOriginalPrice == null) {
        break missingId;
      }

      id = R.id.textPrice;
      TextView textPrice = ViewBindings.findChildViewById(rootView, id);
      if (textPrice == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new SubscriptionOptionViewBinding(rootView, checkBox, container, textBadge,
          textCrossedOutPrice, textOriginalPrice, textPrice, textTitle);
    }
    // For example, if checkBox and container are found but textBadge is not, id still holds
    // R.id.textBadge, and getResourceName turns it into the full resource name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
