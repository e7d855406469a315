/*
 * Inflates the expanded news feed layout and holds five of its views: a toolbar and its title, a
 * placeholder, a WebView and a TrumpetListView. inflate creates the layout's own root, optionally
 * adds it to a parent, and passes that root to bind. bind looks each view up by id in field order
 * and casts the root to LinearLayout only once all of them are found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.trumpet.ui.list.TrumpetListView;
import com.torverel.mm_trumpet.R;

/** The news feed dialog's views: toolbar, banner and list. */
public final class ExpandedNewsfeedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Typed as plain View, so a view of any class with the placeholder id satisfies the lookup.
   */
  @NonNull
  public final View placeholder;

  @NonNull
  public final WebView webView;

  @NonNull
  public final TrumpetListView listView;

  private ExpandedNewsfeedBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull View placeholder, @NonNull WebView webView, @NonNull TrumpetListView listView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.placeholder = placeholder;
    this.webView = webView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandedNewsfeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent true needs a non-null parent, because the root is added with addView rather
    // than by the inflater. Passing parent to the inflater still lets it supply layout params.
    View root = inflater.inflate(R.layout.expanded_newsfeed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandedNewsfeedBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.toolbar;
      // Each lookup is assigned to a typed local, so a view with the right id but a different
      // class throws ClassCastException rather than the missing-view error.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.placeholder;
      View placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.listView;
      TrumpetListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all five views
      // were found.
      return new ExpandedNewsfeedBinding((LinearLayout) rootView, toolbar, toolbarTitle, placeholder, webView, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
