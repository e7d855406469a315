/*
 * Holds only a title string, with no color field, unlike Text.
 */
package com.torverel.trumpet.model

data class TitleConfig(
    val text: String,
)
