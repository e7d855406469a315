package sound

/**
 * The screen that opens the gong picker; it opens the paywall for a locked sound.
 */
interface GongPickerHost {
    fun openPremium()
}
