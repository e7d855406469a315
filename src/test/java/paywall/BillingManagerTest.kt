package paywall

import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.Purchase
import net.syvovel.relaxsounds.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {

    private val events = mutableListOf<String>()
    /**
     * JUnit builds a new test instance per test, so each test gets its own activity, manager and
     * event list.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val manager = BillingManager(activity, "", object : BillingManager.BillingListener {
        override fun onBillingClientSetupFinished() { events += "ready" }
        override fun onPurchasesUpdated(purchases: List<Purchase>, isRestore: Boolean) {
            events += "purchases ${purchases.map { it.products[0] }} restore=$isRestore"
        }
        override fun onErrorDuringPurchase(responseCode: Int) { events += "error $responseCode" }
        override fun onNetworkErrorDuringPurchase() { events += "network error" }
        override fun onConsumeFinished(purchaseToken: String, responseCode: Int) { events += "consumed $purchaseToken" }
    })

    @After
    fun tearDown() = BillingStandIn.reset()

    @Test
    fun onlyCompletedPurchasesAreReported() {
        BillingStandIn.setProducts(StoreProducts.subscription("annual", "P1Y", 29_990_000))
        BillingStandIn.setPurchases(BillingClient.ProductType.INAPP,
            StoreProducts.purchase("ad_free", "t1"),
            StoreProducts.purchase("pack", "t2", Purchase.PurchaseState.PENDING))
        BillingStandIn.setPurchaseFlowResult(BillingResponseCode.OK, StoreProducts.purchase("annual", "t3"))
        // Lets client setup finish, which posts ready before any query.
        idle()
        // The pending pack is left out: only ad_free is reported, as a restore.
        manager.queryPurchases()
        idle()
        manager.launchPurchaseFlow(activity, "annual", BillingClient.ProductType.SUBS)
        idle()
        // Both product types are reported together, the subscription first.
        manager.queryPurchases()
        idle()
        // A network failure takes its own callback, not onErrorDuringPurchase.
        BillingStandIn.setPurchaseFlowResult(BillingResponseCode.NETWORK_ERROR)
        manager.launchPurchaseFlow(activity, "annual", BillingClient.ProductType.SUBS)
        idle()
        assertEquals(
            listOf("ready", "purchases [ad_free] restore=true", "purchases [annual] restore=false",
                "purchases [annual, ad_free] restore=true", "network error"),
            events
        )
    }
}
