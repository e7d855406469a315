/*
 * Builds the content URLs used by the promo code: the config and inbox JSON paths combine a host,
 * the environment value and a normalized language code, the banner URL depends on the environment,
 * and promo URLs come from the promo itself. A content host stored in TrumpetPrefs replaces the
 * default host for config, inbox and banner URLs.
 */
package app.promos

import android.content.Context
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.model.Promo
import trumpet.Trumpet
import trumpet2.TrumpetPrefs

object PromoUrls {

    private val supportedLanguages = listOf(
        "en",
        "ar",
        "zh",
        "zh-TW",
        "cs",
        "da",
        "nl",
        "fa",
        "fi",
        "fr",
        "de",
        "el",
        "he",
        "hi",
        "hu",
        "id",
        "it",
        "ja",
        "ko",
        "ms",
        "no",
        "pl",
        "pt",
        "ro",
        "ru",
        "sk",
        "es",
        "sv",
        "th",
        "tr",
        "uk",
        "vi"
    )

    // Look up on the exact language, then on its first two characters, then fall back to English
    private fun normalizeLanguage(language: String) = when {
        // An exact match keeps regional codes that are listed, so "zh-TW" stays "zh-TW".
        language in supportedLanguages -> language
        // Otherwise the first two characters are tried, so "pt-BR" becomes "pt", while an unlisted
        // code such as "xx-YY" falls through to "en".
        language.slice(0..1) in supportedLanguages -> language.slice(0..1)
        else -> "en"
    }

    // The content host setting, when set, replaces the given host (see TrumpetPrefs.setContentHost).
    private fun host(context: Context, host: String) = TrumpetPrefs.getContentHost(context) ?: host

    fun getConfigUrl(context: Context, environment: Environment, language: String): String {
        return "${host(context, "https://content.example")}/${environment.value}/${normalizeLanguage(language)}/config_v2.json"
    }

    fun getBannerUrl(context: Context, environment: Environment): String {
        // TEST selects a different default host from every other environment, but a stored content
        // host overrides both, so the environment then has no effect on the result.
        return host(context, if (environment == Environment.TEST) "https://content-test.example" else "https://vendor.example") + "/discover/banner.html"
    }

    fun getPromoUrl(promo: Promo): String? {
        // A promo without a message URL yields null rather than a URL.
        var url = promo.expanded.message.url ?: return null
        // For subscribers every occurrence of the page name is swapped for its "_na" variant;
        // other parts of the URL are kept.
        if (Trumpet.requireInstance().app.isSubscriber) {
            url = url.replace("body_rt.html", "body_rt_na.html")
        }
        return url
    }

    fun getInboxUrl(context: Context, environment: Environment, language: String): String {
        return "${host(context, "https://content.example")}/${environment.value}/${normalizeLanguage(language)}/inbox_v3.json"
    }

}
