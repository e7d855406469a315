package net.syvovel.relaxsounds

import android.app.Application
import app.reminder.ReminderScheduler
import app.util.PreferenceStore
import net.syvovel.relaxsounds.modules.ModulesManager
import org.robolectric.RuntimeEnvironment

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
        val app = RuntimeEnvironment.getApplication()
        MyApplication.initialize(app)
        return app
    }

    private fun setStatic(type: Class<*>, name: String, value: Any?) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}
