package io.torverel.commons.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportEmailLauncherTest {

    @Test
    fun supportEmailAttachesTheMetadataFileThroughTheProvider() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SupportEmailLauncher.sendSupportEmail(activity, "help@vendor.example",
            SupportEmailLauncher.MM_SupportMetadata("Relax Sounds", null, listOf("annual"), "user-1"))

        var chooser: Intent? = null
        for (attempt in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            chooser = shadowOf(activity).nextStartedActivity
            if (chooser != null) break
            Thread.sleep(50)
        }
        val email = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.action)
        assertEquals("help@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("Relax Sounds Support Android", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Subscriptions: annual"))

        val attachment = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.single()
        assertEquals("content://${MM_FileProvider.getAuthority(activity)}/files/Metadata.txt", attachment.toString())
        val text = activity.contentResolver.openInputStream(attachment)!!.bufferedReader().readText()
        assertTrue(text.contains("Northwind ID: user-1"))
    }
}
