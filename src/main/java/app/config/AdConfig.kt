package app.config

import com.torverel.ivorysdk.core.Ivory_Java

/**
 * When the interstitial shown at app start (the prestitial) may appear.
 */
object AdConfig {

    /**
     * Reads only the remote flag. canShowPrestitial separately requires a launch count above 1,
     * and a missing count reads as 0.
     */
    fun isPrestitialEnabled(): Boolean = RemoteConfig.isPrestitialFlag()

    /**
     * Never on the first launch.
     */
    fun canShowPrestitial(): Boolean =
        (Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount) ?: 0L) > 1L
}
