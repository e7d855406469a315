package manager

import analytics.AnalyticsWrapper
import app.analytics.Tracker
import com.torverel.trumpet.model.App
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Email collection's hub: the analytics its view reports to, and the listeners (the dialog, the
 * host app) told of a submitted address and of the view closing.
 */
class EmailCollectionManager private constructor() {

    interface RalriLiaListener {
        fun onClosed()
        fun onEmailSubmitted(email: String, optIn: Boolean, isPreDiscount: Boolean)
    }

    /**
     * Copy-on-write lets a listener unregister itself during emitEvent without
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<RalriLiaListener>()
    private var analyticsWrapper: AnalyticsWrapper? = null

    /** Must run (the app does it at start) before the email collection view is shown. */
    fun initialize(analyticsProvider: Tracker, app: App) {
        // A later call replaces the wrapper, so the last call wins.
        analyticsWrapper = AnalyticsWrapper(analyticsProvider, app)
    }

    fun getAnalyticsWrapper(): AnalyticsWrapper =
        checkNotNull(analyticsWrapper) { "EmailCollectionManager.initialize was not called" }

    fun register(listener: RalriLiaListener) {
        // A listener registered twice is still told only once.
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: RalriLiaListener) {
        listeners.remove(listener)
    }

    /** Tells every listener registered now, in registration order. */
    fun emitEvent(event: RalriLiaListener.() -> Unit) {
        // The loop runs over a snapshot, so listeners added or removed meanwhile do not change
        // this pass.
        listeners.forEach { it.event() }
    }

    companion object {
        private val instance = EmailCollectionManager()

        @JvmStatic
        fun getInstance(): EmailCollectionManager = instance
    }
}
