/*
 * Wraps a single required color, kept as a string rather than a parsed color.
 */
package io.torverel.marketing.promo.model

data class ColorContainer(
    val color: String
)
