package com.torverel.trumpet.model

/**
 * Colours for the CTA button; its label strings come from the nested text config.
 */
data class CtaButtonConfig(
    val textColor:       Color,
    val backgroundColor: Color,
    val text:            CtaTextConfig    // Text within the CTA button
)
