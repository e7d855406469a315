package app.setup

import android.os.Handler
import android.os.Looper
import app.consent.ConsentSource
import app.sound.AdsManager
import app.config.RemoteConfig
import app.util.SdkBootstrap
import com.torverel.ivorysdk.core.Ivory_Java

// Consent and ad settings that the carousel SDK asks the app for.
object ConsentManager : ConsentSource {

    override fun getAdUnitIds(): List<String> =
        listOf("ca-app-pub-0000000000000000/0000000000")

    /**
     * Consent is always reported as required, whatever isRegionRestricted returns.
     */
    override fun requiresConsent(): Boolean = true

    override fun getConsentJs(): String = Ivory_Java.Instance.Consents.GetConsentJSForWebView()

    override fun isRegionRestricted(): Boolean = AdsManager.isRegionRestricted()

    override fun getConsentStatus(): Int = RemoteConfig.getConsentStatus()

    // Runs the callback right away once the SDK is initialized, otherwise hands it on after 500 ms.
    override fun whenConsentProvided(callback: () -> Unit) {
        if (SdkBootstrap.sdkIsInitialized) {
            callback.invoke()
        } else {
            // The handoff to whenConsentCompleted always happens on the main thread, whatever
            // thread called this.
            Handler(Looper.getMainLooper()).postDelayed(
                { runConsentCallback(callback) }, 500
            )
        }
    }

    private fun runConsentCallback(callback: () -> Unit) {
        SdkBootstrap.whenConsentCompleted(callback)
    }
}
