package trumpet.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torverel.trumpet.ui.expanded.TrumpetExpandedScreenActivity
import com.torverel.trumpet.ui.newsfeed.TrumpetNewsfeedActivity
import com.safedk.android.utils.Logger

/**
 * Handles navigating to a Trumpet screen using a `trumpet://[host]` deeplink.
 *
 * The following screens are supported by this router:
 *
 *  *  Newsfeed Screen (deeplink: `trumpet://newsfeed`)
 *  *  Expanded Screen (deeplink: `trumpet://expanded`, passed on as the intent data)
 */

object DeeplinkRouter {
    /**
     * Starting an activity from a non-Activity context, such as the application, requires
     * FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the screen in its task.
     */
    private fun Intent.withNewTaskFlag(context: Context): Intent {
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return this
    }

    @JvmStatic
    fun intentForDeeplink(context: Context, deeplink: String): Intent? {
        val uri = Uri.parse(deeplink) ?: return null

        // *** Only the trumpet scheme is handled ***

        if (!uri.scheme.equals("trumpet", ignoreCase = false)) {
            return null
        }

        // *** Add support for newsfeed activity ***

        if (uri.host.equals("newsfeed", ignoreCase = false)) {
            return Intent(
                context,
                TrumpetNewsfeedActivity::class.java
            ).withNewTaskFlag(context)
        }

        // *** Add support for expanded screen activity ***

        if (uri.host.equals("expanded", ignoreCase = false)) {
            // The whole URI is kept as intent data so the expanded screen can read its path and
            // query.
            return Intent(
                context,
                TrumpetExpandedScreenActivity::class.java
            ).setData(uri)
                .withNewTaskFlag(context)
        }

        // *** Deeplink could not match to a Trumpet screen ***

        return null
    }

    @JvmStatic
    fun handleDeeplinkIntent(context: Context, intent: Intent?): Boolean {
        // False when the intent is null or the "deeplink" extra is absent or blank.
        val deeplink = intent?.getStringExtra("deeplink")
        if (deeplink.isNullOrBlank()) return false

        // *** Intent data could not match to a deeplink ***

        val intentForDeeplink = intentForDeeplink(context, deeplink) ?: return false
        // The extra is removed only once it resolves, so handling the same intent again returns
        // false; it stays removed even if starting fails.
        intent.removeExtra("deeplink")

        // *** NEWSFEED or EXPANDED activity could not be started ***

        return try {
            // Any exception from starting, such as no matching activity, becomes false instead of
            // propagating.
            context.startActivityWithLog(intentForDeeplink)
            true
        } catch (e: Exception) {
            false
        }
    }

    // Logs the call before starting the activity; a null intent is ignored
    @JvmStatic
    fun Context.startActivityWithLog(intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        startActivity(intent)
    }
}
