/*
 * Checks that only ACTION_MY_PACKAGE_REPLACED sets the stored flag marking the app as updated,
 * while a boot broadcast leaves it false.
 */
package net.syvovel.relaxsounds.receivers

import android.content.Intent
import app.util.PreferenceStore
import net.syvovel.relaxsounds.AppProcess
import net.syvovel.relaxsounds.idle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateReceiverTest {

    @Test
    fun thePackageReplacedBroadcastMarksTheAppUpdatedAndOtherBroadcastsDoNot() {
        val app = AppProcess.start()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        // Also handed to the receiver directly, so the check covers its handling of boot and not
        // only whether it is registered.
        UpdateReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertFalse(PreferenceStore.read(PreferenceStore.appUpdatedAtLeastOnce))

        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        idle()
        assertTrue(PreferenceStore.read(PreferenceStore.appUpdatedAtLeastOnce))
    }
}
