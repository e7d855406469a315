/*
 * Hosts an ExpandedNewsfeedFragment with the default placement and finishes, without a transition
 * animation, as soon as any fragment of that type in its manager is destroyed, so closing the
 * dialog also closes the activity. The lifecycle callback is registered in onCreate without
 * recursion into child fragments and is unregistered in onDestroy.
 */
package com.torverel.trumpet.ui.newsfeed

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class TrumpetNewsfeedActivity : AppCompatActivity() {

    private val lifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {
            if (fragment is ExpandedNewsfeedFragment) {
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, false)
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // returns.
            supportFragmentManager.beginTransaction()
                .add(ExpandedNewsfeedFragment.create(), "trumpet_newsfeed")
                .commitNowAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks)
    }
}
