/*
 * Handles a reminder alarm. It reads the Reminder carried by the intent and posts a notification
 * when today's day of week is one of its weekDays. It then asks ReminderScheduler to schedule
 * reminders again, whether or not anything was shown. A null intent ends the call with nothing
 * done, and a null context skips both posting and rescheduling.
 */
package net.syvovel.relaxsounds.receivers

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.reminder.Reminder
import app.reminder.ReminderHelper
import app.reminder.ReminderScheduler
import app.util.NotificationPermissions
import java.util.Calendar
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.HomeActivity
import ui.PendingIntentFlags

class OnReminderReceiver : BroadcastReceiver() {

    companion object {

        /**
         * A fixed id, so each reminder notification replaces any earlier one still showing.
         */
        private const val NOTIFICATION_ID = 3003
    }

    /**
     * On Android O and later a notification posts only to an existing channel, so this runs before
     * every post; the id "Reminders" must match the one given to the builder.
     */
    private fun createReminderChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.reminder)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("Reminders", name, importance)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun isReminderDay(reminder: Reminder): Boolean {
        val calendar = Calendar.getInstance()
        // Calendar numbers days from 1 for Sunday to 7 for Saturday in the default time zone, so
        // weekDays must use that numbering.
        val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
        return reminder.weekDays.contains(weekDay)
    }

    /**
     * The lint check is suppressed because the permission is tested on the first line, and the
     * method returns silently without it.
     */
    @SuppressLint("MissingPermission")
    private fun showReminderNotification(context: Context) {
        if (!NotificationPermissions.hasNotificationPermission(context)) return

        createReminderChannel(context)

        val intent = HomeActivity.createReminderIntent(context)
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK makes a
        // tap open HomeActivity on a fresh task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(
            context, 0,
            intent, PendingIntentFlags.withMutability(0)
        )

        val builder = NotificationCompat.Builder(context, "Reminders")
            .setSmallIcon(R.drawable.ic_lotus)
            .setContentTitle(context.getString(R.string.reminder_title))
            .setContentText(context.getString(R.string.reminder_notification))
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    context.getString(R.string.reminder_notification_full)
                )
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        val reminder = ReminderHelper.fromIntent(intent)
        if (isReminderDay(reminder)) {
            if (context == null) {
                return
            }
            showReminderNotification(context)
        }

        if (context == null) {
            return
        }
        scheduleReminders(context)
    }

    private fun scheduleReminders(context: Context) {
        ReminderScheduler.getInstance(context).scheduleReminders()
    }
}
