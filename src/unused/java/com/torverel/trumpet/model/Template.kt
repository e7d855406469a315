package com.torverel.trumpet.model

import b8.c_2

/**
 * Each constant is tagged with a lowercase c_2 value, differing from its own name.
 */
internal enum class Template {
    @c_2("template_1")
    TEMPLATE_1,

    @c_2("template_2")
    TEMPLATE_2,
}
