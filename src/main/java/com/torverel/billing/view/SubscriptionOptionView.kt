/*
 * A checkable option card. It is a FrameLayout that inflates a generated binding into itself once
 * XML inflation finishes. After that, it sends title, price, badge, tint, check and background
 * calls to the binding's child views. Every setter reads the binding through a lazy property, so
 * calling one before inflateBinding throws. The checked flag is stored here and copied to the
 * inner checkbox and to the container's selected state.
 */
package com.torverel.billing.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import com.torverel.billing.R
import databinding.SubscriptionOptionViewBinding

class SubscriptionOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Checkable {
    private var checked = false
    private var binding: SubscriptionOptionViewBinding? = null
    /**
     * Reading this while binding is still null throws a NullPointerException. After the first
     * successful read, the value is cached.
     */
    private val lazyBinding = lazy { binding!! }
    private val Binding get() = lazyBinding.value

    override fun onFinishInflate() {
        super.onFinishInflate()
        inflateBinding()
    }

    fun inflateBinding() {
        binding = SubscriptionOptionViewBinding.inflate(
            /* inflater = */ LayoutInflater.from(context),
            /* root = */ this
        )
        binding?.apply {
            container.setBackgroundResource(R.drawable.subscription_option_background)
        }
    }

    fun setTitle(title: String) {
        Binding.textTitle.text = title
    }

    fun setPrice(price: String) {
        Binding.textPrice.text = price
    }

    fun setCrossedOutPrice(crossedOutPrice: String) {
        Binding.textCrossedOutPrice.text = crossedOutPrice
        // The OR adds strike-through and keeps any paint flags already set on the view.
        Binding.textCrossedOutPrice.paintFlags = Binding.textCrossedOutPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        Binding.textCrossedOutPrice.isVisible = true
        // The title gets its bottom margin only once an extra price line is shown.
        applyTitleMargin()
    }

    fun setOriginalPrice(originalPrice: String) {
        Binding.textOriginalPrice.text = originalPrice
        Binding.textOriginalPrice.isVisible = true
        applyTitleMargin()
    }

    fun setBadgeText(badgeText: String) {
        Binding.textBadge.text = badgeText
        Binding.textBadge.isVisible = true
    }

    fun hideBadge() {
        Binding.textBadge.isVisible = false
    }

    @SuppressLint("RestrictedApi")
    fun setTintColors(@ColorInt checkedTintColor: Int, @ColorInt uncheckedTintColor: Int) {
        // ColorStateList uses the first spec that matches. A view without state_checked matches
        // the first entry and gets uncheckedTintColor, and a checked view gets checkedTintColor.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        // colors for the unchecked and the checked state, in that order
        val tintColors = intArrayOf(uncheckedTintColor, checkedTintColor)
        Binding.checkBox.supportButtonTintList = ColorStateList(states, tintColors)
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        Binding.checkBox.isChecked = checked
        // Marking the container as selected lets a selector background switch along with the
        // checkbox.
        Binding.container.isSelected = checked
    }

    override fun isChecked(): Boolean = checked

    override fun toggle() {
        // This goes through setChecked, so the checkbox and the container follow the new value.
        isChecked = !isChecked
    }

    override fun setBackground(background: Drawable?) {
        // The frame's constructor sets an XML background before the binding exists; the frame
        // keeps that one.
        val inflated = binding ?: return super.setBackground(background)
        // Once inflated, the new background goes on the inner container, and the frame keeps its
        // own.
        inflated.container.background = background
    }

    override fun setBackgroundColor(color: Int) {
        Binding.container.setBackgroundColor(color)
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        val inflated = binding ?: return super.setBackgroundDrawable(background)
        inflated.container.setBackgroundDrawable(background)
    }

    override fun setBackgroundResource(resId: Int) {
        Binding.container.setBackgroundResource(resId)
    }

    /**
     * The lambda runs with the binding as its receiver, so callers can style any child view
     * directly.
     */
    fun setStyle(applyStyle: SubscriptionOptionViewBinding.() -> Unit) {
        Binding.applyStyle()
    }

    private fun applyTitleMargin() {
        Binding.textTitle.apply {
            // This cast assumes textTitle sits in a parent with margin layout params. Otherwise it
            // throws ClassCastException. Setting layoutParams again requests a new layout.
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = this@SubscriptionOptionView.context.resources.getDimensionPixelSize(
                    R.dimen.subscription_option_title_bottom_margin
                )
            }
        }
    }
}
