/*
 * Wraps the inflated timer dialog in typed handles for its nine required views. bind looks each
 * one up by ID, and builds the binding only when all are present. Otherwise it throws, naming the
 * first ID it failed to find. Callers read the pickers, labels, switch and buttons through the
 * public fields, and get the container from getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;

import net.syvovel.meditationsounds.R;

/**
 * Handles for the fragment_timer_dialog layout (the custom sleep timer).
 */
public final class FragmentTimerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView minutesLabel;

  /**
   * The picker comes from the numberpicker library, not the platform widget.
   */
  @NonNull
  public final NumberPicker minutesPicker;

  @NonNull
  public final TextView secondsLabel;

  @NonNull
  public final NumberPicker secondsPicker;

  @NonNull
  public final TextView startButton;

  /**
   * Typed as CompoundButton, so any checkable view with this ID binds here.
   */
  @NonNull
  public final CompoundButton timerSwitch;

  @NonNull
  public final TextView titleText;

  private FragmentTimerDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelButton,
      @NonNull TextView descriptionText, @NonNull TextView minutesLabel,
      @NonNull NumberPicker minutesPicker, @NonNull TextView secondsLabel,
      @NonNull NumberPicker secondsPicker, @NonNull TextView startButton,
      @NonNull CompoundButton timerSwitch, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.descriptionText = descriptionText;
    this.minutesLabel = minutesLabel;
    this.minutesPicker = minutesPicker;
    this.secondsLabel = secondsLabel;
    this.secondsPicker = secondsPicker;
    this.startButton = startButton;
    this.timerSwitch = timerSwitch;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The binding throws NullPointerException rather than returning a partial binding, so callers
   * never see a null field.
   */
  @NonNull
  public static FragmentTimerDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in alphabetical order of ID, and the first failure is the one reported. For
      // example, if both startButton and titleText are absent, the message names startButton.
      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.minutesLabel;
      TextView minutesLabel = ViewBindings.findChildViewById(rootView, id);
      if (minutesLabel == null) {
        break missingId;
      }

      id = R.id.minutesPicker;
      NumberPicker minutesPicker = ViewBindings.findChildViewById(rootView, id);
      if (minutesPicker == null) {
        break missingId;
      }

      id = R.id.secondsLabel;
      TextView secondsLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondsLabel == null) {
        break missingId;
      }

      id = R.id.secondsPicker;
      NumberPicker secondsPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondsPicker == null) {
        break missingId;
      }

      id = R.id.startButton;
      TextView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.timerSwitch;
      // findChildViewById is generic, so the declared type is checked only by the implicit cast on
      // assignment. A view of the wrong class throws ClassCastException here rather than being
      // reported as missing.
      CompoundButton timerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (timerSwitch == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The root must be a LinearLayout or the cast
      // throws.
      return new FragmentTimerDialogBinding((LinearLayout) rootView, cancelButton, descriptionText,
          minutesLabel, minutesPicker, secondsLabel, secondsPicker, startButton, timerSwitch,
          titleText);
    }
    // id still holds the failed lookup's ID, because each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
