/*
 * Loads the Ivory SDK configuration and links user consent to SDK startup, ads, analytics, push
 * notifications and a debug panel. whenConsentCompleted queues callbacks and starts the platform
 * consent process only when none is running. Its completion, posted to the main thread, calls
 * initializeSdk, which marks the SDK initialized, starts ads when AdsManager allows them, starts
 * analytics and notifications, then runs the queue. Once initialized, new callbacks run straight
 * from the queue. loadConfig also registers the debug render listener. The shared flags and the
 * queue are plain fields with no locking.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.sound.AdsManager
import com.torverel.ivorysdk.core.Ivory_Java
import com.torverel.ivorysdk.core.PlatformHelper
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.HomeActivity
import trumpet.Trumpet
import trumpet.deeplink.DeeplinkRouter
import trumpet2.DebugMenu
import ui.NotificationHelper

object SdkBootstrap {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Holds callbacks until consent finishes; runPendingCallbacks takes and clears them.
     */
    private var pendingCallbacks = mutableListOf<() -> Unit>()
    /**
     * True from the start of a consent process until its completion is handled, so a second caller
     * does not start another one.
     */
    private var consentFlowInProgress = false
    private var initialized = false

    @JvmStatic
    fun emitEvent(event: String) {
        Ivory_Java.Instance.Events.Emit(event)
    }

    @JvmStatic
    fun loadConfig(context: Context) {
        // Any exception while reading or loading the config is caught and dropped, and
        // registerDebugListener below still runs.
        try {
            val stream = context.resources.openRawResource(R.raw.ivory_config)
            val bytes = stream.readBytes()
            stream.close()
            Ivory_Java.Instance.LoadConfig(String(bytes, Charsets.UTF_8))
        } catch (e: Exception) {
        }
        registerDebugListener()
    }

    @JvmStatic
    fun whenConsentCompleted(onCompletion: () -> Unit) {
        // The callback is queued first on every path, so it runs either in the drain just below or
        // in the one at the end of initializeSdk.
        pendingCallbacks.add(onCompletion)

        if (initialized) {
            runPendingCallbacks()
            return
        }

        // A caller arriving during consent only queues its callback; the drain after
        // initialization runs it.
        if (consentFlowInProgress) {
            return
        }

        consentFlowInProgress = true

        PlatformHelper.Instance.StartConsentProcess {
            // Posting makes the flag reset and SDK startup run on the main thread, whatever thread
            // the consent completion uses.
            mainHandler.post {
                consentFlowInProgress = false
                initializeSdk()
            }
        }
    }

    private fun initializeSdk() {
        // Set first, so sdkIsInitialized reads true and whenConsentCompleted drains directly even
        // while the steps below run.
        initialized = true
        val instance = Ivory_Java.Instance

        if (AdsManager.shouldShowAds()) {
            instance.Ads.Initialize()
        }

        instance.Analytics.Initialize()

        registerNotificationListener()

        runPendingCallbacks()
    }

    private fun registerNotificationListener() {
        val instance = Ivory_Java.Instance

        instance.Notifications.Initialize()
        instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.NOTIFICATIONS_MESSAGE_Received) { _, json ->
            val activity = PlatformHelper.Instance.GetActivity() ?: return@AddSystemEventListener
            val data = NotificationHelper.parseNotificationData(json)

            data ?: return@AddSystemEventListener

            // A null or blank deeplink opens HomeActivity. Otherwise the router's intent is used,
            // falling back to the helper's deeplink intent; for example, deeplink "" leads to
            // HomeActivity.
            val intent = data.deeplink
                .takeIf { !it.isNullOrBlank() }
                ?.let { DeeplinkRouter.intentForDeeplink(activity, it) ?: NotificationHelper.buildDeeplinkIntent(activity, it) }
                ?: Intent(activity, HomeActivity::class.java)

            NotificationHelper.showNotificationFromJson(
                context = activity,
                json = json,
                smallIcon = R.drawable.ic_notification_small_playing,
                accentColor = activity.resources.getColor(R.color.notif_icon_background),
                targetIntent = intent,
                notificationId = 1001
            )
        }
    }

    private fun runPendingCallbacks() {
        // Posted, so callbacks never run inside the caller's stack; the queue empties, then the
        // callbacks it held run, and one queued meanwhile runs in its own post.
        mainHandler.post {
            val callbacks = pendingCallbacks.toList()
            pendingCallbacks.clear()
            callbacks.forEach { it() }
        }
    }

    private fun debugMenu(): Boolean {
        val instance = Ivory_Java.Instance

        if (instance.Debug.ImGuiButton("Show Trumpet Debug Menu")) {
            val activity = PlatformHelper.Instance.GetActivity()
            // runOnUiThread moves opening the panel onto the activity's UI thread, because this
            // code runs from the debug render listener.
            activity?.runOnUiThread {
                showDebugPanel(activity)
            }
        }

        val playPass = PlayPassManager.isPlayPassEnabled()
        instance.Debug.ImGuiText("Play Pass status: ${ if (playPass) "Enabled" else "Disabled" }")
        // The label and status both come from the value read at the top of this pass, so a click
        // flips it to the opposite state.
        if (instance.Debug.ImGuiButton(if (playPass) "Disable Play Pass" else "Enable Play Pass")) {
            PlayPassManager.setPlayPassEnabled(!playPass)
            instance.Debug.ImGuiText("DONE")
        }
        instance.Debug.ImGuiText("Restart the app so changes can take effect")
        return false
    }

    private fun showDebugPanel(activity: Activity) {
        // Trumpet state is cleared before the debug menu opens.
        Trumpet.getOrCreateInstance(activity)
            .clearState(activity)
        DebugMenu.show(activity)
    }

    fun hasPerformanceConsent(): Boolean =
        Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven

    @JvmStatic
    val sdkIsInitialized: Boolean
        get() = initialized

    private fun registerDebugListener() {
        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.DEBUG_RenderDebug) { _, _ ->
            debugMenu()
        }
    }
}
