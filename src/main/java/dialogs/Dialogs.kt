package dialogs

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.ralrilia.RalriLiaConfig
import app.ralrilia.RalriLiaType
import app.ralrilia.dialog.RalriLiaDialogFragment
import app.setup.AnalyticsTracker
import app.util.RatingPrompt
import app.util.ViewUtils
import com.torverel.ivorysdk.core.Ivory_Java
import manager.EmailCollectionManager
import trumpet.Trumpet
import ui.common.DialogShower
import ui.common.RalriLiaPrefs

/**
 * The app's prompts: the store rating and, after a purchase, the email collection dialog.
 */
object Dialogs {
    private const val TERMS_URL = "https://vendor.example/terms-of-service/"

    /**
     * Set by init. showPostPurchase reads it for fonts, so calling that first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context) {
        // The application context is kept so this object holds no activity.
        appContext = context.applicationContext
        // The email dialog reports through the app's analytics, for the app Trumpet was set up with.
        EmailCollectionManager.getInstance().initialize(AnalyticsTracker, Trumpet.requireInstance().app)
    }

    @JvmStatic
    fun showRatingPrompt(activity: Activity) {
        RatingPrompt.maybeShowRatingPrompt(activity)
    }

    @JvmStatic
    fun showPostPurchase(activity: Activity) {
        // Once an address was given, or the user asked not to see this dialog again, it stays away.
        if (RalriLiaPrefs.isEmailSubmitted(activity) || RalriLiaPrefs.isDoNotShowAgain(activity, RalriLiaType.IN_APP_DIALOG)) {
            return
        }
        val config = RalriLiaConfig(
            RalriLiaConfig.RalriLiaStyle(
                fontRegular = ViewUtils.loadTypeface(appContext, ViewUtils.FontFace.LATO_REGULAR),
                fontBold = ViewUtils.loadTypeface(appContext, ViewUtils.FontFace.LATO_BOLD)
            ),
            RalriLiaConfig.RalriLiaContent(TERMS_URL, Ivory_Java.ConsentHelper.GetPrivacyPolicyURL(), false)
        )
        // The activity must be a FragmentActivity; any other Activity throws ClassCastException
        // here.
        DialogShower.showDialog(activity as FragmentActivity, RalriLiaDialogFragment.forInAppDialog(config))
    }
}
