/*
 * Drives the marketing promo and modal dialogs on a bare activity and checks what they render and
 * which events they report. The analytics provider and the events listener both append to one
 * list, so a test can assert the exact order of tracking and purchase callbacks together. setUp
 * initializes the promo with that provider and registers the listener before each test. tearDown
 * unregisters the listener, drains the main looper and resets the billing products, so nothing
 * carries into the next test.
 */
package io.torverel.marketing.promo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.BillingStandIn
import io.torverel.marketing.promo.analytics.AnalyticsProvider
import net.syvovel.relaxsounds.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paywall.StoreProducts

@RunWith(RobolectricTestRunner::class)
class MarketingPromoTest {

    /**
     * Analytics events arrive here as bare event names, while listener calls carry a prefix such
     * as "prepare" or "ivory", so both kinds can be told apart in one assertion.
     */
    private val events = mutableListOf<String>()
    private val listener = object : MM_MarketingPromo.EventsListener {
        override fun onPreparePurchase(productId: String) { events += "prepare $productId" }
        override fun onPurchase(productId: String) { events += "purchase $productId" }
        override fun onRestorePurchase() { events += "restore" }
        override fun emitIvoryEvent(eventData: String) { events += "ivory $eventData" }
    }
    /**
     * A plain AppCompatActivity brought to the resumed state, which gives the dialogs a fragment
     * manager to attach to without starting any of the app's screens.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun setUp() {
        MM_MarketingPromo.initialize(object : AnalyticsProvider {
            override fun trackEvent(eventName: String, params: Bundle?) { events += eventName }
        })
        MM_MarketingPromo.registerEventsListener(listener)
    }

    @After
    fun tearDown() {
        MM_MarketingPromo.unregisterEventsListener(listener)
        // Runs work still posted on the main looper before the billing products are reset.
        idle()
        BillingStandIn.reset()
    }

    /**
     * The dialog's fragment is attached on a later looper pass, so the looper is drained before
     * the lookup. The cast fails if no fragment with that tag was added.
     */
    private fun shownDialog(tag: String): View {
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        return dialog.requireView()
    }

    /**
     * Ids are resolved by name at run time with getIdentifier, and requireViewById throws if the
     * id is not in this view tree.
     */
    private fun View.text(name: String) =
        requireViewById<TextView>(resources.getIdentifier(name, "id", context.packageName)).text.toString()

    private fun View.view(name: String) = requireViewById<View>(resources.getIdentifier(name, "id", context.packageName))

    @Test
    fun promoShowsItsTextsAndStorePriceAndItsButtonBuysTheProduct() {
        // One annual subscription with a one-week trial. Its 29,990,000 micros are 29.99, the
        // second figure in the price line below.
        BillingStandIn.setProducts(StoreProducts.subscription("annual", "P1Y", 29_990_000, trial = "P1W"))
        val json = """{"name":"Maple Media Marketing Promo","id":"c1","campaignName":"Spring",
            "title":{"text":"Sleep better"},"subtitle":{"text":"Every sound unlocked"},
            "features":[{"title":"All scenes","subtitle":"Rain, sea and forest","image":{}},
                        {"title":"No ads","subtitle":"Nothing in the way","image":{}}],
            "promoTitle":{"text":"SAVE {PROMO_SAVINGS}%"},
            "promoProduct":{"androidProductId":"annual","discountPercentage":50},
            "promoButton":{"text":"Try {PROMO_DAYS_FREE} days free","color":"#FFFFFF","buttonColor":"#2E7D5B"}}"""
        assertTrue(MM_MarketingPromo.shouldShowMarketingPromo(json))

        MM_MarketingPromo.showMarketingPromo(activity, json)
        val view = shownDialog("MarketingPromoDialogFragment")
        // A second drain runs work the dialog posted after its view was created, before any of its
        // texts are read.
        idle()

        assertEquals("Sleep better", view.text("title_text"))
        assertEquals("Every sound unlocked", view.text("subtitle_text"))
        assertEquals(2, view.requireViewById<LinearLayout>(view.resources.getIdentifier("features_container", "id",
            activity.packageName)).childCount)
        // {PROMO_SAVINGS} is filled with the promo product's discountPercentage, 50.
        assertEquals("SAVE 50%", view.text("promo_title_text"))
        // Half off means the regular price is about twice the store's: 59.98, shown as 59.99.
        assertEquals("$59.99 / year $29.99 / year", view.text("promo_price_text"))
        // {PROMO_DAYS_FREE} comes from the store product's trial period: P1W is one week, so 7
        // days.
        assertEquals("Try 7 days free", view.text("promo_button_text"))

        view.view("promo_button").performClick()
        idle()
        // Showing the promo tracks one event. The button then asks the listener to prepare and to
        // purchase the promo's product id, in that order.
        assertEquals(listOf("marketing_promo_shown", "prepare annual", "purchase annual"), events)
    }

    @Test
    fun aPromoOrModalWhoseJsonGivesNothingToShowClosesAtOnce() {
        // A promo without its title, a modal without title and button, a modal that is no JSON.
        MM_MarketingPromo.showMarketingPromo(activity, """{"name":"Maple Media Marketing Promo","id":"c2"}""")
        // Each show is drained before the next, so a dialog that dismisses itself has left the
        // fragment manager before the next show runs.
        idle()
        MM_MarketingPromo.showMarketingModal(activity, """{"name":"Maple Media Modal Popup","id":"m2"}""")
        idle()
        MM_MarketingPromo.showMarketingModal(activity, "{not json")
        idle()
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        // None of the three dialogs that showed nothing tracked a shown event.
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun modalButtonOpensItsUrlAndClosingSendsTheIvoryEvent() {
        val json = """{"name":"Maple Media Modal Popup","id":"m1","on_shown_event":"modal_done",
            "title":{"text":"New sounds"},"subtitle":{"text":"Ten new scenes"},
            "button":{"text":"See them","action":"openUrl","actionUrl":{"android":"https://vendor.example/new"}}}"""
        assertTrue(MM_MarketingPromo.shouldShowMarketingModal(json))

        MM_MarketingPromo.showMarketingModal(activity, json)
        val view = shownDialog("MarketingModalDialogFragment")
        assertEquals("New sounds", view.text("title_text"))
        // The JSON gives only one button, so the right button is hidden.
        assertEquals(View.GONE, view.view("right_button").visibility)

        view.view("left_button").performClick()
        idle()
        // openUrl starts an ACTION_VIEW intent for the android entry of actionUrl, and Robolectric
        // records that start.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://vendor.example/new", opened.dataString)
        // The button click also dismisses the modal.
        assertNull(activity.supportFragmentManager.findFragmentByTag("MarketingModalDialogFragment"))
        // The modal tracks its shown and button events. The value of on_shown_event reaches the
        // listener as an Ivory event once the button has closed the modal.
        assertEquals(listOf("modal_popup_shown", "modal_popup_button", "ivory modal_done"), events)
    }
}
