package io.torverel.marketing.promo.model

import b8.c_2

/**
 * The url is nullable, so callers must handle a missing link.
 */
data class ActionUrl(
    @field:c_2("android")
    val url: String?
)
