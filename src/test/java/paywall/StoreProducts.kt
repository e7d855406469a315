/*
 * Builds subscription details and purchases from JSON strings for tests to hand to the billing
 * classes. Each subscription has a single offer whose token is the id plus "-offer", and a trial
 * period adds a free first phase ahead of the paid one.
 */
package paywall

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/** Store products and purchases as the tests hand them to the billing stand-in. */
object StoreProducts {
    fun subscription(id: String, period: String, micros: Long, trial: String? = null): ProductDetails {
        val trialPhase = trial?.let {
            """{"formattedPrice":"Free","priceAmountMicros":0,"priceCurrencyCode":"USD","billingPeriod":"$it"},"""
        } ?: ""
        // For example, 4_990_000 micros gives "$4.99"; Locale.US keeps a point as the decimal
        // separator whatever the machine's locale.
        val price = "$%.2f".format(java.util.Locale.US, micros / 1_000_000.0)
        return ProductDetails(
            """{"productId":"$id","type":"subs","subscriptionOfferDetails":[{"offerToken":"$id-offer","pricingPhases":[
            $trialPhase{"formattedPrice":"$price","priceAmountMicros":$micros,"priceCurrencyCode":"USD","billingPeriod":"$period"}]}]}"""
        )
    }

    fun purchase(productId: String, token: String, state: Int = Purchase.PurchaseState.PURCHASED) =
        Purchase("""{"productIds":["$productId"],"purchaseToken":"$token","purchaseState":$state}""", "")
}
