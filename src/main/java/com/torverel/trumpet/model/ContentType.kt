package com.torverel.trumpet.model

import com.google.gson.annotations.SerializedName

enum class ContentType {
    /**
     * The SerializedName strings are lower case, unlike the constant names.
     */
    @SerializedName("promotion") PROMOTION,
    @SerializedName("evergreen") EVERGREEN
}
