/*
 * Adds the mutability flag that API 31 and up require on PendingIntents, immutable unless asked
 * otherwise. Older versions get the base flags unchanged.
 */
package ui

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {

    @JvmStatic
    fun withMutability(baseFlags: Int, mutable: Boolean = false): Int {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (mutable) {
                baseFlags or PendingIntent.FLAG_MUTABLE
            } else {
                baseFlags or PendingIntent.FLAG_IMMUTABLE
            }
        } else {
            baseFlags
        }
    }
}
