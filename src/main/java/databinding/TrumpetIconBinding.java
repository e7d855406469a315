package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.mm_trumpet.R;

/** The news-feed icon and its "new" dot, merged into TrumpetIconView. */
public final class TrumpetIconBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final View dot;

  private TrumpetIconBinding(@NonNull View rootView, @NonNull ImageView icon, @NonNull View dot) {
    this.rootView = rootView;
    this.icon = icon;
    this.dot = dot;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** The views are added to the parent, which becomes the root. */
  @NonNull
  public static TrumpetIconBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Parent is required: the merged views are added to it and it becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.trumpet_icon, parent);
    return bind(parent);
  }

  @NonNull
  public static TrumpetIconBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups stop at the first absent view. icon is checked before dot, so only the first gap is
    // reported.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.dot;
      View dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      return new TrumpetIconBinding(rootView, icon, dot);
    }
    // The raw id is turned into its qualified resource name so the error is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
