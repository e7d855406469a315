package com.torverel.trumpet.model

import b8.c_2

enum class ContentType {
    /**
     * The c_2 strings are lower case, unlike the constant names.
     */
    @c_2("promotion") PROMOTION,
    @c_2("evergreen") EVERGREEN
}
