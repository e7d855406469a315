package audio.playback

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Random

class SoundScheduleTest {

    @Test
    fun eachIntervalWindowGetsOnePlay() {
        val schedule = SoundSchedule(intArrayOf(1, 2, 3), 1000)
        val rand = Random(7)
        for (window in 0 until 5) {
            schedule.schedule(5000, rand)
            val offset = schedule.nextTime - 5000 - window * 1000L
            assertTrue("window $window offset $offset", offset in 0 until 1000)
        }
        schedule.reset()
        schedule.schedule(9000, rand)
        assertTrue(schedule.nextTime in 9000 until 10000)
    }

    @Test
    fun avoidsRepeatingTheClipWhenAnotherIsDrawn() {
        // Draws 0, 0, 1: the first repeats the current clip, the retry moves on.
        val rand = object : Random() {
            val draws = ArrayDeque(listOf(500, 0, 0, 1))
            override fun nextInt(bound: Int) = draws.removeFirst()
        }
        val schedule = SoundSchedule(intArrayOf(10, 20), 1000)
        schedule.schedule(0, rand)
        assertNotEquals(10, schedule.currentResId)
        assertEquals(20, schedule.currentResId)
    }
}
