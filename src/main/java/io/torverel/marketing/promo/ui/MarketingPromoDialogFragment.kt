/*
 * Shows a full-screen marketing promo dialog built from a JSON promo passed in the fragment
 * arguments, and styles each section from the promo's texts and colors. Its buttons emit purchase,
 * restore and close events through MM_MarketingPromo. show() adds the fragment under a fixed tag,
 * and onCreate parses the promo or dismisses. onViewCreated then creates a BillingManager and
 * renders every section through afterViews. When billing setup finishes, the product is queried as
 * both a subscription and an in-app product; a matching result is stored and the price and promo
 * button are rendered again with store data.
 */
package io.torverel.marketing.promo.ui

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import paywall.BillingManager
import app.paywall.ProductPriceUtils.basePriceMicros
import app.paywall.ProductPriceUtils.currencyCode
import app.paywall.ProductPriceUtils.discountPrice
import app.paywall.ProductPriceUtils.basePrice as formattedBasePrice
import app.paywall.ProductPriceUtils.freeTrialPeriodDays
import app.paywall.ProductPriceUtils.isBasePlanRenewsMonthly
import app.paywall.ProductPriceUtils.isBasePlanRenewsWeekly
import app.paywall.ProductPriceUtils.isBasePlanRenewsYearly
import ui.dpToPx
import io.torverel.marketing.promo.MM_MarketingPromo
import io.torverel.marketing.promo.MM_MarketingPromo.PendingConfirmationPromoPurchase
import io.torverel.marketing.promo.R
import io.torverel.marketing.promo.analytics.AnalyticsWrapper
import io.torverel.marketing.promo.databinding.MmMarketingPromoDialogFragmentBinding
import io.torverel.marketing.promo.databinding.MmMarketingPromoFeatureBinding
import io.torverel.marketing.promo.model.Button
import io.torverel.marketing.promo.model.Promo
import io.torverel.marketing.promo.util.openInBrowser
import io.torverel.marketing.promo.util.setupMinHeightForImage
import io.torverel.marketing.promo.util.toColor
import java.text.NumberFormat
import java.util.Currency
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Implements BillingManager.BillingListener only to learn when the billing client is ready; the
 * purchase callbacks below have empty bodies, because purchases are handed off as events instead
 * of being handled here.
 */
