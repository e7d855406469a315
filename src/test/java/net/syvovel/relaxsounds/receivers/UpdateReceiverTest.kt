package net.syvovel.relaxsounds.receivers

import android.content.Intent
import android.os.Looper
import app.util.PreferenceStore
import net.syvovel.relaxsounds.AppProcess
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateReceiverTest {

    @Test
    fun thePackageReplacedBroadcastMarksTheAppUpdatedAndOtherBroadcastsDoNot() {
        val app = AppProcess.start()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        UpdateReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertFalse(PreferenceStore.read(PreferenceStore.appUpdatedAtLeastOnce))

        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PreferenceStore.read(PreferenceStore.appUpdatedAtLeastOnce))
    }
}
