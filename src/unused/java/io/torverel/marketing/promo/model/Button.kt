package io.torverel.marketing.promo.model

import b8.c_2

data class Button(
    val action: String?,
    val actionUrl: String?,
    val text: String?,
    @field:c_2("color")
    val textColor: String?,
    val image: ImageInfo?,
    @field:c_2("buttonColor")
    val backgroundColor: String?,
    val backgroundGradient: Gradient?,
    val cornerRadius: Int?
) {
    companion object {
        /**
         * The value strings are what action is compared against; an action matching neither is not
         * one of these.
         */
        enum class Action(val value: String) {
            OPEN_URL("openUrl"),
            PURCHASE_PRODUCT("openPaymentTray")
        }
    }
}
