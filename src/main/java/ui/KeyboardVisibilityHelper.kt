/*
 * Watches an activity's window for the soft keyboard appearing or disappearing, and also shows or
 * hides the keyboard on demand. startListening builds a global layout listener on the decor view.
 * On each layout pass the listener reads whether the IME inset is visible and calls back only when
 * that differs from the last stored state. stopListening needs the same activity, so the stored
 * listener is removed from the same tree observer it was added to.
 */
package ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class KeyboardVisibilityHelper {
    /**
     * Last reported IME visibility. It starts false, so a keyboard that is already hidden when
     * listening begins triggers no callback.
     */
    private var keyboardVisible = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun startListening(activity: Activity, onVisibilityChanged: ((Boolean) -> Unit)?) {
        layoutListener = createLayoutListener(activity, onVisibilityChanged)
        layoutListener?.let { listener ->
            activity.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
        }
    }

    fun stopListening(activity: Activity) {
        layoutListener?.let { listener ->
            activity.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
    }

    private fun createLayoutListener(
        activity: Activity,
        onVisibilityChanged: ((Boolean) -> Unit)?
    ): ViewTreeObserver.OnGlobalLayoutListener? {
        // Without a window there is no decor view to observe, so no listener is created and
        // startListening registers nothing.
        val decorView = activity.window?.decorView ?: return null
        return ViewTreeObserver.OnGlobalLayoutListener {
            dispatchVisibility(decorView, this, onVisibilityChanged)
        }
    }

    private fun dispatchVisibility(
        view: View,
        helper: KeyboardVisibilityHelper,
        onVisibilityChanged: ((Boolean) -> Unit)?
    ) {
        // Missing root insets, for example on a view not yet attached, count as hidden.
        val visible = ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
        if (helper.keyboardVisible != visible) {
            helper.keyboardVisible = visible
            onVisibilityChanged?.invoke(visible)
        }
    }

    fun showKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
