/*
 * Drives Trumpet's carousel, news feed, expanded promo screen, deep links and link opening in
 * Robolectric activities, checking what they show, log and save. setUp creates the Trumpet
 * singleton, wipes its state and points it at the server's URL; tearDown stops the server. The
 * fake Tracker collects logged events, each with its placement, and errors into lists the tests
 * inspect, and the fake ConsentSource needs no consent and answers at once. Most tests call
 * initialize() first and then await the expected UI or state.
 */
package trumpet

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Tracker
import app.consent.ConsentSource
import app.promos.PromoCache
import com.torverel.mm_trumpet.R
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.GlobalConfig
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView
import com.torverel.trumpet.ui.cell.MessageAdMobCellView
import com.torverel.trumpet.ui.expanded.ExpandedPromoDialog
import com.torverel.trumpet.ui.expanded.TrumpetExpandedScreenActivity
import com.torverel.trumpet.ui.newsfeed.ExpandedNewsfeedFragment
import com.torverel.trumpet.ui.newsfeed.TrumpetNewsfeedActivity
import contenthost.ContentHostServer
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import net.syvovel.relaxsounds.await
import net.syvovel.relaxsounds.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import trumpet.deeplink.DeeplinkRouter
import trumpet2.TrumpetPrefs
import trumpet2.openUrl

