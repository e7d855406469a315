package config

/**
 * The paywall's configuration: its two subscriptions and how the tray shows them.
 */
object PaywallConfigSource {
    val paywallJson: String = """
        {
          "firstProductId": "premium_yearly",
          "secondProductId": "premium_monthly",
          "showSecondButton": true,
          "closeButtonType": "TOP_BUTTON",
          "closeButtonSecondsToAppear": 0,
          "showPriceBelowCta": true,
          "priceBreakdown": "MONTHLY",
          "showCrossedOutPrice": false,
          "firstProductBadgeType": "DISCOUNT_PERCENTAGE"
        }
    """.trimIndent()
}
