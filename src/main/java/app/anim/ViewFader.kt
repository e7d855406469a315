package app.anim

import android.view.View

object ViewFader {

    @JvmStatic
    fun fadeIn(view: View) {
        // Alpha fades from its current value, and VISIBLE is set only after 200 ms.
        view.animate()
            .alpha(1f)
            .setDuration(200)
            .withEndAction { makeVisible(view) }
            .start()
    }

    private fun makeVisible(view: View) {
        view.visibility = View.VISIBLE
    }
}
