/*
 * Holds only a text color, which is non-null here, unlike Text.textColor.
 */
package com.torverel.trumpet.model

data class TextConfig(
    val textColor: Color,
)
