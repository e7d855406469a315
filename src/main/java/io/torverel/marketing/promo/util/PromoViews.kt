package io.torverel.marketing.promo.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import androidx.core.view.doOnLayout
import io.torverel.marketing.promo.model.ImageInfo

/** A colour string such as "#1B155A" or "#CC1B155A" as a colour int. */
fun String.toColor(): Int = Color.parseColor(this)

/** Opens the url in the browser; with no app able to open it, nothing happens. */
fun Context.openInBrowser(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
    if (this !is android.app.Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
    }
}

/**
 * Keeps the image's height for its width and aspect ratio before the image loads, so the layout
 * does not jump when it arrives; without both sizes nothing is reserved.
 */
fun ImageView.setupMinHeightForImage(image: ImageInfo) {
    val width = image.width ?: return
    val height = image.height ?: return
    // A zero width would divide by zero below; negative sizes give no usable ratio.
    if (width <= 0 || height <= 0) return
    // This waits for a laid-out width. A 1080px view with a 1200x600 image reserves 1080*600/1200
    // = 540px.
    doOnLayout { minimumHeight = it.width * height / width }
}
