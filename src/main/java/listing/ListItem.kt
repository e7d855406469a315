package listing

import com.torverel.trumpet.model.Promo

/** One row of a carousel or news feed: a promo or a native-ad cell. */
sealed class ListItem

data class PromoItem(val promo: Promo) : ListItem()

/**
 * A single shared instance, since ad rows carry no data of their own.
 */
object AdItem : ListItem()
