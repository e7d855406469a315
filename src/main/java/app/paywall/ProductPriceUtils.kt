/*
 * Extension functions on Play Billing ProductDetails that turn the first subscription offer's
 * pricing phases, or a one-time offer's price, into formatted strings, raw amounts and flags for a
 * paywall. Phases are classified by price: the costliest non-free phase is treated as the base
 * plan, a cheaper non-free one as the discount, and the first zero-price one as the free trial.
 * Per-period conversions start from the base price in micros and scale it by fixed factors (12
 * months, 52 weeks, 4 weeks per month). The result goes through microsToAmount and is rendered by
 * format in the device locale. Only the offer at index 0 is ever inspected.
 */
package app.paywall

import app.paywall.subscription.BasePeriodResolver
import app.paywall.subscription.SubscriptionPeriod
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import java.text.NumberFormat
import java.util.Currency
import java.util.regex.Pattern
import kotlin.math.roundToInt

object ProductPriceUtils {

    @JvmStatic
    fun ProductDetails.annualPricePerMonth(): String {
        // Integer division truncates to whole micros before conversion: 59,990,000 / 12 =
        // 4,999,166, that is 4.999166, which the currency formatter rounds for display.
        val micros = basePriceMicros() / 12
        val amount = microsToAmount(micros)
        return format(amount, currencyCode())
    }

    @JvmStatic
    fun ProductDetails.annualPricePerWeek(): String {
        val micros = basePriceMicros() / 52
        val amount = microsToAmount(micros)
        return format(amount, currencyCode())
    }

    @JvmStatic
    fun ProductDetails.discountPrice(): String{
        // Empty string when no phase is cheaper than the base phase.
        return discountPricingPhase()?.formattedPrice ?: ""
    }

    // Cheapest non-free phase that costs less than the base phase.
    private fun ProductDetails.discountPricingPhase(): ProductDetails.PricingPhase? {
        // Seeding with the base price means only a strictly cheaper phase qualifies; with phases
        // 0, 1.99 and 4.99 the result is the 1.99 phase. With no non-free phase at all, nothing
        // passes the zero check and null is returned.
        var cheapestMicros = basePricingPhase()?.priceAmountMicros ?: Long.MAX_VALUE
        var discountPhase: ProductDetails.PricingPhase? = null
        subscriptionOfferDetails
            ?.takeIf { it.isNotEmpty() }
            ?.get(0)
            ?.pricingPhases
            ?.pricingPhaseList
            ?.forEach { pricingPhase ->
                if (pricingPhase.priceAmountMicros != 0L
                    && pricingPhase.priceAmountMicros < cheapestMicros
                ) {
                    cheapestMicros = pricingPhase.priceAmountMicros
                    discountPhase = pricingPhase
                }
            }
        return discountPhase
    }

    private fun ProductDetails.freeTrialPricingPhase(): ProductDetails.PricingPhase? {
        subscriptionOfferDetails
            ?.takeIf { it.isNotEmpty() }
            ?.get(0)
            ?.pricingPhases
            ?.pricingPhaseList
            ?.forEach { pricingPhase ->
                if (pricingPhase.priceAmountMicros == 0L) {
                    // Non-local return out of the inline forEach, so the first zero-price phase
                    // wins.
                    return pricingPhase
                }
            }
        return null
    }

    @JvmStatic
    fun ProductDetails.isFreeTrialEnabledForUser(): Boolean {
        return freeTrialPricingPhase() != null
    }

    @JvmStatic
    fun ProductDetails.basePrice(): String {
        // One-time products have no pricing phases, so their price comes from the one-time offer
        // instead.
        return if (productType == BillingClient.ProductType.INAPP) {
            oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        } else {
            basePricingPhase()?.formattedPrice ?: ""
        }
    }

    @JvmStatic
    fun ProductDetails.isBasePlanRenewsMonthly(): Boolean {
        val period = basePricingPhase()?.billingPeriod
        // Exact ISO period match: P1M is true, while P3M or a missing base phase gives false.
        return "P1M".equals(period, ignoreCase = true)
    }

