/*
 * Inflates the small promo card layout into a given parent and gathers five of its views into
 * typed, non-null fields: the background image, icon, title, subtitle and call-to-action text.
 * Because inflate attaches the views to the parent and then binds the parent, getRoot returns that
 * parent. bind looks the views up in field order and throws an exception naming the first id it
 * cannot find. MessageMediumBinding reuses this bind for its own fields.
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

import com.torverel.mm_trumpet.R;

/** Views of the small (carousel) promo card, merged into MessageSmallCellView. */
public final class MessageSmallBinding implements ViewBinding {
  /**
   * The view that bind searches; after inflate, this is the parent that received the card's views.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView cta;

  private MessageSmallBinding(@NonNull View rootView, @NonNull ImageView backgroundImage, @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView cta) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.cta = cta;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** The views are added to the parent, which becomes the root. */
  @NonNull
  public static MessageSmallBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Checked even though the parameter is annotated NonNull, so a null parent fails with its name
    // before inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.message_small, parent);
    return bind(parent);
  }

  @NonNull
  public static MessageSmallBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A break from any lookup jumps to the throw with id still naming that view; for example, a
    // missing cta after four found views reports the cta id.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.cta;
      TextView cta = ViewBindings.findChildViewById(rootView, id);
      if (cta == null) {
        break missingId;
      }

      return new MessageSmallBinding(rootView, backgroundImage, icon, title, subtitle, cta);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
