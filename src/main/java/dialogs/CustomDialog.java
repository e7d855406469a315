/*
 * A dialog whose content is one layout inflated by its Builder, optionally placed inside a
 * ScrollView so that tall content can scroll; getCustomView returns the inflated layout, not the
 * wrapper.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog that shows one custom layout.
 */
public class CustomDialog extends AppCompatDialog {
    private final View customView;

    private CustomDialog(Context context, View customView, boolean wrapInScrollView) {
        super(context);
        this.customView = customView;
        if (wrapInScrollView) {
            ScrollView scrollView = new ScrollView(context);
            // The custom view becomes the ScrollView's only child, which is all a ScrollView
            // holds.
            scrollView.addView(customView);
            setContentView(scrollView);
        } else {
            setContentView(customView);
        }
    }

    public View getCustomView() {
        return customView;
    }

    public static class Builder {
        private final Context context;
        private int layoutRes;
        private boolean wrapInScrollView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.layoutRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        /**
         * customView must be called first, or layoutRes is still 0 and names no layout.
         */
        public CustomDialog build() {
            // With a null parent, no parent layout params are created for the layout's root.
            View view = LayoutInflater.from(context).inflate(layoutRes, null, false);
            return new CustomDialog(context, view, wrapInScrollView);
        }
    }
}
