/*
 * Runs each submitted task on Android's main thread by posting it to a lazily created main-looper
 * Handler.
 */
package trumpet2

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadExecutor : Executor {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private fun obtainHandler(): Handler {
        return handler
    }

    override fun execute(r: Runnable?) {
        // A null Runnable returns early and is never posted.
        obtainHandler().post(r ?: return)
    }
}
