package premium

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The premium (ad-free) state the screens react to. Listeners hear each new state on the attached
 * activity's main thread; while no activity is attached, they are not called.
 */
object PremiumManager {

    fun interface Listener {
        fun onPremiumStateChanged()
    }

    private val listeners = mutableListOf<Listener>()
    private var activity: WeakReference<Activity>? = null
    private var adFree = false

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener?) {
        listeners.remove(listener)
    }

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    /**
     * Only the attached activity detaches itself.
     */
    fun detach(activity: Activity) {
        if (this.activity?.get() === activity) {
            this.activity = null
        }
    }

    fun setAdFree(adFree: Boolean) {
        this.adFree = adFree
        val host = activity?.get() ?: return
        host.runOnUiThread {
            listeners.toList().forEach { it.onPremiumStateChanged() }
        }
    }

    fun isPremium(): Boolean = adFree
}
