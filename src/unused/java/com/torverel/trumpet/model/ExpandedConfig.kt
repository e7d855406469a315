package com.torverel.trumpet.model

/**
 * Configuration Model for Expanded Message
 */
internal data class ExpandedConfig(
    val title:          TextConfig,
    val subtitle:       TextConfig,
    val message:        TextConfig,
    val ctaButton:      CtaButtonConfig
)
