/*
 * Records in preferences that the app has been updated at least once when it gets the broadcast
 * that its own package was replaced.
 */
package net.syvovel.relaxsounds.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.PreferenceStore

class UpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED == intent?.action) {
            PreferenceStore.setAppUpdatedAtLeastOnce(true)
        }
    }
}
