/*
 * Inflates the carousel layout into a given parent and collects five of its child views into
 * typed, non-null fields. inflate attaches the layout's views to the parent and passes the parent
 * to bind, so the parent is both the view that bind searches and the value getRoot returns. bind
 * looks the views up one at a time and builds the binding only when every lookup succeeds.
 * Otherwise it throws an exception that names the first view it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.trumpet.ui.icon.TrumpetIconView;
import com.torverel.mm_trumpet.R;

/** The carousel's title row and its horizontal list, merged into TrumpetCarouselView. */
public final class CarouselBinding implements ViewBinding {
  /**
   * The view that bind searches; after inflate, this is the parent rather than a view from the
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TrumpetIconView iconView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageButton collapseButton;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so each instance comes from bind, and every field is one of bind's non-null lookups.
   */
  private CarouselBinding(@NonNull View rootView, @NonNull LinearLayout titleContainer, @NonNull TrumpetIconView iconView, @NonNull TextView titleView, @NonNull ImageButton collapseButton, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.titleContainer = titleContainer;
    this.iconView = iconView;
    this.titleView = titleView;
    this.collapseButton = collapseButton;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** The views are added to the parent, which becomes the root. */
  @NonNull
  public static CarouselBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Fails fast with the parameter name, because the two-argument inflate below attaches to
    // parent and bind then searches it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.carousel, parent);
    return bind(parent);
  }

  @NonNull
  public static CarouselBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A break from any failed lookup skips the return and reaches the throw with id still set to
    // that view; for example, a missing titleView leaves id holding the titleView id.
    missingId: {
      id = R.id.titleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.iconView;
      TrumpetIconView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.collapseButton;
      ImageButton collapseButton = ViewBindings.findChildViewById(rootView, id);
      if (collapseButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new CarouselBinding(rootView, titleContainer, iconView, titleView, collapseButton, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
