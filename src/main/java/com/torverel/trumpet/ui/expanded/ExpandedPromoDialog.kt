/*
 * Shows one promo as a full-screen dialog. The fragment's arguments hold only a message id, layout
 * type, placement and a download flag. When the view is created, the promo is looked up by that
 * id; for download instances it is instead fetched on a background executor, and binding happens
 * back on the main executor. Binding fills the title, subtitle, app info, CTA button, body (a web
 * page or HTML text) and a footer ad, taking colours from the global expanded config when the
 * promo has none. The start time set in showPromo and the scroll position feed the seconds and
 * scroll percent logged on CTA clicks and on dismissal, and the promo field set during binding
 * decides whether the dismissal is logged.
 */
package com.torverel.trumpet.ui.expanded

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torverel.mm_trumpet.R
import com.torverel.trumpet.model.CTAAction
import com.torverel.trumpet.model.CTAButton
import com.torverel.trumpet.model.Color
import com.torverel.trumpet.model.ExpandedMessageText
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import com.torverel.trumpet.model.Text
import databinding.ExpandedPromoBinding
import app.promos.PromosDataProvider
import app.promos.PromoUrls
import layout.LayoutType
import cta.CtaHandler
import trumpet.Trumpet
import trumpet2.TaskExecutors
import trumpet2.setupWebView
import ui.ViewUtils
import web.TrumpetWebChromeClient
import web.TrumpetWebViewClient
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Full-screen promo dialog composed from [Promo] config and [ExpandedPromoBinding] layout.
 */
class ExpandedPromoDialog : DialogFragment() {

    /**
     * Holds the layout inflated in onCreateView; every later view access goes through safe calls,
     * so a null binding turns each of them into a no-op.
     */
    private var binding: ExpandedPromoBinding? = null
    /**
     * Wall-clock milliseconds recorded by showPromo; elapsedSeconds measures from this value.
     */
    private var startTimeMillis: Long = 0
    /**
     * Set only by bindPromo; while it is null, onDestroyView logs no dismissal and emits no event,
     * and readFooterAdUrl returns null.
     */
    private var promo: Promo? = null

    /**
     * Both builders store identifiers rather than the promo object, so the promo is always
     * resolved again from PromosDataProvider inside the fragment.
     */
    companion object Factory {

        private const val ARG_MESSAGE_ID = "messageId"
        private const val ARG_LAYOUT_TYPE = "layoutType"
        private const val ARG_PLACEMENT = "placement"
        private const val ARG_CAN_DOWNLOAD_PROMO = "canDownloadPromo"

        /**
         * Only the promo's id is stored, and onViewCreated looks it up again; a promo that is no
         * longer in PromosDataProvider at that point closes the dialog. No download flag is set,
         * so this instance never fetches.
         */
        fun newInstance(promo: Promo, layoutType: LayoutType?, placement: String): ExpandedPromoDialog {
            val instance = ExpandedPromoDialog()
            instance.arguments = bundleOf(
                ARG_MESSAGE_ID to promo.id,
                ARG_LAYOUT_TYPE to layoutType?.value,
                ARG_PLACEMENT to placement,
            )
            return instance
        }

        /**
         * Sets the download flag, so an id not found locally triggers a fetch. No layout type or
         * placement is stored, so layoutType passes null to fromValue and placement returns an
         * empty string.
         */
        fun newDownloadInstance(messageId: String?): ExpandedPromoDialog {
            val instance = ExpandedPromoDialog()
            instance.arguments = bundleOf(
                ARG_MESSAGE_ID to messageId,
                ARG_CAN_DOWNLOAD_PROMO to true,
            )
            return instance
        }

        fun show(
            activity: FragmentActivity,
            promo: Promo,
            layoutType: LayoutType?,
            placement: String,
        ) {
            // A finishing activity gets no dialog added.
            if (activity.isFinishing) {
                return
            }
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the transaction possibly being lost on restore.
            activity.supportFragmentManager
                .beginTransaction()
                .add(newInstance(promo, layoutType, placement), "TrumpetExpandedScreen")
                .commitAllowingStateLoss()
        }
    }

