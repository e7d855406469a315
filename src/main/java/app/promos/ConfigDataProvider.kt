/*
 * Supplies the promo GlobalConfig by fetching a map keyed by package name and then by platform,
 * keeping it in ConfigCache and merging its entries field by field. getGlobalConfig fetches only
 * when the cache reports expiry, and retries once in English when a non-English fetch gives
 * nothing. It writes the result back to the cache. getRefreshInterval reads that cache alone and
 * never fetches, so it returns the built-in default until a map has been stored.
 */
package app.promos

import android.content.Context
import android.util.Log
import com.torverel.trumpet.data.api.TrumpetAPI
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.CtaButtonConfig
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.model.ExpandedConfig
import com.torverel.trumpet.model.GlobalConfig
import trumpet.Trumpet

internal object ConfigDataProvider {

    /**
     * Returns the response body, or null when the request throws; a non-successful status is
     * reported to analytics with code, message and headers, and the body is still returned.
     */
    private fun fetchGlobalConfigs(
        context: Context,
        environment: Environment,
        language: String,
    ): Map<String, Map<String, GlobalConfig>>? {
        val url = PromoUrls.getConfigUrl(context, environment, language)

        return try {
            val response = TrumpetAPI.getInstance(context).globalConfigs(url).execute()
            if (!response.isSuccessful) {
                val message = response.message()
                val headers = response.headers().toString()
                Trumpet.getOrCreateInstance(context).analyticsWrapper
                    .logError(url, response.code(), message, headers)
            }
            // This time restarts the period that ConfigCache.isExpired checks; the catch path
            // leaves it unchanged.
            ConfigCache.configsTimestamp = System.currentTimeMillis()

            response.body()
        } catch (t: Throwable) {
            Log.e("ConfigDataProvider", "error loading global configs", t)
            Trumpet.requireInstance().analyticsWrapper
                .logError(url, null, t.message ?: t.toString(), null)

            null
        }
    }

    /**
     * Each field comes from the first non-null source in the order package android, package
     * default, default android, fallback, so fallback is never read once defaultAndroid exists.
     * Button colours differ: the first non-null package button is taken whole, and only a null
     * colour on it falls through to defaultAndroid or fallback. For example, if pkgAndroid has a
     * button with a null textColor and pkgDefault's button has one, the result takes
     * defaultAndroid's textColor.
     */
    private fun mergeConfigs(
        pkgAndroid: GlobalConfig?,
        pkgDefault: GlobalConfig?,
        defaultAndroid: GlobalConfig?,
        fallback: GlobalConfig,
    ): GlobalConfig {
        val refreshIntervalHours = when {
            pkgAndroid != null -> pkgAndroid.refreshIntervalHours
            pkgDefault != null -> pkgDefault.refreshIntervalHours
            defaultAndroid != null -> defaultAndroid.refreshIntervalHours
            else -> fallback.refreshIntervalHours
        }
        val carouselTitle = (pkgAndroid ?: pkgDefault ?: defaultAndroid ?: fallback).carouselTitle
        val title = (pkgAndroid ?: pkgDefault ?: defaultAndroid ?: fallback).title
        val subtitle = (pkgAndroid ?: pkgDefault ?: defaultAndroid ?: fallback).subtitle

        val ctaButtonConfig = CtaButtonConfig(
            (pkgAndroid?.ctaButton ?: pkgDefault?.ctaButton)?.textColor
                ?: (defaultAndroid ?: fallback).ctaButton.textColor,
            (pkgAndroid?.ctaButton ?: pkgDefault?.ctaButton)?.backgroundColor
                ?: (defaultAndroid ?: fallback).ctaButton.backgroundColor,
            (pkgAndroid ?: pkgDefault ?: defaultAndroid ?: fallback).ctaButton.text,
        )

        val expandedConfig = ExpandedConfig(
            (pkgAndroid ?: pkgDefault ?: defaultAndroid ?: fallback).expanded.title,
            (pkgAndroid ?: pkgDefault ?: defaultAndroid ?: fallback).expanded.subtitle,
            (pkgAndroid ?: pkgDefault ?: defaultAndroid ?: fallback).expanded.message,
            CtaButtonConfig(
                (pkgAndroid?.expanded?.ctaButton ?: pkgDefault?.expanded?.ctaButton)?.textColor
                    ?: (defaultAndroid ?: fallback).expanded.ctaButton.textColor,
                (pkgAndroid?.expanded?.ctaButton ?: pkgDefault?.expanded?.ctaButton)?.backgroundColor
                    ?: (defaultAndroid ?: fallback).expanded.ctaButton.backgroundColor,
                (pkgAndroid ?: pkgDefault ?: defaultAndroid ?: fallback).expanded.ctaButton.text,
            ),
        )

        return GlobalConfig(
            refreshIntervalHours,
            carouselTitle,
            title,
            subtitle,
            ctaButtonConfig,
            expandedConfig,
        )
    }

    fun getGlobalConfig(
        context: Context,
        app: App,
        environment: Environment
    ): GlobalConfig {
        val configs = if (ConfigCache.isExpired) {
            fetchGlobalConfigs(context, environment, app.language)
        } else {
            ConfigCache.configs
        }
        // The map is null here only after a fetch returned null, since a cached null counts as
        // expired; a language starting with "en" gets no second attempt.
        val configsToUse = if (configs == null && !app.language.startsWith("en")) {
            fetchGlobalConfigs(context, environment, "en")
        } else configs

        // Storing a null map keeps isExpired true, so the next call fetches again.
        ConfigCache.configs = configsToUse

        val pkg = configsToUse?.get(app.packageName)
        val pkgAndroid = pkg?.get("android")
        val pkgDefault = pkg?.get("default")
        val defaultAndroid = configsToUse?.get("default")?.get("android")

        return mergeConfigs(pkgAndroid, pkgDefault, defaultAndroid, GlobalConfig.DEFAULT)
    }

    /**
     * Follows the same precedence as mergeConfigs for refresh hours, taking the package name from
     * Trumpet.requireInstance().app.
     */
    fun getRefreshInterval(): Int {
        val configs = ConfigCache.configs ?: return GlobalConfig.DEFAULT.refreshIntervalHours

        val app = Trumpet.requireInstance().app
        val pkg = configs[app.packageName]
        val pkgAndroid = pkg?.get("android")
        val pkgDefault = pkg?.get("default")
        val defaultAndroid = configs["default"]?.get("android")

        return pkgAndroid?.refreshIntervalHours
            ?: pkgDefault?.refreshIntervalHours
            ?: defaultAndroid?.refreshIntervalHours
            ?: GlobalConfig.DEFAULT.refreshIntervalHours
    }
}
