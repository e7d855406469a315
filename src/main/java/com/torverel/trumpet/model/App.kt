package com.torverel.trumpet.model

/**
 * App identity, subscriber flag, country code and language.
 */
data class App(
    val name: String,
    val packageName: String,
    val isSubscriber: Boolean,
    val countryCode: String,
    val language: String
)
