package net.syvovel.relaxsounds

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.reminder.ReminderScheduler
import app.sound.VolumeController
import app.util.PreferenceStore
import app.util.RatingPrompt
import app.util.SdkBootstrap
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.modules.ModulesManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import premium.PremiumManager

/**
 * Robolectric makes a new Application for each test but keeps one JVM, so the state a real
 * process starts without is cleared here before the app's own start runs again on the new one.
 * The user has passed the first-run screen in an earlier run.
 */
object AppProcess {
    fun start(): Application {
        setStatic(MyApplication::class.java, "initialized", false)
        setStatic(ModulesManager::class.java, "instance", null)
        setStatic(PreferenceStore::class.java, "prefs", null)
        setStatic(ReminderScheduler::class.java, "instance", null)
        setStatic(SdkBootstrap::class.java, "initialized", false)
        setStatic(SdkBootstrap::class.java, "consentFlowInProgress", false)
        setStatic(SdkBootstrap::class.java, "pendingCallbacks", mutableListOf<() -> Unit>())
        setStatic(RatingPrompt::class.java, "requested", false)
        setStatic(VolumeController::class.java, "instance", null)
        // Screens of earlier runs no longer listen for the premium state.
        (PremiumManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        val app = RuntimeEnvironment.getApplication()
        MyApplication.initialize(app)
        PreferenceStore.write(PreferenceStore.eulaAccepted, true)
        return app
    }

    private fun setStatic(type: Class<*>, name: String, value: Any?) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}

/** Runs what was posted to the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Home as the launcher opens it, once the main looper has run what it posted. */
fun launchHome(intent: Intent = Intent(Intent.ACTION_MAIN)): HomeActivity =
    Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idle() }

/** Runs the main looper until the condition holds (some work runs on other threads). */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * Host set-up: the media player learns the app's raw sounds by their place in the app's package,
 * each an hour long so the loops play on; gives each one's resource id.
 */
fun rawSounds(app: Application): Map<DataSource, Int> {
    DataSource.setFileDescriptorTransform { _, offset -> "raw@$offset" }
    return R.raw::class.java.fields.filter { it.name != "ivory_config" }.associate { field ->
        val afd = app.resources.openRawResourceFd(field.getInt(null))
        val source = DataSource.toDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        source to field.getInt(null)
    }
}
