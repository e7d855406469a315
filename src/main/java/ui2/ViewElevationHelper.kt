/*
 * Sets a view's Z translation through ViewCompat and does nothing when the view is null.
 */
package ui2

import android.view.View
import androidx.core.view.ViewCompat

object ViewElevationHelper {

    fun setViewTranslationZ(view: View?, translationZ: Float) {
        if (null == view) {
            return
        }

        ViewCompat.setTranslationZ(view, translationZ)
    }
}
