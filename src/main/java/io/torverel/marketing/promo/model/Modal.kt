package io.torverel.marketing.promo.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class Modal(
    val name: String?,

    @SerializedName("message_id")
    val messageId: String?,

    @SerializedName("on_shown_event")
    val onCloseIvoryEvent: String?,

    val id: String?,
    val campaignName: String?,
    val backgroundGradient: Gradient?,
    val close: ModalButton?,
    val image: Image?,
    val header: Text?,
    val title: Text,
    val subtitle: Text?,
    val button: ModalButton,
    val button2: ModalButton?,
) {
    companion object {
        /**
         * Returns null instead of throwing when the JSON is malformed or cannot be mapped. Gson
         * fills fields by reflection, so a modal whose title or button key is absent (left null
         * despite the non-null type) is returned as null too.
         */
        @Suppress("SENSELESS_COMPARISON")
        fun fromJson(json: String): Modal? = try {
            Gson().fromJson(json, Modal::class.java)?.takeIf { it.title != null && it.button != null }
        } catch (ex: Exception) {
            null
        }
    }
}
