package web

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import trumpet.Trumpet
import trumpet2.openUrl

/**
 * Client of Trumpet's web views (banner, promo body, footer ad): the page's own loads stay in the
 * view, a tapped link opens outside it, and a finished page gets the host's consent script.
 */
class TrumpetWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (!request.hasGesture()) return false
        view.context.openUrl(request.url.toString())
        return true
    }

    override fun onPageFinished(view: WebView, url: String?) {
        val adsProvider = Trumpet.getOrCreateInstance(view.context).adsProvider
        if (adsProvider.requiresConsent()) {
            view.evaluateJavascript(adsProvider.getConsentJs(), null)
        }
    }
}

/** A link that asks for a new window (the views allow several) opens outside the view. */
class TrumpetWebChromeClient : WebChromeClient() {
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        val url = view.hitTestResult.extra ?: return false
        view.context.openUrl(url)
        return false
    }
}