    @JvmStatic
    fun ProductDetails.isBasePlanRenewsWeekly(): Boolean {
        val period = basePricingPhase()?.billingPeriod
        return "P1W".equals(period, ignoreCase = true)
    }

    @JvmStatic
    fun ProductDetails.isBasePlanRenewsYearly(): Boolean {
        val period = basePricingPhase()?.billingPeriod
        return "P1Y".equals(period, ignoreCase = true)
    }

    @JvmStatic
    fun ProductDetails.basePriceMicros(): Long {
        return if (productType == BillingClient.ProductType.INAPP) {
            // 0 when no price is found, so the derived per-period prices then format as zero.
            oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
        } else {
            basePricingPhase()?.priceAmountMicros ?: 0L
        }
    }

    @JvmStatic
    fun ProductDetails.currencyCode(): String {
        return if (productType == BillingClient.ProductType.INAPP) {
            oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
        } else {
            basePricingPhase()?.priceCurrencyCode ?: ""
        }
    }

    @JvmStatic
    fun ProductDetails.monthlyPricePerWeek(): String {
        // A month is counted as exactly four weeks, so 9.99 a month gives 2,497,500 micros, shown
        // as about 2.50 a week.
        val micros = basePriceMicros() / 4
        val amount = microsToAmount(micros)
        return format(amount, currencyCode())
    }

    @JvmStatic
    fun ProductDetails.monthlyPricePerYear(): String {
        val micros = basePriceMicros() * 12
        val amount = microsToAmount(micros)
        return format(amount, currencyCode())
    }

    @JvmStatic
    fun ProductDetails.weeklyPricePerMonth(): String {
        // Weekly 2.99 times 4 gives 11.96; a month is four weeks here, while weeklyPricePerYear
        // uses 52 weeks.
        val micros = basePriceMicros() * 4
        val amount = microsToAmount(micros)
        return format(amount, currencyCode())
    }

    @JvmStatic
    fun ProductDetails.weeklyPricePerYear(): String {
        val micros = basePriceMicros() * 52
        val amount = microsToAmount(micros)
        return format(amount, currencyCode())
    }

    // Converts the base plan price into the equivalent amount for the requested period.
    @JvmStatic
    fun ProductDetails.equivalentPriceForPeriod(subscriptionPeriod: SubscriptionPeriod): Double {
        // A base period outside ANNUAL, MONTHLY and WEEKLY makes every branch return 0.0.
        val basePeriod = BasePeriodResolver.resolve(this)
        val basePriceMicros = this.basePriceMicros()
        // A monthly base of 9.99 asked for ANNUAL gives 119.88; an annual base of 59.99 asked for
        // WEEKLY gives 59,990,000 / 52 = 1,153,653 micros, that is 1.153653, unformatted.
        return when (subscriptionPeriod) {
            SubscriptionPeriod.ANNUAL -> when(basePeriod) {
                SubscriptionPeriod.ANNUAL -> microsToAmount(basePriceMicros)
                SubscriptionPeriod.MONTHLY -> microsToAmount(basePriceMicros * 12)
                SubscriptionPeriod.WEEKLY -> microsToAmount(basePriceMicros * 52)
                else -> 0.0
            }
            SubscriptionPeriod.MONTHLY -> when(basePeriod) {
                SubscriptionPeriod.ANNUAL -> microsToAmount(basePriceMicros / 12)
                SubscriptionPeriod.MONTHLY -> microsToAmount(basePriceMicros)
                SubscriptionPeriod.WEEKLY -> microsToAmount(basePriceMicros * 4)
                else -> 0.0
            }
            SubscriptionPeriod.WEEKLY -> when(basePeriod) {
                SubscriptionPeriod.ANNUAL -> microsToAmount(basePriceMicros / 52)
                SubscriptionPeriod.MONTHLY -> microsToAmount(basePriceMicros / 4)
                SubscriptionPeriod.WEEKLY -> microsToAmount(basePriceMicros)
                else -> 0.0
            }
        }
    }

