package ui

import android.content.Context

/** The top-level and extension forms that the promo views call; both are [ViewUtils.dpToPx]. */
fun dpToPx(context: Context, dp: Float): Int = ViewUtils.dpToPx(context, dp)

@JvmName("dpToPxExtension")
fun Context.dpToPx(dp: Float): Int = ViewUtils.dpToPx(this, dp)