    // region Lifecycle

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requestFeature has to run before the dialog's content is added, which is why it is
        // called here, right after the dialog is built.
        return super.onCreateDialog(savedInstanceState).apply {
            // remove the dialog title
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            // clear the translucent status bar flag
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ExpandedPromoBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Without a context there is nothing to log to, so the dismissal is not recorded.
        val context = context ?: return
        val trumpet = Trumpet.getOrCreateInstance(context)
        val analyticsWrapper = trumpet.analyticsWrapper

        // Logs the seconds since showPromo and the final scroll percent; a dialog that never bound
        // a promo returns here and skips the event below.
        promo?.let { safePromo ->
            val time = elapsedSeconds()
            val scroll = scrollPercent()
            analyticsWrapper.logDismiss(safePromo, time, scroll)
        } ?: return

        // Listeners are notified through emitEvent only after a bound promo has been dismissed.
        trumpet.emitEvent {
            onDataLoaded()
        }
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to full screen each time the dialog starts, with a white background
        // behind the layout.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.WHITE))
        readFooterAdUrl()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val messageId = getMessageId()
        val safePromo = PromosDataProvider.findPromoById(messageId)
        // A fetch needs all three conditions: the promo is not cached, the instance came from
        // newDownloadInstance, and the id is non-empty. Otherwise showPromo runs at once, and a
        // null promo dismisses the dialog.
        if ((safePromo == null) && shouldDownloadPromo() && !messageId.isNullOrEmpty()) {
            // The loading view stays visible until showPromo hides it after the fetch.
            binding?.loadingView?.visibility = View.VISIBLE
            TaskExecutors.backgroundExecutor.execute { downloadPromoInBackground(messageId) }
        } else {
            showPromo(safePromo)
        }
    }

    // endregion

    // region Promo Loading

    private fun shouldDownloadPromo(): Boolean {
        // Instances built by newInstance lack the flag and read false.
        val args = this.arguments ?: return false
        return args.getBoolean(ARG_CAN_DOWNLOAD_PROMO, false)
    }

    private fun downloadPromoInBackground(messageId: String) {
        // The return inside run leaves the whole method, so without a context neither a fetch nor
        // the main-executor post happens.
        val promo = run {
            // A dialog closed before the fetch began has no context and nothing to show.
            val trumpet = Trumpet.getOrCreateInstance(context ?: return)
            trumpet.fetchPromos()
            // The lookup runs after fetchPromos returns; an id still missing yields null, which
            // showPromo turns into a dismissal.
            PromosDataProvider.findPromoById(messageId)
        }
        // Binding touches views, so it is posted back to the main executor.
        TaskExecutors.mainExecutor.execute { bindDownloadedPromo(promo) }
    }

    private fun bindDownloadedPromo(promo: Promo?) {
        // The user may have closed the dialog while the promo was fetched.
        if (!isAdded) return
        showPromo(promo)
    }

    private fun showPromo(safePromo: Promo?) {
        // The clock starts before the null check, so later timings measure from this call.
        startTimeMillis = System.currentTimeMillis()

        if (safePromo == null) {
            // dismissAllowingStateLoss lets this close succeed even when it runs from the posted
            // fetch callback after the activity has saved its state.
            dismissAllowingStateLoss()
            return
        }

        binding?.loadingView?.visibility = View.GONE
        setupButtons()
        bindPromo(safePromo)

        // onPromoTapped is emitted after binding, once for each promo shown.
        val trumpet = Trumpet.getOrCreateInstance(requireContext())
        trumpet.emitEvent {
            onPromoTapped()
        }
    }

    // endregion

    // region View Binding

