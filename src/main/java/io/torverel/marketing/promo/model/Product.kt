/*
 * Product offer parsed by Gson, with productId read from androidProductId; a missing
 * discountPercentage stays 0.
 */
package io.torverel.marketing.promo.model

import com.google.gson.annotations.SerializedName

data class Product(
    @SerializedName("androidProductId")
    val productId: String?,

    val discountPercentage: Int
)
