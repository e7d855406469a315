/*
 * Wraps the inflated header row in typed handles. bind looks up each required child by ID, in a
 * fixed order. It either returns the binding with the root or throws, naming the first ID it could
 * not find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.syvovel.meditationsounds.R;

/**
 * Handles for the header row of buttons (layout buttons): the lotus (reminders) and settings buttons.
 */
public final class ButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView lotusButton;

  @NonNull
  public final TextView settingsButton;

  private ButtonsBinding(@NonNull LinearLayout rootView, @NonNull ImageView lotusButton,
      @NonNull TextView settingsButton) {
    this.rootView = rootView;
    this.lotusButton = lotusButton;
    this.settingsButton = settingsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonsBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets every failed lookup jump to the single throw below, while id still
    // holds the ID that failed.
    missingId: {
      id = R.id.lotus_button;
      ImageView lotusButton = ViewBindings.findChildViewById(rootView, id);
      if (lotusButton == null) {
        break missingId;
      }

      id = R.id.settings_button;
      TextView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      // The cast assumes the bound view is a LinearLayout. Any other view type throws
      // ClassCastException here.
      return new ButtonsBinding((LinearLayout) rootView, lotusButton, settingsButton);
    }
    // getResourceName turns the int ID into its full name for the message, for example ending in
    // id/settings_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
