/*
 * Holds a modal button's text, colors, image, corner radius and action as Gson maps them from
 * JSON, with the color keys renamed onto textColor and backgroundColor.
 */
package io.torverel.marketing.promo.model

import com.google.gson.annotations.SerializedName

data class ModalButton(
    val action: String?,
    val actionUrl: ActionUrl?,
    val text: String?,

    @SerializedName("color")
    val textColor: String?,
    val image: ImageInfo?,

    @SerializedName("buttonColor")
    val backgroundColor: String?,

    val backgroundGradient: Gradient?,
    val cornerRadius: Int?
) {
    companion object {
        /**
         * Each constant carries a raw string in value, separate from the constant's own name.
         */
        enum class Action constructor(val value: String) {
            OPEN_URL("openUrl"),
            PURCHASE_PRODUCT("openPaymentTray")
        }
    }
}
