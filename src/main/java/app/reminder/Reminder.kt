package app.reminder

import json.JsonSerializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The daily reminder: on or off, its time, and the week days it rings on (1 = Sunday ... 7 =
 * Saturday, as Calendar.DAY_OF_WEEK counts).
 */
data class Reminder(
    val enabled: Boolean,
    val hour: Int,
    val minute: Int,
    val weekDays: Set<Int>
) : JsonSerializable {

    /**
     * Days are written sorted, e.g. {7, 1, 3} as [1, 3, 7], so equal sets give equal JSON.
     */
    override fun toJson(): JSONObject = JSONObject()
        .put("enabled", enabled)
        .put("hour", hour)
        .put("minute", minute)
        .put("weekDays", JSONArray(weekDays.sorted()))

    companion object {
        // Off, 20:00, every day of the week.
        val DEFAULT = Reminder(false, 20, 0, (1..7).toSet())

        // A missing key throws JSONException. Duplicate days collapse into one in the set.
        fun fromJson(json: JSONObject): Reminder {
            val days = json.getJSONArray("weekDays")
            return Reminder(
                json.getBoolean("enabled"),
                json.getInt("hour"),
                json.getInt("minute"),
                (0 until days.length()).map { days.getInt(it) }.toSet()
            )
        }
    }
}
