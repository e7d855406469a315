/*
 * Turns Trumpet's screen, carousel, promo, error and email-collection calls into named events with
 * bundled params for the host's Tracker. Every event passes through log, which puts the fixed app
 * fields first. Promo events pass through logPromo, which adds the promo's id, content type,
 * target app, layout and placement. The only shared state is the placement stored by setPlacement,
 * and promo events given a null placement fall back to it. Because of that, setPlacement must run
 * before the expanded-from-* events if they are to carry a placement.
 */
package analytics

import androidx.core.os.bundleOf
import app.analytics.Tracker
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.Promo
import layout.LayoutType
import screens.ScreenType

/**
 * Names Trumpet's and email collection's events and their params, and hands them to the host app's [Tracker]. Every
 * event carries the host app's package and subscriber state.
 */
class AnalyticsWrapper(
    private val provider: Tracker,
    private val app: App,
) {
    /** Placement of the screen last shown; events that name none carry this one. */
    private var placement: String? = null

    /**
     * The caller's pairs are added after the fixed keys, so a param named app or subscriber would
     * replace them. Null values go into the bundle as null entries.
     */
    private fun log(event: String, vararg params: Pair<String, Any?>) {
        provider.logEvent(
            event,
            bundleOf("app" to app.packageName, "subscriber" to app.isSubscriber, *params)
        )
    }

    /**
     * Example: logCarouselShown passes a null placement, so the event carries whatever
     * setPlacement last stored, or null if it was never called. content_type is the enum
     * constant's name in lowercase. target_app is null when the promo has no Android target.
     */
    private fun logPromo(
        event: String,
        promo: Promo,
        layoutType: LayoutType?,
        placement: String?,
        vararg params: Pair<String, Any?>,
    ) = log(
        event,
        "promo_id" to promo.id,
        "content_type" to promo.contentType.name.lowercase(),
        "target_app" to promo.targetAppAndroid?.packageName,
        "layout" to layoutType?.value,
        "placement" to (placement ?: this.placement),
        *params
    )

    /**
     * Logs an event that carries only the app and subscriber fields.
     */
    fun trackEvent(event: String) = log(event)

    /**
     * Only this setter changes the fallback placement. The screen-view and carousel events take a
     * placement but do not store it.
     */
    fun setPlacement(placement: String) {
        this.placement = placement
    }

    fun logScreenView(placement: String, screenType: ScreenType) =
        log("trumpet_screen_view", "placement" to placement, "screen" to screenType.value)

    // Carousel and news feed
    fun logCarouselImpression(placement: String) = log("trumpet_carousel_impression", "placement" to placement)

    fun logCarouselCollapsed(placement: String) = log("trumpet_carousel_collapsed", "placement" to placement)

    fun logCarouselExpanded(placement: String) = log("trumpet_carousel_expanded", "placement" to placement)

    fun logNewsfeedOpened(placement: String) = log("trumpet_newsfeed_opened", "placement" to placement)

    fun logListView(placement: String, layoutType: LayoutType) =
        log("trumpet_list_view", "placement" to placement, "layout" to layoutType.value)

    // Promo cells
    fun logPromoView(promo: Promo, layoutType: LayoutType, placement: String) =
        logPromo("trumpet_promo_view", promo, layoutType, placement)

    /**
     * The position is a whole percent. This event carries a null layout.
     */
    fun logPromoPosition(promo: Promo, percent: Int, placement: String) =
        logPromo("trumpet_promo_position", promo, null, placement, "position_percent" to percent)

    fun trackClick(promo: Promo, layoutType: LayoutType, placement: String) =
        logPromo("trumpet_promo_click", promo, layoutType, placement)

    /**
     * position may be null, and is then sent as a null position_percent entry.
     */
    fun trackAction(promo: Promo, layoutType: LayoutType, placement: String, position: Int?) =
        logPromo("trumpet_promo_action", promo, layoutType, placement, "position_percent" to position)

    fun trackPromoOpened(promo: Promo, layoutType: LayoutType, placement: String) =
        logPromo("trumpet_promo_opened", promo, layoutType, placement)

    fun trackPromoClicked(promo: Promo, layoutType: LayoutType, placement: String, percent: Int) =
        logPromo("trumpet_promo_clicked", promo, layoutType, placement, "position_percent" to percent)

    // Expanded promo
    fun logShown(promo: Promo, layoutType: LayoutType?, placement: String) =
        logPromo("trumpet_expanded_shown", promo, layoutType, placement)

    /**
     * The expanded-from-* events fix the layout by entry point and always take the stored
     * placement. A link-opened promo carries no layout.
     */
    fun logCarouselShown(promo: Promo) = logPromo("trumpet_expanded_from_carousel", promo, LayoutType.CAROUSEL, null)

    fun logNewsfeedShown(promo: Promo) = logPromo("trumpet_expanded_from_newsfeed", promo, LayoutType.NEWSFEED, null)

    fun logPromoShown(promo: Promo) = logPromo("trumpet_expanded_from_link", promo, null, null)

    /**
     * seconds and scroll_percent are sent as given. There is no placement argument, so the stored
     * one is used.
     */
    fun logClick(promo: Promo, seconds: Int, scrollPercent: Int) =
        logPromo("trumpet_expanded_click", promo, null, null, "seconds" to seconds, "scroll_percent" to scrollPercent)

    fun logPromoEvent(promo: Promo, layoutType: LayoutType?, placement: String, seconds: Int) =
        logPromo("trumpet_expanded_cta", promo, layoutType, placement, "seconds" to seconds)

    fun logDismiss(promo: Promo, seconds: Int, scrollPercent: Int) =
        logPromo("trumpet_expanded_dismiss", promo, null, null, "seconds" to seconds, "scroll_percent" to scrollPercent)

    /** A failed content fetch: the error goes to the host's error log and to analytics. */
    fun logError(url: String, code: Int? = null, message: String, headers: String? = null) {
        // When code is null, the error-log line keeps an empty gap between the url and the
        // message. Headers go only to analytics, never to the error log.
        provider.recordError("Trumpet fetch failed: $url ${code ?: ""} $message")
        log("trumpet_error", "url" to url, "code" to code, "message" to message, "headers" to headers)
    }

    // Email collection: one event per form type and action
    fun trackOnboardingImpression() = log("email_collection_onboarding_impression")

    fun trackInAppImpression() = log("email_collection_in_app_impression")

    fun trackPreDiscountImpression() = log("email_collection_pre_discount_impression")

    /**
     * The navigation calls are logged under skip event names.
     */
    fun trackOnboardingNavigation() = log("email_collection_onboarding_skip")

    fun trackInAppNavigation() = log("email_collection_in_app_skip")

    fun trackPreDiscountNavigation() = log("email_collection_pre_discount_skip")

    fun trackOnboardingInvalid() = log("email_collection_onboarding_invalid")

    /**
     * The dismiss calls are logged as dont_show_again events.
     */
    fun trackInAppDismiss() = log("email_collection_in_app_dont_show_again")

    fun trackPreDiscountDismiss() = log("email_collection_pre_discount_dont_show_again")

    fun trackOnboardingSubmit(optIn: Boolean) = log("email_collection_onboarding_submit", "opt_in" to optIn)

    fun trackInAppSubmit(optIn: Boolean) = log("email_collection_in_app_submit", "opt_in" to optIn)

    /**
     * Only the pre-discount submit also reports the discount tier flag, alongside opt_in.
     */
    fun trackPreDiscountSubmit(isDiscountTier: Boolean, optIn: Boolean) =
        log("email_collection_pre_discount_submit", "discount_tier" to isDiscountTier, "opt_in" to optIn)
}
