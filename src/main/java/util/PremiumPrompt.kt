package util

import sound.GongPickerHost

/**
 * Offers the paywall for a locked premium choice.
 */
object PremiumPrompt {
    fun show(host: GongPickerHost) {
        host.openPremium()
    }
}
