package app.consent

/**
 * The host app's ad and consent settings that Trumpet's native-ad cells and web views ask for.
 * The app implements the first six (app.setup.ConsentManager); the rest follow from them.
 */
interface ConsentSource {
    /**
     * An empty list turns native-ad cells off through isEnabled.
     */
    fun getAdUnitIds(): List<String>

    fun requiresConsent(): Boolean

    /** Script that hands the user's consent choices to a web page. */
    fun getConsentJs(): String

    /**
     * When true, isLoaded is false.
     */
    fun isRegionRestricted(): Boolean

    fun getConsentStatus(): Int

    fun whenConsentProvided(callback: () -> Unit)

    /** Native-ad cells need an ad unit to load from. */
    fun isEnabled(): Boolean = getAdUnitIds().isNotEmpty()

    /** Ads may be loaded where the region does not restrict them. */
    fun isLoaded(): Boolean = !isRegionRestricted()

    /** Runs the callback once consent is settled and ads may load. */
    fun onReady(callback: () -> Unit) = whenConsentProvided(callback)

    /**
     * onReady, whenReady and load all just forward to whenConsentProvided, so overriding that one
     * method changes all three.
     */
    fun whenReady(callback: () -> Unit) = whenConsentProvided(callback)

    /** Runs onInitialized once the ads can be requested. */
    fun load(onInitialized: () -> Unit) = whenConsentProvided(onInitialized)
}
