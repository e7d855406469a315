package com.torverel.trumpet.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are required; only packageName carries a SerializedName annotation, with "package".
 */
data class TargetApp(
    val name: String,
    @SerializedName("package")
    val packageName: String,
    val tagline: String,
)