/** Trumpet against the stand-in content host serving stubs/trumpet-content. */
@RunWith(RobolectricTestRunner::class)
class TrumpetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Its url goes to Trumpet in setUp; one test stops it early so that the fetches fail.
     */
    private val server = ContentHostServer(File("stubs/trumpet-content"), 0)
    /**
     * Copy-on-write lists, so the tracker can append from any thread while assertions iterate
     * them.
     */
    private val errors = CopyOnWriteArrayList<String>()
    private val events = CopyOnWriteArrayList<String>()
    private lateinit var trumpet: Trumpet

    private val tracker = object : Tracker {
        override fun logEvent(event: String, params: Bundle) {
            // Stored as "event placement", e.g. "trumpet_promo_view carousel_shown", the string
            // the carousel test counts; a missing placement shows as "null".
            events += event + " " + params.getString("placement")
        }
        override fun recordError(errorMessage: String) {
            errors += errorMessage
        }
    }

    private val consent = object : ConsentSource {
        override fun getAdUnitIds() = listOf("test-ad-unit")
        override fun requiresConsent() = false
        override fun getConsentJs() = ""
        override fun isRegionRestricted() = false
        override fun getConsentStatus() = 1
        override fun whenConsentProvided(callback: () -> Unit) = callback()
    }

    @Before
    fun setUp() {
        Trumpet.createInstance(app)
        trumpet = Trumpet.requireInstance()
        // Wipes what earlier tests left in Trumpet, such as cached promos, so each test starts
        // empty.
        trumpet.clearState(app)
        TrumpetPrefs.setContentHost(app, server.url)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Starts Trumpet with the fakes; it then fetches config_v2.json and inbox_v3.json from the
     * host, as the failed-fetch test's errors show.
     */
    private fun initialize() = trumpet.initialize(
        app, App("Meditation Music", "com.example.meditationsounds", false, "US", "en"), tracker, consent
    )

    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** The carousel as the app's layout inflates it. */
    private fun carousel(activity: AppCompatActivity, placement: String = "carousel_home"): TrumpetCarouselView {
        val carousel = TrumpetCarouselView(activity)
        // The view is built in code rather than inflated, so onFinishInflate, protected on View,
        // is called by reflection; invoke still dispatches to the carousel's own override.
        View::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(carousel)
        activity.setContentView(carousel)
        carousel.bindToPlacement(placement)
        carousel.onResume()
        return carousel
    }

    /**
     * Positions count attached child views, not adapter items, so they match adapter positions
     * only while the list sits at its start.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        getChildAt(position).requireViewById<TextView>(id).text.toString()

    @Test
    fun carouselShowsThePromosThatPassTheFilters() {
        initialize()
        // Waits for the fetched config; the default title is "Discover", as the failed-fetch test
        // shows.
        await { trumpet.globalConfig.carouselTitle.text == "More to explore" }
        // Its own placement tells its analytics from those of carousels shown before.
        val carousel = carousel(activity(), "carousel_shown")
        val list = carousel.requireViewById<RecyclerView>(R.id.recyclerView)
        await { list.childCount == 2 }

        assertEquals("More to explore", carousel.requireViewById<TextView>(R.id.titleView).text.toString())
        assertEquals("Sleep Stories", list.text(0, R.id.title))
        assertEquals("Breathe with us", list.text(1, R.id.title))
        // The labels come from the fetched config: a cross promotion, then an evergreen one.
        assertEquals("Get", list.text(0, R.id.cta))
        assertEquals("Try", list.text(1, R.id.cta))
        assertEquals(View.VISIBLE, carousel.visibility)
        // Ads are ready for this free user, so a native-ad cell follows the two promos.
        assertEquals(3, list.adapter!!.itemCount)
        // Shown for a second and never scrolled, each promo counts as viewed.
        Thread.sleep(1100)
        // Thread.sleep lets a real second pass, then idleFor advances Robolectric's main-looper
        // clock two seconds and runs what falls due, so a one-second check is covered whichever
        // clock it reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(2, events.count { it == "trumpet_promo_view carousel_shown" })
        list.scrollToPosition(2)
        // Position 2 is the ad cell, so once scrolled there the last attached child should be the
        // native-ad view.
        await { list.getChildAt(list.childCount - 1) is MessageAdMobCellView }
    }

    @Test
    fun aPageSavedBeyondAShorterFeedRestoresToItsLastItemAndIsSavedOnPause() {
        initialize()
        val first = carousel(activity()).requireViewById<RecyclerView>(R.id.recyclerView)
        await { first.adapter!!.itemCount == 3 }
        // A page saved while the feed was longer; the next carousel restores it.
        TrumpetPrefs.setCarouselLastVisiblePosition(app, 5)
        val carousel = carousel(activity())
        val list = carousel.requireViewById<RecyclerView>(R.id.recyclerView)
        // Worked case: the saved 5 lies past the last index 2, so the list is expected to land on
        // 2, the ad cell.
        await { list.adapter!!.itemCount == 3 }

        carousel.onPause()
        // The last item is the ad cell after the second promo, saved as that promo's index.
        assertEquals(1, TrumpetPrefs.getCarouselLastVisiblePosition(app))
    }

    @Test
    fun aWebLinkOpensOutsideAnActivityInANewTask() {
        // No initialize() is needed; the Application is not an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK, which Android requires for starts from other contexts.
        app.openUrl("https://example.org/a")
        // Robolectric records the start instead of launching it; nextStartedActivity takes it off
        // that record.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("https://example.org/a", opened.dataString)
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun failedFetchKeepsTheDefaultConfigAndHidesTheCarousel() {
        // Stopped before initialize, so no fetch can reach the host.
        server.stop()
        initialize()
        val carousel = carousel(activity())
        await { carousel.visibility == View.GONE }

        // Each failed fetch reports an error naming its file through recordError.
        await { errors.any { "config_v2.json" in it } && errors.any { "inbox_v3.json" in it } }
        assertEquals(GlobalConfig.DEFAULT, trumpet.globalConfig)
        assertEquals("Discover", carousel.requireViewById<TextView>(R.id.titleView).text.toString())
    }

    @Test
    fun deeplinksStartTheirActivities() {
        initialize()
        val activity = activity()

        assertTrue(DeeplinkRouter.handleDeeplinkIntent(activity, Intent().putExtra("deeplink", "trumpet://newsfeed")))
        val newsfeedIntent = shadowOf(activity).nextStartedActivity
        assertEquals(TrumpetNewsfeedActivity::class.java.name, newsfeedIntent.component!!.className)
        // The recorded intent is not launched, so the screen is built from it here.
        val newsfeedScreen = Robolectric.buildActivity(TrumpetNewsfeedActivity::class.java, newsfeedIntent).setup()
        // Rebuilt (on rotation), the screen keeps its one news feed.
        val newsfeed = newsfeedScreen.recreate().get()
        assertEquals(1, newsfeed.supportFragmentManager.fragments.count { it is ExpandedNewsfeedFragment })
        // Looked up by tag after recreate, so this is the rebuilt screen's fragment.
        val feed = (newsfeed.supportFragmentManager.findFragmentByTag("trumpet_newsfeed") as ExpandedNewsfeedFragment).requireView()
        val rows = feed.requireViewById<RecyclerView>(R.id.recyclerView).adapter!!
        // The rows fill in after setup, so the count is awaited.
        await { rows.itemCount > 0 }
        // The news feed lists the two promos that pass the filters (view type 0; ad cells have another).
        assertEquals(2, (0 until rows.itemCount).count { rows.getItemViewType(it) == 0 })

        assertTrue(
            DeeplinkRouter.handleDeeplinkIntent(activity, Intent().putExtra("deeplink", "trumpet://expanded/sleep-stories"))
        )
        val expandedIntent = shadowOf(activity).nextStartedActivity
        assertEquals(TrumpetExpandedScreenActivity::class.java.name, expandedIntent.component!!.className)
        val expandedScreen = Robolectric.buildActivity(TrumpetExpandedScreenActivity::class.java, expandedIntent).setup()
        val expanded = expandedScreen.get()
        val dialog = expanded.supportFragmentManager.findFragmentByTag("trumpet") as ExpandedPromoDialog
        // The promo is not cached yet, so the screen fetches it first.
        await { dialog.requireView().requireViewById<TextView>(R.id.titleText).text.toString() == "Fall asleep to a story" }
        val rebuilt = expandedScreen.recreate().get()
        // Rebuilding must leave one dialog, not add another next to the one the fragment manager
        // restores.
        assertEquals(1, rebuilt.supportFragmentManager.fragments.count { it is ExpandedPromoDialog })
    }

    @Test
    fun anExpandedPromoClosedWhileItsPromoIsFetchedStaysClosed() {
        initialize()
        // With the app in front Trumpet refreshes its promos; then the cache is emptied, so the
        // screen fetches its promo.
        activity()
        // Lets that refresh finish first; otherwise it could refill the cache after clearState and
        // the screen would not need to fetch.
        await { PromoCache.promos.isNotEmpty() }
        trumpet.clearState(app)
        TrumpetPrefs.setContentHost(app, server.url)
        val intent = DeeplinkRouter.intentForDeeplink(app, "trumpet://expanded/sleep-stories")!!
        // Created and started but not resumed; the dialog is then dismissed while its promo is
        // still on the way.
        val screen = Robolectric.buildActivity(TrumpetExpandedScreenActivity::class.java, intent).create().start().get()
        (screen.supportFragmentManager.findFragmentByTag("trumpet") as ExpandedPromoDialog).dismissAllowingStateLoss()
        await { PromoCache.promos.isNotEmpty() }
        // The fetch hands its promo to the main thread.
        repeat(10) { Thread.sleep(30); idle() }
        // The screen stays finishing after the fetched promo reaches the main thread.
        assertTrue(screen.isFinishing)
    }
}
