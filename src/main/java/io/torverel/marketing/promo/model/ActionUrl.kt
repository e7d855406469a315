/*
 * Holds a link that Gson reads from the JSON key android into url.
 */
package io.torverel.marketing.promo.model

import com.google.gson.annotations.SerializedName

data class ActionUrl(
    @field:SerializedName("android")
    val url: String?
)
