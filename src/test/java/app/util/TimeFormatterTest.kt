package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeFormatterTest {

    @Test
    fun showsHoursOnlyWhenThereAreSome() {
        assertEquals("01:05", TimeFormatter.formatDuration(65))
        assertEquals("1:02:05", TimeFormatter.formatDuration(3725))
        assertEquals("00:00", TimeFormatter.formatDuration(0))
    }
}
