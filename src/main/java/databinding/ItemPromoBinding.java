/*
 * Wraps the promo row layout, whose root view is itself the MessageSmallCellView, so the binding
 * holds that one view twice: as root and as cell. inflate creates the root and optionally adds it
 * to a parent. bind only checks and casts the root; it makes no id lookups.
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

/** A promo row of the news feed; the card is the root. */
public final class ItemPromoBinding implements ViewBinding {
  @NonNull
  private final MessageSmallCellView rootView;

  @NonNull
  public final MessageSmallCellView cell;

  private ItemPromoBinding(@NonNull MessageSmallCellView rootView, @NonNull MessageSmallCellView cell) {
    this.rootView = rootView;
    this.cell = cell;
  }

  @Override
  @NonNull
  public MessageSmallCellView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPromoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_promo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPromoBinding bind(@NonNull View rootView) {
    // A null root throws with the parameter name before the cast, and a root of any type other
    // than MessageSmallCellView throws ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The layout is the card alone, so the root is the card.
    MessageSmallCellView cell = (MessageSmallCellView) rootView;
    return new ItemPromoBinding(cell, cell);
  }
}
