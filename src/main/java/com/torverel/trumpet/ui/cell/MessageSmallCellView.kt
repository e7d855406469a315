/*
 * Shows a promo inside a rounded card in a small or medium layout and runs its actions when
 * tapped. setSize inflates the binding for the chosen size, and the private getters resolve every
 * child view from that binding, so bind must follow setSize. bind fills in the texts, images and
 * CTA button, taking colors from the promo or else from the global config, and wires both the CTA
 * and the whole card to performAction. performAction either opens the expanded dialog or tracks
 * analytics and calls CtaHandler, then notifies the optional listener.
 */
package com.torverel.trumpet.ui.cell

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torverel.mm_trumpet.R
import com.torverel.trumpet.model.ActionType
import com.torverel.trumpet.model.CTAAction
import com.torverel.trumpet.model.Color
import com.torverel.trumpet.model.GlobalConfig
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import com.torverel.trumpet.ui.expanded.ExpandedPromoDialog
import databinding.MessageMediumBinding
import databinding.MessageSmallBinding
import cta.CtaHandler
import layout.LayoutType
import trumpet.Trumpet
import trumpet2.findActivity
import ui.dpToPx

/**
 * Card cell that shows a promo in a small or medium layout.
 */
internal class MessageSmallCellView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    private var size: Size = Size.SMALL

    private var smallBinding: MessageSmallBinding? = null
    private var mediumBinding: MessageMediumBinding? = null

    private var layoutType: LayoutType = LayoutType.CAROUSEL
    private var placement: String = ""
    private var position: Int? = null

    fun setSize(size: Size) {
        this.size = size
        when (size) {
            Size.SMALL -> {
                smallBinding = MessageSmallBinding.inflate(LayoutInflater.from(context), this)
            }

            Size.MEDIUM -> {
                mediumBinding = MessageMediumBinding.inflate(LayoutInflater.from(context), this)
            }
        }
        radius = resources.getDimension(R.dimen.cell_corner_radius)
    }

    /**
     * The layout type, placement and position are kept in fields because performAction reads them
     * later, when it tracks analytics or opens the expanded dialog.
     */
    fun bind(
        promo: Promo,
        layoutType: LayoutType,
        placement: String = "",
        position: Int? = null,
        listener: ActionListener? = null,
    ) {
        this.layoutType = layoutType
        this.placement = placement
        this.position = position

        val globalConfig: GlobalConfig =
            Trumpet.getOrCreateInstance(context).globalConfig

        // Colors fall back to the global config when the promo sets none.
        val titleColor = promo.title.textColor ?: globalConfig.title.textColor
        title?.text = promo.title.text
        title?.setTextColor(titleColor.colorInt)

        val subtitleColor = promo.subtitle?.textColor ?: globalConfig.subtitle.textColor
        subtitle?.text = promo.subtitle?.text
        subtitle?.setTextColor(subtitleColor.colorInt)

        // A null subtitle and empty subtitle text both count as missing; for example, an empty
        // subtitle hides the subtitle view and lets the title wrap to two lines instead of one.
        val hasSubtitle = !promo.subtitle?.text.isNullOrEmpty()
        if (hasSubtitle) {
            title?.maxLines = 1
            subtitle?.visibility = View.VISIBLE
        } else {
            title?.maxLines = 2
            subtitle?.visibility = View.GONE
        }

        // Nothing further is bound when the background image view is missing.
        Glide.with(this).load(promo.backgroundImage.url).into(backgroundImage ?: return)

        // The icon is shown only when the promo has one and its template is not TEMPLATE_2. If the
        // icon view is missing, the return inside into() ends bind early and skips the CTA setup
        // and both click listeners.
        if (promo.icon != null && promo.templateId != Template.TEMPLATE_2) {
            // Converts 6 dp to pixels for the rounded corner radius.
            val radius = dpToPx(context, 6f)
            Glide.with(this)
                .load(promo.icon.url)
                .transform(RoundedCorners(radius))
                .into(icon ?: return)
            icon?.visibility = View.VISIBLE
        } else {
            icon?.visibility = View.GONE

            // Without an icon, the title and subtitle each get an 8 dp start margin.
            title?.let { view ->
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.setMarginStart(dpToPx(context, 8f))
                view.layoutParams = params
            }
            subtitle?.let { view ->
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.setMarginStart(dpToPx(context, 8f))
                view.layoutParams = params
            }
        }

        // Each button color is resolved on its own, so a promo can override just the text color
        // and still take the background from the global config.
        val buttonTextColor: Color = promo.ctaButton?.textColor
            ?: globalConfig.ctaButton.textColor

        val buttonBackgroundColor: Color = promo.ctaButton?.backgroundColor
            ?: globalConfig.ctaButton.backgroundColor


        cta?.text = CtaHandler.buildCtaText(context, promo)
        cta?.setTextColor(buttonTextColor.colorInt)
        cta?.backgroundTintList =
            ColorStateList.valueOf(buttonBackgroundColor.colorInt)
        // A tap on the CTA uses the action of the promo's CTA button, while a tap anywhere else on
        // the card uses the promo's own action.
        cta?.setOnClickListener { v: View -> onCtaClick(v, promo, listener) }
        this.setOnClickListener { v: View -> onCardClick(v, promo, listener) }
    }

    private fun onCtaClick(
        v: View,
        promo: Promo,
        listener: ActionListener?
    ) {
        // This is null when the promo has no CTA button or the button has no Android action, and
        // performAction then opens the expanded dialog.
        val action: CTAAction? = promo.ctaButton?.androidAction
        performAction(promo, action, listener)
    }

    private fun onCardClick(
        v: View,
        promo: Promo,
        listener: ActionListener?
    ) {
        performAction(promo, promo.androidAction, listener)
    }

    private fun performAction(
        promo: Promo,
        action: CTAAction?,
        listener: ActionListener?
    ) {
        // A missing action and OPEN_EXPANDED both open the expanded dialog without any tracking
        // here. Any other action is tracked as a click and then as an action with the cell's
        // position before CtaHandler performs it.
        if (action == null || action.type == ActionType.OPEN_EXPANDED) {
            val activity = context.findActivity()
            ExpandedPromoDialog.show(
                activity as FragmentActivity, promo, layoutType, placement
            )
        } else {
            Trumpet.getOrCreateInstance(context).analyticsWrapper.trackClick(promo, layoutType, placement)
            Trumpet.getOrCreateInstance(context).analyticsWrapper.trackAction(
                promo,
                layoutType,
                placement,
                position = position
            )
            CtaHandler.performAction(context, action)
        }

        // The listener runs after either branch, so it hears about every tap on the card or the
        // CTA.
        if (listener != null) {
            listener.onAction(promo)
        }
    }

    private val backgroundImage: ImageView?
        get() = when (size) {
            Size.SMALL -> smallBinding?.backgroundImage
            Size.MEDIUM -> mediumBinding?.backgroundImage
        }

    private val title: TextView?
        get() = when (size) {
            Size.SMALL -> smallBinding?.title
            Size.MEDIUM -> mediumBinding?.title
        }

    private val subtitle: TextView?
        get() = when (size) {
            Size.SMALL -> smallBinding?.subtitle
            Size.MEDIUM -> mediumBinding?.subtitle
        }

    private val icon: ImageView?
        get() = when (size) {
            Size.SMALL -> smallBinding?.icon
            Size.MEDIUM -> mediumBinding?.icon
        }

    private val cta: TextView?
        get() = when (size) {
            Size.SMALL -> smallBinding?.cta
            Size.MEDIUM -> mediumBinding?.cta
        }

    /**
     * A fun interface, so callers can pass a lambda; it receives the promo after its action has
     * run or the dialog has been shown.
     */
    fun interface ActionListener {
        fun onAction(promo: Promo)
    }

    /**
     * The ad cell also uses this enum to choose its layout.
     */
    internal enum class Size {
        SMALL,
        MEDIUM
    }
}
