package com.torverel.trumpet.ui.icon

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import databinding.TrumpetIconBinding
import trumpet.Trumpet
import trumpet2.TaskExecutors
import trumpet2.findActivity

public class TrumpetIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), Trumpet.TrumpetListener {

    private var binding: TrumpetIconBinding? = null

    private var placement = ""

    /**
     * Enables/disables displaying the notification badge on the icon.
     * It determines whether or not the notification dot will be displayed when a promo ad is available.
     *
     * @property notificationBadgeEnabled notification badge flag.
     */
    public var notificationBadgeEnabled: Boolean = false
        set(value) {
            field = value
            refresh()
        }

    /**
     * Allows to set custom drawable to the icon.
     *
     * @param drawable custom drawable.
     */
    public fun setIconDrawable(drawable: Drawable) {
        binding?.icon?.setImageDrawable(drawable)
    }

    /**
     * Applies custom style to the icon image view.
     *
     * @param applyStyle callback which is invoked internally for the image view to apply necessary style for it.
     */
    public fun setIconStyle(applyStyle: (imageView: ImageView) -> Unit) {
        binding?.icon?.let { applyStyle?.invoke(it) }
    }

    /**
     * Changes the notification badge color.
     *
     * @param color The new color.
     */
    public fun setNotificationDotColor(@ColorInt color: Int) {
        // Recolors shape, gradient and plain color backgrounds in place. Any other drawable, or a
        // null background, is left unchanged.
        with(binding?.dot?.background) {
            when(this) {
                is ShapeDrawable -> paint.color = color
                is GradientDrawable -> setColor(color)
                is ColorDrawable -> { setColor(color) }
                else -> {}
            }
        }
    }

    /**
     * Applies custom background to the notification badge.
     *
     * @param drawable new drawable for the background.
     */
    public fun setNotificationDotDrawable(drawable: Drawable) {
        binding?.dot?.background = drawable
    }

    /**
     * Applies custom style to the notification badge.
     *
     * @param applyStyle callback which is invoked internally to give the possibility to
     * apply necessary style for notification badge.
     */
    public fun setNotificationDotStyle(applyStyle: (badge: View) -> Unit) {
        binding?.dot?.let { applyStyle?.invoke(it) }
    }

    /**
     * Changes the icon color.
     *
     * @param color The new color.
     */
    public fun setIconColor(@ColorInt color: Int) {
        binding?.icon?.setColorFilter(color)
    }

    /**
     * Allows to set custom drawable resource to the icon.
     *
     * @param resId drawable resource id.
     */
    public fun setIconDrawableResource(@DrawableRes resId: Int) {
        binding?.icon?.setImageResource(resId)
    }

    /**
     * The placement is passed to the newsfeed on click.
     */
    public fun setPlacement(placement: String) {
        this.placement = placement
        refresh()
    }

    public fun dismiss() {
        Trumpet.getOrCreateInstance(context).refreshDisplay()
        refresh()
    }

    public fun refresh() {
        // The update is always posted to the main executor, so refresh() may be called from any
        // thread. The badge is changed only there.
        TaskExecutors.mainExecutor.execute {
            updateBadgeVisibility()
        }
    }

    /**
     * Empty handlers are events that don't change the badge.
     */
    override fun onAppForegrounded() {
    }

    override fun onAdsReady() {
    }

    override fun onPromosAvailable() {
        refresh()
    }

    override fun onPromosEmpty() {
    }

    override fun onSubscribed() {
        refresh()
    }

    override fun onUnsubscribed() {
        refresh()
    }

    override fun onPromoTapped() {
    }

    override fun onConfigChanged() {
    }

    override fun onError() {
    }

    override fun onDataLoaded() {
    }

    override fun onReset() {
        refresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listening only while attached pairs with removal on detach. The refresh picks up changes
        // missed while detached.
        Trumpet.getOrCreateInstance(context).addListener(this)
        refresh()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Trumpet.getOrCreateInstance(context).removeListener(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only XML inflation calls onFinishInflate. A view built in code keeps a null binding, and
        // every setter then does nothing.
        binding = TrumpetIconBinding.inflate(LayoutInflater.from(context), this)
        val value = TypedValue()
        // With resolveRefs set to true, resourceId is the theme's selectable background, giving
        // the icon touch feedback.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        binding?.root?.setBackgroundResource(value.resourceId)
        binding?.root?.setOnClickListener {
            val trumpet = Trumpet.getOrCreateInstance(context)
            // The newsfeed needs a FragmentActivity. Without one, the click is ignored.
            val activity = context.findActivity() as? FragmentActivity ?: return@setOnClickListener
            trumpet.showNewsfeed(activity, placement)
            // Runs after the newsfeed is opened. It updates Trumpet's display state, then
            // re-evaluates the badge.
            dismiss()
        }
    }

    private fun updateBadgeVisibility() {
        val dot = binding?.dot ?: return
        // The dot shows only when the badge is enabled and a promo is pending. GONE also removes
        // it from layout.
        val vis = notificationBadgeEnabled && Trumpet.getOrCreateInstance(context).hasPendingPromo()
        dot.visibility = if (vis) VISIBLE else GONE
    }
}
