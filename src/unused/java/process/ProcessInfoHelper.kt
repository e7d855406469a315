/*
 * Builds ProcessDetails records for this app's processes from the ActivityManager list of running
 * processes, keeping only those whose uid matches the app's. A process counts as default when its
 * name equals the application's configured process name. getCurrentProcess looks up the calling
 * pid in that list. If the pid is absent, it builds a record from the platform process-name API
 * with importance 0 and default false.
 */
package process

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import crashreport.CrashReport.Session.Event.Application.ProcessDetails

object ProcessInfoHelper {

    /**
     * Returns an empty string below Android P, and also on P through S when
     * Application.getProcessName gives null.
     */
    private fun getProcessName(): String {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName() ?: ""
            else -> ""
        }
    }

    fun createProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): ProcessDetails {
        return ProcessDetails.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess).build()
    }

    fun getAppProcesses(context: Context): List<ProcessDetails> {
        val appUid = context.applicationInfo.uid
        val defaultProcessName = context.applicationInfo.processName

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A null list or a missing service is treated as no processes, so the result is then
        // empty.
        val runningApps: List<RunningAppProcessInfo?> = activityManager?.runningAppProcesses ?: emptyList()

        val appProcesses: List<RunningAppProcessInfo> = runningApps.filterNotNull().filter { it.uid == appUid }
        return appProcesses.map { process: RunningAppProcessInfo ->
            ProcessDetails.builder()
                .setProcessName(process.processName)
                .setPid(process.pid)
                .setImportance(process.importance)
                .setDefaultProcess(process.processName == defaultProcessName).build()
        }
    }

    fun getCurrentProcess(context: Context): ProcessDetails {
        val appProcesses = getAppProcesses(context)
        val currentPid = Process.myPid()
        return appProcesses.find { it.pid == currentPid } ?: createProcessInfo(
            getProcessName(),
            currentPid
        )
    }

    /**
     * The same as createProcessInfo, with isDefaultProcess left false.
     */
    fun buildProcessInfo(
        processName: String,
        pid: Int,
        importance: Int,
    ): ProcessDetails {
        return createProcessInfo(processName, pid, importance)
    }
}
