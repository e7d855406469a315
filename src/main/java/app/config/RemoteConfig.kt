package app.config

/**
 * Feature flags of this build (no remote source is wired; these are the defaults).
 */
object RemoteConfig {

    fun isHomeCarouselFlag(): Boolean = true

    fun isSettingsCarouselFlag(): Boolean = true

    fun isPrestitialFlag(): Boolean = true

    /**
     * The consent status handed to the carousel's ads: 1 = consent flow required.
     */
    fun getConsentStatus(): Int = 1
}
