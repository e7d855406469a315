package com.torverel.trumpet.model

/**
 * A button action type plus an optional URL or deeplink.
 */
data class CTAAction(
    val type: ActionType,
    val url: String?,
    val deeplink: String?
)
