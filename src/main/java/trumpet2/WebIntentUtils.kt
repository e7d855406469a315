/*
 * Extension helpers for opening links and web content. openUrl sends a URL to the deeplink intent
 * from DeeplinkRouter when there is one. Otherwise it opens a Custom Tab for http(s) schemes or an
 * ACTION_VIEW intent for everything else. It logs ActivityNotFoundException and rethrows it only
 * when errReThrow is set. findActivity unwraps ContextWrapper layers so that openUrl can tell
 * whether a new-task flag is needed, and setupWebView sets up a WebView for uncached loading with
 * JavaScript on.
 */
package trumpet2

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import trumpet.deeplink.DeeplinkRouter

fun View.inflaterFor(): LayoutInflater {
    // The inflater is built from the view's own context, so any inflated layout uses that
    // context's theme.
    return LayoutInflater.from(context)
}

/**
 * Opens a URL through a deeplink intent, a Custom Tab for http(s) URLs, or an ACTION_VIEW intent
 */
fun Context.openUrl(url: String?, errReThrow: Boolean = false) {
    // A null url does nothing.
    if (url != null) {
        var intent = DeeplinkRouter.intentForDeeplink(this, url)
        if (intent == null) {
            val data = Uri.parse(url)
            // A string with no scheme has a null scheme here, so it skips the tab and goes to
            // ACTION_VIEW.
            if (data.scheme?.startsWith("http") == true) {
                val tabsIntent = CustomTabsIntent.Builder().build()
                // Outside an activity (the app's or a service's context) the tab needs a new task.
                if (findActivity() == null) {
                    tabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    tabsIntent.launchUrl(this, data)
                } catch (e: ActivityNotFoundException) {
                    Log.e("MM_Trumpet", "Error opening URL $url", e)
                    if (errReThrow) {
                        throw e
                    }
                }
                // Returning here keeps the tab path from also reaching startActivity below.
                return
            }
            // Unlike the tab, the ACTION_VIEW intent always starts in a new task; the deeplink
            // intent is started as DeeplinkRouter returned it.
            intent = Intent(Intent.ACTION_VIEW)
                .setData(data)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // propagates.
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("MM_Trumpet", "Error opening URL $url", e)
            if (errReThrow) {
                throw e
            }
        }
    }
}

fun WebView.setupWebView(webViewClient: WebViewClient, webChromeClient: WebChromeClient) {
    // Passing true also deletes the disk cache, and LOAD_NO_CACHE below keeps later loads off the
    // cache too.
    clearCache(true)
    setLayerType(View.LAYER_TYPE_HARDWARE, null)
    this.webViewClient = webViewClient
    this.webChromeClient = webChromeClient
    settings.apply {
        javaScriptEnabled = true
        // A new window opens only if the given WebChromeClient handles onCreateWindow.
        setSupportMultipleWindows(true)
        cacheMode = WebSettings.LOAD_NO_CACHE
    }
}

fun Context.findActivity(): Activity? {
    var context = this
    // Each wrapper is unwrapped through baseContext until an Activity turns up or the chain
    // reaches a non-wrapper; for example, an Application context unwraps to its base context,
    // which is not an Activity, so the result is null.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext ?: return null
    }
    return null
}
