package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Handle for the included header row of the check-in screen; the row has no views of its own that
 * the code reads.
 */
public final class ButtonsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ButtonsBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonsBinding bind(@NonNull View rootView) {
    return new ButtonsBinding(rootView);
  }
}
