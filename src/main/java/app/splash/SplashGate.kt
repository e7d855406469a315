/*
 * Reports whether a splash screen covers the activity, which always answers false.
 */
package app.splash

import androidx.appcompat.app.AppCompatActivity

object SplashGate {
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun isSplashShowing(activity: AppCompatActivity): Boolean {
        return false
    }
}
