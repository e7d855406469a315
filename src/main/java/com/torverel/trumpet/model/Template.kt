package com.torverel.trumpet.model

import com.google.gson.annotations.SerializedName

/**
 * Each constant is tagged with a lowercase SerializedName value, differing from its own name.
 */
enum class Template {
    @SerializedName("template_1")
    TEMPLATE_1,

    @SerializedName("template_2")
    TEMPLATE_2,
}
