/*
 * Inflates the email collection layout, whose root must be a FrameLayout, and exposes its one
 * required child: the MM_RalriLiaView found by id. inflate can add the new root to a parent, and
 * bind throws an exception naming the id if the child is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import io.torverel.email.collection.ui.MM_RalriLiaView;

import io.torverel.email.collection.R;

/**
 * Holds the email collection dialog's one view, the collection form, under a FrameLayout root.
 */
public final class EmailCollectionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MM_RalriLiaView collectionView;

  private EmailCollectionBinding(@NonNull FrameLayout rootView, @NonNull MM_RalriLiaView
      collectionView) {
    this.rootView = rootView;
    this.collectionView = collectionView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off, so parent only shapes the layout params. When attachToParent is
    // true the root is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.email_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailCollectionBinding bind(@NonNull View rootView) {
    // Set before the lookup so the throw below can name the missing view.
    int id;
    missingId: {
      id = R.id.collection_view;
      MM_RalriLiaView collectionView = ViewBindings.findChildViewById(rootView, id);
      if (collectionView == null) {
        break missingId;
      }

      return new EmailCollectionBinding((FrameLayout) rootView, collectionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
