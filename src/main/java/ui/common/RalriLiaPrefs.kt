/*
 * Reads and writes boolean flags in one private shared-preferences file: a do-not-show-again flag
 * per type and a single email-submitted flag, both false until set.
 */
package ui.common

import android.content.Context
import android.content.SharedPreferences
import app.ralrilia.RalriLiaType

object RalriLiaPrefs {
    /**
     * One key per type, built from its typeName, so types with the same typeName share one flag.
     */
    private val RalriLiaType.doNotShowAgainKey: String get() =
        "io.torverel.email.collection.KEY_DO_NOT_SHOW_AGAIN_${this.typeName}"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("io.torverel.email.collection.prefs", Context.MODE_PRIVATE)

    fun isDoNotShowAgain(context: Context, uiType: RalriLiaType): Boolean =
        prefs(context).getBoolean(uiType.doNotShowAgainKey, false)

    fun isEmailSubmitted(context: Context): Boolean =
        prefs(context).getBoolean("io.torverel.email.collection.KEY_EMAIL_SUBMITTED", false)

    /**
     * apply() writes to disk asynchronously, but readers see the new value at once.
     */
    fun setDoNotShowAgain(context: Context, uiType: RalriLiaType, value: Boolean) {
        prefs(context)
            .edit()
            .putBoolean(uiType.doNotShowAgainKey, value)
            .apply()
    }

    fun setEmailSubmitted(context: Context, value: Boolean) {
        prefs(context)
            .edit()
            .putBoolean("io.torverel.email.collection.KEY_EMAIL_SUBMITTED", value)
            .apply()
    }
}
