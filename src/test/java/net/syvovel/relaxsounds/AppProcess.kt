package net.syvovel.relaxsounds

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.reminder.ReminderScheduler
import app.sound.VolumeController
import app.util.PreferenceStore
import app.util.RatingPrompt
import app.util.SdkBootstrap
import net.syvovel.relaxsounds.modules.ModulesManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import premium.PremiumManager

/**
 * Robolectric makes a new Application for each test but keeps one JVM, so the state a real
 * process starts without is cleared here before the app's own start runs again on the new one.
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
        return app
    }

    private fun setStatic(type: Class<*>, name: String, value: Any?) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}

/** Home as the launcher opens it, once the main looper has run what it posted. */
fun launchHome(intent: Intent = Intent(Intent.ACTION_MAIN)): HomeActivity =
    Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

/** Runs the main looper until the condition holds (some work runs on other threads). */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
