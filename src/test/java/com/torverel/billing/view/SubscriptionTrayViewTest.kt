package com.torverel.billing.view

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.paywall.PaywallConfigParser
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.ProductDetails
import com.torverel.billing.R
import net.syvovel.relaxsounds.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import paywall.BillingManager
import paywall.StoreProducts

@RunWith(RobolectricTestRunner::class)
class SubscriptionTrayViewTest {

    @After
    fun tearDown() = BillingStandIn.reset()

    private fun trayWithProducts(configJson: String, vararg products: ProductDetails): SubscriptionTrayView {
        BillingStandIn.setProducts(*products)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tray = SubscriptionTrayView(activity)
        // The tray inflates its layout when inflated from XML, as in the paywall screen.
        SubscriptionTrayView::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(tray)
        activity.setContentView(tray)
        val billing = BillingManager(activity, "", Listener())
        tray.configure(PaywallConfigParser.parseConfig(configJson), "https://terms.example", "https://privacy.example", true,
            object : SubscriptionTrayView.SubscriptionTrayListener {
                override fun onOptionBound(view: SubscriptionOptionView, product: ProductDetails) {}
                override fun onProductSelected(productId: String) {}
                override fun onProductIdsChanged(productIds: List<String>) {
                    billing.queryProducts(BillingClient.ProductType.SUBS, productIds) { _, details -> tray.selectProducts(details) }
                }
                override fun onCtaClicked(productId: String) {}
                override fun onRestore() {}
                override fun onNotNow() {}
                override fun setCloseButtonVisible(visible: Boolean) {}
            })
        idle()
        return tray
    }

    private fun View.text(id: Int) = requireViewById<android.widget.TextView>(id).text.toString()

    @Test
    fun aMostPopularBadgeAndATrialShowOnTheCta() {
        val tray = trayWithProducts(
            """{"firstProductId":"annual","secondProductId":"weekly","firstProductBadgeType":"most_popular"}""",
            StoreProducts.subscription("annual", "P1Y", 29_990_000, trial = "P1W"),
            StoreProducts.subscription("weekly", "P1W", 2_990_000),
        )
        assertEquals("Most popular", tray.requireViewById<View>(R.id.optionViewFirst).text(R.id.textBadge))
        assertEquals("$2.99 / week", tray.requireViewById<View>(R.id.optionViewSecond).text(R.id.textPrice))
        assertEquals("Start 7-day free trial", tray.text(R.id.ctaButton))
        assertEquals("Free trial, then $29.99 per year. Cancel anytime.", tray.text(R.id.textBelowCta))
    }

    private class Listener : BillingManager.BillingListener {
        override fun onBillingClientSetupFinished() {}
        override fun onPurchasesUpdated(purchases: List<com.android.billingclient.api.Purchase>, isRestore: Boolean) {}
        override fun onErrorDuringPurchase(responseCode: Int) {}
        override fun onNetworkErrorDuringPurchase() {}
        override fun onConsumeFinished(purchaseToken: String, responseCode: Int) {}
    }

    @Test
    fun anOptionInflatedWithABackgroundBuildsAndBindsItsViews() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@android:color/white").build()
        val option = SubscriptionOptionView(activity, attrs)
        option.inflateBinding()
        option.setTitle("Yearly")
        assertEquals("Yearly", option.text(R.id.textTitle))
    }
}
