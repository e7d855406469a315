/*
 * Inflates the debug menu layout without a parent and wraps four of its child views in typed,
 * non-null fields. bind finds each view by id in a fixed order, then casts the given root to
 * LinearLayout, so the layout's root must be that type. A missing view stops the lookups and ends
 * in an exception that names its resource.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.mm_trumpet.R;

/** The Trumpet debug menu's content. */
public final class DebugMenuBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root it is given, and getRoot returns it with
   * that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup environmentGroup;

  @NonNull
  public final CheckBox forceBadgeCheckBox;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final TextView changeIndicator;

  private DebugMenuBinding(@NonNull LinearLayout rootView, @NonNull RadioGroup environmentGroup, @NonNull CheckBox forceBadgeCheckBox, @NonNull Button resetButton, @NonNull TextView changeIndicator) {
    this.rootView = rootView;
    this.environmentGroup = environmentGroup;
    this.forceBadgeCheckBox = forceBadgeCheckBox;
    this.resetButton = resetButton;
    this.changeIndicator = changeIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attach off, the inflated root gets no layout params from a container
    // and is not placed in any container.
    return bind(inflater.inflate(R.layout.debug_menu, null, false));
  }

  @NonNull
  public static DebugMenuBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.environmentGroup;
      RadioGroup environmentGroup = ViewBindings.findChildViewById(rootView, id);
      if (environmentGroup == null) {
        break missingId;
      }

      id = R.id.forceBadgeCheckBox;
      CheckBox forceBadgeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (forceBadgeCheckBox == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.changeIndicator;
      TextView changeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (changeIndicator == null) {
        break missingId;
      }

      // The cast runs only after all four lookups succeed, so a root of another type throws
      // ClassCastException here instead of the missing-view error.
      return new DebugMenuBinding((LinearLayout) rootView, environmentGroup, forceBadgeCheckBox, resetButton, changeIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
