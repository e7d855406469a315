/*
 * Holds the two optional color strings for the top and bottom of a gradient.
 */
package io.torverel.marketing.promo.model

data class Gradient(
    val topColor: String?,
    val bottomColor: String?
)
