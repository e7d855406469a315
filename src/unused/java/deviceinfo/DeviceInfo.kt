/*
 * Exposes device and platform values as static methods, each taking one l_2 argument that it never
 * reads. Most return Build fields or fixed literals. The two token getters follow a nullable chain
 * from t and return an empty string if any link is null. The noop methods return null. Every
 * method carries @JvmStatic, so Java callers reach it as a static method on DeviceInfo.
 */
package deviceinfo

import android.os.Build
import com.draratix.android.sdk.analytics.l_2
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.t

object DeviceInfo {
    @JvmStatic
    @RetainMethodSignature
    fun getSessionToken(
        variables: l_2
    ): String {
        // Returns an empty string rather than null when g_3 or a is absent, so callers cannot tell
        // a missing value from an empty one.
        return t.a.g_3?.a?.s() ?: ""
    }

    @JvmStatic
    @RetainMethodSignature
    fun getAuthToken(
        variables: l_2
    ): String {
        // Follows the same chain as getSessionToken but ends in y(), with the same empty-string
        // fallback.
        return t.a.g_3?.a?.y() ?: ""
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopA(
        variables: l_2
    ): Void? {
        // Each noop method ignores its argument and returns null, typed as Void? for Java callers.
        return null
    }

    @JvmStatic
    @RetainMethodSignature
    fun getDevice(
        variables: l_2
    ): String {
        return Build.DEVICE
    }

    @JvmStatic
    @RetainMethodSignature
    fun getBrand(
        variables: l_2
    ): String {
        return Build.BRAND
    }

    @JvmStatic
    @RetainMethodSignature
    fun getFingerprint(
        variables: l_2
    ): String {
        return Build.FINGERPRINT
    }

    @JvmStatic
    @RetainMethodSignature
    fun getManufacturer(
        variables: l_2
    ): String {
        return Build.MANUFACTURER
    }

    @JvmStatic
    @RetainMethodSignature
    fun getModel(
        variables: l_2
    ): String {
        return Build.MODEL
    }

    @JvmStatic
    @RetainMethodSignature
    fun getProduct(
        variables: l_2
    ): String {
        return Build.PRODUCT
    }

    @JvmStatic
    @RetainMethodSignature
    fun getPlatform(
        variables: l_2
    ): String {
        // getOsName returns the same literal, but from a separate line, so changing one does not
        // change the other.
        return "android"
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopJ(
        variables: l_2
    ): Void? {
        return null
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopK(
        variables: l_2
    ): Void? {
        return null
    }

    @JvmStatic
    @RetainMethodSignature
    fun getSdkInt(
        variables: l_2
    ): Int {
        return 406
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopM(
        variables: l_2
    ): Void? {
        return null
    }

    @JvmStatic
    @RetainMethodSignature
    fun getOsVersion(
        variables: l_2
    ): String {
        return Build.VERSION.RELEASE
    }

    @JvmStatic
    @RetainMethodSignature
    fun getOsName(
        variables: l_2
    ): String {
        return "android"
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopP(
        variables: l_2
    ): Void? {
        return null
    }

    @JvmStatic
    @RetainMethodSignature
    fun getSdkVersionName(
        variables: l_2
    ): String {
        return "6.2.3"
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopR(
        variables: l_2
    ): Void? {
        return null
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopS(
        variables: l_2
    ): Void? {
        return null
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopT(
        variables: l_2
    ): Void? {
        return null
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopU(
        variables: l_2
    ): Void? {
        return null
    }

    @JvmStatic
    @RetainMethodSignature
    fun isDebuggable(
        variables: l_2
    ): Boolean {
        // Always returns false, whatever the device or build.
        return false
    }

    @JvmStatic
    @RetainMethodSignature
    fun noopX(
        variables: l_2
    ): Void? {
        return null
    }
}
