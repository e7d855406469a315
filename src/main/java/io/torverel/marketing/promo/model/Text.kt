package io.torverel.marketing.promo.model

/**
 * A text with its colours; terms and privacy links also carry a url. Every field may be absent.
 */
data class Text(
    val text: String?,
    val color: String?,
    val backgroundColor: String?,
    val url: String?
)
