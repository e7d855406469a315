/*
 * Loads a native ad for the first configured ad unit and passes each ad that loads to the caller's
 * callback. When no unit is configured, nothing is requested.
 */
package ads

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import trumpet.Trumpet

/** Requests one native ad from the host app's first ad unit. */
object AdLoader {
    fun loadNativeAd(context: Context, onLoaded: (NativeAd) -> Unit) {
        val adUnitId = Trumpet.getOrCreateInstance(context).adsProvider.getAdUnitIds().firstOrNull() ?: return
        // This call is fully qualified because the enclosing object's own name would otherwise
        // shadow the library's AdLoader. No failure listener is set, so a failed load never calls
        // onLoaded.
        com.google.android.gms.ads.AdLoader.Builder(context, adUnitId)
            .forNativeAd { onLoaded(it) }
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
