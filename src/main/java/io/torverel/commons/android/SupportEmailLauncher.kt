package io.torverel.commons.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Writer
import java.util.concurrent.Executors
import logging.LogSettings
import logging.LogsHandler

object SupportEmailLauncher {

    /**
     * Sends an email to the given [email] address.
     * Generally used to contact support.
     *
     * @param context App context.
     * @param email Recipient's email address.
     * @param metadata Various metadata.
     * @param category Category of the support inquiry.
     * @param isPriority Is this a priority support request?
     * @param priorityEmail Priority email address. Must not be blank when [isPriority] is true to have an effect.
     * @param extraMetadata A String appended to the metadata file.
     * @param attachments A list of [Uri]s to add as attachments. Private files should be URIs of type 'content://' which is usually provided by [androidx.core.content.FileProvider].
     * @param message The message that appears prior to the metadata on the email.
     */
    @JvmOverloads
    @Suppress("LongParameterList")
    @JvmStatic
    fun sendSupportEmail(context: Context,
                         email: String,
                         metadata: MM_SupportMetadata,
                         category: SupportCategory? = null,
                         isPriority: Boolean = false,
                         priorityEmail: String? = null,
                         extraMetadata: String? = null,
                         attachments: List<Uri>? = null,
                         message: String? = "Reason for contacting support:") {
        // The work runs off the main thread because it reads package info, writes the metadata
        // file and exports logs, all of which touch disk.
        val buildAndSendEmailTask = Runnable {
            buildAndSendEmail(category, isPriority, priorityEmail, email, metadata, context, message, extraMetadata, attachments)
        }
        // Each call creates a new single-thread executor, so repeated calls are not queued behind
        // one another; it shuts down once its task is done.
        Executors.newSingleThreadExecutor().apply {
            execute(buildAndSendEmailTask)
            shutdown()
        }
    }

    /**
     * Builds and send an email to the given [email] address.
     * Generally used to contact support.
     *
     * @param category Category of the support inquiry.
     * @param isPriority should the email be sent as a priority one?
     * @param priorityEmail an address to send the email to (if isPriority is true)
     * @param email Recipient's email address.
     * @param metadata Various metadata.
     * @param context App context.
     * @param message The message that appears prior to the metadata on the email.
     * @param extraMetadata A String appended to the metadata file.
     * @param attachments A list of [Uri]s to add as attachments. Private files should be URIs of type 'content://' which is usually provided by [androidx.core.content.FileProvider].
     */
    @Suppress("LongParameterList")
    private fun buildAndSendEmail(
        category: SupportCategory?,
        isPriority: Boolean,
        priorityEmail: String?,
        email: String,
        metadata: MM_SupportMetadata,
        context: Context,
        message: String?,
        extraMetadata: String?,
        attachments: List<Uri>?
    ) {

        // A blank or null priority address falls back to the regular address even when isPriority
        // is true, but the subject and metadata still mark the request as priority.
        val emailAddress: String = if (isPriority && !priorityEmail.isNullOrBlank()) {
            priorityEmail
        } else {
            email
        }

        val subject = if (isPriority) {
            "${metadata.appName} Priority Support Android"
        } else {
            "${metadata.appName} Support Android"
        }

        // Generate email body
        val metadataText = buildMetadataText(context, metadata, category, isPriority)
        // The body repeats the metadata text; the attached file adds the display size, the ID and
        // any extra metadata on top of it.
        val body = composeMessage(message, metadataText)

        // Metadata file attachment
        val attachmentUris = arrayListOf<Uri>()
        // A failed write returns null, and the email is still sent without the metadata
        // attachment.
        writeMetadataFile(context, metadataText, metadata.torveRelId, extraMetadata)?.let {
            attachmentUris.add(FileProvider.getUriForFile(context, MM_FileProvider.getAuthority(context), it))
        }

        // Log files attachment
        if (LogSettings.isEnabled(context)) {
            // The flush is only scheduled, not awaited, so the exported log may not yet hold the
            // most recent entries.
            this.flushAttachments(context)
            // Log files go through the same provider authority, so the exported file must lie
            // under a path that this provider exposes.
            LogsHandler.getFactory(context).exportLogs()?.let { logFile ->
                if (logFile.exists()) {
                    attachmentUris.add(FileProvider.getUriForFile(context, MM_FileProvider.getAuthority(context), logFile))
                }
            }
        }

        // Other attachments
        if (!attachments.isNullOrEmpty()) {
            // Caller-supplied URIs are passed through unchanged; the read grant only covers URIs
            // the receiving app can be granted access to.
            attachmentUris.addAll(attachments)
        }

        // Prepare intent
        val intent = Intent(Intent.ACTION_SENDTO)
            .setData(Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)

        // With no attachments the intent stays a plain mailto SENDTO, which only email apps
        // handle.
        if (attachmentUris.isNotEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // SENDTO cannot carry streams, so the action switches to SEND_MULTIPLE and the data is
            // cleared. The mailto selector then keeps the resolved targets limited to email apps.
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.data = null
            val selector = Intent(Intent.ACTION_SENDTO)
            selector.data = Uri.parse("mailto:")
            intent.selector = selector
        }

        // Starting an activity must happen on the main thread, so the chooser is posted back from
        // the worker thread.
        Handler(Looper.getMainLooper()).post {
            startChooser(context, intent)
        }
    }