    // Most expensive non-free phase of the first offer.
    private fun ProductDetails.basePricingPhase(): ProductDetails.PricingPhase? {
        // The MIN_VALUE seed lets the first non-free phase always win; later phases replace it
        // only when strictly dearer, so ties keep the earlier one. For phases 0, 1.99 and 4.99 the
        // 4.99 phase is chosen.
        var basePhaseMicros = Long.MIN_VALUE
        var basePhase: ProductDetails.PricingPhase? = null
        subscriptionOfferDetails
            ?.takeIf { it.isNotEmpty() }
            ?.get(0)
            ?.pricingPhases
            ?.pricingPhaseList
            ?.forEach { pricingPhase ->
                if (pricingPhase.priceAmountMicros != 0L
                    && pricingPhase.priceAmountMicros > basePhaseMicros
                ) {
                    basePhaseMicros = pricingPhase.priceAmountMicros
                    basePhase = pricingPhase
                }
            }
        return basePhase
    }


    @JvmStatic
    fun ProductDetails.freeTrialPeriod(): String? {
        return freeTrialPricingPhase()?.billingPeriod
    }

    @JvmStatic
    fun ProductDetails.freeTrialPeriodDays(): Int {
        val period = freeTrialPeriod()
        return periodTextToDays(period)
    }

    @JvmStatic
    fun ProductDetails.hasFreeTrial(): Boolean {
        // A free phase whose period parses to zero days, such as text not starting with P, does
        // not count as a trial.
        return isFreeTrialEnabledForUser() && freeTrialPeriodDays() > 0
    }

    // Approximates an ISO-8601 period (e.g. P1W, P3D) as a number of days.
    private fun periodTextToDays(periodText: String?) : Int {
        if (periodText.isNullOrBlank()) return 0

        // Units are approximated as 365, 30 and 7 days, so P1M2D gives 32 and P1W gives 7. Text
        // not starting with P matches nothing and yields 0.
        val regex = "^P((\\d+)Y)?((\\d+)M)?((\\d+)W)?((\\d+)D)?"
        val matcher = Pattern.compile(regex).matcher(periodText)

        var result: Int = 0
        // The ^ anchor lets find() succeed at most once, at the start of the text, so the loop
        // body runs zero or one times.
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                result += matcher.group(2)?.toInt()?.times(365) ?: 0
            }
            if (matcher.group(3) != null) {
                result += matcher.group(4)?.toInt()?.times(30) ?: 0
            }
            if (matcher.group(5) != null) {
                result += matcher.group(6)?.toInt()?.times(7) ?: 0
            }
            if (matcher.group(7) != null) {
                result += matcher.group(8)?.toInt() ?: 0
            }
        }
        return result
    }

    // Micros are millionths of a currency unit: 4,990,000 gives 4.99.
    @JvmStatic
    fun microsToAmount(micros: Long): Double = micros / 1_000_000.0

    // In the device locale's currency format; an unknown code keeps the locale's own currency.
    @JvmStatic
    fun format(amount: Double, currencyCode: String): String {
        val formatter = NumberFormat.getCurrencyInstance()
        try {
            formatter.currency = Currency.getInstance(currencyCode)
        } catch (e: IllegalArgumentException) {
        }
        return formatter.format(amount)
    }

    // How much cheaper price is than fullPrice, in whole percent: 29.99 against 59.88 gives 50.
    @JvmStatic
    fun discountPercentage(fullPrice: Double, price: Double): Int {
        // A non-positive full price returns 0 instead of dividing by zero; a price above fullPrice
        // gives a negative percentage.
        if (fullPrice <= 0.0) return 0
        return ((1 - price / fullPrice) * 100).roundToInt()
    }
}
