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

    private val events = mutableListOf<String>()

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
                override fun onProductSelected(productId: String) { events += "selected $productId" }
                override fun onProductIdsChanged(productIds: List<String>) {
                    billing.queryProducts(BillingClient.ProductType.SUBS, productIds) { _, details -> tray.selectProducts(details) }
                }
                override fun onCtaClicked(productId: String) { events += "cta $productId" }
                override fun onRestore() { events += "restore" }
                override fun onNotNow() { events += "not now" }
                override fun setCloseButtonVisible(visible: Boolean) {}
            })
        idle()
        return tray
    }

    private fun View.text(id: Int) = requireViewById<android.widget.TextView>(id).text.toString()

    @Test
    fun showsBothStoreProductsWithBadgeAndReportsTheSelectedOneOnCta() {
        val tray = trayWithProducts(
            """{"firstProductId":"annual","secondProductId":"monthly","priceBreakdown":"monthly","showCrossedOutPrice":true}""",
            StoreProducts.subscription("annual", "P1Y", 29_990_000),
            StoreProducts.subscription("monthly", "P1M", 4_990_000),
        )
        val first = tray.requireViewById<View>(R.id.optionViewFirst)
        val second = tray.requireViewById<View>(R.id.optionViewSecond)
        assertEquals(View.VISIBLE, second.visibility)
        assertEquals("Yearly", first.text(R.id.textTitle))
        assertEquals("$2.50 / month", first.text(R.id.textPrice))
        assertEquals("Monthly", second.text(R.id.textTitle))
        assertEquals("$4.99 / month", second.text(R.id.textPrice))
        // 12 months at 4.99 make 59.88 a year, so the yearly 29.99 saves 50%.
        assertEquals("Save 50%", first.text(R.id.textBadge))
        assertEquals("$59.88", first.text(R.id.textCrossedOutPrice))
        assertEquals(View.GONE, second.requireViewById<View>(R.id.textBadge).visibility)

        tray.requireViewById<View>(R.id.ctaButton).performClick()
        second.performClick()
        tray.requireViewById<View>(R.id.ctaButton).performClick()
        tray.requireViewById<View>(R.id.restoreButton).performClick()
        assertEquals(listOf("selected annual", "cta annual", "selected monthly", "cta monthly", "restore"), events)
    }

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
}
