/*
 * Renders a paywall tray with up to two subscription options, a call-to-action button, restore,
 * legal links and a dismiss control, all driven by a PaywallConfig and Play Billing
 * ProductDetails. The host first calls configure, which stores the config and listener, reports
 * the product IDs to fetch and wires the static controls. It then passes the fetched details to
 * selectProducts, which binds the rows, badge and crossed-out price and selects the first product.
 * selectedProductId is the shared state that row taps change and the CTA click reports back.
 */
package com.torverel.billing.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import com.android.billingclient.api.ProductDetails
import com.torverel.billing.R
import com.safedk.android.utils.Logger
import databinding.SubscriptionTrayBinding
import app.paywall.model.BadgeType
import app.paywall.model.CloseButtonType
import app.paywall.model.PaywallConfig
import app.paywall.model.PriceBreakdown
import app.paywall.subscription.SubscriptionPeriod
import app.paywall.subscription.BasePeriodResolver.basePeriod
import app.paywall.ProductPriceUtils.annualPricePerMonth
import app.paywall.ProductPriceUtils.annualPricePerWeek
import app.paywall.ProductPriceUtils.basePriceMicros
import app.paywall.ProductPriceUtils.currencyCode
import app.paywall.ProductPriceUtils.discountPercentage
import app.paywall.ProductPriceUtils.discountPrice
import app.paywall.ProductPriceUtils.equivalentPriceForPeriod
import app.paywall.ProductPriceUtils.format as formatAmount
import app.paywall.ProductPriceUtils.basePrice as formattedBasePrice
import app.paywall.ProductPriceUtils.freeTrialPeriodDays
import app.paywall.ProductPriceUtils.hasFreeTrial
import app.paywall.ProductPriceUtils.monthlyPricePerWeek
import app.paywall.ProductPriceUtils.monthlyPricePerYear
import app.paywall.ProductPriceUtils.microsToAmount
import app.paywall.ProductPriceUtils.weeklyPricePerMonth
import app.paywall.ProductPriceUtils.weeklyPricePerYear

/**
 * This view must be inflated from XML, because the binding is created only in onFinishInflate and
 * every other method reaches it through getBinding.
 */
class SubscriptionTrayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are callbacks to the host. Each call goes through the nullable listener, so none fire
     * before configure has stored one.
     */
    interface SubscriptionTrayListener {
        /**
         * Called after the row's title, price, click handler and visibility are set, so the host
         * can restyle the row last.
         */
        fun onOptionBound(view: SubscriptionOptionView, product: ProductDetails)
        fun onProductSelected(productId: String)
        /**
         * Receives the first ID, plus the second only when the secondary product is enabled, so
         * the host knows which products to query.
         */
        fun onProductIdsChanged(productIds: List<String>)
        fun onCtaClicked(productId: String)
        fun onRestore()
        fun onNotNow()
        /**
         * The top close button belongs to the host; this view only tells it when to show or hide
         * it.
         */
        fun setCloseButtonVisible(visible: Boolean)
    }

    /**
     * Set once in onFinishInflate and null until then.
     */
    private var binding: SubscriptionTrayBinding? = null

    // Resolved on first access, after onFinishInflate has inflated the layout
    private val bindingLazy by lazy { binding!! }

    private var config: PaywallConfig? = null
    private var listener: SubscriptionTrayListener? = null

    /**
     * Hold the bound details. secondProduct stays null unless the secondary option was both
     * enabled and present in the fetched list.
     */
    private var firstProduct: ProductDetails? = null
    private var secondProduct: ProductDetails? = null
    /**
     * The product the CTA reports. It is the first product on load, changes on row taps, and stays
     * null until selectProducts succeeds.
     */
    private var selectedProductId: String? = null

    /**
     * The layout is inflated and attached to this FrameLayout here. configure and setStyle must
     * run after inflation, or binding!! throws.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = SubscriptionTrayBinding.inflate(LayoutInflater.from(context), this)
    }

    fun configure(
        configData: PaywallConfig,
        termsOfServiceUrl: String,
        privacyPolicyUrl: String,
        showRestoreButton: Boolean,
        listener: SubscriptionTrayListener
    ) {
        this.config = configData
        this.listener = listener
        // Runs first so the host can start fetching product details while the rest of the wiring
        // happens.
        notifyProductIds()
        setupCtaClick()
        setupRestoreButton(showRestoreButton)
        setupLegalLinks(termsOfServiceUrl, privacyPolicyUrl)
        setupCloseButton()
    }

    @MainThread
    fun selectProducts(productDetailsList: List<ProductDetails>) {
        val config = this.config ?: return
        // If the first product is not in the list, nothing is bound or selected, so a partial
        // fetch leaves the tray as it was.
        if (!productDetailsList.any { it.productId == config.firstProductId() }) { return }

        productDetailsList.first { it.productId == config.firstProductId() }.let {
            firstProduct = it
            setupFirstProduct(it)
        }
        // The badge and crossed-out price compare the two products, so they are refreshed only
        // once both are bound.
        if (hasSecondaryProduct() && productDetailsList.any { it.productId == config.secondProductId() }) {
            productDetailsList.first { it.productId == config.secondProductId() }.let {
                secondProduct = it
                setupSecondProduct(it)
                updateBadge()
                updateCrossedOutPrice()
            }
        }

        val initial = firstProduct ?: return
        selectedProductId = initial.productId
        // Sets the CTA text, the note under it and the checked states for the first row, then
        // tells the listener.
        selectProduct(initial)

        // Must run after selectProduct: the claim-offer state overwrites the CTA and note text
        // that selectProduct just set.
        if (shouldShowClaimOffer()) {
            showClaimOfferState()
        }
    }

    /**
     * The lambda runs with the binding as its receiver, so callers can restyle any view in the
     * layout.
     */
    fun setStyle(applyStyle: SubscriptionTrayBinding.() -> Unit) {
        getBinding().applyStyle()
    }

    @SuppressLint("RestrictedApi")
    fun setPriceColors(
        @ColorInt normalColor: Int,
        @ColorInt selectedColor: Int
    ) {
        getBinding().optionViewFirst.setTintColors(
            checkedTintColor = selectedColor,
            uncheckedTintColor = normalColor
        )
        getBinding().optionViewSecond.setTintColors(
            checkedTintColor = selectedColor,
            uncheckedTintColor = normalColor
        )
    }

    /**
     * The lazy delegate captures the binding on first use and returns that cached value
     * afterwards.
     */
    private fun getBinding(): SubscriptionTrayBinding = bindingLazy

    private fun notifyProductIds() {
        val productIds = mutableListOf<String>()
        val first = config?.firstProductId() ?: return
        val second = config?.secondProductId()

        productIds += first
        // Both the config flag and a non-null ID are needed. For example, a second ID with
        // showSecondaryProduct false still yields a one-item list.
        if (hasSecondaryProduct() && second != null) {
            productIds += second
        }
        listener?.onProductIdsChanged(productIds)
    }

    private fun hasSecondaryProduct(): Boolean = config?.showSecondaryProduct() == true && config?.secondProductId() != null

    // The claim offer layout is used for a single discounted product
    private fun shouldShowClaimOffer(): Boolean {
        // True only when the first product has a non-empty discount price and the second row is
        // not in use.
        return firstProduct?.discountPrice().isNullOrEmpty() == false && !hasSecondaryProduct()
    }

    private fun updateBadge() {
        val badge = config?.badgeType()
        // With no badge type, the first row's badge is hidden. This runs only from selectProducts,
        // once the second product is bound.
        if (badge != null) {
            getBinding().optionViewFirst.setBadgeText(
                when(badge) {
                    BadgeType.DISCOUNT_PERCENTAGE -> getDiscountPercentageBadgeText()
                    BadgeType.MOST_POPULAR -> context.getString(R.string.mm_billing_most_popular)
                }
            )
        } else {
            getBinding().optionViewFirst.hideBadge()
        }
    }

    private fun setupLegalLinks(termsOfServiceUrl: String, privacyPolicyUrl: String) {
        getBinding().termsLink.setOnClickListener {
            openUrl(context, termsOfServiceUrl)
        }

        getBinding().privacyLink.setOnClickListener {
            openUrl(context, privacyPolicyUrl)
        }
    }

    private fun getDiscountPercentageBadgeText(): String {
        val discount = getDiscountPercentage()
        // A zero or negative result falls back to the most-popular label instead of showing a 0%
        // badge.
        if (discount > 0) {
            return context.getString(R.string.mm_billing_discount_percentage, discount)
        }
        return context.getString(R.string.mm_billing_most_popular)
    }

    /**
     * Compares the second product's price, asked for at the first product's billing period,
     * against the first product's base price. Returns 0 when either product or the first period is
     * missing. For example, with a monthly first and an annual second, equivalentPriceForPeriod is
     * called with MONTHLY on the annual product.
     */
    private fun getDiscountPercentage(): Int {
        val first = firstProduct ?: return 0
        val second = secondProduct ?: return 0

        val refPriceMicros = first.basePriceMicros()
        val refPrice = microsToAmount(refPriceMicros)

        val basePeriod = first.basePeriod() ?: return 0
        val secondPrice = second.equivalentPriceForPeriod(basePeriod)

        return discountPercentage(secondPrice, refPrice)
    }

    /**
     * Picks the info string from the first product's period; an unknown or non-weekly, non-monthly
     * period counts as annual. The string is filled with the discount price, then the regular base
     * price.
     */
    private fun getTextBelowCtaForClaimOfferUI(): String {
        return context.getString(
            when (firstProduct?.basePeriod()) {
                SubscriptionPeriod.MONTHLY -> R.string.mm_billing_claim_offer_monthly_info
                SubscriptionPeriod.WEEKLY -> R.string.mm_billing_claim_offer_weekly_info
                else -> R.string.mm_billing_claim_offer_annual_info
            },
            firstProduct?.discountPrice(),
            firstProduct?.formattedBasePrice()
        )
    }

    private fun bindOption(
        view: SubscriptionOptionView,
        details: ProductDetails
    ) {
        view.setTitle(getOptionTitle(details))
        view.setPrice(formatPriceLabel(details))
        // Each row click selects the details bound to that row, so the product, not the row's
        // position, drives the selection.
        view.setOnClickListener { selectProduct(details) }

        view.visibility = View.VISIBLE
        listener?.onOptionBound(view, details)
    }

    /**
     * The config's breakdown picks the unit shown, and the product's own period picks the
     * conversion. For example, a MONTHLY breakdown with an annual product shows
     * annualPricePerMonth in the per-month string. With no breakdown set, the else branch shows
     * the base price in the product's own period.
     */
    private fun formatPriceLabel(product: ProductDetails): String {
        val basePeriod = product.basePeriod()

        return when (config?.priceBreakdown()) {
            PriceBreakdown.MONTHLY -> context.getString(
                R.string.mm_billing_price_per_month,
                when (basePeriod) {
                    SubscriptionPeriod.WEEKLY -> product.weeklyPricePerMonth()
                    SubscriptionPeriod.MONTHLY -> product.formattedBasePrice()
                    else -> product.annualPricePerMonth()
                }
            )
            PriceBreakdown.WEEKLY -> context.getString(
                R.string.mm_billing_price_per_week,
                when (basePeriod) {
                    SubscriptionPeriod.WEEKLY -> product.formattedBasePrice()
                    SubscriptionPeriod.MONTHLY -> product.monthlyPricePerWeek()
                    else -> product.annualPricePerWeek()
                }
            )
            PriceBreakdown.ANNUAL -> context.getString(
                R.string.mm_billing_price_per_year,
                when (basePeriod) {
                    SubscriptionPeriod.WEEKLY -> product.weeklyPricePerYear()
                    SubscriptionPeriod.MONTHLY -> product.monthlyPricePerYear()
                    else -> product.formattedBasePrice()
                }
            )
            else -> {
                val res = when (basePeriod) {
                    SubscriptionPeriod.WEEKLY -> R.string.mm_billing_price_per_week
                    SubscriptionPeriod.MONTHLY -> R.string.mm_billing_price_per_month
                    else -> R.string.mm_billing_price_per_year
                }
                context.getString(res, product.formattedBasePrice())
            }
        }
    }

    /**
     * Chooses among six strings by period and trial. For example, a weekly product with a trial
     * uses the weekly trial string, filled with its base price.
     */
    private fun formatTextBelowCta(selectedProduct: ProductDetails): String {
        val hasTrial = selectedProduct.hasFreeTrial()
        val basePrice = selectedProduct.formattedBasePrice()
        val stringRes = when (selectedProduct.basePeriod()) {
            SubscriptionPeriod.MONTHLY -> {
                if (hasTrial) R.string.mm_billing_below_cta_monthly_trial else R.string.mm_billing_below_cta_monthly
            }
            SubscriptionPeriod.WEEKLY -> {
                if (hasTrial) R.string.mm_billing_below_cta_weekly_trial else R.string.mm_billing_below_cta_weekly
            }
            else -> {
                if (hasTrial) R.string.mm_billing_below_cta_annual_trial else R.string.mm_billing_below_cta_annual
            }
        }
        return context.getString(stringRes, basePrice)
    }

    private fun getOptionTitle(details: ProductDetails): String {
        val resId = when(details.basePeriod()) {
            SubscriptionPeriod.MONTHLY -> R.string.mm_billing_monthly
            SubscriptionPeriod.WEEKLY -> R.string.mm_billing_weekly
            else -> R.string.mm_billing_annual
        }
        return context.getString(resId)
    }

    /**
     * Shared by row clicks and the initial selection, so any change here affects both.
     */
    private fun selectProduct(details: ProductDetails) {
        selectedProductId = details.productId
        setupCtaText(details)
        setupTextBelowCta(details)
        updateSelectionState()
        listener?.onProductSelected(details.productId)
    }

    private fun openUrl(context: Context, url: String) {
        // FLAG_ACTIVITY_NEW_TASK lets a link open through a Context that may not be an Activity.
        safedkStartActivity(
            context,
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Any selected ID other than the second product's, including null, checks the first row.
     */
    private fun updateSelectionState() {
        if (selectedProductId == config?.secondProductId()) {
            getBinding().optionViewSecond.setChecked(true)
            getBinding().optionViewFirst.setChecked(false)
        } else {
            getBinding().optionViewFirst.setChecked(true)
            getBinding().optionViewSecond.setChecked(false)
        }
    }

    private fun setupCtaText(details: ProductDetails) {
        if (details.hasFreeTrial()) {
            val days = details.freeTrialPeriodDays()
            getBinding().ctaButton.text = context.getString(R.string.mm_billing_cta_free_trial, days)
        } else {
            getBinding().ctaButton.text = context.getString(R.string.mm_billing_cta)
        }
    }

    private fun setupRestoreButton(showRestore: Boolean) {
        if (showRestore) {
            getBinding().restoreButton.setOnClickListener { listener?.onRestore() }
            getBinding().restoreButton.visibility = View.VISIBLE
        } else {
            getBinding().restoreButton.visibility = View.GONE
        }
    }

    private fun setupTextBelowCta(details: ProductDetails) {
        if (config?.showTextBelowCta() == true) {
            getBinding().textBelowCta.text = formatTextBelowCta(details)
            getBinding().textBelowCta.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the note's space in the layout, unlike GONE.
            getBinding().textBelowCta.visibility = View.INVISIBLE
        }
    }

    /**
     * Points the CTA at the first product and hides both rows, so the claim-offer button acts on
     * the single discounted product.
     */
    private fun showClaimOfferState() {
        selectedProductId = firstProduct?.productId
        getBinding().optionViewFirst.visibility = View.GONE
        getBinding().optionViewSecond.visibility = View.GONE
        getBinding().ctaButton.text = context.getString(R.string.mm_billing_claim_offer)
        getBinding().textBelowCta.text = getTextBelowCtaForClaimOfferUI()
        getBinding().textBelowCta.visibility = View.VISIBLE
    }

    private fun setupCloseButton() {
        // Adds the underline flag while keeping the existing paint flags.
        getBinding().textNotNow.paintFlags = getBinding().textNotNow.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        getBinding().textNotNow.setOnClickListener { listener?.onNotNow() }
        // A missing config or delay counts as 0, which shows the chosen dismiss control at once.
        // Any other value hides both and reveals one after the delay.
        when (val closeDelaySeconds = config?.closeDelaySeconds() ?: 0) {
            0 -> {
                if (config?.closeButtonType() == CloseButtonType.TOP_BUTTON) {
                    listener?.setCloseButtonVisible(true)
                } else {
                    getBinding().textNotNow.visibility = View.VISIBLE
                    listener?.setCloseButtonVisible(false)
                }
            }
            else -> {
                listener?.setCloseButtonVisible(false)
                getBinding().textNotNow.visibility = View.GONE

                // The delay is in seconds, so 3 becomes a 3000 ms postDelayed. The close button
                // type is read again when the runnable fires.
                postDelayed({
                    if (config?.closeButtonType() == CloseButtonType.TOP_BUTTON) {
                        listener?.setCloseButtonVisible(true)
                    } else {
                        getBinding().textNotNow.visibility = View.VISIBLE
                    }
                }, closeDelaySeconds * 1000L)
            }
        }
    }

    /**
     * Strikes out the second product's price, asked for at the first product's period and
     * formatted in the first product's currency, next to the first product's base price. Skipped
     * unless the config enables it and both products and the first period are known.
     */
    private fun updateCrossedOutPrice() {
        if (config?.showCrossedOutPrice() != true) return
        val first = firstProduct ?: return
        val second = secondProduct ?: return

        val basePeriod = first.basePeriod() ?: return
        val secondAtFirstPeriod = second.equivalentPriceForPeriod(basePeriod)

        getBinding().optionViewFirst.setCrossedOutPrice(
            formatAmount(secondAtFirstPeriod, first.currencyCode())
        )
        getBinding().optionViewFirst.setOriginalPrice(first.formattedBasePrice())
    }

    private fun setupCtaClick() {
        getBinding().ctaButton.setOnClickListener {
            // Nothing is reported before a product is selected.
            selectedProductId?.let { productId ->
                listener?.onCtaClicked(productId)
            }
        }
    }

    private fun setupFirstProduct(details: ProductDetails) {
        bindOption(getBinding().optionViewFirst, details)
    }

    private fun setupSecondProduct(details: ProductDetails) {
        bindOption(getBinding().optionViewSecond, details)
    }

    companion object {
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
