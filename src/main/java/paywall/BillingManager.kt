/*
 * Wraps one BillingClient whose connection starts in init; only a successful setup reaches the
 * listener, so a failed or dropped connection goes unreported. Purchase flows start from a product
 * lookup. Their results, via onPurchasesUpdated, and owned-purchase queries both funnel into
 * handlePurchases. That method keeps purchased items, acknowledges unacknowledged ones without
 * waiting, and passes the list on with a restore flag. Errors go through reportError, which
 * separates connectivity codes from all others. Calls made before onBillingClientSetupFinished
 * reach a client that is not yet connected.
 */
package paywall

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The app's one billing class over Play Billing: connects on creation, queries products and the
 * user's purchases, runs purchase flows and consumes, and tells [listener] of each outcome. Only
 * purchases in the PURCHASED state are reported; pending ones unlock nothing. [base64RsaPublicKey] is
 * the app's licence key as callers pass it; no signature is checked here.
 */
class BillingManager(
    context: Context,
    base64RsaPublicKey: String,
    private val listener: BillingListener,
) : PurchasesUpdatedListener {

    interface BillingListener {
        fun onBillingClientSetupFinished()

        /** [isRestore] is true for the purchases a query found, false for those a purchase flow made. */
        fun onPurchasesUpdated(purchases: List<Purchase>, isRestore: Boolean)
        fun onErrorDuringPurchase(responseCode: Int)
        fun onNetworkErrorDuringPurchase()
        fun onConsumeFinished(purchaseToken: String, responseCode: Int)
    }

    /**
     * The application context keeps the client from holding an activity. enablePendingPurchases
     * lets Play Billing deliver pending purchases at all.
     */
    private val billingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any non-OK setup result is dropped.
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    listener.onBillingClientSetupFinished()
                }
            }

            // No reconnect is attempted after a disconnect.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    fun queryProducts(
        productType: String,
        productIds: List<String>,
        callback: (BillingResult, List<ProductDetails>) -> Unit
    ) {
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }
        billingClient.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(products).build()
        ) { billingResult, productDetails -> callback(billingResult, productDetails.orEmpty()) }
    }

    /** Looks the product up, then starts its purchase flow; an unknown product is an error. */
    fun launchPurchaseFlow(activity: Activity, productId: String, productType: String) {
        queryProducts(productType, listOf(productId)) { billingResult, productDetails ->
            val details = productDetails.firstOrNull { it.productId == productId }
            if (details == null) {
                // An OK reply without the product becomes ITEM_UNAVAILABLE, e.g. for an unknown
                // id. A failed query passes its own code on, so SERVICE_DISCONNECTED ends up as a
                // network error.
                reportError(
                    if (billingResult.responseCode == BillingResponseCode.OK) BillingResponseCode.ITEM_UNAVAILABLE
                    else billingResult.responseCode
                )
            } else {
                launchPurchaseFlow(activity, details)
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
        // Subscriptions need an offer token, and the first offer is used. One-time products have
        // no subscription offers, so no token is set for them.
        productDetails.subscriptionOfferDetails?.firstOrNull()?.let { params.setOfferToken(it.offerToken) }
        val result = billingClient.launchBillingFlow(
            activity,
            BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
        )
        // Only a failure to open the flow is reported here; the user's outcome arrives later
        // through onPurchasesUpdated.
        if (result.responseCode != BillingResponseCode.OK) {
            reportError(result.responseCode)
        }
    }

    /** Reports the subscriptions and one-time products the user owns, once both queries answered. */
    fun queryPurchases() {
        // The one-time query starts only after the subscription query succeeded. The listener is
        // called once with both lists joined, or not at all if either query fails.
        queryOwned(BillingClient.ProductType.SUBS) { subscriptions ->
            queryOwned(BillingClient.ProductType.INAPP) { products ->
                handlePurchases(subscriptions + products, isRestore = true)
            }
        }
    }

    fun consume(purchaseToken: String) {
        // The token from the callback is the one passed on, so the listener can match it to its
        // request.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()) { result, token ->
            listener.onConsumeFinished(token, result.responseCode)
        }
    }

    fun destroy() {
        billingClient.endConnection()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // An OK result with null purchases still reaches the listener, as an empty list.
            handlePurchases(purchases.orEmpty(), isRestore = false)
        } else {
            // USER_CANCELED is not a connectivity code, so it arrives as onErrorDuringPurchase.
            reportError(billingResult.responseCode)
        }
    }

    // A failed query reports nothing, so an unreachable store never reads as "no purchases".
    private fun queryOwned(productType: String, onOwned: (List<Purchase>) -> Unit) {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(productType).build()
        ) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                onOwned(purchases.orEmpty())
            }
        }
    }

    private fun handlePurchases(purchases: List<Purchase>, isRestore: Boolean) {
        val purchased = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        purchased.filterNot { it.isAcknowledged }.forEach {
            // Play refunds purchases left unacknowledged. The result is ignored here, so a failed
            // acknowledgement goes unnoticed until a later query finds it still unacknowledged.
            billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()
            ) { }
        }
        // Called even with an empty list, and before any acknowledgement has finished.
        listener.onPurchasesUpdated(purchased, isRestore)
    }

    private fun reportError(responseCode: Int) {
        // Connectivity codes go to onNetworkErrorDuringPurchase; every other code goes to
        // onErrorDuringPurchase with its value.
        when (responseCode) {
            BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.NETWORK_ERROR -> listener.onNetworkErrorDuringPurchase()
            else -> listener.onErrorDuringPurchase(responseCode)
        }
    }
}
