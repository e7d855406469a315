/*
 * Holds one feature entry: a title, a subtitle and an image, all required.
 */
package io.torverel.marketing.promo.model

data class Feature(
    val title: String,
    val subtitle: String,
    val image: ImageInfo
)
