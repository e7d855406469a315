package net.syvovel.relaxsounds

import android.app.Application
import app.reminder.ReminderScheduler
import app.sound.VolumeController
import app.util.PreferenceStore
import app.util.RatingPrompt
import app.util.SdkBootstrap
import net.syvovel.relaxsounds.modules.ModulesManager
import org.robolectric.RuntimeEnvironment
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
