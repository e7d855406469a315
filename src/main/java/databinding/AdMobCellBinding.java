/*
 * View binding for the ad_mob_cell layout, whose root view is the MessageAdMobCellView itself, so
 * rootView and cell hold the same object. inflate builds the view unattached, adds it to the
 * parent only when asked, and passes it to bind, which casts it to the card type.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torverel.trumpet.ui.cell.MessageAdMobCellView;
import com.torverel.mm_trumpet.R;

/** A native-ad card of the carousel; the card is the root. */
public final class AdMobCellBinding implements ViewBinding {
  @NonNull
  private final MessageAdMobCellView rootView;

  @NonNull
  public final MessageAdMobCellView cell;

  private AdMobCellBinding(@NonNull MessageAdMobCellView rootView, @NonNull MessageAdMobCellView cell) {
    this.rootView = rootView;
    this.cell = cell;
  }

  @Override
  @NonNull
  public MessageAdMobCellView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdMobCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach set to false so the layout root is returned, not the parent. When
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.ad_mob_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdMobCellBinding bind(@NonNull View rootView) {
    // Throws NullPointerException with the argument's name if a null gets past the annotation. A
    // root of any other view type fails on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The layout is the card alone, so the root is the card.
    MessageAdMobCellView cell = (MessageAdMobCellView) rootView;
    return new AdMobCellBinding(cell, cell);
  }
}
