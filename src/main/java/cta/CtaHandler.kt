package cta

import android.content.Context
import com.torverel.trumpet.model.ActionType
import com.torverel.trumpet.model.CTAAction
import com.torverel.trumpet.model.ContentType
import com.torverel.trumpet.model.CtaTextConfig
import com.torverel.trumpet.model.Promo
import trumpet.Trumpet
import trumpet2.openUrl

/** Runs a promo's call to action and picks the label of its button. */
object CtaHandler {

    /** A URL opens in a Custom Tab; a deeplink (a trumpet:// one too) or expanded link through openUrl. */
    fun performAction(context: Context, action: CTAAction) {
        val target = if (action.type == ActionType.OPEN_URL) action.url else action.deeplink ?: action.url
        context.openUrl(target)
    }

    /** Label of a card's button: the promo's own text, else the config's label for this kind of promo. */
    fun buildCtaText(context: Context, promo: Promo): String {
        val trumpet = Trumpet.getOrCreateInstance(context)
        return promo.ctaButton?.text ?: label(trumpet, promo, trumpet.globalConfig.ctaButton.text)
    }

    /** Label of the expanded promo's button. */
    fun buttonText(context: Context, promo: Promo): String {
        val trumpet = Trumpet.getOrCreateInstance(context)
        return (promo.expanded.ctaButton ?: promo.ctaButton)?.text
            ?: label(trumpet, promo, trumpet.globalConfig.expanded.ctaButton.text)
    }

    /** The store-styled button shows for another app's promo when the config asks for it. */
    fun canShowButton(context: Context, promo: Promo): Boolean {
        val trumpet = Trumpet.getOrCreateInstance(context)
        return trumpet.globalConfig.expanded.ctaButton.text.googlePlayButtonCta && !isInApp(trumpet, promo)
    }

    private fun isInApp(trumpet: Trumpet, promo: Promo) =
        promo.targetAppAndroid?.packageName == trumpet.app.packageName

    // In-app or cross promo, evergreen or promotion, free user or subscriber; an in-app promotion
    // has one label, as subscribers never get it (PromosDataProvider filters it out).
    private fun label(trumpet: Trumpet, promo: Promo, text: CtaTextConfig): String {
        val subscriber = trumpet.app.isSubscriber
        val evergreen = promo.contentType == ContentType.EVERGREEN
        return when {
            isInApp(trumpet, promo) && evergreen ->
                if (subscriber) text.appInAppEvergreenSubscriber else text.appInAppEvergreenFreeUser
            isInApp(trumpet, promo) -> text.appInAppPromotionFreeUser
            evergreen -> if (subscriber) text.crossPromoEvergreenSubscriber else text.crossPromoEvergreenFreeUser
            else -> if (subscriber) text.crossPromoPromotionSubscriber else text.crossPromoPromotionFreeUser
        }
    }
}
