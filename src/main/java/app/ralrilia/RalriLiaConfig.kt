/*
 * Holds the settings for an email prompt in two data classes. RalriLiaStyle sets colours, optional
 * drawable backgrounds, fonts, skip-button gravity, toast and keyboard behaviour. RalriLiaContent
 * sets the legal links, the discount-tier flag and a prefilled email.
 */
package app.ralrilia

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import io.torverel.email.collection.R

data class RalriLiaConfig(
    val style: RalriLiaStyle,
    val content: RalriLiaContent
) {

    /**
     * Defaults are evaluated in order, so checkBoxColor follows whatever secondaryTextColor is
     * passed. For example, giving only secondaryTextColor = Color.GRAY also makes the checkbox
     * gray.
     */
    data class RalriLiaStyle(
        @ColorInt val backgroundColor: Int = Color.WHITE,
        @ColorInt val primaryTextColor: Int = Color.BLACK,
        @ColorInt val secondaryTextColor: Int = Color.parseColor("#7D7D7D"),
        @ColorInt val errorColor: Int = Color.parseColor("#FF0000"),
        @ColorInt val preDiscountTopArchColor: Int = Color.parseColor("#D1213B"),
        @DrawableRes val preDiscountTopArchBackgroundRes: Int? = null,
        @ColorInt val featureCheckmarkColor: Int = Color.parseColor("#D1213B"),
        @ColorInt val submitButtonEnabledColor: Int = Color.parseColor("#D1213B"),
        @DrawableRes val submitButtonEnabledBackgroundRes: Int? = null,
        @ColorInt val submitButtonEnabledTextColor: Int = Color.WHITE,
        @ColorInt val submitButtonDisabledColor: Int = Color.parseColor("#C2C2C2"),
        @DrawableRes val submitButtonDisabledBackgroundRes: Int? = null,
        @ColorInt val submitButtonDisabledTextColor: Int = Color.WHITE,
        @ColorInt val checkBoxColor: Int = secondaryTextColor,
        @DrawableRes val mainImageDrawableRes: Int = R.drawable.email_collection_main_image,
        val skipButtonGravity: Int = Gravity.END,
        val fontRegular: Typeface? = null,
        val fontBold: Typeface? = null,
        val startWithKeyboardOpened: Boolean = false,
        val isShowSubmitConfirmationToast: Boolean = true
    ) {
        /**
         * This flag is declared in the body, so equals, hashCode and copy ignore it. A copy()
         * starts again from startWithKeyboardOpened instead of the current state.
         */
        internal var isKeyboardOpened: Boolean = startWithKeyboardOpened

    }

    /**
     * Only prefilledEmail and autoFocus have defaults, so the other three must always be given.
     * autoFocus asks the dialog to show the keyboard once; the dialog clears it.
     */
    data class RalriLiaContent(
        val termsOfServiceUrl: String,
        val privacyPolicy: String,
        val isInDiscountTier: Boolean,
        val prefilledEmail: String? = null,
        var autoFocus: Boolean = false
    )
}
