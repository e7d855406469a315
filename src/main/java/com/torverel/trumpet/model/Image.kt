package com.torverel.trumpet.model

/**
 * Wraps the URL of an image.
 */
@JvmInline
value class Image(val url: String)
