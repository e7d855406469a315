package app.reminder

import android.content.Context
import android.content.Intent
import app.util.PreferenceStore
import json.JsonParser
import net.syvovel.relaxsounds.receivers.OnReminderReceiver
import org.json.JSONObject

/**
 * Saves and loads the reminder, and carries it in the alarm's intent.
 */
object ReminderHelper {
    private const val EXTRA_REMINDER = "reminder"

    @JvmStatic
    fun load(): Reminder =
        PreferenceStore.readJsonObject(PreferenceStore.reminderData, JsonParser { Reminder.fromJson(it) })
            ?: Reminder.DEFAULT

    @JvmStatic
    fun save(reminder: Reminder) {
        PreferenceStore.writeJsonObject(PreferenceStore.reminderData, reminder)
    }

    fun intentFor(context: Context, reminder: Reminder): Intent =
        Intent(context, OnReminderReceiver::class.java)
            .putExtra(EXTRA_REMINDER, reminder.toJson().toString())

    /**
     * The reminder the alarm was set for, or the saved one when the intent carries none.
     */
    @JvmStatic
    fun fromIntent(intent: Intent): Reminder =
        intent.getStringExtra(EXTRA_REMINDER)?.let { Reminder.fromJson(JSONObject(it)) } ?: load()
}
