package io.torverel.marketing.promo.ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import ui.ViewUtils

/** Rounds all four corners of the view's outline by 16dp; the view clips to it. */
class RoundedCornersOutlineProvider(view: View) : ViewOutlineProvider() {

    /**
     * The radius is worked out once, from the view given to the constructor.
     */
    private val radius = ViewUtils.dpToPx(view.context, 16f).toFloat()

    override fun getOutline(view: View, outline: Outline) {
        // The view's current size is read on each call, so the rounding follows resizes.
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
