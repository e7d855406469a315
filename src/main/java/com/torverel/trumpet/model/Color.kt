/*
 * Wraps a color string; colorInt parses it with android.graphics.Color.parseColor.
 */
package com.torverel.trumpet.model

@JvmInline
value class Color(
    val value: String
) {
    val colorInt get() = android.graphics.Color.parseColor(value)
}