    private fun startChooser(context: Context, intent: Intent) {
        val chooser = Intent.createChooser(intent, null)
        // A non-Activity context such as the application has no task to join, so the chooser needs
        // NEW_TASK to start at all.
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }

    /**
     * Retrieves the screen resolution of the device.
     *
     * @param context The application context.
     * @return A string representing the screen resolution in the format "widthxheight".
     */
    @Suppress("DEPRECATION")
    private fun getDisplayResolution(context: Context): String {
        val wmgr = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wmgr.defaultDisplay
        val displayResolution = Point()
        // The real size includes system bar areas, so a 1080-wide screen reports, for example,
        // "1080x2400" rather than the smaller usable area.
        display.getRealSize(displayResolution)
        return "${displayResolution.x}x${displayResolution.y}"
    }

    /**
     * Composes the message for the support email.
     *
     * @param message The custom message provided by the user.
     * @param metadataText The metadata text to append.
     * @return The composed message string.
     */
    private fun composeMessage(message: String?, metadataText: String): String {
        // Three blank lines separate the user's text from the metadata; a null message leaves only
        // the separator before the metadata.
        return (message ?: "") + "\n\n\n\n" + metadataText
    }

    /**
     * Builds the metadata string for the support email.
     *
     * @param context The application context.
     * @param metadata The support metadata.
     * @param category The support category.
     * @param isPriority Whether this is a priority support request.
     * @return The metadata string.
     */
    private fun buildMetadataText(context: Context, metadata: MM_SupportMetadata, category: SupportCategory?, isPriority: Boolean): String {
        // If the package lookup fails, the version line reads "App version: null" instead of
        // aborting the email.
        val packageInfo: PackageInfo? = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        // Both a null list and an empty list produce "No", because joining an empty list yields an
        // empty string.
        val inAppPurchasesStr = metadata.inAppPurchases?.toList()?.joinToString(", ").let {
            if (it.isNullOrEmpty()) "No" else it
        }
        val activeSubscriptionsStr = metadata.activeSubscriptions?.toList()?.joinToString(", ").let {
            if (it.isNullOrEmpty()) "No" else it
        }
        val metadataText = StringBuilder()
        metadataText.append("App ID: ").append(context.packageName).append("\n")
        metadataText.append("Platform: Android ").append(Build.VERSION.RELEASE).append(", API ").append(Build.VERSION.SDK_INT).append("\n")
        metadataText.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n")
        metadataText.append("App version: ").append(packageInfo?.versionName).append("\n")
        metadataText.append("IAP: ").append(inAppPurchasesStr).append("\n")
        metadataText.append("Subscriptions: ").append(activeSubscriptionsStr)
        // The priority line only appears for priority requests, so non-priority metadata simply
        // ends after the subscriptions line.
        if (isPriority) {
            metadataText.append("\n\n")
            metadataText.append("Priority Support: ").append(isPriority)
        }
        return metadataText.toString()
    }

    /**
     * Writes the metadata to a file.
     *
     * @param context The application context.
     * @param metadataText The metadata string.
     * @param torveRelId An optional ID included in the metadata file.
     * @param extraMetadata Additional metadata.
     * @return The metadata file, or null if an error occurred.
     */
    private fun writeMetadataFile(context: Context, metadataText: String, torveRelId: String?, extraMetadata: String?): File? {
        val metadataStringBuilder = StringBuilder(metadataText)

        metadataStringBuilder.append("\n\n")
        metadataStringBuilder.append("Display: ").append(getDisplayResolution(context))

        if (!torveRelId.isNullOrEmpty()) {
            metadataStringBuilder.append("\n").append("Northwind ID: ").append(torveRelId)
        }

        if (!extraMetadata.isNullOrEmpty()) {
            metadataStringBuilder.append("\n").append(extraMetadata)
        }

        try {
            // The file name is fixed, so each send overwrites the previous metadata file in
            // internal storage.
            val metadataFile = File(context.filesDir, "Metadata.txt")

            // The writer is closed on every path; if append throws, null is returned.
            FileWriter(metadataFile).use { writer: Writer ->
                writer.append(metadataStringBuilder.toString())
                writer.flush()
            }
            return metadataFile
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Schedules a flush of the logs when logging is enabled.
     *
     * @param context The application context.
     */
    @JvmStatic
    fun flushAttachments(context: Context) {
        if (LogSettings.isEnabled(context)) {
            LogsHandler.getFactory(context).scheduleFlush()
        }
    }

    /**
     * Data class representing the metadata to include in support emails.
     *
     * @property appName The name of the application.
     * @property inAppPurchases A list of in-app purchases made by the user.
     * @property activeSubscriptions A list of active subscriptions for the user.
     * @property torveRelId An optional ID included in the metadata file.
     */
    data class MM_SupportMetadata(
        val appName: String,
        val inAppPurchases: List<String>?,
        val activeSubscriptions: List<String>?,
        val torveRelId: String?
    )

    /**
     * Category of a support inquiry.
     */
    class SupportCategory
}
