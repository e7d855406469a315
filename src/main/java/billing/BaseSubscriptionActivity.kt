package billing

import android.os.Bundle
import app.meditation.BaseActivity2
import app.paywall.PaywallConfigParser
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import config.PaywallConfigSource
import paywall.BillingManager

/**
 * The paywall screen's base: it connects billing, loads the paywall's subscription products and
 * runs their purchase flow or a restore. A finished purchase is reported with whether it holds
 * the product the user chose (for a restore, any product the user owns).
 */
abstract class BaseSubscriptionActivity : BaseActivity2(), BillingManager.BillingListener {

    abstract val isSubscriptionEnabled: Boolean

    private var billingManager: BillingManager? = null
    private var requestedProductId: String? = null

    open fun onPurchaseRequested(productId: String) {}

    override fun onErrorDuringPurchase(errorCode: Int) {}

    override fun onNetworkErrorDuringPurchase() {}

    open fun onPurchaseCompleted(purchases: Set<Purchase?>, productIdsPurchased: Boolean) {}

    open fun onProductDetailsLoaded(productDetailsList: List<ProductDetails?>) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingManager = BillingManager(this, "", this)
    }

    override fun onDestroy() {
        billingManager?.destroy()
        super.onDestroy()
    }

    override fun onBillingClientSetupFinished() {
        if (!isSubscriptionEnabled) return
        val config = PaywallConfigParser.parseConfig(PaywallConfigSource.paywallJson)
        val productIds = listOfNotNull(config.firstProductId, config.secondProductId)
        billingManager?.queryProducts(BillingClient.ProductType.SUBS, productIds) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                onProductDetailsLoaded(details)
            }
        }
    }

    fun launchPurchase(productId: String) {
        requestedProductId = productId
        onPurchaseRequested(productId)
        billingManager?.launchPurchaseFlow(this, productId, BillingClient.ProductType.SUBS)
    }

    /**
     * Asks the store for the purchases the user already owns; any found completes the purchase.
     */
    fun restorePurchases() {
        billingManager?.queryPurchases()
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>, isRestore: Boolean) {
        val requested = requestedProductId
        onPurchaseCompleted(purchases.toSet(), purchases.any { isRestore || it.products.contains(requested) })
    }

    override fun onConsumeFinished(purchaseToken: String, responseCode: Int) {}
}
