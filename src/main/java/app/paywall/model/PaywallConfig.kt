/*
 * An immutable value type whose accessor functions return its properties. Four of them use
 * different names: showSecondaryProduct, closeDelaySeconds, showTextBelowCta and badgeType. The
 * rest keep the property's name. The second product ID, the price breakdown and the badge type may
 * be null. Equality and copy come from the data class.
 */
package app.paywall.model

/** The paywall tray's settings, as PaywallConfigParser reads them; the tray reads them through the functions. */
data class PaywallConfig(
    val firstProductId: String,
    val secondProductId: String?,
    val showSecondButton: Boolean,
    val closeButtonType: CloseButtonType,
    val closeButtonSecondsToAppear: Int,
    val showPriceBelowCta: Boolean,
    val priceBreakdown: PriceBreakdown?,
    val showCrossedOutPrice: Boolean,
    val firstProductBadgeType: BadgeType?,
) {
    fun firstProductId(): String = firstProductId
    fun secondProductId(): String? = secondProductId
    fun showSecondaryProduct(): Boolean = showSecondButton
    fun closeButtonType(): CloseButtonType = closeButtonType
    fun closeDelaySeconds(): Int = closeButtonSecondsToAppear
    fun showTextBelowCta(): Boolean = showPriceBelowCta
    fun priceBreakdown(): PriceBreakdown? = priceBreakdown
    fun showCrossedOutPrice(): Boolean = showCrossedOutPrice
    fun badgeType(): BadgeType? = firstProductBadgeType
}
