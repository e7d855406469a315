/*
 * Shows one ExpandedPromoDialog for the promo id taken from the last path segment of the launching
 * intent's data, and closes the activity once that dialog is destroyed. onCreate registers a
 * fragment lifecycle callback before adding the dialog, and onDestroy unregisters it.
 */
package com.torverel.trumpet.ui.expanded

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

internal class TrumpetExpandedScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no data URI or no path segment, onCreate stops here, so no callback is registered
        // and no dialog is added.
        val promoId = intent?.data?.lastPathSegment ?: return
        // Passing false observes only fragments held directly by this manager, which is where the
        // dialog is added.
        supportFragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, false)
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(ExpandedPromoDialog.newDownloadInstance(promoId), "trumpet")
                .commitNowAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks)
    }

    private val lifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {
            if (fragment is ExpandedPromoDialog) {
                finish()
                // Zero for both animations closes the activity with no transition.
                overridePendingTransition(0, 0)
            }
        }
    }
}
