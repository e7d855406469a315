package app.soundlist

import app.moreapps.MoreAppsManager
import app.setup.CarouselManager
import net.syvovel.relaxsounds.modules.ModulesManager

/**
 * Assembles the rows for the sound list in display order.
 */
object SoundItemBuilder {
    fun build(): List<SoundListItem> {
        val items = mutableListOf<SoundListItem>()

        items.add(HeaderItem)
        ModulesManager.getInstance().sounds.playlist.forEach { items.add(SceneItem(it)) }
        if (CarouselManager.isHomeCarouselEnabled()) {
            // Index 4 puts the promo after the header and three scenes; with fewer scenes it
            // follows the last one.
            items.add(minOf(4, items.size), PromoItem)
        }
        if (MoreAppsManager.isAvailable()) {
            // Added after the promo insert so it stays the final row.
            items.add(MoreAppsItem)
        }

        return items
    }
}
