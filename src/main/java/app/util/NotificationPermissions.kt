/*
 * Decides when to ask for the notification permission and records how the user answered.
 * requestNotificationPermissionIfNeeded asks only when all of these hold: the permission is
 * missing, the SDK's launch count has reached a stored next-request launch, and the permission is
 * not on a stored permanently-denied list (unless the system would still show a rationale). Each
 * time it asks, it moves the next allowed launch five launches ahead. onRequestPermissionsResult
 * must be called from the activity's result callback. It adds denied permissions that no longer
 * show a rationale to the stored list, and wasPermanentlyDenied reads that list back on later
 * launches.
 */
package app.util

import android.Manifest.permission.POST_NOTIFICATIONS
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.torverel.ivorysdk.core.Ivory_Java

object NotificationPermissions {
    @SuppressLint("InlinedApi")
    @JvmStatic
    fun requestNotificationPermissionIfNeeded(activity: Activity) {
        if (hasNotificationPermission(activity)) {
            return
        }
        // A null metric makes the !! below throw instead of skipping the prompt.
        val launchCount = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.APPLICATION_LaunchCount)
        val nextPermissionRequestLaunch = PreferenceStore.getNextPermissionNotificationRequest()
        // Example: if the stored next launch is 8, launch 7 returns here and launch 8 goes on.
        if (launchCount!! < nextPermissionRequestLaunch) {
            return
        }
        // A true rationale means the system will still show the dialog, so it overrides a stored
        // permanently-denied record; otherwise the request goes ahead only if no such record
        // exists.
        val canRequestPermission = shouldShowRationale(
            activity,
            POST_NOTIFICATIONS
        ) || !wasPermanentlyDenied(POST_NOTIFICATIONS)
        if (canRequestPermission) {
            // This is written before the dialog, so the next attempt comes at least five launches
            // later whatever the answer; for example, asking on launch 8 stores 13.
            PreferenceStore.setNextPermissionNotificationRequest(launchCount + 5)
            ErrorReporter.logPushPrompt()
            // Request code 1 is the value onRequestPermissionsResult checks before logging the
            // prompt outcome.
            activity.requestPermissions(
                arrayOf(POST_NOTIFICATIONS),
                1
            )
        }
    }

    @JvmStatic
    fun hasNotificationPermission(context: Context): Boolean {
        // Below API 33 there is no runtime grant for posting notifications, so it counts as
        // granted.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) true else hasAllPermissions(
            context,
            POST_NOTIFICATIONS
        )
    }

    private fun hasAllPermissions(context: Context, vararg permissions: String): Boolean {
        // With no permissions passed, all returns true.
        return permissions.all {
            ContextCompat.checkSelfPermission(
                context,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return

        // zip pairs each permission with the result at the same index and stops at the shorter
        // array.
        val denied = permissions.zip(grantResults.toList())
            .filter { (_, result) -> result == PackageManager.PERMISSION_DENIED }
            .map { (permission, _) -> permission }
        // After a request, a denied permission whose rationale is false is taken to be permanently
        // denied.
        val permanentlyDenied = denied
            .filter { !activity.shouldShowRequestPermissionRationale(it) }

        if (permanentlyDenied.isNotEmpty()) {
            PreferenceStore.addPermanentlyDeniedPermissions(*permanentlyDenied.toTypedArray())
        }

        if (requestCode == 1) {
            if (hasNotificationPermission(activity)) {
                ErrorReporter.logPushPromptAllow()
            } else {
                ErrorReporter.logPushPromptNotEnabled()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun shouldShowRationale(
        activity: Activity, vararg permissions: String
    ): Boolean {
        return permissions.any { activity.shouldShowRequestPermissionRationale(it) }
    }

    private fun wasPermanentlyDenied(vararg permissions: String): Boolean {
        // A null stored list means nothing was recorded, so nothing counts as permanently denied.
        val permanentlyDenied = PreferenceStore.getPermanentlyDeniedPermissions() ?: return false

        return permissions.any { permanentlyDenied.contains(it) }
    }
}
