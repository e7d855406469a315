/*
 * Holds message text with an optional color and an optional link.
 */
package com.torverel.trumpet.model

data class ExpandedMessageText(
    val text: String,
    val textColor: Color?,
    val url: String?,
)
