package app.util

import android.view.animation.Animation

/**
 * An animation listener that does nothing, for overriding only the callbacks needed.
 */
open class EmptyAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