internal class MarketingPromoDialogFragment : DialogFragment(), BillingManager.BillingListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so binding may only be read while the view
     * exists; reading it outside that window throws a NullPointerException.
     */
    private var _binding: MmMarketingPromoDialogFragmentBinding? = null
    private val binding: MmMarketingPromoDialogFragmentBinding
        get() = _binding!!
    /**
     * Assigned in onCreate only when parsing succeeds, so code that may run after a failed parse
     * checks ::promo.isInitialized first.
     */
    private lateinit var promo: Promo
    /**
     * Resolved on first use from the shared MM_MarketingPromo singleton.
     */
    private val analyticsWrapper: AnalyticsWrapper by lazy {
        MM_MarketingPromo.analyticsWrapper
    }
    /**
     * Null until a billing query returns a product whose id matches promoProductId; the price and
     * button setup read it to show store prices and trial days.
     */
    private var promoProductDetails: ProductDetails? = null
    /**
     * Created in onViewCreated and destroyed in onDestroyView, so it shares the view's lifetime,
     * not the fragment's.
     */
    private var billingManager: BillingManager? = null

    /**
     * Read from the arguments on each access; missing arguments mean the restore button is
     * allowed.
     */
    private val hideRestoreButton
        get() = arguments?.getBoolean(ARG_HIDE_RESTORE_BUTTON, false) ?: false

    private val promoJson
        get() = arguments?.getString(ARG_PROMO_JSON, null)

    /**
     * Trimmed so that stray whitespace in the promo JSON still matches the store product id in
     * handleQueryResponse.
     */
    private val promoProductId
        get() = promo.promoProduct?.productId?.trim()

    /**
     * Renders every section from promo alone; the price and promo button are rendered again later
     * by handleQueryResponse once product details arrive.
     */
    private fun afterViews() {
        setupBackground()
        setupRestoreButton()
        setupCloseButton()
        setupHeaderImage()
        setupBottomContentBackground()
        setupTitle()
        setupSubtitle()
        setupFeatures()
        setupPromoTitle()
        setupPromoPrice()
        setupPromoButton()
        setupLegalInfo()
        setupTermsAndPrivacy()
    }

    override fun onBillingClientSetupFinished() {
        // Without a promo product there is nothing to price, so no query is made.
        val promoProductId = promoProductId ?: return

        // Data for paywall is preloaded when billing client set up is ready
        billingManager?.queryProducts(
            BillingClient.ProductType.SUBS,
            listOf(promoProductId)
        ) { billingResult, productDetails ->
            handleQueryResponse(billingResult, productDetails)
        }

        // The promo does not say whether the product is a subscription or a one-time purchase, so
        // both types are queried. Both callbacks go through handleQueryResponse, and whichever
        // returns a matching product sets promoProductDetails; if both match, the later one wins.
        billingManager?.queryProducts(
            BillingClient.ProductType.INAPP,
            listOf(promoProductId)
        ) { billingResult, productDetails ->
            handleQueryResponse(billingResult, productDetails)
        }
    }

    /**
     * Purchases are not handled in this dialog; launchPurchaseFlow emits an event instead, so
     * these listener callbacks stay empty.
     */
    override fun onPurchasesUpdated(purchases: List<Purchase>, isRestore: Boolean) {
    }

    override fun onErrorDuringPurchase(responseCode: Int) {
    }

    override fun onNetworkErrorDuringPurchase() {
    }

    override fun onConsumeFinished(purchaseToken: String, responseCode: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The promo JSON is the only source of content, so a missing or blank string ends the
        // dialog before any view is built.
        val jsonPromo = promoJson
        if (jsonPromo.isNullOrBlank()) {
            dismissAllowingStateLoss()
            return
        }

        // When Promo.fromJson returns null, promo stays uninitialized and the dialog dismisses;
        // later lifecycle methods guard against this.
        val promo = Promo.fromJson(jsonPromo)
        if (promo != null) {
            this.promo = promo
        } else {
            dismissAllowingStateLoss()
        }
    }

    /**
     * A title bar is removed from the dialog window, and the translucent status flag is cleared so
     * the status bar is not drawn over the content.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = MmMarketingPromoDialogFragmentBinding
            .inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The billing connection is released together with the view, and the binding is cleared so
     * that no reference to the destroyed view hierarchy is kept.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        billingManager?.destroy()
        this._binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        val activity = this.activity
        // The close event is skipped during configuration changes, because the dialog is recreated
        // rather than closed. It is also skipped when promo never parsed.
        if (activity != null && !activity.isChangingConfigurations && ::promo.isInitialized) {
            promo.onCloseIvoryEvent?.let { ivoryEvent ->
                MM_MarketingPromo.emitEvent {
                    emitIvoryEvent(ivoryEvent)
                }
            }
        }

        super.onDismiss(dialog)
    }

    /**
     * Sizing the window here, after the dialog is shown, makes it fill the screen on a white
     * background regardless of the dialog theme's default size.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A promo dismissed in onCreate has nothing to show.
        if (!::promo.isInitialized) return

        // The billing manager is created only after a successful parse, and its setup completion
        // calls onBillingClientSetupFinished on this fragment.
        billingManager = BillingManager(
            context = requireContext(),
            base64RsaPublicKey = "",
            listener = this@MarketingPromoDialogFragment,
        )

        afterViews()

        // A null state means the first display rather than a recreation, so the display is tracked
        // and onPreparePurchase is emitted once per showing and not again after a rotation.
        if (savedInstanceState == null) {
            analyticsWrapper.trackPromoDisplayed(promo.id, promo.campaignName)
            promoProductId?.let { productId ->
                MM_MarketingPromo.emitEvent {
                    onPreparePurchase(productId)
                }
            }
        }
    }

    /**
     * Uses the state-loss-tolerant dismiss so that closing from click handlers cannot throw after
     * the activity has saved its state.
     */
    private fun close() {
        dismissAllowingStateLoss()
    }

    /**
     * Non-OK responses are ignored, which leaves the price and button in their earlier state. A
     * match is found by exact product id, because the query returns a list.
     */
    private fun handleQueryResponse(
        billingResult: BillingResult,
        productDetails: List<ProductDetails>
    ) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }
        val promoProductId = promoProductId
        val matchingDetails = productDetails.find {
            it.productId == promoProductId
        }
        if (matchingDetails != null) {
            promoProductDetails = matchingDetails
            setupPromoPrice()
            setupPromoButton()
        }
    }

    /**
     * Hands the purchase off as an event rather than starting billing itself. Without a promo
     * product id, nothing happens.
     */
    private fun launchPurchaseFlow() {
        val productId  = promoProductId ?: return
        // The pending record with product id, promo id and campaign name is added before the event
        // is emitted, so it already exists when any onPurchase handler runs.
        MM_MarketingPromo
            .analyticsPendingConfirmationPromoPurchase
            .add(
                PendingConfirmationPromoPurchase(
                    productId,
                    promo.id,
                    promo.campaignName,
                )
            )

        MM_MarketingPromo.emitEvent {
            onPurchase(productId)
        }
    }

    /**
     * Returns true only when the button's action was carried out. Callers then run their own
     * fallback, such as closing or purchasing, when it returns false.
     */
    private fun maybeHandleButtonAction(button: Button): Boolean {
        val action = button.action
        val actionUrl = button.actionUrl

        if (action.isNullOrBlank()) {
            return false
        }

        // An OPEN_URL action without a URL counts as not handled, so the caller's fallback still
        // runs.
        if (action == Button.Companion.Action.OPEN_URL.value) {
            if (actionUrl.isNullOrBlank()) {
                return false
            }

            requireContext().openInBrowser(actionUrl)
            close()
            return true
        }

        if (action == Button.Companion.Action.PURCHASE_PRODUCT.value) {
            launchPurchaseFlow()
            return true
        }

        return false
    }

    /**
     * Chooses between a solid color and a gradient. If only one of the two colors is set, that
     * color fills the background. Equal colors, such as both "#FF0000", give a plain color.
     * Different colors give a vertical top-to-bottom gradient. A missing gradient leaves the
     * layout's background unchanged.
     */
    private fun setupBackground() {
        val backgroundGradient = promo.backgroundGradient ?: return

        val topColor = backgroundGradient.topColor
        val bottomColor = backgroundGradient.bottomColor

        if (topColor.isNullOrBlank() || bottomColor.isNullOrBlank()) {
            if (!topColor.isNullOrBlank()) {
                binding.contentContainer.setBackgroundColor(topColor.toColor())
            } else if (!bottomColor.isNullOrBlank()) {
                binding.contentContainer.setBackgroundColor(bottomColor.toColor())
            }
            return
        }

        if (topColor == bottomColor) {
            binding.contentContainer.setBackgroundColor(topColor.toColor())
        } else {
            binding.contentContainer.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    topColor.toColor(),
                    bottomColor.toColor(),
                ),
            )
        }
    }

    /**
     * The return inside the argument exits the method before the setter runs when no color is
     * configured, which keeps the layout default.
     */
    private fun setupBottomContentBackground() {
        binding.bottomContentContainer.setBackgroundColor(
            promo.bottomContainer?.color?.toColor() ?: return
        )
    }

    /**
     * The close button is shown only when the promo defines it; its text color tints the icon
     * image.
     */
    private fun setupCloseButton() {
        val close = promo.close
        if (close == null) {
            binding.closeButton.visibility = View.GONE
            return
        }

        close.textColor?.let { textColor ->
            binding.closeButton.imageTintList = ColorStateList.valueOf(textColor.toColor())
        }

        // A configured action, such as opening a URL, takes priority. Only an unhandled click is
        // tracked as a close and dismisses the dialog.
        binding.closeButton.setOnClickListener {
            if (!maybeHandleButtonAction(close)) {
                analyticsWrapper.trackPromoClosed(promo.id, promo.campaignName)
                close()
            }
        }
    }

    /**
     * Inflates one row per feature into the container, in list order. Each row's image, title and
     * subtitle come from the feature, but the row's colors reuse the promo's main title and
     * subtitle colors, with black as the fallback.
     */
    private fun setupFeatures() {
        val features = promo.features
        if (features.isNullOrEmpty()) {
            binding.featuresContainer.visibility = View.GONE
            return
        }

        binding.featuresContainer.visibility = View.VISIBLE
        val dpBetweenFeatures = requireContext().dpToPx(25f)
        val featureTitleColor: Int = promo.title.color?.toColor() ?: Color.BLACK
        val featureSubtitleColor: Int = promo.subtitle?.color?.toColor() ?: Color.BLACK

        for ((index, feature) in features.withIndex()) {
            val featureBinding: MmMarketingPromoFeatureBinding =
                MmMarketingPromoFeatureBinding.inflate(
                layoutInflater, binding.featuresContainer, false
            )
            binding.featuresContainer.addView(featureBinding.root)
            // Only rows after the first get the 25dp top margin, so the spacing appears between
            // rows and not above the first one.
            if (index > 0) {
                (featureBinding.root.layoutParams as LinearLayout.LayoutParams).topMargin =
                    dpBetweenFeatures
            }

            Glide.with(this)
                .load(feature.image.url)
                .centerCrop()
                .into(featureBinding.imageView)

            featureBinding.titleText.setTextColor(featureTitleColor)
            featureBinding.titleText.text = feature.title

            featureBinding.subtitleText.setTextColor(featureSubtitleColor)
            featureBinding.subtitleText.text = feature.subtitle
        }
    }

    /**
     * The minimum height is set from the image model before Glide loads, so the header keeps its
     * space while the image loads.
     */
    private fun setupHeaderImage() {
        val headerImage = promo.header?.image ?: return
        binding.headerImage.setupMinHeightForImage(headerImage)

        Glide.with(this)
            .load(headerImage.url)
            .centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding.headerImage)
    }

    /**
     * Used for subscriptions that have a discounted introductory price. It shows the base price
     * struck through, the discount price in bold, and a smaller line giving the base price per
     * renewal period. The period wording comes from yearly, monthly or weekly strings, and any
     * other period shows the price alone.
     */
    private fun setupIntroPriceOffer(productDetails: ProductDetails) {
        val basePricePerPeriod = when {
            productDetails.isBasePlanRenewsYearly() -> {
                val priceText = productDetails.formattedBasePrice()
                getString(R.string.mm_marketing_promo_price_yearly, priceText)
            }
            productDetails.isBasePlanRenewsMonthly() -> {
                val priceText = productDetails.formattedBasePrice()
                getString(R.string.mm_marketing_promo_price_monthly, priceText)
            }
            productDetails.isBasePlanRenewsWeekly() -> {
                val priceText = productDetails.formattedBasePrice()
                getString(R.string.mm_marketing_promo_price_weekly, priceText)
            }
            else -> {
                productDetails.formattedBasePrice()
            }
        }

        val renewsAtText = getString(R.string.mm_marketing_promo_renews_at, basePricePerPeriod)
        setupPromoPriceWithOffer(
            productDetails.formattedBasePrice(),
            productDetails.discountPrice(),
            renewsAtText
        )
    }

    /**
     * Derives a higher reference price from the base price by treating it as already discounted by
     * the given percentage, then rounds it to the closest of three endings. Returns null when no
     * positive percentage is given.
     */
    private fun calculateFullPriceForOffer(
        basePriceAmountMicros: Long,
        currencyCode: String,
        percentage: Int?
    ): String? {
        if (percentage == null || percentage <= 0) {
            return null
        }
        // Undoes the discount and converts micros to currency units. For example, 4 990 000 micros
        // at 50 percent gives 4.99 / 0.5 = 9.98.
        val actualPrice = basePriceAmountMicros / (1.0 - percentage / 100.0) / 1000000
        val priceRoundedUp = ceil(actualPrice)
        val priceRoundedDown = floor(actualPrice)

        // The candidate endings are ceiling minus 0.01, floor minus 0.01 and ceiling minus 0.51.
        // For 9.98 these are 9.99, 8.99 and 9.49.
        val optionOne = priceRoundedUp - 0.01
        val optionTwo = priceRoundedDown - 0.01
        val optionThree = priceRoundedUp - 0.51

        val optionOneDiff = abs(optionOne - actualPrice)
        val optionTwoDiff = abs(optionTwo - actualPrice)
        val optionThreeDiff = abs(optionThree - actualPrice)

        // Ties go to the .99 ending above. With 9.98 the distances are 0.01, 0.99 and 0.49, so
        // 9.99 is chosen. With 9.40 they are 0.59, 0.41 and 0.09, so 9.49 wins.
        val finalPrice = when {
            optionOneDiff <= optionThreeDiff -> optionOne
            optionTwoDiff < optionThreeDiff -> optionTwo
            else -> optionThree
        }

        // The formatter follows the device's default locale for symbol placement and separators,
        // while the currency comes from the product.
        val formatter = NumberFormat.getCurrencyInstance()
        // If the currency code is not recognized, Currency.getInstance throws, and the formatter
        // keeps its locale's default currency.
        try {
            formatter.currency = Currency.getInstance(currencyCode)
        } catch (e: Exception) {
        }
        return formatter.format(finalPrice)
    }

    /**
     * Hidden when the promo has no legal info; otherwise it uses the promo's text, with black as
     * the fallback color.
     */
    private fun setupLegalInfo() {
        val legalInfo = promo.legalInfo
        if (legalInfo == null) {
            binding.legalInfoText.visibility = View.GONE
            return
        }

        binding.legalInfoText.setTextColor(legalInfo.color?.toColor() ?: Color.BLACK)
        binding.legalInfoText.text = legalInfo.text
    }

    /**
     * Runs once from afterViews and again when product details arrive. Each run restyles the
     * button and replaces its click listener.
     */
    private fun setupPromoButton() {
        val promoButton = promo.promoButton
        if (promoButton == null) {
            binding.promoButton.visibility = View.GONE
            return
        }

        binding.promoButtonText.setTextColor(
            promoButton.textColor?.toColor() ?: Color.WHITE
        )

        // Before details arrive, or when the product has no free trial, the placeholder becomes
        // "0". For example, "Try {PROMO_DAYS_FREE} days" with a 7-day trial reads "Try 7 days".
        // The match ignores case.
        binding.promoButtonText.text = promoButton.text
            ?.replace(
                "{PROMO_DAYS_FREE}",
                promoProductDetails?.freeTrialPeriodDays()?.toString() ?: "0",
                ignoreCase = true
            )

        val backgroundColor = promoButton.backgroundColor?.toColor() ?: Color.BLACK
        val cornerRadius = promoButton.cornerRadius ?: 0

        // A zero or negative radius gives a plain square background. A positive value is taken as
        // dp and converted to pixels for a rounded GradientDrawable, whose two identical stops
        // make a solid fill.
        if (cornerRadius <= 0) {
            binding.promoButton.setBackgroundColor(backgroundColor)
        } else {
            binding.promoButton.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    backgroundColor,
                    backgroundColor,
                ),
            ).apply {
                this.cornerRadius = requireContext().dpToPx(cornerRadius.toFloat()).toFloat()
            }
        }

        // An unhandled or missing action falls back to purchasing, so this button always does
        // something when clicked.
        binding.promoButton.setOnClickListener {
            if (!maybeHandleButtonAction(promoButton)) {
                launchPurchaseFlow()
            }
        }
    }

    /**
     * Does nothing until product details are known. It then picks one of three layouts: the in-app
     * price followed by the subtitle, an introductory-offer layout when the subscription has a
     * non-empty discount price, or the standard subscription price.
     */
    private fun setupPromoPrice() {
        val productDetails = promoProductDetails ?: return
        val promoSubtitle = promo.promoSubtitle?.text
        binding.promoPriceText.setTextColor(
            promo.promoSubtitle?.color?.toColor() ?: Color.BLACK
        )

        if (BillingClient.ProductType.INAPP == productDetails.productType) {
            val priceText = productDetails.formattedBasePrice()
            val text = if (!promoSubtitle.isNullOrBlank()) {
                "$priceText $promoSubtitle"
            } else {
                priceText
            }
            binding.promoPriceText.text = text
        } else {
            val discountPrice = productDetails.discountPrice()
            if (discountPrice.isNotEmpty()) {
                setupIntroPriceOffer(productDetails)
            } else {
                setupStandardPrice(productDetails)
            }
        }
    }

    /**
     * Builds a styled text: the regular price, normal weight and struck through in its configured
     * color; then a space and the offer price in bold; then, if present, the promo subtitle in
     * bold at 70% size; and finally, if given, the renewal text on a new line at 70% size.
     */
    private fun setupPromoPriceWithOffer(
        regularPrice: String,
        offerPrice: String,
        renewsText: String? = null
    ) {
        val builder = SpannableStringBuilder()
        val regularPriceStyle = StyleSpan(Typeface.NORMAL)
        val regularPriceColor = ForegroundColorSpan(
            promo.promoSubtitleRegularPrice?.color?.toColor() ?: Color.BLACK
        )
        val regularPriceStrikethrough = StrikethroughSpan()
        // Span bounds are computed before each append, because each piece's start is the builder
        // length at that moment.
        val regularPriceSpanStart = 0
        val regularPriceSpanEnd = regularPrice.length
        builder.append(regularPrice, regularPriceStyle, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
            regularPriceColor,
            regularPriceSpanStart,
            regularPriceSpanEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            regularPriceStrikethrough,
            regularPriceSpanStart,
            regularPriceSpanEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Add a whitespace
        builder.append(" ")

        val offerPriceStyle = StyleSpan(Typeface.BOLD)
        val offerPriceColor = ForegroundColorSpan(
            promo.promoSubtitlePromoPrice?.color?.toColor() ?: Color.BLACK
        )
        // The offer span starts after the regular price and the separating space. For "$9.99" and
        // "$4.99" it covers indices 6 to 11.
        val offerPriceSpanStart = builder.length
        val offerPriceSpanEnd = builder.length + offerPrice.length
        builder.append(offerPrice, offerPriceStyle, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
            offerPriceColor,
            offerPriceSpanStart,
            offerPriceSpanEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        // Add a whitespace
        val promoSubtitle = promo.promoSubtitle?.text
        // A space is added before the subtitle; it is part of the builder but not of the
        // subtitle's size span.
        if (!promoSubtitle.isNullOrBlank()) {
            builder.append(" ")
            val promoSubtitleSpanStart = builder.length
            val promoSubtitleSpanEnd = builder.length + promoSubtitle.length
            val promoSubtitleStyle = StyleSpan(Typeface.BOLD)
            builder.append(promoSubtitle, promoSubtitleStyle, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(
                RelativeSizeSpan(0.7f),
                promoSubtitleSpanStart,
                promoSubtitleSpanEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (!renewsText.isNullOrBlank()) {
            builder.append("\n")
            val renewsTextSpanStart = builder.length
            val renewsTextSpanEnd = builder.length + renewsText.length
            val renewsTextStyle = StyleSpan(Typeface.NORMAL)
            builder.append(renewsText, renewsTextStyle, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(
                RelativeSizeSpan(0.7f),
                renewsTextSpanStart,
                renewsTextSpanEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The text is set through the view's message queue, so it is applied after the work
        // already queued on the UI thread rather than immediately.
        binding.promoPriceText.post {
            binding.promoPriceText.setText(builder, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Hidden when the promo has no title text. Otherwise the text is drawn on a pill-shaped
     * background with a fixed 16dp radius.
     */
    private fun setupPromoTitle() {
        val promoTitle = promo.promoTitle
        val promoTitleText = promoTitle?.text
        if (promoTitle == null || promoTitleText.isNullOrBlank()) {
            binding.promoTitleText.visibility = View.GONE
            return
        }

        binding.promoTitleText.setTextColor(promoTitle.color?.toColor() ?: Color.WHITE)
        // "{PROMO_SAVINGS}" becomes the configured discount percentage, or disappears when none is
        // set. For example, "Save {PROMO_SAVINGS}%" with 40 becomes "Save 40%".
        binding.promoTitleText.text = promoTitleText.replace(
            "{PROMO_SAVINGS}",
            promo.promoProduct?.discountPercentage?.toString() ?: "",
            ignoreCase = true
        )

        val backgroundColor = promoTitle.backgroundColor?.toColor() ?: Color.BLACK

        binding.promoTitleText.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                backgroundColor,
                backgroundColor,
            ),
        ).apply {
            this.cornerRadius = requireContext().dpToPx(16f).toFloat()
        }
    }

    /**
     * Hidden when the caller passed the hide flag or when the promo has no restore text. The
     * rounded or square background follows the same radius rule as the promo button.
     */
    private fun setupRestoreButton() {
        val restoreButton = promo.restore
        val restoreButtonText = restoreButton?.text
        if (hideRestoreButton || restoreButton == null || restoreButtonText.isNullOrBlank()) {
            binding.restoreButton.visibility = View.GONE
            return
        }

        binding.restoreButton.visibility = View.VISIBLE
        binding.restoreButtonText.setTextColor(
            restoreButton.textColor?.toColor() ?: Color.BLACK
        )

        binding.restoreButtonText.text = restoreButtonText

        val backgroundColor = restoreButton.backgroundColor?.toColor() ?: Color.WHITE
        val cornerRadius = restoreButton.cornerRadius ?: 0

        if (cornerRadius <= 0) {
            binding.restoreButton.setBackgroundColor(backgroundColor)
        } else {
            binding.restoreButton.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    backgroundColor,
                    backgroundColor,
                ),
            ).apply {
                this.cornerRadius = requireContext().dpToPx(cornerRadius.toFloat()).toFloat()
            }
        }

        // Restoring is handed off as an event, and the dialog closes right after, without waiting
        // for a result.
        binding.restoreButton.setOnClickListener {
            MM_MarketingPromo.emitEvent {
                onRestorePurchase()
            }

            close()
        }

    }

    /**
     * Used for subscriptions without an introductory discount. When a discount percentage yields a
     * computed full price, that price per period is passed as the struck-through regular price and
     * the real base price per period as the bold offer price. Otherwise the plain per-period price
     * is shown, followed by the subtitle.
     */
    private fun setupStandardPrice(productDetails: ProductDetails) {
        val promoSubtitle = promo.promoSubtitle?.text
        val basePricePerPeriod = when {
            productDetails.isBasePlanRenewsYearly() -> {
                val priceText = productDetails.formattedBasePrice()
                getString(R.string.mm_marketing_promo_price_yearly, priceText)
            }
            productDetails.isBasePlanRenewsMonthly() -> {
                val priceText = productDetails.formattedBasePrice()
                getString(R.string.mm_marketing_promo_price_monthly, priceText)
            }
            productDetails.isBasePlanRenewsWeekly() -> {
                val priceText = productDetails.formattedBasePrice()
                getString(R.string.mm_marketing_promo_price_weekly, priceText)
            }
            else -> {
                productDetails.formattedBasePrice()
            }
        }
        // For example, a monthly base price of 4.99 at 50 percent gives a struck-through 9.99 per
        // month next to a bold 4.99 per month.
        val basePriceAmountMicros = productDetails.basePriceMicros()
        val currencyCode = productDetails.currencyCode()
        val promoPercentage = promo.promoProduct?.discountPercentage
        val fullPrice = calculateFullPriceForOffer(
            basePriceAmountMicros,
            currencyCode, promoPercentage
        )
        // A null result, meaning no positive percentage, falls through to the plain price text.
        if (!fullPrice.isNullOrBlank()) {
            val renewsAtText = when {
                productDetails.isBasePlanRenewsYearly() -> {
                    getString(R.string.mm_marketing_promo_price_yearly, fullPrice)
                }
                productDetails.isBasePlanRenewsMonthly() -> {
                    getString(R.string.mm_marketing_promo_price_monthly, fullPrice)
                }
                productDetails.isBasePlanRenewsWeekly() -> {
                    getString(R.string.mm_marketing_promo_price_weekly, fullPrice)
                }
                else -> {
                    fullPrice
                }
            }
            // No renewal text is passed here, so the styled text ends after the offer price and
            // any subtitle.
            setupPromoPriceWithOffer(renewsAtText, basePricePerPeriod)
        } else {
            val text = if (!promoSubtitle.isNullOrBlank()) {
                "$basePricePerPeriod $promoSubtitle"
            } else {
                basePricePerPeriod
            }

            binding.promoPriceText.text = text
        }
    }

    /**
     * Hidden when the promo has no subtitle; otherwise uses its text, with black as the fallback
     * color.
     */
    private fun setupSubtitle() {
        val subtitle = promo.subtitle
        if (subtitle == null) {
            binding.subtitleText.visibility = View.GONE
            return
        }

        binding.subtitleText.setTextColor(subtitle.color?.toColor() ?: Color.BLACK)
        binding.subtitleText.text = subtitle.text
    }

    /**
     * The link color also colors both links. Each link is underlined and opens its URL in a
     * browser when one is set.
     */
    private fun setupTermsAndPrivacy() {

        val dividerColor = promo.legalInfoLinks?.color?.toColor() ?: Color.BLACK
        binding.termsAndPrivacyDivider.setTextColor(dividerColor)

        val termsOfService = promo.termsOfService
        // The divider is hidden when either link is missing, so it only appears between two
        // visible links.
        if (termsOfService == null) {
            binding.termsOfServiceText.visibility = View.GONE
            binding.termsAndPrivacyDivider.visibility = View.GONE
        } else {
            binding.termsOfServiceText.setTextColor(dividerColor)
            binding.termsOfServiceText.paintFlags =
                binding.termsOfServiceText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            binding.termsOfServiceText.text = termsOfService.text
            binding.termsOfServiceText.setOnClickListener {
                termsOfService.url?.let { url ->
                    it.context.openInBrowser(url)
                }
            }
        }

        val privacyPolicy = promo.privacyPolicy
        if (privacyPolicy == null) {
            binding.privacyPolicyText.visibility = View.GONE
            binding.termsAndPrivacyDivider.visibility = View.GONE
        } else {
            binding.privacyPolicyText.setTextColor(dividerColor)
            binding.privacyPolicyText.paintFlags =
                binding.privacyPolicyText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            binding.privacyPolicyText.text = privacyPolicy.text
            binding.privacyPolicyText.setOnClickListener {
                privacyPolicy.url?.let { url ->
                    it.context.openInBrowser(url)
                }
            }
        }
    }

    /**
     * The title is not optional in the model, so this section is always shown, with black as the
     * fallback color.
     */
    private fun setupTitle() {
        binding.titleText.setTextColor(promo.title.color?.toColor() ?: Color.BLACK)
        binding.titleText.text = promo.title.text
    }

    /**
     * Supplies the dialog style that the dialog window is created with.
     */
    override fun getTheme(): Int = R.style.mm_marketing_promo_dialog_fragment

    /**
     * The argument keys are shared by show(), which writes them, and the getters above, which read
     * them. TAG identifies the single instance in the fragment manager.
     */
    companion object {
        private const val ARG_PROMO_JSON = "ARG_PROMO_JSON"
        private const val ARG_HIDE_RESTORE_BUTTON = "ARG_HIDE_RESTORE_BUTTON"
        private const val TAG = "MarketingPromoDialogFragment"

        @JvmOverloads
        fun show(
            activity: FragmentActivity,
            promoJson: String,
            hideRestoreButton: Boolean = false,
        ): DialogFragment? {
            // A finishing or destroyed activity cannot host a new fragment, so the call is
            // ignored.
            if (activity.isFinishing || activity.isDestroyed) {
                return null
            }

            // A fragment under the same tag means a promo is already shown, so a second one is not
            // stacked on top of it.
            if (activity.supportFragmentManager.findFragmentByTag(TAG) != null) {
                return null
            }

            val dialogFragment = MarketingPromoDialogFragment().apply {
                arguments = bundleOf(
                    ARG_PROMO_JSON to promoJson,
                    ARG_HIDE_RESTORE_BUTTON to hideRestoreButton,
                )
            }

            // The synchronous commit puts the fragment into the manager immediately, so a repeated
            // show call sees the tag at once. It also tolerates an activity that has already saved
            // its state.
            activity.supportFragmentManager
                .beginTransaction()
                .add(dialogFragment, TAG)
                .commitNowAllowingStateLoss()

            return dialogFragment
        }
    }
}
