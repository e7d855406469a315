package premium

import app.sound.AdsManager

/**
 * The singing bowl gong is premium: unlocked by the ad-free purchase.
 */
object BowlUnlock {
    fun isBowlUnlocked(): Boolean = AdsManager.isAdFree()
}
