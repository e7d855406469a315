/*
 * Shows a subscription paywall on top of a base subscription activity and listens to a
 * subscription tray view for the user's choices. On create it inflates the binding, caps the
 * header gap, wires the close button, styles the tray and configures it from the parsed paywall
 * JSON. Product details loaded by the base class are passed to the tray, and the tray's CTA and
 * restore callbacks go back to the base class's launchPurchase and restorePurchases. A completed
 * purchase resets the tracker, stores the ad-free flag, restarts Home as a fresh task and reports
 * the subscriber state and event to Trumpet.
 */
package net.syvovel.relaxsounds

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.binding.SubscriptionBinding
import app.paywall.PaywallConfigParser
import app.util.DensityUtil
import app.util.ErrorReporter
import app.util.PreferenceStore
import com.android.billingclient.api.ProductDetails
import com.torverel.billing.view.SubscriptionOptionView
import com.torverel.billing.view.SubscriptionTrayView
import com.torverel.ivorysdk.core.Ivory_Java
import net.syvovel.meditationsounds.R
import analytics.PurchaseTracker
import billing.BaseSubscriptionActivity
import billing.Purchase
import config.PaywallConfigSource
import trumpet.Trumpet

class SubscriptionActivity : BaseSubscriptionActivity(),
    SubscriptionTrayView.SubscriptionTrayListener {

    /**
     * Assigned in onCreate after inflation and null before that, so every access uses safe calls
     * and does nothing earlier.
     */
    private var binding: SubscriptionBinding? = null

    override val isSubscriptionEnabled = true

    override fun onPurchaseRequested(productId: String) {

    }

    override fun onErrorDuringPurchase(errorCode: Int) {

    }

    override fun onNetworkErrorDuringPurchase() {

    }

    override fun onPurchaseCompleted(purchases: Set<Purchase?>, productIdsPurchased: Boolean) {
        // Both checks must pass: a non-empty set with productIdsPurchased false leaves the screen
        // open and writes nothing.
        if (purchases.isNotEmpty() && productIdsPurchased) {
            PurchaseTracker.reset()
            PreferenceStore.write(PreferenceStore.adFreeVersionPurchased, true)
            finish()
            // Finishing first and then starting HomeActivity with NEW_TASK and CLEAR_TASK drops
            // this screen and everything under it, so Back cannot return to the paywall once the
            // purchase is done. Home opens with the post-purchase email dialog.
            startActivity(HomeActivity.createRalriLiaIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // finish() only schedules destruction, so these Trumpet calls still run within this
            // callback after Home has been started.
            Trumpet.getOrCreateInstance(this).setSubscriber(true)
            Trumpet.getOrCreateInstance(this).trackEvent(PurchaseTracker.currentEvent())
        }
    }

    override fun onProductDetailsLoaded(productDetailsList: List<ProductDetails?>) {
        // Null entries from the base class are dropped before the tray sees the list.
        binding?.subscriptionTrayView?.selectProducts(productDetailsList.filterNotNull())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field is assigned only after setContentView, and setupViews runs after that, because
        // every helper reads the field and would silently do nothing while it is null.
        val binding = SubscriptionBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        this.binding = binding
        setupViews()

        ErrorReporter.onSubscriptionScreenCreated()
    }

    override fun onCtaClicked(productId: String) {
        // The product id goes straight to the base class purchase flow, and its results come back
        // through onPurchaseCompleted or the error callbacks.
        launchPurchase(productId)
    }

    override fun onProductIdsChanged(productIds: List<String>) {

    }

    override fun onProductSelected(productId: String) {
    }

    override fun onOptionBound(view: SubscriptionOptionView, product: ProductDetails) {
    }

    override fun onNotNow() {
        finish()
    }

    override fun onRestore() {
        restorePurchases()
    }

    override fun setCloseButtonVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the button's space, so the header does not shift when
        // it is toggled.
        binding?.buttonClose?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setupViews() {
        // Only registers a layout listener here; the height cap is applied on a later layout pass.
        adjustTrayHeight()

        setupCloseListener()
        setupTrayStyle()
    }

    private fun setupTrayStyle() {
        val primary = ContextCompat.getColor(this, R.color.primary_dark)
        val priceGreen = ContextCompat.getColor(this, R.color.subscription_green)
        val otherGreen = Color.parseColor("#284755")
        // The first color is the value from subscription_green, which is also used below for the
        // terms and privacy links.
        binding?.subscriptionTrayView?.setPriceColors(priceGreen, otherGreen)
        binding?.subscriptionTrayView?.setStyle {
            root.setBackgroundColor(primary)
            optionViewFirst.setBackgroundResource(R.drawable.subscription_option_background)
            optionViewFirst.setStyle {
                textBadge.setBackgroundResource(R.drawable.ic_sub_badge)
                textBadge.setTextColor(Color.parseColor("#161E3A"))
                textTitle.setTextColor(Color.WHITE)
                textPrice.setTextColor(Color.WHITE)
                textOriginalPrice.setTextColor(Color.WHITE)
                textCrossedOutPrice.setTextColor(Color.WHITE)
            }
            optionViewSecond.setBackgroundResource(R.drawable.subscription_option_background)
            optionViewSecond.setStyle {
                textTitle.setTextColor(Color.WHITE)
                textPrice.setTextColor(Color.WHITE)
                textOriginalPrice.setTextColor(Color.WHITE)
                textCrossedOutPrice.setTextColor(Color.WHITE)
            }
            // Subscribe button
            ctaButton.setBackgroundResource(R.drawable.button_subscribe)
            ctaButton.setTextColor(primary)
            // Main text colors
            textNotNow.setTextColor(Color.WHITE)
            restoreButton.setTextColor(Color.WHITE)
            textBelowCta.setTextColor(Color.parseColor("#717171"))
            // Link text colors
            termsLink.setTextColor(priceGreen)
            privacyLink.setTextColor(priceGreen)
        }

        // Parse the paywall config and set up the subscription tray
        val localConfig = try {
            PaywallConfigParser.parseConfig(PaywallConfigSource.paywallJson)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        localConfig?.let {
            // The privacy URL comes from the consent helper at runtime, while the terms URL is a
            // fixed string; this activity is passed as the tray's listener.
            val privacyUrl = Ivory_Java.ConsentHelper.GetPrivacyPolicyURL()
            val termsUrl = "https://appvendor.example/terms-of-service/"
            binding?.subscriptionTrayView?.configure(it, termsUrl, privacyUrl, false, this)
        }
    }

    private fun setupCloseListener() {
        // Closing only finishes the activity, just like onNotNow, with no purchase state written.
        binding?.buttonClose?.setOnClickListener { finish() }
    }

    // Caps the header gap at 60dp once it has been laid out
    private fun adjustTrayHeight() {
        binding?.headerVerticalGap?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // A height of 0 means the gap has not been measured yet, so the listener stays
                // registered until a non-zero height and is then removed, so it acts once.
                val height = binding?.headerVerticalGap?.height ?: 0
                if (height > 0) {
                    binding?.headerVerticalGap?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val limitHeight = DensityUtil.dp(60, this@SubscriptionActivity.applicationContext)
                    // For example, if limitHeight is 120 and the gap measures 300, the gap is
                    // shrunk to 120; a gap of 100 is left as it is.
                    if (height > limitHeight) {
                        // Fresh LinearLayout params replace the old ones, so width becomes 0 and
                        // any margins or weight from the layout are not carried over.
                        binding?.headerVerticalGap?.layoutParams = LinearLayout.LayoutParams(0, limitHeight)
                    }
                }
            }
        })
    }
}
