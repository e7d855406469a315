/*
 * Turns a push payload into a system notification and later opens its deeplink.
 * parseNotificationData reads a JSON string into NotificationData. showNotification checks
 * permission, makes sure the channel exists, copies click_action and deeplink into the target
 * intent as extras, and posts a notification that launches that intent. When the activity starts,
 * handleDeeplink reads the deeplink extra and builds a VIEW intent unless its scheme is blocked.
 * It then removes the extra and starts the link.
 */
package ui

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import org.json.JSONObject
import android.app.Activity

object NotificationHelper {

    data class NotificationData(
        val title: String?,
        val body: String?,
        val clickAction: String?,
        val deeplink: String?
    ) {
        override fun toString(): String {
            return "MM_IvoryNotificationData(title=$title, body=$body, clickAction=$clickAction, deeplink=$deeplink)"
        }
    }

    /**
     * The id is derived from the package name, so each app gets its own general channel.
     * createChannel and the notification builder must use this same id.
     */
    private fun getChannelId(context: Context): String {
        return "${context.packageName}.notification.channel.general"
    }

    // Deeplinks with these schemes never get an intent
    private val blockedSchemes = listOf(
        "trumpet"
    )

    /**
     * Channels exist only on API 26 and up. Calling this again with the same id does not add a
     * second channel, so it is safe to run before every notification.
     */
    private fun createChannel(context: Context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getChannelId(context),
                "General",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "General notifications"
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    @JvmStatic
    fun parseNotificationData(json: String?): NotificationData? {
        if (json.isNullOrBlank()) return null
        return try {
            val root = JSONObject(json)
            // The info field holds JSON as a string, so it is parsed a second time. A missing info
            // or notification object makes the whole result null, while a missing data object or
            // field only nulls that one value. Example: info whose notification holds only title
            // "Hi" gives title "Hi" with body, clickAction and deeplink all null.
            val info = JSONObject(root.getString("info"))
            val notification = info.getJSONObject("notification")
            val data = try { info.getJSONObject("data") } catch (_: Exception) { null }

            NotificationData(
                title = try { notification.getString("title") } catch (_: Exception) { null },
                body = try { notification.getString("body") } catch (_: Exception) { null },
                clickAction = try { notification.getString("click_action") } catch (_: Exception) { null },
                deeplink = data?.let { try { it.getString("deeplink") } catch (_: Exception) { null } }
            )
        } catch (_: Exception) {
            null
        }
    }

    @JvmStatic
    fun buildDeeplinkIntent(context: Context, deeplink: String): Intent? {
        val uri = Uri.parse(deeplink) ?: return null
        if (blockedSchemes.contains(uri.scheme)) {
            return null
        }

        return Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).apply {
            // A non-activity context has no task to launch into, so NEW_TASK is needed for
            // startActivity to succeed.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    @JvmStatic
    fun handleDeeplink(context: Context, intent: Intent?): Boolean {
        val deeplink = intent?.getStringExtra("deeplink")
        if (deeplink.isNullOrBlank()) return false

        val deeplinkIntent = buildDeeplinkIntent(context, deeplink) ?: return false

        // The extra is removed only once a usable intent exists. A second call with the same
        // intent then returns false instead of opening the link again.
        intent?.removeExtra("deeplink")

        return try {
            context.startActivity(deeplinkIntent)
            true
        } catch (_: Exception) {
            false
        }
    }

    @JvmStatic
    fun showNotification(
        context: Context,
        data: NotificationData,
        @DrawableRes smallIcon: Int,
        @ColorInt accentColor: Int,
        targetIntent: Intent,
        notificationId: Int,
    ) {
        // On API 33 and up, both the post-notifications permission and the app's notification
        // setting must allow posting. Otherwise the method returns without posting and without an
        // error.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
                || !NotificationManagerCompat.from(context).areNotificationsEnabled()) return
        }

        createChannel(context)

        // This changes the caller's own intent object, so the flag and extras remain on it after
        // the call.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (!data.clickAction.isNullOrBlank()) {
            targetIntent.putExtra("click_action", data.clickAction)
        }
        if (!data.deeplink.isNullOrBlank()) {
            targetIntent.putExtra("deeplink", data.deeplink)
        }

        // The notification replaces an earlier one, so its pending intent takes the new extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            targetIntent,
            PendingIntentFlags.withMutability(PendingIntent.FLAG_UPDATE_CURRENT)
        )

        val notification = NotificationCompat.Builder(context, getChannelId(context))
            .setContentTitle(data.title)
            .setContentText(data.body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setSmallIcon(smallIcon)
            .setColor(accentColor)
            .setAutoCancel(true)
            .build()

        // Posting with an id that is already shown replaces that notification.
        NotificationManagerCompat.from(context).notify(notificationId, notification)
    }

    @JvmStatic
    fun showNotificationFromJson(
        context: Context,
        json: String?,
        @DrawableRes smallIcon: Int,
        @ColorInt accentColor: Int,
        targetIntent: Intent,
        notificationId: Int,
    ) {
        // A payload that fails to parse is dropped silently.
        val data = parseNotificationData(json) ?: return
        showNotification(context, data, smallIcon, accentColor, targetIntent, notificationId)
    }
}