    private fun setupButtons() {
        binding?.toolbar?.navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close)
        binding?.toolbar?.setNavigationOnClickListener { v: View -> onCloseClick(v) }
    }

    /**
     * Content prefers the promo's expanded section and falls back to its top-level value, while
     * colours fall back to the global config's expanded section.
     */
    private fun bindPromo(safePromo: Promo) {
        this.promo = safePromo

        val backgroundImage = safePromo.expanded.backgroundImage ?: safePromo.backgroundImage
        val glideManager = Glide.with(this).load(backgroundImage.url)

        // If the background view is absent, binding stops here, so nothing else is bound or logged
        // and the promo field still makes the dismissal count.
        binding?.backgroundImageView?.let { glideManager.into(it) } ?: return

        val expanded = Trumpet.getOrCreateInstance(requireContext()).globalConfig.expanded

        val title: Text = safePromo.expanded.title ?: safePromo.title
        // The colour comes only from the expanded title. For example, with no expanded title the
        // top-level title text is shown but in the global colour, even if the top-level title
        // carries its own colour.
        val titleColor: Color = safePromo.expanded.title?.textColor ?: expanded.title.textColor
        binding?.titleText?.text = title.text
        binding?.titleText?.setTextColor(titleColor.colorInt)

        val subtitleColor: Color = safePromo.expanded.subtitle?.textColor ?: expanded.subtitle.textColor
        val promoSubtitle: Text? = safePromo.expanded.subtitle ?: safePromo.subtitle
        // With no subtitle at all, the layout's own subtitle text is left unchanged.
        promoSubtitle?.let {
            binding?.subtitleText?.text = it.text
            binding?.subtitleText?.setTextColor(subtitleColor.colorInt)
        }

        // display app info and CTA button unless template 2 or no target app
        if (safePromo.templateId != Template.TEMPLATE_2 && safePromo.targetAppAndroid != null) {
            // The icon is optional; without one, the icon view keeps whatever the layout shows.
            val icon = safePromo.expanded.icon ?: safePromo.icon
            if (icon != null) {
                val imageManager = Glide.with(this@ExpandedPromoDialog)
                val iconRequest = imageManager.load(icon.url)
                val context = requireContext()
                val radius = ViewUtils.dpToPx(context, 6f)
                val roundedIcon = iconRequest.transform(RoundedCorners(radius))
                // A missing icon view ends binding here, skipping the app name, CTA, body,
                // analytics and footer.
                binding?.iconImageView?.let{ it -> roundedIcon.into(it) } ?: return
            }

            binding?.appNameText?.text = safePromo.targetAppAndroid?.name
            binding?.taglineText?.text = safePromo.targetAppAndroid?.tagline

            val buttonTextColor: Color = safePromo.expanded.ctaButton?.textColor ?: expanded.ctaButton.textColor
            val buttonBackgroundColor: Color =
                safePromo.expanded.ctaButton?.backgroundColor ?: expanded.ctaButton.backgroundColor
            // defaultCta supplies the action for both buttons; when it is null, handleCtaClick
            // does nothing.
            val defaultCta = safePromo.expanded.ctaButton ?: safePromo.ctaButton
            val showPrimaryButton = CtaHandler.canShowButton(
                requireContext(),
                safePromo,
            )
            // One of two button paths is used, each with the same text, colours and CTA handling.
            // The primary path leaves the fallback INVISIBLE, so it still takes layout space,
            // while the fallback path removes the primary with GONE.
            if (showPrimaryButton) {
                binding?.ctaButtonLayout?.visibility = View.VISIBLE
                binding?.fallbackCtaButton?.visibility = View.INVISIBLE

                binding?.ctaButtonText?.text =
                    CtaHandler.buttonText(requireContext(), safePromo)
                binding?.ctaButtonText?.setTextColor(buttonTextColor.colorInt)
                binding?.ctaButtonLayout?.backgroundTintList = ColorStateList.valueOf(buttonBackgroundColor.colorInt)
                binding?.ctaButtonLayout?.setOnClickListener { view -> onCtaClick(safePromo, defaultCta, view) }
            } else {
                binding?.fallbackCtaButton?.visibility = View.VISIBLE
                binding?.ctaButtonLayout?.visibility = View.GONE

                binding?.fallbackCtaButton?.text =
                    CtaHandler.buttonText(requireContext(), safePromo)
                binding?.fallbackCtaButton?.setTextColor(buttonTextColor.colorInt)
                binding?.fallbackCtaButton?.backgroundTintList = ColorStateList.valueOf(buttonBackgroundColor.colorInt)
                binding?.fallbackCtaButton?.setOnClickListener { view -> onCtaClickFallback(safePromo, defaultCta, view) }
            }

            // The hide rule can hide both buttons. For example, hide.freeUser set, a
            // non-subscriber, and this app's package listed in hide.apps hides them; a null apps
            // list never hides anything.
            val cta = safePromo.expanded.ctaButton
            val hide = cta?.hide
            if (hide != null) {
                val userIsSubscriber = Trumpet.getOrCreateInstance(requireContext()).app.isSubscriber
                val shouldCheckFree = hide.freeUser && !userIsSubscriber
                val shouldCheckPaidUser = hide.subscriber && userIsSubscriber
                val shouldHide = shouldCheckFree || shouldCheckPaidUser
                val inApps = hide.apps?.contains(Trumpet.getOrCreateInstance(requireContext()).app.packageName) == true
                if (shouldHide && inApps) {
                    binding?.fallbackCtaButton?.visibility = View.GONE
                    binding?.ctaButtonLayout?.visibility = View.GONE
                }
            }
        } else {
            // Without app info, the message moves up, with its top margin set to 12 dp.
            binding?.appInfoLayout?.visibility = View.GONE
            binding?.messageText?.let {
                val layoutParams: ViewGroup.MarginLayoutParams
                        = it.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = ViewUtils.dpToPx(requireContext(), 12f)
                it.layoutParams = layoutParams
            }
        }

        // Load either the body URL or the message text
        val bodyHtml: String? = PromoUrls.getPromoUrl(safePromo)
        // A non-empty URL from PromoUrls.getPromoUrl is loaded in the web view and hides the text
        // view; otherwise the expanded message is rendered from HTML as text.
        if (!bodyHtml.isNullOrEmpty()) {
            binding?.messageWebView?.let {
                it.setupWebView(
                    webViewClient = TrumpetWebViewClient(),
                    webChromeClient = TrumpetWebChromeClient())
                it.loadUrl(bodyHtml)
                it.visibility = View.VISIBLE
            }
            binding?.messageText?.visibility = View.GONE
        } else {
            // The message text has no top-level fallback; only its colour falls back to the global
            // config.
            val messageTextColor: Color = safePromo.expanded.message.textColor ?: expanded.message.textColor
            val message: ExpandedMessageText = safePromo.expanded.message
            binding?.messageText?.text = message.text.toSpanned()
            binding?.messageText?.setTextColor(messageTextColor.colorInt)
            binding?.messageText?.visibility = View.VISIBLE

            binding?.messageWebView?.visibility = View.GONE
        }

        // Log analytics event
        val layoutType = layoutType()
        val analyticsWrapper = Trumpet.getOrCreateInstance(requireContext()).analyticsWrapper
        // Carousel and newsfeed each get their own event, and a null layout type gets the generic
        // one; any other type logs only the logShown call below.
        when (layoutType) {
            LayoutType.CAROUSEL -> analyticsWrapper.logCarouselShown(safePromo)
            LayoutType.NEWSFEED -> analyticsWrapper.logNewsfeedShown(safePromo)
            null -> analyticsWrapper.logPromoShown(safePromo)
            else -> {}
        }
        // logShown is sent in addition, with the placement string, which is empty for download
        // instances.
        analyticsWrapper.logShown(
            promo = safePromo,
            layoutType = layoutType(),
            placement = placement()
        )

        // The footer is set up last, after the shown events.
        showFooterAd(safePromo)
    }

    @Suppress("DEPRECATION")
    private fun String.toSpanned(): Spanned {
        // FROM_HTML_MODE_LEGACY exists from API 24; older versions use the one-argument call,
        // which later became deprecated, hence the suppression.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
    }

    private fun showFooterAd(safePromo: Promo) {
        val trumpet = Trumpet.getOrCreateInstance(requireContext())
        // Subscribers see no footer ad: the container, divider and web view are all hidden.
        if (trumpet.app.isSubscriber) {
            binding?.footerAdContainer?.visibility = View.GONE
            binding?.footerAdDivider?.visibility = View.GONE
            binding?.footerAdWebView?.visibility = View.GONE
            return
        }
        val adProvider = Trumpet.getOrCreateInstance(requireContext()).adsProvider
        // The callback checks isAdded before touching views, so a dialog closed in the meantime is
        // left alone.
        adProvider.onReady {
            if (!isAdded) {
                return@onReady
            }

            setupFooterAd(safePromo)
        }
    }

    private fun setupFooterAd(safePromo: Promo) {
        val expanded = safePromo.expanded
        val footerAdUrl: String? = expanded.footerAdUrl
        // A null or empty footer URL leaves the footer web view and divider as the layout defines
        // them.
        footerAdUrl ?: return
        if (footerAdUrl.isEmpty()) {
            return
        }

        showWebView(footerAdUrl)
    }

    private fun showWebView(url: String) {
        val binding = binding ?: return

        // If the footer web view is absent, the divider is not shown either.
        binding.footerAdWebView?.let {
            it.setupWebView(
                webViewClient = TrumpetWebViewClient(),
                webChromeClient = TrumpetWebChromeClient())
            it.loadUrl(url)
            it.visibility = View.VISIBLE
        } ?: return

        binding.footerAdDivider?.visibility = View.VISIBLE
    }

    private fun onCloseClick(v: View) {
        dismissAllowingStateLoss()
    }

    private fun onCtaClick(promo: Promo, defaultCta : CTAButton?, view: View) {
        handleCtaClick(promo, defaultCta)
    }

    private fun onCtaClickFallback(promo: Promo, defaultCta : CTAButton?, view: View) {
        handleCtaClick(promo, defaultCta)
    }

    private fun handleCtaClick(promo: Promo, defaultCta : CTAButton?) {
        // A CTA without an Android action does nothing and logs no click.
        val action = defaultCta?.androidAction ?: return
        runAndroidAction(action)

        val context = this.context ?: return
        val trumpet = Trumpet.getOrCreateInstance(context)
        // Each click logs two events: logClick with time and scroll, then logPromoEvent with
        // layout type and placement. The context is read again before each one, after the action
        // has run.
        trumpet.analyticsWrapper.logClick(
            promo,
            elapsedSeconds(),
            scrollPercent()
        )

        val context1 = this.context ?: return
        val trumpet1 = Trumpet.getOrCreateInstance(context1)
        trumpet1.analyticsWrapper.logPromoEvent(promo, layoutType(), placement(), elapsedSeconds())
    }

    private fun runAndroidAction(action: CTAAction) {
        CtaHandler.performAction(requireContext(), action)
    }

    // endregion

    // region Layout Configuration

    private fun layoutType(): LayoutType? {
        // A missing argument passes null to fromValue.
        return LayoutType.fromValue(arguments?.getString(ARG_LAYOUT_TYPE))
    }

    private fun placement(): String {
        return arguments?.getString(ARG_PLACEMENT, "") ?: ""
    }

    private fun getMessageId(): String? {
        return arguments?.getString(ARG_MESSAGE_ID, null)
    }

    // endregion

    // region Analytics

    private fun elapsedSeconds(): Int {
        // Whole seconds, truncated: 2999 ms gives 2.
        val duration = System.currentTimeMillis() - startTimeMillis
        return TimeUnit.MILLISECONDS.toSeconds(duration).toInt()
    }

    private fun scrollPercent(): Int {
        // Percentage of the scrollable range the user has scrolled
        val scrollView = binding?.scrollView
        // Without a scroll view, the scroll counts as 0.
        if (scrollView == null) {
            return 0
        } else {
            val scrollY = scrollView.scrollY.toDouble()
            val outerHeight = scrollView.height.toDouble()
            val innerHeight = scrollView.getChildAt(0).bottom
            // The fraction of the scrollable range already scrolled. For example, scrollY 500,
            // viewport height 1000 and content bottom 2000 give 500 / (2000 - 1000) * 100 = 50.
            // Content that fits the viewport has no range and counts as 0.
            if (innerHeight <= outerHeight) return 0
            return ((scrollY / (innerHeight - outerHeight)) * 100).roundToInt()
        }
    }

    // endregion

    // region Footer Ads

    private fun readFooterAdUrl() : String? {
        // Returns null until bindPromo has set the promo field.
        val promo = promo ?: return null
        return promo.expanded.footerAdUrl
    }

    // endregion

}
