/*
 * Shows a non-cancelable promotional modal built from a JSON string passed in the fragment
 * arguments. The companion show adds one instance under a fixed tag. onCreate parses the JSON into
 * a Modal and dismisses itself when parsing yields nothing. onViewCreated then styles every view
 * from that Modal through afterViews and the setup helpers. Button and close clicks report to the
 * analytics wrapper, open an OPEN_URL action in the browser when they can, and otherwise dismiss.
 * A dismissal that is not a configuration change emits the modal's close event, if it has one,
 * through MM_MarketingPromo.
 */
package io.torverel.marketing.promo.ui

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ui.ViewUtils
import io.torverel.marketing.promo.MM_MarketingPromo
import io.torverel.marketing.promo.R
import io.torverel.marketing.promo.analytics.AnalyticsWrapper
import io.torverel.marketing.promo.databinding.MmMarketingPromoModalDialogFragmentBinding
import io.torverel.marketing.promo.model.Image
import io.torverel.marketing.promo.model.Modal
import io.torverel.marketing.promo.model.ModalButton
import io.torverel.marketing.promo.util.openInBrowser
import io.torverel.marketing.promo.util.setupMinHeightForImage
import io.torverel.marketing.promo.util.toColor

class MarketingModalDialogFragment : DialogFragment() {

  companion object {
    private const val TAG = "MarketingModalDialogFragment"
    private const val ARG_MODAL_JSON = "ARG_MODAL_JSON"

    /**
     * Nothing is shown when the activity is finishing or destroyed. The tag lookup keeps a second
     * copy from being added while one is already attached. The transaction commits immediately and
     * allows state loss, so a call made after the activity saved its state does not throw.
     */
    fun show(activity: FragmentActivity, modalJson: String) {
      if (activity.isFinishing || activity.isDestroyed) return

      val fragmentManager = activity.supportFragmentManager

      if (fragmentManager.findFragmentByTag(TAG) == null) {
        MarketingModalDialogFragment()
          .apply {
            arguments = bundleOf(ARG_MODAL_JSON to modalJson)
          }
          .apply { fragmentManager.beginTransaction().add(this, TAG).commitNowAllowingStateLoss() }
      }
    }
  }

  // region =============== Properties ===============

  private val analyticsWrapper: AnalyticsWrapper by lazy { MM_MarketingPromo.analyticsWrapper }

  /**
   * Holds the view binding only between onCreateView and onDestroyView; reading binding outside
   * that window throws on the null assertion.
   */
  private var _binding: MmMarketingPromoModalDialogFragmentBinding? = null
  private val binding get() = _binding!!

  /**
   * Read from the arguments on each access rather than cached.
   */
  private val modalJson: String? get() = arguments?.getString(ARG_MODAL_JSON)
  /**
   * Set only when parsing succeeds in onCreate, so code that can run after a failed parse checks
   * isInitialized before touching it.
   */
  private lateinit var modal: Modal

  // endregion

  // region =============== Lifecycle ===============

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Back presses and outside touches cannot dismiss the dialog, so it closes only through its
    // own buttons or explicit dismiss calls.
    isCancelable = false

    // A missing or blank JSON dismisses at once, and the early return leaves modal uninitialized;
    // onViewCreated and onDismiss both check for that case.
    if (modalJson.isNullOrBlank()) {
      dismissAllowingStateLoss()
      return
    }

    val modal = Modal.fromJson(modalJson!!)

    if (modal == null) {
      dismissAllowingStateLoss()
      return
    }

    this.modal = modal
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    _binding = MmMarketingPromoModalDialogFragmentBinding.inflate(inflater, container, false)

    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A modal dismissed in onCreate has nothing to show.
    if (!::modal.isInitialized) return

    afterViews()

    // A null saved state means a first display rather than a recreation, so the displayed event is
    // tracked once per showing and not again after a rotation.
    if (savedInstanceState == null) {
      analyticsWrapper.trackModalDisplayed(modal.id, modal.campaignName)
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    val activity = activity

    // Skipping during configuration changes keeps a rotation, where the dialog is recreated rather
    // than closed, from emitting the close event. The isInitialized check covers a dismissal from
    // onCreate before modal was set.
    if (activity != null && !activity.isChangingConfigurations && ::modal.isInitialized) {
      modal.onCloseIvoryEvent?.let {
        MM_MarketingPromo.emitEvent(CloseIvoryEvent(data = it))
      }
    }

    super.onDismiss(dialog)
  }

