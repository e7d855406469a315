/*
 * Declares extension functions on c_2 for volume, mute, progress, autoplay, messages, scripts and
 * playback state, each with an empty body that ignores its arguments.
 */
package draratix.fullscreen

import com.draratix.android.sdk.fullscreen.c_2

/** Default implementations of the fullscreen commands; they do nothing. */
object FullscreenCommands {
    suspend inline fun c_2.setVolume(volume: Int) {}
    suspend inline fun c_2.setMuted(muted: Boolean) {}
    suspend inline fun c_2.setProgress(progress: Int) {}
    suspend inline fun c_2.setAutoPlay(autoPlay: Boolean) {}
    suspend inline fun c_2.sendMessage(message: String, value: Int) {}

    suspend inline fun c_2.evaluateScript(script: String) {}

    /**
     * reportViewing and hideOverlay are not suspend, so callers can invoke them outside a
     * coroutine.
     */
    inline fun c_2.reportViewing(percentViewed: Float, token: String, viewingId: String) {}

    suspend inline fun c_2.pause() {}
    suspend inline fun c_2.resume() {}
    suspend inline fun c_2.close() {}
    suspend inline fun c_2.finish() {}

    inline fun c_2.hideOverlay() {}
}
