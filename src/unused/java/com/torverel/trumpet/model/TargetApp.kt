package com.torverel.trumpet.model

import b8.c_2

/**
 * All fields are required; only packageName carries a c_2 annotation, with "package".
 */
internal data class TargetApp(
    val name: String,
    @c_2("package")
    val packageName: String,
    val tagline: String,
)
