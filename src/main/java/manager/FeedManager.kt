package manager

import android.content.Context
import com.torverel.trumpet.model.Promo
import layout.LayoutType
import listing.AdItem
import listing.ListItem
import listing.PromoItem
import trumpet.Trumpet

/** Builds the rows of the carousel and the news feed from the filtered promos. */
object FeedManager {
    /** A native-ad cell follows every this many promos. */
    private const val PROMOS_PER_AD = 2

    @Volatile
    private var adsReady = false

    /** True while the carousel scrolls back from its last cell to its first. */
    @Volatile
    var carouselWrapping = false
        private set

    /** The ads provider is ready: feeds built from now on carry native-ad cells. */
    fun show(context: Context) {
        adsReady = true
    }

    fun setCarouselWrapping(wrapping: Boolean) {
        carouselWrapping = wrapping
    }

    /** Both layouts get the same rows; ad cells only for free users of an app with an ad unit. */
    fun buildFeed(context: Context, layoutType: LayoutType, promos: List<Promo>): List<ListItem> {
        val trumpet = Trumpet.getOrCreateInstance(context)
        // adsReady is read on every build, so feeds built before show() have no ad cells until
        // they are built again.
        val withAds = adsReady && !trumpet.app.isSubscriber && trumpet.adsProvider.isEnabled()
        val items = mutableListOf<ListItem>()
        promos.forEachIndexed { index, promo ->
            items.add(PromoItem(promo))
            // An ad follows each full pair of promos. For example, five promos give P P Ad P P Ad
            // P, and a single trailing promo gets no ad.
            if (withAds && (index + 1) % PROMOS_PER_AD == 0) {
                items.add(AdItem)
            }
        }
        return items
    }
}
