/*
 * Shows a full-screen, untitled dialog with a white background that holds a list bound to a
 * placement string and a toolbar whose navigation icon closes it. For users who are not
 * subscribers, it also shows a web view that loads a banner URL once the ads provider is ready.
 * The companion creates instances that carry the placement in their arguments and adds them to an
 * activity. The binding exists only from onCreateView until onDestroyView, so every use of it is
 * null-safe, including the late ads callback. onViewCreated sets up the toolbar, binds the
 * placement and checks the subscriber state, then logs analytics.
 */
package com.torverel.trumpet.ui.newsfeed

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torverel.mm_trumpet.R
import databinding.ExpandedNewsfeedBinding
import app.promos.PromoUrls
import screens.ScreenType
import trumpet.Trumpet
import trumpet2.setupWebView
import web.TrumpetWebChromeClient
import web.TrumpetWebViewClient

class ExpandedNewsfeedFragment : DialogFragment() {

    companion object Factory {
        /**
         * The placement is stored under "placement", which is the key getPlacement reads back;
         * when no placement is passed, it is "newsfeed".
         */
        fun create(placement: String = "newsfeed"): ExpandedNewsfeedFragment {
            return ExpandedNewsfeedFragment().apply {
                arguments = bundleOf(
                    "placement" to placement,
                )
            }
        }

        fun show(activity: FragmentActivity, placement: String) {
            // A finishing activity gets no dialog; because commitAllowingStateLoss is used, an add
            // made after state is saved may be lost rather than throwing.
            if (activity.isFinishing) return
            activity
                .supportFragmentManager
                .beginTransaction()
                .add(create(placement), "TrumpetExpandedScreen")
                .commitAllowingStateLoss()
        }

        /**
         * Allowing state loss keeps a tap that arrives after state is saved from throwing.
         */
        private fun ExpandedNewsfeedFragment.dismissFromNavigation(v: View?) =
            dismissAllowingStateLoss()

        private fun ExpandedNewsfeedFragment.loadWebView() {
            // If the view was destroyed before the ads callback ran, the binding is null and
            // nothing is loaded.
            binding?.webView?.let {
                it.setupWebView(
                    webViewClient = TrumpetWebViewClient(),
                    webChromeClient = TrumpetWebChromeClient()
                )
                it.loadUrl(PromoUrls.getBannerUrl(requireContext(), Trumpet.getOrCreateInstance(requireContext()).resolveEnvironment()))
                it.isVisible = true
                binding?.placeholder?.isVisible = true
            }
        }
    }

    private var binding: ExpandedNewsfeedBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // This runs here because a window feature must be requested before the dialog's
            // content is set.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ExpandedNewsfeedBinding.inflate(
            LayoutInflater.from(requireContext()), container, false
        )
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The destroyed view tree is not kept.
        binding = null
        // This runs after the binding is dropped; the context check skips the event when the
        // fragment is already detached.
        context?.let { Trumpet.getOrCreateInstance(it).emitEvent { onConfigChanged() } }
    }

    override fun onStart() {
        super.onStart()

        // This runs in onStart, once the dialog window exists, so the dialog fills the screen
        // instead of keeping the default dialog size and background.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        bindPlacement()
        checkSubscriberState()

        val analytics = Trumpet.getOrCreateInstance(requireContext()).analyticsWrapper
        analytics.setPlacement(getPlacement())
        analytics.logScreenView(getPlacement(), ScreenType.NEWSFEED)
    }

    private fun getPlacement(): String {
        // A missing bundle or key gives "".
        return arguments?.getString("placement", "") ?: ""
    }

    private fun bindPlacement() {
        val placement = getPlacement()
        binding?.listView?.setPlacement(placement)
    }

    private fun checkSubscriberState() {
        val trumpet = Trumpet.getOrCreateInstance(requireContext())
        val app = trumpet.app
        // Subscribers have both the web view and the placeholder hidden; all other users wait for
        // whenReady before loading.
        if (app.isSubscriber) {
            binding?.webView?.isVisible = false
            binding?.placeholder?.isVisible = false
        }else {
            trumpet.adsProvider.whenReady {
                // Without this check, a callback that arrives after the fragment is removed would
                // reach requireContext and throw.
                if (!isAdded) return@whenReady
                loadWebView()
            }
        }
    }

    private fun setupToolbar() {
        val config = Trumpet.getOrCreateInstance(requireContext())
        // When getHeaderTitle returns null, the title falls back to the carousel title text from
        // the global config.
        val title = config.getHeaderTitle() ?: config.globalConfig.carouselTitle.text
        binding?.toolbarTitle?.text = title
        binding?.toolbar?.navigationIcon = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ic_navigation
        )
        binding?.toolbar?.setNavigationOnClickListener {
            dismissFromNavigation(it)
        }
    }
}
