/*
 * Converts dp to whole pixels by display density, truncating, so 2.5 dp at density 3 gives 7. Also
 * reports whether a view has any part visible, from getLocalVisibleRect's result.
 */
package ui

import android.content.Context
import android.graphics.Rect
import android.view.View

object ViewUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    @JvmStatic
    fun isViewVisible(view: View, containerView: View): Boolean {
        val tempRect = android.graphics.Rect()
        containerView.getHitRect(tempRect)
        return view.getLocalVisibleRect(tempRect)
    }
}
