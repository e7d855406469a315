/*
 * Groups inline playback callbacks that take a g provider plus event data such as a URL, index,
 * percent, mute flag or reward; every body is empty, so none reads its arguments or returns a
 * value.
 */
package draratix.fullscreen

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.fullscreen.g

/** Default implementations of the playback callbacks; they do nothing. */
object PlaybackCallbacks {

    @RetainMethodSignature
    inline fun onOpenUrl(baseProvider: g, url: String) {
    }

    @RetainMethodSignature
    inline fun onOpenUrlWithIndex(baseProvider: g, url: String, index: Int) {
    }

    @RetainMethodSignature
    inline fun onShow(playbackProvider: g) {
    }

    @RetainMethodSignature
    inline fun onHide(playbackProvider: g) {
    }

    @RetainMethodSignature
    inline fun onComplete(playbackProvider: g) {
    }

    @RetainMethodSignature
    inline fun onClose(playbackProvider: g) {
    }

    /**
     * Progress arrives here as an Int percent, unlike the Float percentViewed taken by
     * reportViewing.
     */
    @RetainMethodSignature
    inline fun onProgress(playbackProvider: g, percent: Int) {
    }

    @RetainMethodSignature
    inline fun onMuteChanged(playbackProvider: g, muted: Boolean) {
    }

    @RetainMethodSignature
    inline fun onRewarded(playbackProvider: g, reward: Int) {
    }
}
