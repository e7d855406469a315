/*
 * Describes app-wide display settings: a refresh interval in hours, a carousel title, and text and
 * button styling for both the call-to-action card and the expanded card. The companion object
 * provides a complete built-in default set.
 */
package com.torverel.trumpet.model

/**
 * Every field is required and non-null, so callers must supply a complete set or fall back to
 * DEFAULT.
 */
data class GlobalConfig(
    val refreshIntervalHours: Int,
    val carouselTitle: TitleConfig,

    // CTA Card
    val title: TextConfig,
    val subtitle: TextConfig,
    val ctaButton: CtaButtonConfig,

    // Expanded Card
    val expanded: ExpandedConfig,
) {
    companion object {
        /**
         * The nested arguments are positional, so they depend on the parameter order of the config
         * classes. Reordering same-typed parameters, such as the seven strings in CtaTextConfig,
         * would still compile but would silently swap values.
         */
        val DEFAULT = GlobalConfig(
            refreshIntervalHours = 24,
            carouselTitle = TitleConfig(
                "Discover",
            ),
            // CTA Card
            title = TextConfig(
                Color("#FFFFFF"),
            ),
            subtitle = TextConfig(
                Color("#FFFFFF"),
            ),
            ctaButton = CtaButtonConfig(
                Color("#1B155A"),
                Color("#CCFFFFFF"),
                CtaTextConfig(
                    "Read",
                    "Read",
                    "Get",
                    "Read",
                    "Read",
                    "Get",
                    "Get",
                    false,
                ),
            ),
            // Expanded Card
            expanded = ExpandedConfig(
                TextConfig(
                    Color("#292929"),
                ),
                TextConfig(
                    Color("#4B4F51"),
                ),
                TextConfig(
                    Color("#4B4F51"),
                ),
                CtaButtonConfig(
                    Color("#FFFFFF"),
                    Color("#1B155A"),
                    CtaTextConfig(
                        "Read",
                        "Read",
                        "Upgrade",
                        "Get",
                        "Get",
                        "Get",
                        "Get",
                        false,
                    ),
                ),
            )
        )
    }
}
