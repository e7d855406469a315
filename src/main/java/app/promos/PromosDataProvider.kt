/*
 * Loads the promo inbox for an app, reusing the list in PromoCache while it is fresh and otherwise
 * fetching it through the inbox URL from PromoUrls. loadPromos stores the unfiltered list in the
 * cache, filters it for the app, and passes the filtered list to PromoNotifier.show, which updates
 * the new-content and badge flags. Filtering drops inactive, off-platform, off-app, off-country,
 * out-of-date-window, self-promoting and unknown-template promos.
 */
package app.promos

import android.content.Context
import android.util.Log
import com.torverel.trumpet.data.api.TrumpetAPI
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.ContentType
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import trumpet.Trumpet
import trumpet2.TrumpetPrefs
import java.util.Calendar

object PromosDataProvider {

    /**
     * Searches the unfiltered cached list, so it can return promos that filterForApp would drop.
     */
    fun findPromoById(id: String?) =
        PromoCache.promos.firstOrNull { it.id == id }

    private fun fetchPromos(context: Context, environment: Environment, language: String): List<Promo>? {
        val url = PromoUrls.getInboxUrl(context, environment, language)
        return try {
            val response = TrumpetAPI.getInstance(context)
                .messages(url)
                .execute()
            // A non-success response is only logged; the code below still runs and returns
            // whatever promos the body holds.
            if (!response.isSuccessful) {
                Trumpet.getOrCreateInstance(context).analyticsWrapper.logError(
                    url,
                    response.code(),
                    response.message(),
                    response.headers().toString()
                )
            }
            TrumpetPrefs.setInboxVersion(context, response.body()?.version ?: 0)
            // The fetch time is recorded for any response that arrives, but not when the call
            // throws.
            PromoCache.lastFetchTime = System.currentTimeMillis()
            response.body()?.promos
        } catch (t: Throwable) {
            Log.e("PromosDataProvider", "error loading promos", t)
            Trumpet.getOrCreateInstance(context).analyticsWrapper.logError(
                url,
                message = t.message ?: t.toString()
            )
            // Returning null lets loadPromos try the English fallback.
            null
        }
    }

    fun loadPromos(
        context: Context,
        app: App,
        environment: Environment
    ): List<Promo> {
        var promos: List<Promo>? = if (PromoCache.isStale()) {
            fetchPromos(context, environment, app.language)
        } else {
            PromoCache.promos
        }

        // Fall back to English when nothing was found for the app's language
        if (promos.isNullOrEmpty() && !app.language.startsWith("en")) {
            // A fresh cache is never empty, so this only follows a fetch; the English result
            // replaces the first one even if it is null too.
            promos = fetchPromos(context, environment, "en")
        }

        // Null becomes an empty list, which keeps PromoCache stale and forces a fetch on the next
        // load.
        PromoCache.promos = promos ?: emptyList()
        val filtered = filterForApp(PromoCache.promos, app)
        PromoNotifier.show(context, filtered)
        return filtered
    }

    private fun filterForApp(promos: List<Promo>, app: App): List<Promo> {

        // One timestamp is used, so every promo is checked against the same instant.
        val now = Calendar.getInstance().timeInMillis

        return promos.filter { promo ->

            if (promo.filters?.active == false) return@filter false
            // A null or empty list places no restriction; a non-empty list must contain the value.
            // The app and country checks below follow the same rule, and exclusion lists drop a
            // match instead.
            if (promo.filters?.platform != null &&
                promo.filters?.platform?.isNotEmpty() == true &&
                promo.filters?.platform?.contains("android") != true
            ) return@filter false
            if (promo.filters?.includeInApps != null &&
                promo.filters?.includeInApps?.isNotEmpty() == true &&
                promo.filters?.includeInApps?.contains(app.packageName) != true
            ) return@filter false
            if (promo.filters?.excludeFromApps != null &&
                promo.filters?.excludeFromApps?.isNotEmpty() == true &&
                promo.filters?.excludeFromApps?.contains(app.packageName) == true
            ) return@filter false
            if (promo.filters?.includeInCountries != null &&
                promo.filters?.includeInCountries?.isNotEmpty() == true &&
                promo.filters?.includeInCountries?.contains(app.countryCode.lowercase()) != true
            ) return@filter false
            if (promo.filters?.excludeFromCountries != null &&
                promo.filters?.excludeFromCountries?.isNotEmpty() == true &&
                promo.filters?.excludeFromCountries?.contains(app.countryCode.lowercase()) == true
            ) return@filter false

            // A missing or zero date leaves that side of the window open; both bounds are
            // inclusive, so now equal to startAt or endAt passes.
            val startAt = promo.filters?.startAt?.getDateLong() ?: 0L
            if (startAt > 0) {
                if (now < startAt) return@filter false
            }

            val endAt = promo.filters?.endAt?.getDateLong() ?: 0L
            if (endAt > 0) {
                if (now > endAt) return@filter false
            }

            // Subscribers do not see promotions whose Android target is the app they are already
            // using.
            if (app.isSubscriber) {
                if (promo.contentType == ContentType.PROMOTION &&
                    promo.targetAppAndroid?.packageName == app.packageName
                ) return@filter false
            }

            // Promos whose template is not a known Template value are dropped.
            if (!Template.values().contains(promo.templateId)) return@filter false

            true
        }
    }

}
