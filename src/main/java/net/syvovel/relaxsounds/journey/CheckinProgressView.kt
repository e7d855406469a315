/*
 * Shows progress as seven dots from a page-dots layout, filling the first progress dots with the
 * strong green drawable and the rest with the light one. The binding is made in onFinishInflate,
 * so setProgress does nothing before inflation.
 */
package net.syvovel.relaxsounds.journey

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.PageDotsBinding
import net.syvovel.meditationsounds.R

class CheckinProgressView : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var binding: PageDotsBinding? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = PageDotsBinding.bind(this)
    }

    fun setProgress(progress: Int) {
        val dots: List<View?> = listOf(
            binding?.dot1,
            binding?.dot2,
            binding?.dot3,
            binding?.dot4,
            binding?.dot5,
            binding?.dot6,
            binding?.dot7
        )
        // With progress 3, indices 0–2 are strong and 3–6 light; progress 0 or less leaves all
        // light, and 7 or more fills all.
        dots.forEachIndexed { index, dot ->
            if (index < progress) {
                dot?.setBackgroundResource(R.drawable.circle_green_strong)
            } else {
                dot?.setBackgroundResource(R.drawable.circle_green_light)
            }
        }
    }
}
