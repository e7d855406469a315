/*
 * Turns a JSON string into a PaywallConfig. The two product ids are required, since getString
 * throws JSONException when a key is absent. Every other key is optional and falls back to a fixed
 * default when missing. Enum-valued keys are matched case-insensitively, and an unrecognised name
 * prints a stack trace instead of throwing.
 */
package app.paywall

import app.paywall.model.BadgeType
import app.paywall.model.CloseButtonType
import app.paywall.model.PaywallConfig
import app.paywall.model.PriceBreakdown
import org.json.JSONException
import org.json.JSONObject

object PaywallConfigParser {

    @Throws(JSONException::class)
    fun parseConfig(jsonConfig: String): PaywallConfig {
        // Malformed JSON throws JSONException here, before any field is read.
        val json = JSONObject(jsonConfig)
        val firstProductId = json.getString("firstProductId")
            ?: throw IllegalArgumentException("Invalid JSON - missing firstProductId: $jsonConfig")
        val secondProductId = json.getString("secondProductId")

        // Optional keys are checked with has() first because the typed getters throw when a key is
        // missing; a present key of the wrong type still throws.
        val showSecondButton = if (json.has("showSecondButton")) json.getBoolean("showSecondButton") else true
        val closeButtonType = if (json.has("closeButtonType")) {
            val value = json.getString("closeButtonType")
            // uppercase() lets "top_button" match TOP_BUTTON; an unknown name falls back to
            // TOP_BUTTON, the same value used when the key is absent.
            runCatching { CloseButtonType.valueOf(value.uppercase()) }
                .onFailure { it.printStackTrace() }
                .getOrDefault(CloseButtonType.TOP_BUTTON)
        } else {
            CloseButtonType.TOP_BUTTON
        }

        val closeButtonSecondsToAppear = if (json.has("closeButtonSecondsToAppear")) {
            json.getInt("closeButtonSecondsToAppear")
        } else 0

        val showPriceBelowCta = if (json.has("showPriceBelowCta")) {
            json.getBoolean("showPriceBelowCta")
        } else true

        val priceBreakdown = if (json.has("priceBreakdown")) {
            val value = json.getString("priceBreakdown")
            // An unknown breakdown name yields null, as does a missing key.
            runCatching { PriceBreakdown.valueOf(value.uppercase()) }
                .onFailure { it.printStackTrace() }
                .getOrNull()
        } else null

        val showCrossedOutPrice = if (json.has("showCrossedOutPrice")) {
            json.getBoolean("showCrossedOutPrice")
        } else false

        // A missing key gives DISCOUNT_PERCENTAGE, while a present key with an unrecognised name
        // gives null.
        val badgeType = if (json.has("firstProductBadgeType")) {
            val value = json.getString("firstProductBadgeType")
            runCatching { BadgeType.valueOf(value.uppercase()) }
                .onFailure { it.printStackTrace() }
                .getOrNull()
        } else BadgeType.DISCOUNT_PERCENTAGE

        return PaywallConfig(
            firstProductId = firstProductId,
            secondProductId = secondProductId,
            showSecondButton = showSecondButton,
            closeButtonType = closeButtonType,
            closeButtonSecondsToAppear = closeButtonSecondsToAppear,
            showPriceBelowCta = showPriceBelowCta,
            priceBreakdown = priceBreakdown,
            showCrossedOutPrice = showCrossedOutPrice,
            firstProductBadgeType = badgeType
        )
    }
}
