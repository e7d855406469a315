/*
 * Maps three environments to string values; getByValue matches the exact, case-sensitive string
 * and returns null for unknown text.
 */
package com.torverel.trumpet.model

enum class Environment(val value: String) {
    PRODUCTION("production"),
    STAGING("staging"),
    TEST("test");

    companion object {
        fun getByValue(value: String): Environment? {
            return entries.firstOrNull { it.value == value }
        }
    }
}
