package app.promos

import android.content.Context
import com.torverel.trumpet.model.Promo
import trumpet.Trumpet
import trumpet2.TrumpetPrefs

object PromoNotifier {

    fun show(context: Context, promos: List<Promo>) {
        val oldIds = TrumpetPrefs.getContentIds(context)
        val ids = promos.map { it.id }

        // hasNew is false for an empty list and true only when at least one id was absent from the
        // ids stored last time.
        val hasNew = ids.isNotEmpty() && ids.any { it !in oldIds }

        // The new-content flag is only updated while it isn't already set
        if (!TrumpetPrefs.hasNewContent(context)) {
            TrumpetPrefs.setHasNewContent(context, hasNew)
        }

        // The badge flag is only updated while it isn't already set; an event is emitted when it turns on
        if (!TrumpetPrefs.getShowNotificationsBadge(context)) {
            TrumpetPrefs.setShowNotificationsBadge(context, hasNew)
            if (hasNew) {
                Trumpet.getOrCreateInstance(context).emitEvent { onSubscribed() }
            }
        }

        // The stored ids are replaced on every call, even when neither flag changed, so an id
        // counts as new only the first time it is seen.
        TrumpetPrefs.setContentIds(context, ids)
    }

    fun hasNewContent(context: Context) =
        TrumpetPrefs.hasNewContent(context) || TrumpetPrefs.getForceShowBadge(context)

    fun clearNewContent(context: Context) {
        TrumpetPrefs.setHasNewContent(context, false)
    }

    fun clearBadge(context: Context) {
        TrumpetPrefs.setShowNotificationsBadge(context, false)
    }

    fun isBadgeShown(context: Context) =
        TrumpetPrefs.getShowNotificationsBadge(context) || TrumpetPrefs.getForceShowBadge(context)
}
