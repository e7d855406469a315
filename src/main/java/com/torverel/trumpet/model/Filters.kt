/*
 * Groups targeting conditions: platforms, app and country lists to include or exclude, and an
 * optional time window.
 */
package com.torverel.trumpet.model

data class Filters(
    val active: Boolean? = true,

    val platform: List<String>?,

    // Conditions
    val includeInApps: List<String>?,
    val excludeFromApps: List<String>?,
    val includeInCountries: List<String>?,
    val excludeFromCountries: List<String>?,
    val startAt: Date? = null,
    val endAt: Date? = null,
)
