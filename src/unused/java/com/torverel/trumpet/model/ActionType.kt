package com.torverel.trumpet.model

import b8.c_2

enum class ActionType {
    /**
     * Each constant carries the camelCase string in its c_2 annotation.
     */
    @c_2("openUrl") OPEN_URL,
    @c_2("openDeeplink") OPEN_DEEPLINK,
    @c_2("openExpanded") OPEN_EXPANDED
}
