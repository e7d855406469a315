/*
 * Starts the real app against a local content host that serves files from stubs/trumpet-content,
 * then checks the Trumpet carousel, deeplink routing, the promo's purchase path and the Ivory
 * debug menu. Before each test, Trumpet's local storage is cleared and its content host is set to
 * the server's url. Only after that is the app process restarted, so the app's start reads the new
 * host. Promo content loads off the main thread, so tests wait on it with await rather than a
 * single idle. After each test the server stops and the billing products are reset.
 */
package net.syvovel.relaxsounds

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.promos.PromoCache
import app.util.PlayPassManager
import app.util.PreferenceStore
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.ProductDetails
import com.torverel.ivorysdk.core.Ivory_Java
import com.torverel.mm_trumpet.R as TrumpetR
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView
import com.torverel.trumpet.ui.expanded.ExpandedPromoDialog
import com.torverel.trumpet.ui.expanded.TrumpetExpandedScreenActivity
import com.torverel.trumpet.ui.newsfeed.ExpandedNewsfeedFragment
import contenthost.ContentHostServer
import io.torverel.marketing.promo.MM_MarketingPromo
import java.io.File
import net.syvovel.meditationsounds.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import paywall.StoreProducts
import trumpet2.LocalStorage
import trumpet2.TrumpetPrefs

/**
 * Cross-promo, marketing promo and Ivory's debug render in the running app, started as Android
 * starts it, with Trumpet's content host stand-in serving stubs/trumpet-content.
 */
@RunWith(RobolectricTestRunner::class)
class HomePromoTest {

    /**
     * Tests reach this server only through server.url, which the set-up stores as Trumpet's
     * content host.
     */
    private val server = ContentHostServer(File("stubs/trumpet-content"), 0)

    @Before
    fun startApp() {
        val app = RuntimeEnvironment.getApplication()
        // Storage is cleared and the host is set before AppProcess.start, so the start-up loads
        // promos from this server and not from what an earlier test stored.
        LocalStorage.clear(app)
        TrumpetPrefs.setContentHost(app, server.url)
        AppProcess.start()
    }

    @After
    fun stop() {
        server.stop()
        BillingStandIn.reset()
    }

    /**
     * Null when Home leaves the carousel out, which is what the remote config and Play Pass tests
     * expect.
     */
    private fun carousel(home: HomeActivity): TrumpetCarouselView? = home.findViewById(R.id.carousel)

    private fun RecyclerView.titles() =
        (0 until childCount).map { getChildAt(it).requireViewById<TextView>(TrumpetR.id.title).text.toString() }

    @Test
    fun homeCarouselShowsTheServedPromosAndACardOpensTheExpandedPromo() {
        val home = launchHome()
        val cards = carousel(home)!!.requireViewById<RecyclerView>(TrumpetR.id.recyclerView)
        // The cards come from the server on another thread, so the looper is pumped until both
        // served promos are bound.
        await { cards.childCount == 2 }
        assertEquals(listOf("Sleep Stories", "Breathe with us"), cards.titles())

        cards.getChildAt(0).performClick()
        val fragments = home.supportFragmentManager
        // Opening the expanded promo also finishes off the main thread, so this waits for the
        // dialog fragment.
        await { fragments.fragments.any { it is ExpandedPromoDialog } }
        val dialog = fragments.fragments.first { it is ExpandedPromoDialog }.requireView()
        assertEquals("Fall asleep to a story", dialog.requireViewById<TextView>(TrumpetR.id.titleText).text.toString())

        // The carousel's title opens the news feed.
        carousel(home)!!.requireViewById<View>(TrumpetR.id.titleContainer).performClick()
        // A single drain is enough for the news feed fragment to be added.
        idle()
        assertTrue(fragments.fragments.any { it is ExpandedNewsfeedFragment })
    }

    @Test
    fun homeRoutesItsDeeplinkExtraThroughTrumpet() {
        val intent = Intent(Intent.ACTION_MAIN).putExtra("deeplink", "trumpet://expanded/sleep-stories")
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Drains every start recorded on Home. The deeplink must have opened Trumpet's expanded
        // screen among them, whatever else Home started.
        val opened = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(opened.toString(), TrumpetExpandedScreenActivity::class.java.name in opened)
    }

