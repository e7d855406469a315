/*
 * Sets up the cross-promo carousel SDK at startup and decides, per placement, whether a carousel
 * shows. initialize must run first, because every other call here fetches the instance through
 * requireInstance.
 */
package app.setup

import app.config.RemoteConfig
import app.sound.AdsManager
import app.util.PlayPassManager
import com.torverel.trumpet.model.App
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.MyApplication
import trumpet.Trumpet

// Cross-promo carousel SDK setup and per-placement feature-flag checks.
object CarouselManager {

    /**
     * Registers the app with its ad-free state and the device's country and language, passes
     * AnalyticsTracker for events and ConsentManager for consent, then requests promos and sets
     * both titles.
     */
    fun initialize(application: MyApplication) {
        Trumpet.createInstance(application)
        val locale = application.resources.configuration.locale
        Trumpet.requireInstance().initialize(
            application,
            App(
                "Meditation Music",
                "com.example.meditationsounds",
                AdsManager.isAdFree(),
                locale.country,
                locale.language
            ),
            AnalyticsTracker,
            ConsentManager
        )
        Trumpet.requireInstance().refreshPromos()

        val discoverTitle = application.getString(R.string.discover)
        Trumpet.requireInstance().setFooterTitle(discoverTitle)
        // The header shows the same title as the footer.
        Trumpet.requireInstance().setHeaderTitle(discoverTitle)
    }

    fun addListener(listener: Trumpet.TrumpetListener) {
        Trumpet.requireInstance().addListener(listener)
    }

    fun removeListener(listener: Trumpet.TrumpetListener) {
        Trumpet.requireInstance().removeListener(listener)
    }

    // Placement tags of the home and settings carousels.
    @JvmStatic
    val homeCarouselTag: String = "carousel_home"

    @JvmStatic
    val settingsCarouselTag: String = "carousel_settings"

    /**
     * A carousel shows only when its remote flag is on and hasPlayPassAccess is false; a flag of
     * true with access of true gives false.
     */
    fun isHomeCarouselEnabled() =
        RemoteConfig.isHomeCarouselFlag() && !PlayPassManager.hasPlayPassAccess()

    fun isSettingsCarouselEnabled() =
        RemoteConfig.isSettingsCarouselFlag() && !PlayPassManager.hasPlayPassAccess()
}
