/*
 * Wraps the small_cell layout, whose root is the MessageSmallCellView card itself, so getRoot and
 * the public cell field return the same view; inflate creates that view and bind casts it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torverel.trumpet.ui.cell.MessageSmallCellView;
import com.torverel.mm_trumpet.R;

/** A promo card of the carousel; the card is the root. */
public final class SmallCellBinding implements ViewBinding {
  @NonNull
  private final MessageSmallCellView rootView;

  @NonNull
  public final MessageSmallCellView cell;

  private SmallCellBinding(@NonNull MessageSmallCellView rootView, @NonNull MessageSmallCellView cell) {
    this.rootView = rootView;
    this.cell = cell;
  }

  @Override
  @NonNull
  public MessageSmallCellView getRoot() {
    return rootView;
  }

  @NonNull
  public static SmallCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params, but attach stays false so that the card itself is
    // returned; it is added to the parent by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.small_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmallCellBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The layout is the card alone, so the root is the card.
    MessageSmallCellView cell = (MessageSmallCellView) rootView;
    // The same view goes in twice, so rootView and cell are identical; a root of any other type
    // fails at the cast above with ClassCastException.
    return new SmallCellBinding(cell, cell);
  }
}