    /**
     * Reads a private carousel field by reflection and compares its string form, so states read as
     * their names and booleans read as "true" or "false".
     */
    private fun TrumpetCarouselView.field(name: String) =
        TrumpetCarouselView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this).toString()

    /** A drawn frame: Android tells the tree's scroll listeners on drawing; Robolectric draws nothing. */
    private fun frame(view: View) {
        idle()
        // dispatchOnScrollChanged is not public, so it is invoked by reflection. The scroll
        // listeners registered on the tree then run as they would after a draw.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
            .invoke(view.viewTreeObserver)
    }

    @Test
    fun theCarouselRunsWhileShownAndPausesWhenScrolledAwayOrHomePauses() {
        // The controller is kept so the test can pause and resume Home later.
        val controller = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val list = controller.get().requireViewById<RecyclerView>(R.id.list_sounds)
        // Without this first frame the carousel would not learn that its row is on screen.
        frame(list)
        val carousel = carousel(controller.get())!!
        assertEquals("RESUMED", carousel.field("state"))
        assertEquals("true", carousel.field("autoScrolling"))

        // Scrolled away, the row leaves the list; scrolled back, it returns.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        frame(list)
        assertEquals("false", carousel.field("autoScrolling"))
        list.scrollToPosition(0)
        frame(list)
        assertEquals("true", carousel.field("autoScrolling"))

        // Pausing stops auto scrolling without any frame. After resuming, a frame is needed before
        // auto scrolling is checked again.
        controller.pause()
        assertEquals("PAUSED", carousel.field("state"))
        assertEquals("false", carousel.field("autoScrolling"))
        controller.resume()
        frame(list)
        assertEquals("RESUMED", carousel.field("state"))
        assertEquals("true", carousel.field("autoScrolling"))
    }

    @Test
    fun carouselRowFollowsTheRemoteConfigFlag() {
        // The flag is loaded before Home launches, so it is already set when Home builds its list.
        Ivory_Java.Instance.LoadConfig("""{"remote_configs":{"home_carousel_enabled":false}}""")
        assertNull(carousel(launchHome()))
    }

    @Test
    fun aMarketingPromoBuyOnHomeRunsHomesPurchaseOfASubscriptionOrAOneTimeProduct() {
        val home = launchHome()
        // The store sells a yearly subscription and Home's ad-free item, and each purchase flow ends bought.
        BillingStandIn.setProducts(StoreProducts.subscription("premium_yearly", "P1Y", 19_990_000), ProductDetails(
            """{"productId":"ad_free","type":"inapp","oneTimePurchaseOfferDetails":
            {"formattedPrice":"$4.99","priceAmountMicros":4990000,"priceCurrencyCode":"USD"}}"""
        ))
        // Each round sets the purchase result for its product before showing the promo, so the
        // click's purchase flow returns that product as bought.
        for (product in listOf("premium_yearly", "ad_free")) {
            BillingStandIn.setPurchaseFlowResult(BillingClient.BillingResponseCode.OK, StoreProducts.purchase(product, "t-$product"))
            val json = """{"name":"Maple Media Marketing Promo","id":"c1","title":{"text":"No more ads"},
                "promoProduct":{"androidProductId":"$product","discountPercentage":50},"promoButton":{"text":"Claim"}}"""

            MM_MarketingPromo.showMarketingPromo(home, json)
            idle()
            val promo = home.supportFragmentManager.findFragmentByTag("MarketingPromoDialogFragment")!!.requireView()
            promo.requireViewById<View>(home.resources.getIdentifier("promo_button", "id", home.packageName)).performClick()
            idle()

            // The yearly subscription and the one-time ad-free item each set the ad-free flag.
            assertTrue(product, PreferenceStore.read(PreferenceStore.adFreeVersionPurchased))
            // The bought product reaches the promo, which closes its dialog.
            assertNull(product, home.supportFragmentManager.findFragmentByTag("MarketingPromoDialogFragment"))
        }
    }

    @Test
    fun debugRenderShowsItsButtonsAndThePlayPassSwitchHidesTheCarousel() {
        launchHome()
        // Render(null) returns the debug menu's entries, and only the first four are checked.
        val shown = Ivory_Java.Instance.Debug.Render(null)
        assertEquals(
            listOf("Show Trumpet Debug Menu", "Play Pass status: Disabled", "Enable Play Pass",
                "Restart the app so changes can take effect"),
            shown.take(4)
        )

        // Rendering an entry by its label runs that entry's action. The Play Pass switch answers
        // with text containing DONE.
        assertTrue(Ivory_Java.Instance.Debug.Render("Enable Play Pass").contains("DONE"))
        assertTrue(PlayPassManager.isPlayPassEnabled())
        // With Play Pass on, a freshly launched Home has no carousel.
        assertNull(carousel(launchHome()))
    }

    @Test
    fun trumpetDebugMenuClearsTrumpetsStateAndStoresTheEnvironmentChoice() {
        val home = launchHome()
        val prefs = home.getSharedPreferences("com.torverel.trumpet.prefs", Context.MODE_PRIVATE)
        // Waits until promos have loaded, so Trumpet's preferences hold data before the menu is
        // shown.
        await { PromoCache.promos.isNotEmpty() }
        assertTrue(prefs.all.isNotEmpty())
        Ivory_Java.Instance.Debug.Render("Show Trumpet Debug Menu")
        idle()
        // Opening the debug menu wipes Trumpet's preferences and its promo cache.
        assertEquals(emptyMap<String, Any>(), prefs.all)
        assertTrue(PromoCache.promos.isEmpty())
        val menu = ShadowAlertDialog.getLatestAlertDialog()!!
        assertTrue(menu.isShowing)

        // Picking staging stores it as the enforced environment at once, without confirming the
        // dialog.
        menu.requireViewById<View>(TrumpetR.id.stagingRadioButton).performClick()
        assertEquals(Environment.STAGING, TrumpetPrefs.getEnforcedEnvironment(home))
    }
}
