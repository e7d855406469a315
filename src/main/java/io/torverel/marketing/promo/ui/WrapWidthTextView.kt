package io.torverel.marketing.promo.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

/**
 * A text view whose width shrinks to its longest line once the text wraps, instead of keeping
 * the whole width it was offered.
 */
class WrapWidthTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layout = layout ?: return
        // Only wrapped text is narrowed; a single line keeps the width it was measured at.
        if (layout.lineCount < 2) return
        var widest = 0f
        for (line in 0 until layout.lineCount) {
            widest = maxOf(widest, layout.getLineWidth(line))
        }
        // For example, lines of 120.3px and 98px with 8px padding on each side give 121 + 16 =
        // 137px.
        val width = ceil(widest).toInt() + compoundPaddingLeft + compoundPaddingRight
        // The width only ever shrinks, and the measured height is kept.
        if (width < measuredWidth) {
            setMeasuredDimension(width, measuredHeight)
        }
    }
}
