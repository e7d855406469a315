/*
 * Checks that push messages become notifications whose tap opens the message's deeplink. Ivory
 * messages are emitted as SDK system events after the app starts home, and Firebase messages are
 * delivered as an intent to MessagingService. Each notification's content intent is read back from
 * its pending intent. Ivory messages reuse id 1001 and Firebase ones 1002, so each new message
 * replaces the one before.
 */
package net.syvovel.relaxsounds.push

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.torverel.ivorysdk.core.Ivory_Java
import com.torverel.trumpet.ui.newsfeed.TrumpetNewsfeedActivity
import net.syvovel.relaxsounds.AppProcess
import net.syvovel.relaxsounds.HomeActivity
import net.syvovel.relaxsounds.idle
import net.syvovel.relaxsounds.launchHome
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Push messages, from Ivory's message event (handled by SdkBootstrap once the SDK is set up) and from
 * Firebase's messaging service, become notifications whose tap follows the message's deeplink.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class PushMessageTest {

    private lateinit var app: Application
    /**
     * Read afresh on each use, so every check sees the manager's current notifications.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun startApp() {
        app = AppProcess.start()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun ivoryMessage(title: String, deeplink: String?): String {
        // info holds the inner object as a JSON string, not as a nested object.
        val info = JSONObject().put("notification", JSONObject().put("title", title).put("body", "body"))
        // The deeplink goes under data only when given, so null yields a message with no link.
        if (deeplink != null) info.put("data", JSONObject().put("deeplink", deeplink))
        return JSONObject().put("info", info.toString()).toString()
    }

    private fun tapOf(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun ivoryMessagesPostNotificationsThatOpenTheirDeeplinkOrElseHome() {
        launchHome()
        val events = Ivory_Java.Instance.Events

        events.SystemEmit(Ivory_Java.SystemEvents.NOTIFICATIONS_MESSAGE_Received, ivoryMessage("News", "trumpet://newsfeed"))
        val news = notifications.getNotification(1001)!!
        assertEquals("News", news.extras.getString(Notification.EXTRA_TITLE))
        // A trumpet newsfeed link opens the news feed activity directly.
        assertEquals(TrumpetNewsfeedActivity::class.java.name, tapOf(news).component?.className)

        events.SystemEmit(Ivory_Java.SystemEvents.NOTIFICATIONS_MESSAGE_Received, ivoryMessage("Web", "https://example.org/a"))
        val web = tapOf(notifications.getNotification(1001)!!)
        // A web link becomes a view intent on that URL.
        assertEquals(Intent.ACTION_VIEW to "https://example.org/a", web.action to web.dataString)

        events.SystemEmit(Ivory_Java.SystemEvents.NOTIFICATIONS_MESSAGE_Received, ivoryMessage("Plain", null))
        // With no deeplink the tap falls back to home.
        assertEquals(HomeActivity::class.java.name, tapOf(notifications.getNotification(1001)!!).component?.className)
    }

    private fun firebasePush(link: String) {
        val push = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("gcm.notification.title", "News")
            .putExtra("gcm.notification.body", "body")
            .putExtra("gcm.notification.link", link)
        // Start id 1 delivers the push intent to the service's start handling.
        Robolectric.buildService(MessagingService::class.java, push).create().startCommand(0, 1)
    }

    @Test
    fun aFirebaseMessageWithANewsfeedDeeplinkPostsANotificationThatOpensTheNewsFeedThroughHome() {
        firebasePush("trumpet://newsfeed")

        val posted = notifications.getNotification(1002)!!
        assertEquals("News", posted.extras.getString(Notification.EXTRA_TITLE))
        val tap = tapOf(posted)
        // Unlike the Ivory path, the Firebase tap goes through home first.
        assertEquals(HomeActivity::class.java.name, tap.component?.className)

        val home = launchHome(tap)
        // generateSequence takes started activities off the queue until none are left, so opened
        // lists every activity home started; the feed must appear exactly once.
        val opened = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(1, opened.count { it == TrumpetNewsfeedActivity::class.java.name })

        // The next message replaces it, and its tap follows the new link.
        firebasePush("trumpet://expanded/sleep-stories")
        // Same id 1002, so the notification is replaced, and the link travels as the deeplink
        // extra.
        assertEquals("trumpet://expanded/sleep-stories", tapOf(notifications.getNotification(1002)!!).getStringExtra("deeplink"))
    }
}
