/*
 * Holds typed references to the seventeen views of a check-in screen layout, so callers can reach
 * them without repeated lookups. The static bind method is the only way to build one. It takes a
 * root that has already been inflated, finds each required child by id in a fixed order, and hands
 * them to the private constructor. A missing child stops the search at once and raises a
 * NullPointerException naming that id, so a returned instance always has every field set. The
 * header child is wrapped in its own ButtonsBinding, so its views are reached through that nested
 * object.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.syvovel.meditationsounds.R;
import net.syvovel.relaxsounds.journey.CheckinProgressView;

public final class CheckinBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as ConstraintLayout rather
   * than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonClose;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CheckinProgressView checkInProgressView;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View containerAlarm;

  @NonNull
  public final View divider;

  /**
   * A nested binding over the header child rather than a raw view; its own fields give access to
   * that child's contents.
   */
  @NonNull
  public final ButtonsBinding header;

  @NonNull
  public final ImageView imageLotus;

  @NonNull
  public final TextView labelReminder;

  @NonNull
  public final TextView labelTotalCheckins;

  @NonNull
  public final TextView labelTotalLotus;

  @NonNull
  public final Switch switchEnabled;

  @NonNull
  public final TextView textAmPm;

  @NonNull
  public final TextView textDaysOfWeek;

  @NonNull
  public final TextView textLotusCounter;

  @NonNull
  public final TextView textTime;

  @NonNull
  public final TextView textTotalCheckins;

  @NonNull
  public final TextView title;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null; the constructor only stores them.
   */
  private CheckinBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonClose,
      @NonNull CardView cardView, @NonNull CheckinProgressView checkInProgressView,
      @NonNull View containerAlarm, @NonNull View divider, @NonNull ButtonsBinding header,
      @NonNull ImageView imageLotus, @NonNull TextView labelReminder,
      @NonNull TextView labelTotalCheckins, @NonNull TextView labelTotalLotus,
      @NonNull Switch switchEnabled, @NonNull TextView textAmPm, @NonNull TextView textDaysOfWeek,
      @NonNull TextView textLotusCounter, @NonNull TextView textTime,
      @NonNull TextView textTotalCheckins, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.cardView = cardView;
    this.checkInProgressView = checkInProgressView;
    this.containerAlarm = containerAlarm;
    this.divider = divider;
    this.header = header;
    this.imageLotus = imageLotus;
    this.labelReminder = labelReminder;
    this.labelTotalCheckins = labelTotalCheckins;
    this.labelTotalLotus = labelTotalLotus;
    this.switchEnabled = switchEnabled;
    this.textAmPm = textAmPm;
    this.textDaysOfWeek = textDaysOfWeek;
    this.textLotusCounter = textLotusCounter;
    this.textTime = textTime;
    this.textTotalCheckins = textTotalCheckins;
    this.title = title;
  }

  /**
   * Returns the same root object that was passed to bind, so changes made through it affect the
   * displayed hierarchy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Expects a root already inflated from the matching layout. Lookups run in declaration order,
   * each via ViewBindings.findChildViewById. The first null jumps past the return to the throw
   * below, so only the first missing id is reported: if both divider and title are absent, the
   * message names divider.
   */
  @NonNull
  public static CheckinBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Labeled block: break missingId skips straight to the error path with id still set to the
    // lookup that failed.
    missingId: {
      id = R.id.buttonClose;
      TextView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.checkInProgressView;
      CheckinProgressView checkInProgressView = ViewBindings.findChildViewById(rootView, id);
      if (checkInProgressView == null) {
        break missingId;
      }

      id = R.id.containerAlarm;
      View containerAlarm = ViewBindings.findChildViewById(rootView, id);
      if (containerAlarm == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The header is found as a plain View and wrapped only once it is known to be present; the
      // remaining lookups continue after that wrap.
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      ButtonsBinding headerBinding = ButtonsBinding.bind(header);

      id = R.id.imageLotus;
      ImageView imageLotus = ViewBindings.findChildViewById(rootView, id);
      if (imageLotus == null) {
        break missingId;
      }

      id = R.id.labelReminder;
      TextView labelReminder = ViewBindings.findChildViewById(rootView, id);
      if (labelReminder == null) {
        break missingId;
      }

      id = R.id.labelTotalCheckins;
      TextView labelTotalCheckins = ViewBindings.findChildViewById(rootView, id);
      if (labelTotalCheckins == null) {
        break missingId;
      }

      id = R.id.labelTotalLotus;
      TextView labelTotalLotus = ViewBindings.findChildViewById(rootView, id);
      if (labelTotalLotus == null) {
        break missingId;
      }

      id = R.id.switchEnabled;
      Switch switchEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchEnabled == null) {
        break missingId;
      }

      id = R.id.textAmPm;
      TextView textAmPm = ViewBindings.findChildViewById(rootView, id);
      if (textAmPm == null) {
        break missingId;
      }

      id = R.id.textDaysOfWeek;
      TextView textDaysOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (textDaysOfWeek == null) {
        break missingId;
      }

      id = R.id.textLotusCounter;
      TextView textLotusCounter = ViewBindings.findChildViewById(rootView, id);
      if (textLotusCounter == null) {
        break missingId;
      }

      id = R.id.textTime;
      TextView textTime = ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }

      id = R.id.textTotalCheckins;
      TextView textTotalCheckins = ViewBindings.findChildViewById(rootView, id);
      if (textTotalCheckins == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a ConstraintLayout fails with
      // ClassCastException even when every child was found.
      return new CheckinBinding((ConstraintLayout) rootView, buttonClose, cardView,
          checkInProgressView, containerAlarm, divider, headerBinding, imageLotus,
          labelReminder, labelTotalCheckins, labelTotalLotus, switchEnabled, textAmPm,
          textDaysOfWeek, textLotusCounter, textTime, textTotalCheckins, title);
    }
    // Turns the numeric id into its resource name, so the message reads as a name rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
