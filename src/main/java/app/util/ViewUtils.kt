/*
 * Loads each of the two Lato typefaces once into a process-wide cache and applies them to text
 * views. style and the setDynamicFont extension both go through applyDefaultFont.
 */
package app.util

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import net.syvovel.meditationsounds.R

/**
 * The app's fonts (Lato) and the text styles built on them.
 */
object ViewUtils {

    enum class FontFace(@FontRes val fontRes: Int) {
        LATO_REGULAR(R.font.lato_regular),
        LATO_BOLD(R.font.lato_bold)
    }

    /**
     * getOrPut treats a stored null as absent, so when getFont returns null, the next call for
     * that face loads it again.
     */
    private val typefaces = mutableMapOf<FontFace, Typeface?>()

    @JvmStatic
    fun loadTypeface(context: Context, face: FontFace): Typeface? =
        typefaces.getOrPut(face) { ResourcesCompat.getFont(context.applicationContext, face.fontRes) }

    /**
     * A null view is skipped.
     */
    @JvmStatic
    fun applyDefaultFont(textView: TextView?) {
        textView ?: return
        textView.typeface = loadTypeface(textView.context, FontFace.LATO_REGULAR)
    }

    @JvmStatic
    fun applyBoldFont(textView: TextView?) {
        textView ?: return
        textView.typeface = loadTypeface(textView.context, FontFace.LATO_BOLD)
    }

    @JvmStatic
    fun style(textView: TextView?) {
        applyDefaultFont(textView)
    }
}

fun TextView.setDynamicFont() {
    ViewUtils.applyDefaultFont(this)
}
