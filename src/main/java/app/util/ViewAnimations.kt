/*
 * Plays a staggered slide-in over a list of views. All views are hidden at once, the non-null ones
 * start the slide_in_right_fast animation 50 ms apart, and each view becomes visible only when its
 * animation ends.
 */
package app.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import net.syvovel.meditationsounds.R

fun List<View?>.hideViewsAndAnimateIn() {
    forEach { view ->
        view?.visibility = View.INVISIBLE
    }

    var delay = 0L
    // Example: with three non-null views, the animations start at 0, 50 and 100 ms; null entries
    // do not use up a delay slot.
    filterNotNull().forEach { view ->
        view.postDelayed({ slideInView(view) }, delay)
        delay += 50
    }
}

private fun slideInView(view: View) {
    val animation = AnimationUtils.loadAnimation(view.context, R.anim.slide_in_right_fast)
    animation.setAnimationListener(object : EmptyAnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.VISIBLE
        }
    })
    view.startAnimation(animation)
}
