/*
 * Binds the fourteen views of a timer settings layout, found under an existing root, so callers
 * reach them as typed fields. bind looks them up by id in declaration order and throws a
 * NullPointerException naming the first missing one. Only after all are found does it cast the
 * root to ConstraintLayout. The fields include three image buttons named bell, bowl and gong, each
 * paired with a text view. There are also a lock image, a seconds spinner, an enable switch, two
 * text buttons and further text views.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.syvovel.meditationsounds.R;

public final class TimerSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonClose;

  @NonNull
  public final TextView buttonConfirm;

  @NonNull
  public final ImageButton imageBell;

  @NonNull
  public final ImageButton imageBowl;

  /**
   * An ImageView rather than an ImageButton like its neighbours, so it is typed separately from
   * the three buttons.
   */
  @NonNull
  public final ImageView imageBowlLock;

  @NonNull
  public final ImageButton imageGong;

  /**
   * A Spinner; bind only finds it, so its adapter and selection must be set up by whoever uses the
   * binding.
   */
  @NonNull
  public final Spinner spinnerSeconds;

  /**
   * Uses the AppCompat switch class, unlike the platform Switch in the check-in binding.
   */
  @NonNull
  public final SwitchCompat switchEnabled;

  @NonNull
  public final TextView textBell;

  @NonNull
  public final TextView textBowl;

  @NonNull
  public final TextView textGong;

  @NonNull
  public final TextView textInfo;

  @NonNull
  public final TextView textTimerEnds;

  @NonNull
  public final TextView title;

  /**
   * Private; bind is the only caller, after each of the fourteen views has been found.
   */
  private TimerSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonClose,
      @NonNull TextView buttonConfirm, @NonNull ImageButton imageBell,
      @NonNull ImageButton imageBowl, @NonNull ImageView imageBowlLock,
      @NonNull ImageButton imageGong, @NonNull Spinner spinnerSeconds,
      @NonNull SwitchCompat switchEnabled, @NonNull TextView textBell, @NonNull TextView textBowl,
      @NonNull TextView textGong, @NonNull TextView textInfo, @NonNull TextView textTimerEnds,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonConfirm = buttonConfirm;
    this.imageBell = imageBell;
    this.imageBowl = imageBowl;
    this.imageBowlLock = imageBowlLock;
    this.imageGong = imageGong;
    this.spinnerSeconds = spinnerSeconds;
    this.switchEnabled = switchEnabled;
    this.textBell = textBell;
    this.textBowl = textBowl;
    this.textGong = textGong;
    this.textInfo = textInfo;
    this.textTimerEnds = textTimerEnds;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No inflate method is offered, so the caller inflates the layout first and passes its root
   * here. Each lookup runs in turn: if imageBowlLock is absent, imageBell and imageBowl succeed,
   * the search stops at imageBowlLock, and imageGong onward are never checked.
   */
  @NonNull
  public static TimerSettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.buttonClose;
      TextView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonConfirm;
      TextView buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = R.id.imageBell;
      ImageButton imageBell = ViewBindings.findChildViewById(rootView, id);
      if (imageBell == null) {
        break missingId;
      }

      id = R.id.imageBowl;
      ImageButton imageBowl = ViewBindings.findChildViewById(rootView, id);
      if (imageBowl == null) {
        break missingId;
      }

      id = R.id.imageBowlLock;
      ImageView imageBowlLock = ViewBindings.findChildViewById(rootView, id);
      if (imageBowlLock == null) {
        break missingId;
      }

      id = R.id.imageGong;
      ImageButton imageGong = ViewBindings.findChildViewById(rootView, id);
      if (imageGong == null) {
        break missingId;
      }

      id = R.id.spinnerSeconds;
      Spinner spinnerSeconds = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSeconds == null) {
        break missingId;
      }

      // The target type here is SwitchCompat; a child of another class under this id throws
      // ClassCastException on assignment rather than reaching the missing-view message.
      id = R.id.switchEnabled;
      SwitchCompat switchEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchEnabled == null) {
        break missingId;
      }

      id = R.id.textBell;
      TextView textBell = ViewBindings.findChildViewById(rootView, id);
      if (textBell == null) {
        break missingId;
      }

      id = R.id.textBowl;
      TextView textBowl = ViewBindings.findChildViewById(rootView, id);
      if (textBowl == null) {
        break missingId;
      }

      id = R.id.textGong;
      TextView textGong = ViewBindings.findChildViewById(rootView, id);
      if (textGong == null) {
        break missingId;
      }

      id = R.id.textInfo;
      TextView textInfo = ViewBindings.findChildViewById(rootView, id);
      if (textInfo == null) {
        break missingId;
      }

      id = R.id.textTimerEnds;
      TextView textTimerEnds = ViewBindings.findChildViewById(rootView, id);
      if (textTimerEnds == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed; the ConstraintLayout cast can still fail
      // if the root is another type.
      return new TimerSettingsBinding((ConstraintLayout) rootView, buttonClose, buttonConfirm,
          imageBell, imageBowl, imageBowlLock, imageGong, spinnerSeconds, switchEnabled, textBell,
          textBowl, textGong, textInfo, textTimerEnds, title);
    }
    // Resolves the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
