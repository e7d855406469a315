/*
 * Holds an optional image url plus optional width and height numbers.
 */
package io.torverel.marketing.promo.model

data class ImageInfo(
    val url: String?,
    val width: Int?,
    val height: Int?
)
