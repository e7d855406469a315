/*
 * Inflates an email-entry layout, then reshapes it for one of several display types and recolors
 * it from a config style once setConfig is called. setConfig stores the type and config and runs
 * setupView, which in order builds the link text, applies the per-type layout, applies style
 * colors and fonts, prefills the email and wires the listeners. Typing re-validates the email and
 * toggles the submit buttons' active look. Submitting, skipping, closing or dismissing each log
 * analytics by type and end with a closed event sent through EmailCollectionManager. While
 * attached, a keyboard listener resizes images and spacers, and a keyboard request made before
 * attachment waits for onAttachedToWindow.
 */
package io.torverel.email.collection.ui

import analytics.AnalyticsWrapper
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat
import ui.common.RalriLiaPrefs
import ui.common.applySpans
import ui.common.findActivity
import databinding.MmEmailCollectionBinding
import io.torverel.email.collection.R
import manager.EmailCollectionManager
import app.ralrilia.RalriLiaConfig
import app.ralrilia.RalriLiaType
import ui.EmailValidator
import ui.KeyboardVisibilityHelper

/**
 * Email collection view that owns its layout via ViewBinding and adapts
 * visibility/config depending on [uiType].
 */
class MM_RalriLiaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Passing this as the parent adds the layout's views straight into this FrameLayout, so
     * binding is usable from construction on, before setConfig has run.
     */
    private val binding = MmEmailCollectionBinding.inflate(LayoutInflater.from(context), this)

    // Colors resolved from resources; replaced by the style's colors in applyConfig
    private var defaultTint: Int = 0
    /**
     * Field underline tint that setErrorState uses after a failed submit.
     */
    private var errorTint: Int = 0
    /**
     * Background tint of active submit buttons when the style gives no custom drawable;
     * secondaryTint below is the inactive counterpart.
     */
    private var accentTint: Int = 0
    /**
     * Text colors that applyButtonBackground and styleSubmitButton pick between, by the active
     * state and by emailValid.
     */
    private var enabledTextColor: Int = 0
    private var secondaryTint: Int = 0
    private var disabledTextColor: Int = 0

    /**
     * Read once on first access. When true, the pre-discount layout hides its images, and
     * adjustBottomImageHeight collapses the main image to 0 while the keyboard shows.
     */
    private val largeScreenLazy: Boolean by lazy { resources.getBoolean(R.bool.a) }
    /**
     * One lazily created helper, so startListening in onAttachedToWindow and stopListening in
     * onDetachedFromWindow act on the same instance, as do its show and hide calls.
     */
    private val keyboardHelperLazy: KeyboardVisibilityHelper by lazy { KeyboardVisibilityHelper() }
    /**
     * Looked up on the first analytics call, so the EmailCollectionManager singleton is not
     * touched at construction.
     */
    private val analyticsWrapperLazy: AnalyticsWrapper by lazy {
        EmailCollectionManager.getInstance().getAnalyticsWrapper()
    }

    /**
     * These resource colors remain in use whenever the config has no style, because applyConfig
     * returns before replacing them.
     */
    init {
        defaultTint = resolveColor(R.color.b)
        errorTint = resolveColor(R.color.a)
        accentTint = resolveColor(R.color.d)
        enabledTextColor = resolveColor(R.color.e)
        secondaryTint = resolveColor(R.color.c)
        disabledTextColor = resolveColor(R.color.e)
    }

    /**
     * Null until setConfig runs; with null, isFullLayout is true and each when over the type falls
     * into its empty else.
     */
    private var uiType: RalriLiaType? = null
    private var config: RalriLiaConfig? = null
    /**
     * Set by applyConfig when the keyboard should open but the view is not yet attached;
     * onAttachedToWindow clears it and schedules the focus.
     */
    private var pendingFocus = false
    /**
     * Null before the first check, so the first result, valid or invalid, always passes the change
     * test in updateEmailValidity and styles the buttons.
     */
    private var emailValid: Boolean? = null

    // =========================================================================
    // Public entry point
    // =========================================================================

    /**
     * Sets [config] and reconfigures the layout for the given [uiType].
     */
    fun setConfig(uiType: RalriLiaType, config: RalriLiaConfig, handleShowKeyboardWhenStarted: Boolean) {
        // Both fields must be set before setupView, since every setup step reads uiType or config.
        this.uiType = uiType
        this.config = config
        setupView(handleShowKeyboardWhenStarted)
    }

    // =========================================================================
    // Layout helpers
    // =========================================================================

    private val isFullLayout: Boolean
        get() = uiType != RalriLiaType.ONBOARDING && uiType != RalriLiaType.IN_APP_DIALOG

    private val isLargeScreen: Boolean get() = largeScreenLazy

    // =========================================================================
    // Keyboard handling
    // =========================================================================

    private fun updateLayoutForKeyboard(keyboardVisible: Boolean) {
        // Keyboard callbacks that arrive while the view is detached are ignored.
        if (!isAttachedToWindow) return
        // PRE_DISCOUNT and IN_APP_DIALOG keep the fixed image and spacer sizes from their layout
        // methods; ONBOARDING, IN_APP and a null type resize with the keyboard.
        if (uiType != RalriLiaType.PRE_DISCOUNT && uiType != RalriLiaType.IN_APP_DIALOG) {
            adjustBottomImageHeight(keyboardVisible)
            adjustSpacerHeights(keyboardVisible)
        }
        // For ONBOARDING and IN_APP_DIALOG the button stays GONE as set in applyLayoutForUiType;
        // the full layouts hide it only while the keyboard is up.
        if (isFullLayout) {
            binding.dontShowAgainButton.visibility = if (keyboardVisible) GONE else VISIBLE
        }
    }

    /**
     * Example: on a large screen with the keyboard up the height is 0; with the keyboard hidden it
     * is R.dimen.p on any screen, and R.dimen.q with the keyboard up on other screens.
     */
    private fun adjustBottomImageHeight(keyboardVisible: Boolean) {
        val params = binding.mainImage.layoutParams
        params.height = if (isLargeScreen && keyboardVisible) {
            0
        } else {
            resources.getDimensionPixelSize(if (keyboardVisible) R.dimen.q else R.dimen.p)
        }
        // Reassigning layoutParams requests a new layout; changing the height on the existing
        // params object alone would not.
        binding.mainImage.layoutParams = params
    }

    private fun adjustSpacerHeights(keyboardVisible: Boolean) {
        // All three spacers get the same height, R.dimen.s with the keyboard shown and R.dimen.r
        // without.
        val height = resources.getDimensionPixelSize(if (keyboardVisible) R.dimen.s else R.dimen.r)
        listOf(binding.spacerMainImageTitle, binding.spacerTitleFeatures, binding.spacerFeaturesEmailContainer).forEach {
            val p = it.layoutParams
            p.height = height
            it.layoutParams = p
        }
    }

    private fun setupListeners() {
        // Skip and close run the same path: navigation analytics, then the closed event.
        binding.skipButton.setOnClickListener { handleNavigationAction() }
        binding.closeButton.setOnClickListener { handleNavigationAction() }

        binding.emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, including setText calls made after this watcher is
                // registered.
                updateEmailValidity(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Both submit buttons share one submit path; the dialog layout shows only submitButton2.
        binding.submitButton.setOnClickListener { submitEmail() }
        binding.submitButton2.setOnClickListener { submitEmail() }
        // Persists the opt-out for the current type before closing.
        binding.dontShowAgainButton.setOnClickListener { dismissView() }
    }

    // =========================================================================
    // Analytics & lifecycle
    // =========================================================================

    /**
     * Tracks an impression event for the current [uiType].
     */
    fun trackImpression() {
        // IN_APP and IN_APP_DIALOG share the in-app event; a null type logs nothing.
        when (uiType) {
            RalriLiaType.ONBOARDING -> analyticsWrapperLazy.trackOnboardingImpression()
            RalriLiaType.IN_APP, RalriLiaType.IN_APP_DIALOG ->
                analyticsWrapperLazy.trackInAppImpression()

            RalriLiaType.PRE_DISCOUNT -> analyticsWrapperLazy.trackPreDiscountImpression()
            else -> {}
        }
    }

    /**
     * Focuses the email field and shows the software keyboard.
     */
    fun showKeyboard(window: Window) {
        // Focus comes first so the input method has a target; if no insets controller is returned,
        // no keyboard is shown.
        binding.emailEditText.requestFocus()
        WindowCompat.getInsetsController(window, binding.emailEditText)
            ?.show(WindowInsetsCompat.Type.ime())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If the context does not lead to an Activity, no keyboard listener starts and the layout
        // never adapts to the keyboard.
        context.findActivity()?.let { activity ->
            keyboardHelperLazy.startListening(activity) { isKeyboardVisible ->
                updateLayoutForKeyboard(isKeyboardVisible)
            }
        }
        // Completes a keyboard request that applyConfig deferred because the view was not attached
        // yet.
        if (pendingFocus) {
            pendingFocus = false
            scheduleKeyboardFocus()
        }
    }

    override fun onDetachedFromWindow() {
        // Uses the same Activity lookup as onAttachedToWindow so the listener started there is the
        // one stopped.
        context.findActivity()?.let { keyboardHelperLazy.stopListening(it) }
        super.onDetachedFromWindow()
    }

    private fun setupView(handleShowKeyboardWhenStarted: Boolean) {
        // The error text auto-sizes uniformly from R.dimen.u up to R.dimen.t in steps of
        // R.dimen.v, all in pixels because getDimensionPixelSize has already converted them.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.emailErrorText,
            resources.getDimensionPixelSize(R.dimen.u),
            resources.getDimensionPixelSize(R.dimen.t),
            resources.getDimensionPixelSize(R.dimen.v),
            TypedValue.COMPLEX_UNIT_PX,
        )
        // The order matters: the type layout runs before applyConfig, which reads topArchImage
        // visibility to tint the close button, and prefill runs after applyConfig so the validity
        // styling uses the style colors.
        setupLinkText()
        applyLayoutForUiType()
        applyConfig(handleShowKeyboardWhenStarted)
        prefillEmail()
        setupListeners()
    }

    private fun scheduleKeyboardFocus() {
        // Posts a 200 ms delayed focus on the main looper and checks attachment again, since the
        // view may detach during the wait.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isAttachedToWindow) return@postDelayed
            binding.emailEditText.apply {
                requestFocus()
                keyboardHelperLazy.showKeyboard(this)
            }
        }, 200)
    }

    private fun prefillEmail() {
        // Blank prefills are ignored, and text already in the field is never overwritten, so
        // calling setConfig again keeps what the user typed.
        config?.content?.prefilledEmail?.takeIf { it.isNotBlank() }?.let { email ->
            binding.emailEditText.apply {
                if (text.isBlank()) {
                    setText(email)
                    // Puts the cursor after the prefilled text.
                    setSelection(text.length)
                    // Called directly because on the first setup the TextWatcher is only
                    // registered afterwards, in setupListeners.
                    updateEmailValidity(text)
                }
            }
        }
    }

    // =========================================================================
    // Layout application per type
    // =========================================================================

    private fun applyLayoutForUiType() {
        // The underline flag is OR-ed onto the existing paint flags, so the other flags are kept.
        binding.dontShowAgainButton.visibility = if (isFullLayout) VISIBLE else GONE
        binding.dontShowAgainButton.paintFlags = binding.dontShowAgainButton.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG

        // ONBOARDING, IN_APP and a null type keep the layout as inflated.
        when (uiType) {
            RalriLiaType.PRE_DISCOUNT -> applyPreDiscountLayout()
            RalriLiaType.IN_APP_DIALOG -> applyInAppDialogLayout()
            else -> {}
        }
    }

    /**
     * Turns the content into a panel of wrapped height anchored to the bottom of this view.
     */
    private fun applyPreDiscountLayout() {
        binding.contentContainer.apply {
            val params = layoutParams as FrameLayout.LayoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = android.view.Gravity.BOTTOM
            layoutParams = params

            clipToOutline = true
            // Only the top corners stay rounded: the outline extends below the view by the radius
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    if (view != null && outline != null) {
                        val shadowHeight =
                            this@apply.resources.getDimensionPixelSize(R.dimen.a)
                        // Example: a 300 px tall view and a 16 px dimension give a rect from 0 to
                        // 316 with 16 px corners, so the rounded bottom corners fall outside the
                        // clip.
                        outline.setRoundRect(
                            0,
                            0,
                            view.width,
                            view.height + shadowHeight,
                            shadowHeight.toFloat(),
                        )
                    }
                }
            }
            // Only the bottom padding is replaced; start, top and end keep their current values.
            setPaddingRelative(
                paddingStart, paddingTop, paddingEnd,
                resources.getDimensionPixelSize(R.dimen.i),
            )
        }

        // Large screens drop the arch, the main image and its spacer, and set a top margin on the
        // title.
        if (isLargeScreen) {
            binding.topArchImage.visibility = GONE
            binding.mainImage.visibility = GONE
            binding.spacerMainImageTitle.visibility = GONE
            binding.title.apply {
                val params = layoutParams as MarginLayoutParams
                params.topMargin = resources.getDimensionPixelSize(R.dimen.o)
                layoutParams = params
            }
        } else {
            // The visible arch later makes applyConfig tint the close button white.
            binding.topArchImage.visibility = VISIBLE
        }

        // The close icon takes the place of the skip button.
        binding.skipButton.visibility = GONE
        binding.closeButton.visibility = VISIBLE
        binding.fullLayoutOnlyView.visibility = GONE
        binding.spacerTitleFeatures.visibility = GONE

        // These sizes stay fixed, because the keyboard handling skips PRE_DISCOUNT.
        binding.mainImage.apply {
            val params = layoutParams as MarginLayoutParams
            params.height = resources.getDimensionPixelSize(R.dimen.k)
            params.topMargin = resources.getDimensionPixelSize(R.dimen.l)
            layoutParams = params
        }

        binding.title.setText(R.string.e)

        // Both spacers share one height from R.dimen.n.
        val controlHeight = resources.getDimensionPixelSize(R.dimen.n)
        binding.spacerMainImageTitle.apply {
            layoutParams = layoutParams.apply { height = controlHeight }
        }
        binding.spacerFeaturesEmailContainer.apply {
            layoutParams = layoutParams.apply { height = controlHeight }
        }
        binding.optInCheckbox.apply {
            val params = layoutParams as MarginLayoutParams
            params.topMargin = resources.getDimensionPixelSize(R.dimen.m)
            layoutParams = params
        }
        // Repositions the button and replaces its text for this type.
        binding.dontShowAgainButton.apply {
            val params = layoutParams as MarginLayoutParams
            params.topMargin = resources.getDimensionPixelSize(R.dimen.j)
            layoutParams = params
            setText(R.string.a)
        }
    }

    /**
     * Centers the content as a card with horizontal margins and all four corners rounded.
     */
    private fun applyInAppDialogLayout() {
        val dialogHorizontalMargin = resources.getDimensionPixelSize(R.dimen.c)
        val fieldHorizontalMargin = resources.getDimensionPixelSize(R.dimen.f)

        binding.contentContainer.apply {
            val params = layoutParams as FrameLayout.LayoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = android.view.Gravity.CENTER
            params.marginStart = dialogHorizontalMargin
            params.marginEnd = dialogHorizontalMargin
            layoutParams = params

            clipToOutline = true
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    if (view != null && outline != null) {
                        val cornerRadius =
                            this@apply.resources.getDimensionPixelSize(R.dimen.b)
                        // The radius is read from resources each time the outline is requested.
                        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius.toFloat())
                    }
                }
            }
            setPaddingRelative(
                paddingStart, paddingTop, paddingEnd,
                resources.getDimensionPixelSize(R.dimen.d),
            )
        }

        // The dialog shows close instead of skip, adds the subtitle, the dialog-only view and
        // submitButton2, and hides the main image and the first submit button.
        binding.skipButton.visibility = GONE
        binding.closeButton.visibility = VISIBLE
        binding.mainImage.visibility = GONE
        binding.dialogSubtitle.visibility = VISIBLE
        binding.submitButton.visibility = GONE
        binding.submitButton2.visibility = VISIBLE
        binding.fullLayoutOnlyView.visibility = GONE
        binding.dialogOnlyView.visibility = VISIBLE
        // Already GONE through applyLayoutForUiType, and the keyboard handling never shows it for
        // this type because it is not a full layout.
        binding.dontShowAgainButton.visibility = GONE

        val spacerHeight = resources.getDimensionPixelSize(R.dimen.g)
        binding.spacerMainImageTitle.apply {
            layoutParams = layoutParams.apply { height = spacerHeight }
        }

        binding.title.setText(R.string.f)

        val smallSpacerHeight = resources.getDimensionPixelSize(R.dimen.h)
        binding.spacerTitleFeatures.apply {
            layoutParams = layoutParams.apply { height = smallSpacerHeight }
        }
        binding.spacerFeaturesEmailContainer.apply {
            layoutParams = layoutParams.apply { height = smallSpacerHeight }
        }
        binding.emailEditText.apply {
            val params = layoutParams as MarginLayoutParams
            params.marginStart = fieldHorizontalMargin
            params.marginEnd = fieldHorizontalMargin
            layoutParams = params
        }

        // The checkbox has its own start margin but ends at the same margin as the email field.
        val checkboxHorizontalMargin = resources.getDimensionPixelSize(R.dimen.e)
        binding.optInCheckbox.apply {
            val params = layoutParams as MarginLayoutParams
            params.marginStart = checkboxHorizontalMargin
            params.marginEnd = fieldHorizontalMargin
            layoutParams = params
        }
    }

    // =========================================================================
    // Configuration application (colors, fonts)
    // =========================================================================

    private fun applyConfig(triggerKeyboard: Boolean) {
        // Without a style the resource colors stay, and no styling or keyboard request happens.
        val style = config?.style ?: return

        // Cache colors for reuse in validation and button styling
        defaultTint = style.secondaryTextColor
        errorTint = style.errorColor
        accentTint = style.submitButtonEnabledColor
        enabledTextColor = style.submitButtonEnabledTextColor
        secondaryTint = style.submitButtonDisabledColor
        disabledTextColor = style.submitButtonDisabledTextColor

        // Only the container's background color changes; the outline set for the type keeps
        // clipping it.
        binding.contentContainer.setBackgroundColor(style.backgroundColor)

        // A drawable resource replaces the arch with its tint cleared so its own colors show;
        // otherwise the arch is tinted with preDiscountTopArchColor.
        style.preDiscountTopArchBackgroundRes?.let {
            binding.topArchImage.imageTintList = null
            binding.topArchImage.setImageResource(it)
        } ?: binding.topArchImage.setImageTint(style.preDiscountTopArchColor)
        binding.skipButton.apply {
            applyTypeface(this, style.fontRegular)
            setTextColor(style.secondaryTextColor)
            // Only START or END is applied, combined with TOP; any other gravity keeps the
            // layout's value.
            if (style.skipButtonGravity == Gravity.START || style.skipButtonGravity == Gravity.END) {
                val params = layoutParams as FrameLayout.LayoutParams
                params.gravity = Gravity.TOP or style.skipButtonGravity
            }
        }

        // White when the arch is visible, which happens only for PRE_DISCOUNT on non-large
        // screens; otherwise the primary text color.
        binding.closeButton.setImageTint(
            if (binding.topArchImage.visibility == VISIBLE) Color.WHITE else style.primaryTextColor,
        )
        binding.mainImage.setImageResource(style.mainImageDrawableRes)
        binding.title.apply {
            applyTypeface(this, style.fontBold)
            setTextColor(style.primaryTextColor)
        }
        binding.dialogSubtitle.setTextColor(style.primaryTextColor)
        binding.featureCheckmark1.setBackgroundTint(style.featureCheckmarkColor)
        binding.featureText1.apply {
            applyTypeface(this, style.fontRegular)
            setTextColor(style.primaryTextColor)
        }
        binding.featureCheckmark2.setBackgroundTint(style.featureCheckmarkColor)
        binding.featureText2.apply {
            applyTypeface(this, style.fontRegular)
            setTextColor(style.primaryTextColor)
        }
        binding.emailEditText.apply {
            applyTypeface(this, style.fontRegular)
            setBackgroundTint(defaultTint)
            setTextColor(style.primaryTextColor)
            setHintTextColor(style.secondaryTextColor)
        }
        // Both submit buttons start out inactive here, since emailValid is still null or false
        // until a valid email is seen.
        binding.submitButton.apply { styleSubmitButton(this, style) }
        binding.submitButton2.apply { styleSubmitButton(this, style) }
        binding.emailErrorText.apply {
            applyTypeface(this, style.fontRegular)
            setTextColor(style.errorColor)
        }
        binding.optInCheckbox.apply {
            applyTypeface(this, style.fontRegular)
            setTextColor(style.secondaryTextColor)
            setLinkTextColor(style.secondaryTextColor)
            buttonTintList = ColorStateList.valueOf(style.checkBoxColor)
        }
        binding.dontShowAgainButton.apply {
            applyTypeface(this, style.fontRegular)
            setTextColor(style.secondaryTextColor)
        }

        // The keyboard is opened only once per style; the flag is consumed here
        if (style.isKeyboardOpened && triggerKeyboard) {
            // Clearing the flag on the shared style object stops a later setConfig with the same
            // style from opening the keyboard again.
            style.isKeyboardOpened = false
            // When attached the focus is scheduled now; otherwise onAttachedToWindow does it
            // through pendingFocus.
            if (isAttachedToWindow) {
                scheduleKeyboardFocus()
            } else {
                pendingFocus = true
            }
        }
    }

    private fun styleSubmitButton(button: AppCompatTextView, style: RalriLiaConfig.RalriLiaStyle) {
        applyTypeface(button, style.fontRegular)
        // A null emailValid counts as invalid, so buttons look inactive before any input.
        val isValid = emailValid == true
        button.setTextColor(if (isValid) enabledTextColor else disabledTextColor)
        // applyButtonBackground sets the text color again, along with the background.
        applySubmitButtonStyles(isValid)
    }

    // =========================================================================
    // Interaction handlers
    // =========================================================================

    private fun handleNavigationAction() {
        // Logged for both skip and close; a null type logs nothing but still closes.
        when (uiType) {
            RalriLiaType.ONBOARDING -> analyticsWrapperLazy.trackOnboardingNavigation()
            RalriLiaType.IN_APP, RalriLiaType.IN_APP_DIALOG ->
                analyticsWrapperLazy.trackInAppNavigation()

            RalriLiaType.PRE_DISCOUNT -> analyticsWrapperLazy.trackPreDiscountNavigation()
            else -> {}
        }
        emitClosedEvent()
    }

    private fun submitEmail() {
        val email = binding.emailEditText.text?.toString()
        val optIn = binding.optInCheckbox.isChecked

        // An invalid email shows the error, logs an invalid attempt only for ONBOARDING, and
        // stores nothing.
        if (!EmailValidator.isValidEmail(email)) {
            setErrorState(true)
            if (uiType == RalriLiaType.ONBOARDING) {
                analyticsWrapperLazy.trackOnboardingInvalid()
            }
            return
        }

        // The submitted flag is stored through the application context before analytics and
        // events.
        RalriLiaPrefs.setEmailSubmitted(context.applicationContext, true)

        when (uiType) {
            RalriLiaType.ONBOARDING -> analyticsWrapperLazy.trackOnboardingSubmit(optIn)
            RalriLiaType.IN_APP, RalriLiaType.IN_APP_DIALOG ->
                analyticsWrapperLazy.trackInAppSubmit(optIn)

            RalriLiaType.PRE_DISCOUNT -> {
                // False when config or content is null.
                val isDiscountTier = config?.content?.isInDiscountTier == true
                analyticsWrapperLazy.trackPreDiscountSubmit(isDiscountTier, optIn)
            }

            else -> {}
        }

        val isPreDiscount = uiType == RalriLiaType.PRE_DISCOUNT
        // The submission event is sent before the optional toast and the closed event, so
        // listeners see the submission first.
        EmailCollectionManager.getInstance().emitEvent { onEmailSubmitted(email.toString(), optIn, isPreDiscount) }

        // The toast appears only when the style flag is true; a null config shows none.
        if (config?.style?.isShowSubmitConfirmationToast == true) {
            Toast.makeText(
                context,
                R.string.b,
                Toast.LENGTH_SHORT,
            ).show()
        }

        emitClosedEvent()
    }

    private fun emitClosedEvent() {
        // The keyboard is hidden before the closed event goes out.
        keyboardHelperLazy.hideKeyboard(this)
        EmailCollectionManager.getInstance().emitEvent { onClosed() }
    }

    private fun dismissView() {
        // The opt-out is stored per type; a null type stores nothing. ONBOARDING logs no dismiss
        // event, and its button stays GONE through applyLayoutForUiType.
        uiType?.let { RalriLiaPrefs.setDoNotShowAgain(context, it, true) }
        when (uiType) {
            RalriLiaType.IN_APP, RalriLiaType.IN_APP_DIALOG ->
                analyticsWrapperLazy.trackInAppDismiss()

            RalriLiaType.PRE_DISCOUNT -> analyticsWrapperLazy.trackPreDiscountDismiss()
            else -> {}
        }
        emitClosedEvent()
    }

    // =========================================================================
    // Validation & styling helpers
    // =========================================================================

    private fun updateEmailValidity(s: CharSequence?) {
        // Only changes in validity touch the UI. Becoming valid clears the error; becoming invalid
        // only dims the buttons, and the error text appears only after a failed submit.
        val isValid = EmailValidator.isValidEmail(s)
        if (isValid == emailValid) return
        emailValid = isValid
        if (isValid) {
            applySubmitButtonStyles(true)
            setErrorState(false)
        } else {
            applySubmitButtonStyles(false)
        }
    }

    private fun setErrorState(hasError: Boolean) {
        // After applyConfig these tints hold the style's error and secondary text colors.
        binding.emailEditText.setBackgroundTint(if (hasError) errorTint else defaultTint)
        binding.emailErrorText.visibility = if (hasError) VISIBLE else GONE
    }

    private fun applySubmitButtonStyles(isActive: Boolean) {
        applyButtonBackground(binding.submitButton, isActive)
        applyButtonBackground(binding.submitButton2, isActive)
    }

    /**
     * A custom drawable from the style wins over tinting; a null style takes the tint path with
     * the cached colors.
     */
    private fun applyButtonBackground(view: AppCompatTextView, isActive: Boolean) {
        view.setTextColor(if (isActive) enabledTextColor else disabledTextColor)
        val style = config?.style
        val customBgRes = if (isActive) {
            style?.submitButtonEnabledBackgroundRes
        } else {
            style?.submitButtonDisabledBackgroundRes
        }

        if (customBgRes != null) {
            // Use custom drawable
            view.backgroundTintList = null
            view.setBackgroundResource(customBgRes)
        } else {
            // Use default tinted background
            view.setBackgroundTint(if (isActive) accentTint else secondaryTint)
        }
    }

    // =========================================================================
    // Color resolution and utilities
    // =========================================================================

    @ColorInt
    private fun resolveColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    // =========================================================================
    // Helpers
    // =========================================================================

    private fun applyTypeface(view: TextView?, typeface: Typeface?) {
        // A null typeface in the style leaves the layout's font in place.
        if (view != null && typeface != null) {
            view.typeface = typeface
        }
    }

    private fun View.setBackgroundTint(@ColorInt color: Int) {
        // Tints the view's background drawable with a single color for every state.
        backgroundTintList = ColorStateList.valueOf(color)
    }

    private fun ImageView.setImageTint(@ColorInt color: Int) {
        // Tints the image with a single color for every state.
        imageTintList = ColorStateList.valueOf(color)
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            // If no app can open the URL, the ActivityNotFoundException is swallowed and nothing
            // happens.
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    private fun openPrivacyPolicy() {
        // A missing privacy URL means the link tap does nothing.
        config?.content?.privacyPolicy?.let { openUrl(it) }
    }

    private fun openTermsOfService() {
        // A missing terms URL means the link tap does nothing.
        config?.content?.termsOfServiceUrl?.let { openUrl(it) }
    }

    private fun setupLinkText() {
        // Each link word is wrapped in its own token pair. Tokens and span groups are matched by
        // index in the arrays passed to applySpans, so their order must stay aligned.
        val privacyToken = "[token-privacy-link]"
        val termsToken = "[token-terms-link]"
        val privacyText = resources.getString(R.string.d)
        val termsText = resources.getString(R.string.g)
        // R.string.c takes two arguments, each a link text between two copies of its token, such
        // as the privacy text wrapped in "[token-privacy-link]" on both sides.
        val fullText = resources.getString(
            R.string.c,
            "$privacyToken${privacyText}$privacyToken",
            "$termsToken${termsText}$termsToken",
        )

        // Index 0 is the privacy span and index 1 the terms span, matching the token order below.
        val clickableSpans = arrayOf(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Cancels the checkbox's pending click, so tapping a link does not also toggle
                    // the box.
                    widget.cancelPendingInputEvents()
                    openPrivacyPolicy()
                }
            },
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Same as the privacy span: the pending click is cancelled so the box is not
                    // toggled.
                    widget.cancelPendingInputEvents()
                    openTermsOfService()
                }
            },
        )

        binding.optInCheckbox.apply {
            // LinkMovementMethod is needed for taps to reach the ClickableSpans.
            movementMethod = LinkMovementMethod.getInstance()
            // The SPANNABLE buffer type keeps the spans on the text.
            setText(
                fullText.applySpans(
                    arrayOf(privacyToken, termsToken),
                    arrayOf(arrayOf<CharacterStyle>(clickableSpans[0]), arrayOf<CharacterStyle>(clickableSpans[1])),
                ),
                TextView.BufferType.SPANNABLE,
            )
        }
    }
}
