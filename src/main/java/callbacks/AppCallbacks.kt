/*
 * Counts started minus stopped activities with one lifecycle listener, and runs every registered
 * callback each time that count goes from 0 to 1. initialize must run before foreground returns
 * can be seen. The callback list is read only at that moment, so callbacks can be registered
 * before or after initialize.
 */
package callbacks

import android.app.Activity
import android.app.Application
import android.os.Bundle
import net.syvovel.relaxsounds.MyApplication

/**
 * Callbacks run each time the app comes back to the foreground (its first screen starts after
 * all were stopped).
 */
object AppCallbacks {

    private val callbacks = mutableListOf<() -> Unit>()
    private var startedScreens = 0
    private var application: Application? = null

    /**
     * Watches the running app's screens, once per app.
     */
    @JvmStatic
    fun initialize() {
        val app = MyApplication.getInstance() as Application
        // Compared by identity, so calling initialize again for the same application adds no
        // second listener, while a different application object resets the count.
        if (app === application) return
        application = app
        startedScreens = 0
        app.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityStarted(activity: Activity) {
                    startedScreens++
                    if (startedScreens == 1) {
                        // A copy of the list is iterated, so a callback may register or unregister
                        // without breaking the loop.
                        callbacks.toList().forEach { it() }
                    }
                }

                override fun onActivityStopped(activity: Activity) {
                    startedScreens--
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
    }

    @JvmStatic
    fun register(callback: () -> Unit) {
        // Duplicates are kept, so a lambda added twice runs twice, and each unregister call
        // removes one copy.
        callbacks.add(callback)
    }

    @JvmStatic
    fun unregister(callback: () -> Unit) {
        callbacks.remove(callback)
    }
}
