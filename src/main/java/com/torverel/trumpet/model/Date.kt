package com.torverel.trumpet.model

import java.text.DateFormat
import java.text.SimpleDateFormat

@JvmInline
value class Date(private val value: String) {
    // Parses the "yyyy-MM-dd" value into epoch milliseconds, 0 when it cannot be parsed
    fun getDateLong(): Long {
        // Built on each call because SimpleDateFormat is not thread-safe; parsing uses the default
        // time zone.
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd")
        return try {
            val date = format.parse(value)
            date?.time ?: 0L
        } catch (e: Throwable) {
            e.printStackTrace()
            0L
        }
    }
}
