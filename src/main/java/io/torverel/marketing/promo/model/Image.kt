/*
 * Pairs required image info with optional color and type strings; the nested Type enum names the
 * type strings padding and full-bleed.
 */
package io.torverel.marketing.promo.model

data class Image(
    val image: ImageInfo,
    val color: String?,
    val type: String?
) {
    companion object {
        enum class Type(val value: String) {
            PADDING("padding"),
            FULL_BLEED("full-bleed")
        }
    }
}
