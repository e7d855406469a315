/*
 * Adds a dialog fragment to an activity's fragment manager and commits it immediately, tagged by
 * default with its class's simple name.
 */
package ui.common

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

object DialogShower {
    fun showDialog(
        activity: FragmentActivity,
        dialogFragment: DialogFragment,
        tag: String = dialogFragment::class.java.simpleName
    ) {
        // A finishing or destroyed activity gets no dialog.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.supportFragmentManager
                .beginTransaction()
                .add(dialogFragment, tag)
                .commitNowAllowingStateLoss()
        }
    }
}
