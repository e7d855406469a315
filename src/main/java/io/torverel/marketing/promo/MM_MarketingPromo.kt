/*
 * Reads the "name" field of in-app message JSON to decide whether to show a promo or a modal
 * dialog, and shows either one only for a live activity with non-blank data. Listeners are added,
 * removed and notified only inside posts to the main looper, so these calls take effect in the
 * order they were made. Showing a promo clears the pending purchases and remembers the dialog. A
 * later productPurchased call that matches a pending entry reports it through the analytics
 * wrapper and dismisses that dialog. initialize must run before such a match, or the analytics
 * wrapper is read before it is set.
 */
package io.torverel.marketing.promo

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import io.torverel.marketing.promo.analytics.AnalyticsProvider
import io.torverel.marketing.promo.analytics.AnalyticsWrapper
import io.torverel.marketing.promo.ui.MarketingModalDialogFragment
import io.torverel.marketing.promo.ui.MarketingPromoDialogFragment
import java.util.Collections
import org.json.JSONObject

object MM_MarketingPromo {

  /**
   * Only the most recent promo dialog is kept, and only that one is dismissed after a confirmed
   * purchase.
   */
  private var promoDialogFragment: DialogFragment? = null
  private val mainThread: Handler by lazy { Handler(Looper.getMainLooper()) }
  private val listeners = Collections.synchronizedList(mutableListOf<EventsListener>())

  /**
   * Matched by productId in productPurchased; a matched entry is removed so the same purchase is
   * tracked once.
   */
  internal val analyticsPendingConfirmationPromoPurchase = mutableSetOf<PendingConfirmationPromoPurchase>()

  internal lateinit var analyticsWrapper: AnalyticsWrapper

  interface EventsListener {
    fun onPreparePurchase(productId: String)
    fun onPurchase(productId: String)
    fun onRestorePurchase()
    fun emitIvoryEvent(eventData: String)
  }

  internal data class PendingConfirmationPromoPurchase(
    val productId: String,
    val campaignId: String?,
    val campaignName: String?
  )

  /**
   * Initializes the marketing promo with an analytics provider.
   * This method must be called before any events can be tracked.
   * @param analyticsProvider The analytics provider
   */
  fun initialize(analyticsProvider: AnalyticsProvider) {
    analyticsWrapper = AnalyticsWrapper(analyticsProvider)
  }

  /**
   * Both checks return false for null, blank or unparsable data, or when "name" is absent.
   */
  fun shouldShowMarketingPromo(inAppMessageData: String?): Boolean = getInAppMessageName(inAppMessageData) == "Maple Media Marketing Promo"

  fun shouldShowMarketingModal(inAppMessageData: String?): Boolean = getInAppMessageName(inAppMessageData) == "Maple Media Modal Popup"

  @JvmOverloads
  fun showMarketingPromo(activity: FragmentActivity, inAppMessageData: String?, priority: Boolean = false) {
    if (!activity.isDestroyed && !activity.isFinishing && !inAppMessageData.isNullOrBlank()) {
      analyticsPendingConfirmationPromoPurchase.clear()
      promoDialogFragment = MarketingPromoDialogFragment.show(activity, inAppMessageData, priority)
    }
  }

  fun showMarketingModal(activity: FragmentActivity, inAppMessageData: String?) {
    if (!activity.isDestroyed && !activity.isFinishing && !inAppMessageData.isNullOrBlank()) {
      MarketingModalDialogFragment.show(activity, inAppMessageData)
    }
  }

  /**
   * Any JSON error yields null, so callers never see a parse exception.
   */
  private fun getInAppMessageName(inAppMessageData: String?): String? {
    if (inAppMessageData.isNullOrBlank()) return null
    return try {
      val json = JSONObject(inAppMessageData)
      json.getString("name")
    } catch (e: Exception) {
      null
    }
  }

  /**
   * The lock only covers posting the task; the list change itself happens later on the main
   * thread.
   */
  @Synchronized
  fun registerEventsListener(listener: EventsListener) {
    mainThread.post {
      this.listeners.add(listener)
    }
  }

  @Synchronized
  fun unregisterEventsListener(listener: EventsListener) {
    mainThread.post {
      listeners.remove(listener)
    }
  }

  /**
   * Delivery is asynchronous, so a listener unregistered before this post runs still sees events
   * posted earlier.
   */
  @Synchronized
  internal fun emitEvent(event: EventsListener.() -> Unit) {
    mainThread.post {
      this.listeners.forEach { listener -> event.invoke(listener) }
    }
  }

  fun productPurchased(productId: String?) {
    if (productId.isNullOrBlank()) return
    // Only the first pending entry for this productId is used; with no match the call does
    // nothing.
    analyticsPendingConfirmationPromoPurchase.firstOrNull { it.productId == productId }?.let {
      analyticsWrapper.trackPromoPurchased(it.campaignId, it.campaignName, it.productId)
      analyticsPendingConfirmationPromoPurchase.remove(it)
      try {
        promoDialogFragment?.dismissAllowingStateLoss()
      } catch (e: Exception) {
      }
    }
  }
}
