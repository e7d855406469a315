package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.torverel.mm_trumpet.R;

/** Views of the medium (news feed) promo card, merged into MessageSmallCellView. */
public final class MessageMediumBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView cta;

  private MessageMediumBinding(@NonNull View rootView, @NonNull ImageView backgroundImage, @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView cta) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.cta = cta;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** The views are added to the parent, which becomes the root. */
  @NonNull
  public static MessageMediumBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The annotation is not enforced at run time, so a null parent is rejected here by name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.message_medium, parent);
    return bind(parent);
  }

  @NonNull
  public static MessageMediumBinding bind(@NonNull View rootView) {
    // The medium layout includes the small one, so the views are found the same way.
    MessageSmallBinding views = MessageSmallBinding.bind(rootView);
    // rootView is stored as given. A missing view is reported by MessageSmallBinding.bind, so the
    // error comes from that class with the same id names.
    return new MessageMediumBinding(rootView, views.backgroundImage, views.icon, views.title, views.subtitle, views.cta);
  }
}
