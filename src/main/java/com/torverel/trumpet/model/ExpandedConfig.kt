package com.torverel.trumpet.model

/**
 * Configuration Model for Expanded Message
 */
data class ExpandedConfig(
    val title:          TextConfig,
    val subtitle:       TextConfig,
    val message:        TextConfig,
    val ctaButton:      CtaButtonConfig
)
