package com.torverel.trumpet.model

import com.google.gson.annotations.SerializedName

enum class ActionType {
    /**
     * Each constant carries the camelCase string in its SerializedName annotation.
     */
    @SerializedName("openUrl") OPEN_URL,
    @SerializedName("openDeeplink") OPEN_DEEPLINK,
    @SerializedName("openExpanded") OPEN_EXPANDED
}
