package app.anim

import android.view.View

object ViewFader {

    @JvmStatic
    fun fadeIn(view: View) {
        // Alpha fades from its current value; the view is made VISIBLE as the fade starts.
        view.animate()
            .alpha(1f)
            .setDuration(200)
            .withStartAction { makeVisible(view) }
            .start()
    }

    private fun makeVisible(view: View) {
        view.visibility = View.VISIBLE
    }
}
