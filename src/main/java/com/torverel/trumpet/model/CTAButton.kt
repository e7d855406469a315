package com.torverel.trumpet.model

/**
 * Button text, optional colors, the Android action and an optional hide setting.
 */
data class CTAButton(
    val text: String? = null,
    val textColor: Color?,
    val backgroundColor: Color?,
    val androidAction: CTAAction,
    val hide: Hide?
)
