package app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import app.util.PreferenceStore
import java.util.Calendar
import net.syvovel.relaxsounds.MyApplication
import ui.PendingIntentFlags

/**
 * Sets the alarm for the next reminder and counts the daily check-ins: a visit on the day after
 * the last one extends the streak, a missed day starts it again, and each full week of the streak
 * earns a lotus.
 */
class ReminderScheduler private constructor(private val context: Context) {

    /**
     * Records today's check-in and re-arms the reminder.
     */
    fun refresh() {
        checkIn()
        scheduleReminders()
    }

    fun scheduleReminders() {
        val reminder = ReminderHelper.load()
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, ReminderHelper.intentFor(context, reminder),
            PendingIntentFlags.withMutability(PendingIntent.FLAG_UPDATE_CURRENT)
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (reminder.enabled) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime(reminder), pendingIntent)
        } else {
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * The reminder's time today if it is still ahead, otherwise tomorrow; the receiver checks the
     * week day.
     */
    private fun nextTime(reminder: Reminder): Long {
        val now = Calendar.getInstance()
        val next = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, reminder.hour)
            set(Calendar.MINUTE, reminder.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_YEAR, 1)
        }
        return next.timeInMillis
    }

    private fun checkIn() {
        val today = startOfDay(0)
        val last = PreferenceStore.read(PreferenceStore.lastCheckinDate)
        if (last == today) return

        val streak = if (last == startOfDay(-1)) PreferenceStore.read(PreferenceStore.consecutiveCheckinsCounter) + 1 else 1
        PreferenceStore.write(PreferenceStore.consecutiveCheckinsCounter, streak)
        PreferenceStore.write(PreferenceStore.totalCheckinsCounter, PreferenceStore.read(PreferenceStore.totalCheckinsCounter) + 1)
        PreferenceStore.write(PreferenceStore.lastCheckinDate, today)
        if (streak % 7 == 0) {
            PreferenceStore.write(PreferenceStore.lotusCounter, PreferenceStore.read(PreferenceStore.lotusCounter) + 1)
        }
    }

    private fun startOfDay(daysFromToday: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, daysFromToday)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    companion object {
        private var instance: ReminderScheduler? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ReminderScheduler =
            instance ?: ReminderScheduler(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance(): ReminderScheduler = getInstance(MyApplication.getInstance())
    }
}
