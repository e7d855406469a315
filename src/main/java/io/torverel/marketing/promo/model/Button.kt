/*
 * Describes a button's label, colors, image, gradient, corner radius and action; Gson reads the
 * JSON keys color into textColor and buttonColor into backgroundColor.
 */
package io.torverel.marketing.promo.model

import com.google.gson.annotations.SerializedName

data class Button(
    val action: String?,
    val actionUrl: String?,
    val text: String?,
    @field:SerializedName("color")
    val textColor: String?,
    val image: ImageInfo?,
    @field:SerializedName("buttonColor")
    val backgroundColor: String?,
    val backgroundGradient: Gradient?,
    val cornerRadius: Int?
) {
    companion object {
        /**
         * Each constant's value is its matching action string; for example, PURCHASE_PRODUCT pairs
         * with openPaymentTray.
         */
        enum class Action(val value: String) {
            OPEN_URL("openUrl"),
            PURCHASE_PRODUCT("openPaymentTray")
        }
    }
}
