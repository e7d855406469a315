package io.torverel.marketing.promo.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The full-screen marketing promo as the in-app message JSON describes it; keys are the property
 * names unless named otherwise.
 */
data class Promo(
    val id: String?,
    val campaignName: String?,

    @SerializedName("on_shown_event")
    val onCloseIvoryEvent: String?,

    val backgroundGradient: Gradient?,
    val bottomContainer: ColorContainer?,
    val close: Button?,
    val header: Image?,
    val title: Text,
    val subtitle: Text?,
    val features: List<Feature>?,
    val promoTitle: Text?,
    val promoSubtitle: Text?,
    val promoSubtitleRegularPrice: ColorContainer?,
    val promoSubtitlePromoPrice: ColorContainer?,
    val promoProduct: Product?,
    val promoButton: Button?,
    val restore: Button?,
    val legalInfo: Text?,
    val legalInfoLinks: ColorContainer?,
    val termsOfService: Text?,
    val privacyPolicy: Text?,
) {
    companion object {
        /**
         * Returns null instead of throwing when the JSON is malformed or cannot be mapped, or lacks
         * the title, which Gson would leave null despite its non-null type.
         */
        @Suppress("SENSELESS_COMPARISON")
        fun fromJson(json: String): Promo? = try {
            // Gson gives null for empty input, hence the safe call. It fills fields without
            // Kotlin's null checks, so title is checked here.
            Gson().fromJson(json, Promo::class.java)?.takeIf { it.title != null }
        } catch (ex: Exception) {
            // Syntax errors and type mismatches alike end as null. The caller never sees the
            // exception.
            null
        }
    }
}
