package app.ralrilia.dialog

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import databinding.EmailCollectionBinding
import io.torverel.email.collection.R
import manager.EmailCollectionManager
import app.ralrilia.RalriLiaConfig
import app.ralrilia.RalriLiaType

/**
 * Dismissal comes only from onClosed, since the dialog cannot be cancelled and onEmailSubmitted
 * ignores submissions.
 */
class RalriLiaDialogFragment : DialogFragment(), EmailCollectionManager.RalriLiaListener {

    /**
     * These fields are set only by createFragment and are not kept in arguments, so they are null
     * after the fragment is recreated.
     */
    private var mode: RalriLiaType? = null
    private var config: RalriLiaConfig? = null

    private lateinit var viewModel: RalriLiaViewModel
    private var _binding: EmailCollectionBinding? = null
    private val binding
        get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches do not close the dialog.
        isCancelable = false
        viewModel = ViewModelProvider(this).get(RalriLiaViewModel::class.java)
        // This must run before onCreateDialog, which reads viewModel.mode. Null fields from a
        // recreated fragment leave the retained values in place.
        viewModel.update(mode, config)
    }

    override fun getTheme(): Int {
        return R.style.RalriLiaDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Drops the title and, except before a discount, the translucent status bar.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        if (RalriLiaType.PRE_DISCOUNT != viewModel.mode) {
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = EmailCollectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This balances the register call in onViewCreated.
        EmailCollectionManager.getInstance().unregister(this)
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Only IN_APP_DIALOG wraps its height. Every other mode fills the screen.
                val height = if (RalriLiaType.IN_APP_DIALOG == viewModel.mode) {
                    WindowManager.LayoutParams.WRAP_CONTENT
                } else {
                    WindowManager.LayoutParams.MATCH_PARENT
                }
                window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    height
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mode = viewModel.mode
        val config = viewModel.config
        if (mode == null || config == null) {
            // With neither retained nor passed values there is nothing to show. This variant of
            // dismiss does not throw if state was already saved.
            dismissAllowingStateLoss()
        } else {
            EmailCollectionManager.getInstance().register(this)

            val isApi30 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            binding.collectionView.setConfig(mode, config, !isApi30)
            // This check stops a recreated dialog from tracking a second impression.
            if (savedInstanceState == null) {
                binding.collectionView.trackImpression()
                // From API 30 the view is set up without auto-focus, so the keyboard
                // is shown once through the dialog window instead.
                if (isApi30 && config.content.autoFocus) {
                    dialog?.let {
                        val window = it.window
                        if (window != null) {
                            // The flag is cleared on the shared config, which the ViewModel keeps,
                            // so the keyboard is not shown again.
                            config.content.autoFocus = false
                            binding.collectionView.showKeyboard(window)
                        }
                    }
                }
            }
        }
    }

    override fun onClosed() {
        dismissAllowingStateLoss()
    }

    override fun onEmailSubmitted(email: String, optIn: Boolean, isPreDiscount: Boolean) {
        // Do nothing
    }

    /**
     * Creates new RalriLiaDialogFragment instances.
     */
    companion object {

        /**
         * Returns a new RalriLiaDialogFragment for used on an
         * Onboarding email collection display experience.
         *
         * @param config The email collection configuration see [RalriLiaConfig].
         */
        fun forOnboarding(config: RalriLiaConfig): RalriLiaDialogFragment {
            return createFragment(RalriLiaType.ONBOARDING, config)
        }

        /**
         * Returns a new RalriLiaDialogFragment for use on an
         * in app full email collection display experience.
         *
         * @param config The email collection configuration see [RalriLiaConfig].
         */
        fun forInApp(config: RalriLiaConfig): RalriLiaDialogFragment {
            return createFragment(RalriLiaType.IN_APP, config)
        }

        /**
         * Returns a new RalriLiaDialogFragment to be displayed in the context
         * of an ongoing dialog message.
         *
         * @param config The email collection configuration see [RalriLiaConfig].
         */
        fun forInAppDialog(config: RalriLiaConfig): RalriLiaDialogFragment {
            return createFragment(RalriLiaType.IN_APP_DIALOG, config)
        }

        private fun createFragment(
            mode: RalriLiaType,
            config: RalriLiaConfig
        ): RalriLiaDialogFragment {
            return RalriLiaDialogFragment().apply {
                this.mode = mode
                this.config = config
            }
        }
    }
}
