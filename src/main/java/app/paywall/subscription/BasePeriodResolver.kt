/*
 * Maps a product's base plan to a SubscriptionPeriod by testing yearly, then monthly, then weekly.
 * The first test that holds wins. A plan that matches none yields null.
 */
package app.paywall.subscription

import app.paywall.ProductPriceUtils.isBasePlanRenewsMonthly
import app.paywall.ProductPriceUtils.isBasePlanRenewsWeekly
import app.paywall.ProductPriceUtils.isBasePlanRenewsYearly
import com.android.billingclient.api.ProductDetails

object BasePeriodResolver {

    /** The base plan's renewal period; null for any other period and for one-time products. */
    @JvmStatic
    fun resolve(productDetails: ProductDetails): SubscriptionPeriod? = when {
        productDetails.isBasePlanRenewsYearly() -> SubscriptionPeriod.ANNUAL
        productDetails.isBasePlanRenewsMonthly() -> SubscriptionPeriod.MONTHLY
        productDetails.isBasePlanRenewsWeekly() -> SubscriptionPeriod.WEEKLY
        else -> null
    }

    /**
     * The extension form is also callable from Java as a static method that takes the
     * ProductDetails.
     */
    @JvmStatic
    fun ProductDetails.basePeriod(): SubscriptionPeriod? = resolve(this)
}
