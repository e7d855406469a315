/*
 * Turns promo and modal popup UI events into fixed-name analytics events, each sent through the
 * injected AnalyticsProvider with a newly built Bundle. Every public method builds its parameters
 * from getCampaignParams, which adds campaignId and campaignName only when they are non-blank.
 * Button and purchase events then add url or productId to that Bundle under the same rule. No
 * state is kept between calls, so the methods can be called in any order.
 */
package io.torverel.marketing.promo.analytics

import android.os.Bundle

class AnalyticsWrapper(
    private val analyticsProvider: AnalyticsProvider
) {
    /**
     * Extends the campaign Bundle with url under the same rule; for example, an actionUrl of "  "
     * is blank, so only the campaign keys are sent.
     */
    private fun getCampaignAndActionUrlParams(campaignId: String?, campaignName: String?, actionUrl: String?) : Bundle {
        return getCampaignParams(campaignId, campaignName).apply {
            if (!actionUrl.isNullOrBlank()) {
                putString("url", actionUrl)
            }
        }
    }

    /**
     * A null or blank value leaves its key out entirely, so campaignId=null with
     * campaignName="Spring" yields a Bundle holding only campaignName.
     */
    private fun getCampaignParams(campaignId: String?, campaignName: String?) : Bundle {
        return Bundle().apply {
            if (!campaignId.isNullOrBlank()) {
                putString("campaignId", campaignId)
            }
            if (!campaignName.isNullOrBlank()) {
                putString("campaignName", campaignName)
            }
        }
    }

    fun trackModalButton2Clicked(campaignId: String?, campaignName: String?, actionUrl: String?) {
        analyticsProvider.trackEvent(
            "modal_popup_button_2",
            getCampaignAndActionUrlParams(campaignId, campaignName, actionUrl)
        )
    }

    fun trackModalButtonClicked(campaignId: String?, campaignName: String?, actionUrl: String?) {
        analyticsProvider.trackEvent(
            "modal_popup_button",
            getCampaignAndActionUrlParams(campaignId, campaignName, actionUrl)
        )
    }

    fun trackModalClosed(campaignId: String?, campaignName: String?) {
        analyticsProvider.trackEvent("modal_popup_closed", getCampaignParams(campaignId, campaignName))
    }

    fun trackModalDisplayed(campaignId: String?, campaignName: String?) {
        analyticsProvider.trackEvent("modal_popup_shown", getCampaignParams(campaignId, campaignName))
    }

    fun trackPromoClosed(campaignId: String?, campaignName: String?) {
        analyticsProvider.trackEvent("marketing_promo_closed", getCampaignParams(campaignId, campaignName))
    }

    fun trackPromoDisplayed(campaignId: String?, campaignName: String?) {
        analyticsProvider.trackEvent("marketing_promo_shown", getCampaignParams(campaignId, campaignName))
    }

    fun trackPromoPurchased(campaignId: String?, campaignName: String?, productId: String?) {
        analyticsProvider.trackEvent(
            "marketing_promo_purchased",
            getCampaignParams(campaignId, campaignName).apply {
                // productId follows the campaign-key rule and is added only when it contains
                // non-whitespace text.
                if (!productId.isNullOrBlank()) {
                    putString("productId", productId)
                }
            }
        )
    }
}
