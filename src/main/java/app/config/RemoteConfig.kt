package app.config

import com.torverel.ivorysdk.core.Ivory_Java

/**
 * Feature flags read from Ivory's remote configs (the shipped raw/ivory_config gives their values).
 */
object RemoteConfig {

    /**
     * A getter, so every flag read asks Ivory's current configs. Consent status falls back to 0
     * for any string that is not an integer.
     */
    private val remoteConfigs get() = Ivory_Java.Instance.RemoteConfigs

    fun isHomeCarouselFlag(): Boolean = remoteConfigs.GetBooleanValue("home_carousel_enabled", false)

    fun isSettingsCarouselFlag(): Boolean = remoteConfigs.GetBooleanValue("settings_carousel_enabled", false)

    fun isPrestitialFlag(): Boolean = remoteConfigs.GetBooleanValue("prestitial_enabled", false)

    /**
     * The consent status handed to the carousel's ads: 1 = consent flow required.
     */
    fun getConsentStatus(): Int = remoteConfigs.GetStringValue("consent_status").toIntOrNull() ?: 0
}
