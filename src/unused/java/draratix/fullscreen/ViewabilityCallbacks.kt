package draratix.fullscreen

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.fullscreen.f_2

/** Default implementations of the viewability callbacks; they do nothing. */
object ViewabilityCallbacks {
    /**
     * The annotation keeps these signatures intact, while the empty bodies make every call a
     * no-op.
     */
    @RetainMethodSignature
    inline fun onRelease(viewabilityProvider: f_2) {
    }

    @RetainMethodSignature
    inline fun reportViewability(baseProvider: f_2, percentViewed: Float, token: String, viewingId: String) {
    }
}