  override fun getTheme(): Int {
    return R.style.mm_marketing_promo_modal_dialog_fragment
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  override fun onStart() {
    super.onStart()

    // Fixes the window width at 356 dp converted to pixels and lets the height follow the content.
    // This is applied in onStart, after the dialog has been created.
    dialog?.window?.setLayout(ViewUtils.dpToPx(requireContext(), 356f), ViewGroup.LayoutParams.WRAP_CONTENT)
  }

  // endregion

  // region =============== Methods ===============

  private fun afterViews() {
    // Corners and background go on the root first. Each remaining helper fills one part of the
    // content and hides views the Modal leaves empty.
    setupRoundedCorners()
    setupBackground()

    setupCloseButton()
    setupHeaderImage()
    setupHeaderTitle()
    setupTitle()
    setupSubtitle()
    setupButtons()
  }

  /**
   * Returns true only when the button has the OPEN_URL action and a non-blank url, after opening
   * it and dismissing. Every other case returns false and leaves the decision to close to the
   * caller. For example, action OPEN_URL with a null url gives false, and the click listener then
   * closes the dialog.
   */
  private fun maybeHandleButtonAction(button: ModalButton?) : Boolean {
    if (button == null) return false

    val action = button.action
    val url = button.actionUrl?.url

    if (action.isNullOrBlank()) {
      return false
    }

    if (action == ModalButton.Companion.Action.OPEN_URL.value && !url.isNullOrBlank()) {
      requireContext().openInBrowser(url)
      close()
      return true
    }

    return false
  }

  private fun close() {
    dismissAllowingStateLoss()
  }

  // region =============== Setup Component Methods ===============

  private fun setupRoundedCorners() {
    binding.root.apply {
      clipToOutline = true
      outlineProvider = RoundedCornersOutlineProvider(this)
    }
  }

  private fun setupBackground() {
    // With no gradient object, the root keeps the background from its layout.
    val bgGradient = modal.backgroundGradient ?: return
    val bgColorTop = bgGradient.topColor
    val bgColorBottom = bgGradient.bottomColor

    // Two equal colors become a flat color instead of a gradient drawable. When only one side is
    // set, that color fills the whole background; when neither is set, nothing changes.
    when {
      !bgColorTop.isNullOrBlank() && !bgColorBottom.isNullOrBlank() -> {
        if (bgColorTop == bgColorBottom) {
          binding.root.setBackgroundColor(bgColorTop.toColor())
        } else {
          binding.root.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
              bgColorTop.toColor(),
              bgColorBottom.toColor(),
            )
          )
        }
      }

      !bgColorTop.isNullOrBlank() -> {
        binding.root.setBackgroundColor(bgColorTop.toColor())
      }

      !bgColorBottom.isNullOrBlank() -> {
        binding.root.setBackgroundColor(bgColorBottom.toColor())
      }
    }
  }

  private fun setupCloseButton() {
    val close = modal.close
    if (close == null) {
      // Without close settings the close button is hidden and gets no click listener.
      binding.closeButton.visibility = View.GONE
      return
    }
    val textColor = close.textColor
    if (textColor != null) {
      binding.closeButton.imageTintList = ColorStateList.valueOf(textColor.toColor())
    }
    // A click first tries the close settings as a button action. Closing is tracked in analytics,
    // and the dialog dismissed, only when no URL was opened.
    binding.closeButton.setOnClickListener {
      // If we can't handle the action, close.
      if (!maybeHandleButtonAction(modal.close)) {
        analyticsWrapper.trackModalClosed(modal.id, modal.campaignName)
        this@MarketingModalDialogFragment.close()
      }
    }
  }

  private fun setupHeaderImage() {
    val image = modal.image ?: return

    // PADDING insets the image by the content padding at the sides and top; FULL_BLEED clears all
    // padding; any other type keeps the layout's padding.
    if (image.type == Image.Companion.Type.PADDING.value) {
      binding.headerImage.setPaddingRelative(
        resources.getDimensionPixelSize(R.dimen.mm_marketing_promo_modal_content_padding_horizontal),
        resources.getDimensionPixelSize(R.dimen.mm_marketing_promo_modal_image_padding_top),
        resources.getDimensionPixelSize(R.dimen.mm_marketing_promo_modal_content_padding_horizontal),
        0,
      )
    } else if (image.type == Image.Companion.Type.FULL_BLEED.value) {
      binding.headerImage.setPaddingRelative(0, 0, 0, 0)
    }

    // The minimum height is set from the image data before loading. Glide then loads the image
    // center-cropped with a cross-fade, and Glide.with(this) ties the request to this fragment's
    // lifecycle.
    binding.headerImage.setupMinHeightForImage(image.image)
    Glide.with(this)
      .load(image.image.url)
      .centerCrop()
      .transition(DrawableTransitionOptions.withCrossFade())
      .into(binding.headerImage)
  }

  private fun setupHeaderTitle() {
    val headerText = modal.header

    if (headerText == null) {
      binding.headerTitleText.visibility = View.GONE
      return
    }

    binding.headerTitleText.visibility = View.VISIBLE
    // A header without a color falls back to black text.
    binding.headerTitleText.setTextColor(headerText.color?.toColor() ?: Color.BLACK)
    binding.headerTitleText.text = headerText.text

    // Having a header sets the main title to 20 sp. setupTitle, which runs later, changes only its
    // color and text, so this size holds.
    binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
  }

  private fun setupTitle() {
    binding.titleText.setTextColor(modal.title.color?.toColor() ?: Color.BLACK)
    binding.titleText.text = modal.title.text
  }

  private fun setupSubtitle() {
    val subtitle = modal.subtitle
    if (subtitle == null) {
      binding.subtitleText.visibility = View.GONE
      return
    }
    binding.subtitleText.setTextColor(subtitle.color?.toColor() ?: Color.BLACK)
    binding.subtitleText.text = subtitle.text
  }

  private fun setupButton(
    buttonView: View,
    buttonTextView: TextView,
    topColor: String?,
    bottomColor: String?,
    cornerRadius: Int,
    textColor: String?,
    text: String?,
    onClick: View.OnClickListener
  ) {
    // Equal top and bottom colors with no corner radius become a flat fill. Anything else becomes
    // a top-to-bottom gradient with the radius converted from dp. A missing color resolves to 0,
    // which is fully transparent. For example, both colors null with radius 0 gives a transparent
    // background, while both null with radius 8 gives a transparent rounded gradient.
    if (topColor == bottomColor && cornerRadius == 0) {
      buttonView.setBackgroundColor(topColor?.toColor() ?: 0)
    } else {
      val gradientDrawable = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(
          topColor?.toColor() ?: 0,
          bottomColor?.toColor() ?: 0,
        )
      ).apply {
        this.cornerRadius = ViewUtils.dpToPx(requireContext(), cornerRadius.toFloat()).toFloat()
      }
      buttonView.background = gradientDrawable
    }

    buttonTextView.setTextColor(textColor?.toColor() ?: Color.BLACK)
    buttonTextView.text = text
    buttonView.setOnClickListener(onClick)
  }

  private fun setupButtons() {
    val button1 = modal.button
    val button2 = modal.button2

    // A second button that is null or has blank text switches to single-button mode: the container
    // gets side and bottom padding and only the left button shows. Otherwise the padding is
    // cleared and both buttons show.
    if (button2?.text.isNullOrBlank()) {
      binding.buttonsContainer.setPaddingRelative(
        resources.getDimensionPixelSize(R.dimen.mm_marketing_promo_modal_content_padding_horizontal),
        0,
        resources.getDimensionPixelSize(R.dimen.mm_marketing_promo_modal_content_padding_horizontal),
        resources.getDimensionPixelSize(R.dimen.mm_marketing_promo_modal_single_button_mode_padding_bottom),
      )
      binding.rightButton.visibility = View.GONE
      binding.leftButton.visibility = View.VISIBLE
      setupButton(
        binding.leftButton,
        binding.leftButtonText,
        button1.backgroundGradient?.topColor ?: button1.backgroundColor,
        button1.backgroundGradient?.bottomColor ?: button1.backgroundColor,
        button1.cornerRadius ?: 0,
        button1.textColor,
        button1.text,
      ) {
        // The click is tracked before the action runs, passing the button's url or null.
        analyticsWrapper.trackModalButtonClicked(modal.id, modal.campaignName, button1.actionUrl?.url)
        if (!maybeHandleButtonAction(button1)) {
          close()
        }
      }
    } else {
      binding.buttonsContainer.setPaddingRelative(0, 0, 0, 0)

      binding.leftButton.visibility = View.VISIBLE
      setupButton(
        binding.leftButton,
        binding.leftButtonText,
        button1.backgroundGradient?.topColor ?: button1.backgroundColor,
        button1.backgroundGradient?.bottomColor ?: button1.backgroundColor,
        button1.cornerRadius ?: 0,
        button1.textColor,
        button1.text,
      ) {
        analyticsWrapper.trackModalButtonClicked(modal.id, modal.campaignName, button1.actionUrl?.url)
        if (!maybeHandleButtonAction(button1)) {
          close()
        }
      }

      binding.rightButton.visibility = View.VISIBLE
      setupButton(
        binding.rightButton,
        binding.rightButtonText,
        button2?.backgroundGradient?.topColor ?: button2?.backgroundColor,
        button2?.backgroundGradient?.bottomColor ?: button2?.backgroundColor,
        button2?.cornerRadius ?: 0,
        button2?.textColor,
        button2?.text,
      ) {
        // The second button reports through its own analytics call, so its clicks stay separate
        // from the first button's.
        analyticsWrapper.trackModalButton2Clicked(modal.id, modal.campaignName, button2?.actionUrl?.url)
        if (!maybeHandleButtonAction(button2)) {
          close()
        }
      }
    }
  }

  // endregion

  // endregion
}
