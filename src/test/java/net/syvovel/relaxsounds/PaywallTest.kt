/*
 * Checks each way into the paywall, what the paywall shows for the store's two subscriptions, and
 * how Home reacts to a purchase, a cancelled flow, a restore and a purchase that goes missing.
 * Each test restarts the app through AppProcess, lists the premium scenes and offers a yearly and
 * a monthly subscription through BillingStandIn, which tearDown resets. Screens are built with
 * Robolectric, and their starts are read back with started, which empties the activity's record.
 * Calling started only to empty that record, as openPaywall and lockedEffects do, keeps earlier
 * starts out of later lookups. Locks, the banner and the effect mixer are read off the views that
 * Home and the player build.
 */
package net.syvovel.relaxsounds

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.meditation.AdType2
import app.ralrilia.RalriLiaType
import app.ralrilia.dialog.RalriLiaDialogFragment
import app.util.PreferenceStore
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingStandIn
import com.torverel.ivorysdk.core.Ivory_Java
import meditation.ScenePreset
import net.syvovel.meditationsounds.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import paywall.StoreProducts
import trumpet.Trumpet
import ui.common.RalriLiaPrefs

/**
 * The paywall as the app opens it, and the premium state that a purchase, a restore or a lost
 * purchase sets: the scene and effect locks, the banner row and the post-purchase email dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class PaywallTest {

    private lateinit var app: Application

    @Before
    fun startApp() {
        app = AppProcess.start()
        // Taken after the app start and in enum order, so the list of locked scenes can be
        // compared with it directly.
        premiumScenes = ScenePreset.values().filter { it.isPremium() }
        BillingStandIn.setProducts(
            StoreProducts.subscription("premium_yearly", "P1Y", 29_990_000),
            StoreProducts.subscription("premium_monthly", "P1M", 4_990_000),
        )
    }

    @After
    fun tearDown() = BillingStandIn.reset()

    /** What the activity started, oldest first. */
    private fun started(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList().reversed()

    /**
     * single fails when the paywall was started twice or not at all since the last drain. Each
     * call therefore also checks that exactly one paywall start happened.
     */
    private fun paywallIntent(activity: Activity): Intent =
        started(activity).single { it.component?.className == SubscriptionActivity::class.java.name }

    private fun sceneRow(home: HomeActivity, scene: ScenePreset): View {
        val list = home.findViewById<RecyclerView>(R.id.list_sounds)!!
        val title = home.getString(scene.theme.titleRes)
        // first throws if the scene's row is not among the rows laid out on screen.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textTitle)?.text?.toString() == title }
    }

    private fun lockedScenes(home: HomeActivity): List<ScenePreset> =
        ScenePreset.values().filter { sceneRow(home, it).findViewById<View>(R.id.lock)!!.visibility == View.VISIBLE }

    private lateinit var premiumScenes: List<ScenePreset>

    private fun bannerVisible(home: HomeActivity) = home.findViewById<View>(R.id.bannerAdView)!!.visibility == View.VISIBLE

    private fun openPaywall(): SubscriptionActivity {
        val home = launchHome()
        // Empties Home's recorded starts, so only the start caused by the scene click remains.
        started(home)
        sceneRow(home, premiumScenes.first()).performClick()
        return Robolectric.buildActivity(SubscriptionActivity::class.java, paywallIntent(home)).setup().get().also { idle() }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** The locks of the player's effect mixer, as the add-effect button opens it on a free scene. */
    private fun lockedEffects(home: HomeActivity): Int {
        started(home)
        sceneRow(home, ScenePreset.values().first { !it.isPremium() }).performClick()
        idle()
        // The free scene opens the player only after the ad callback, which is why the looper is
        // drained above. single checks that the player is the only start.
        val player = Robolectric.buildActivity(SoundActivity::class.java, started(home).single()).setup().get()
        idle()
        player.findViewById<View>(R.id.btn_add_effect)!!.performClick()
        val effects = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.effectsList)!!
        // Counts the effect rows whose lock is visible. A row without a lock view counts as
        // unlocked.
        return (0 until effects.childCount).count { effects.getChildAt(it).findViewById<View>(R.id.effectLock)?.visibility == View.VISIBLE }
    }

    @Test
    fun everyUpgradeEntryOpensThePaywallWithTheStoreProducts() {
        val home = launchHome()
        started(home)
        // Four entries are checked in turn: a premium scene, the banner row, the subscribe
        // deeplink and the settings upgrade item. paywallIntent drains the starts after each one,
        // so every entry is checked on its own.
        sceneRow(home, premiumScenes.first()).performClick()
        paywallIntent(home)
        home.findViewById<View>(R.id.bannerAdView)!!.performClick()
        paywallIntent(home)
        paywallIntent(launchHome(Intent(Intent.ACTION_VIEW, Uri.parse("meditationmusic://subscribe"))))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.menu_item_upgrade_to_premium)!!.performClick()
        val paywall = Robolectric.buildActivity(SubscriptionActivity::class.java, paywallIntent(settings)).setup().get()
        idle()

        // The paywall config names the yearly product first, with its saving over the monthly one.
        val first = paywall.findViewById<View>(R.id.optionViewFirst)!!
        val second = paywall.findViewById<View>(R.id.optionViewSecond)!!
        assertEquals("Yearly", first.text(R.id.textTitle))
        // 29,990,000 micros is 29.99 a year. Divided by 12 that is about 2.499, which shows as
        // $2.50.
        assertEquals("$2.50 / month", first.text(R.id.textPrice))
        // Twelve months at 4.99 cost 59.88, and 29.99 is about 50% less than that.
        assertEquals("Save 50%", first.text(R.id.textBadge))
        assertEquals("Monthly", second.text(R.id.textTitle))
        assertEquals("$4.99 / month", second.text(R.id.textPrice))
        assertEquals(View.VISIBLE, paywall.findViewById<View>(R.id.buttonClose)!!.visibility)
        // The paywall offers no restore; Home restores owned purchases when billing connects.
        assertEquals(View.GONE, paywall.findViewById<View>(R.id.restoreButton)!!.visibility)
    }

    @Test
    fun theCtaBuysTheSelectedProductAndHomeReturnsPremiumWithTheEmailDialog() {
        val paywall = openPaywall()
        paywall.findViewById<View>(R.id.optionViewSecond)!!.performClick()
        // The result is set before the click, so the purchase flow ends with this monthly
        // purchase.
        BillingStandIn.setPurchaseFlowResult(BillingResponseCode.OK, StoreProducts.purchase("premium_monthly", "t1"))
        paywall.findViewById<View>(R.id.ctaButton)!!.performClick()
        idle()

        assertTrue(paywall.isFinishing)
        assertTrue(PreferenceStore.read(PreferenceStore.adFreeVersionPurchased))
        assertTrue(Trumpet.requireInstance().app.isSubscriber)
        val back = started(paywall).single()
        assertEquals(HomeActivity::class.java.name, back.component?.className)
        // Only the CLEAR_TASK bit is compared, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, back.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // Home is launched with the intent the paywall sent, and that launch is what brings up the
        // email dialog.
        val home = launchHome(back)
        assertTrue(home.supportFragmentManager.findFragmentByTag("RalriLiaDialogFragment") is RalriLiaDialogFragment)
        assertEquals(emptyList<ScenePreset>(), lockedScenes(home))
        assertFalse(bannerVisible(home))
        assertEquals(0, lockedEffects(home))
    }

    @Test
    fun theEmailDialogComesBackUntilAnAddressIsGivenOrItIsDeclined() {
        // Each call launches a new Home with the email dialog intent and returns the dialog it
        // shows, or null when Home does not show one.
        fun emailDialog() = launchHome(HomeActivity.createRalriLiaIntent(app)).supportFragmentManager
            .findFragmentByTag("RalriLiaDialogFragment") as RalriLiaDialogFragment?
        // Closed without an answer, it shows again; once an address is given, it stays away.
        emailDialog()!!.requireView().findViewById<View>(R.id.close_button)!!.performClick()
        idle()
        val dialog = emailDialog()!!.requireView()
        dialog.findViewById<EditText>(R.id.email_edit_text)!!.setText("sleepy@example.com")
        dialog.findViewById<View>(R.id.submit_button2)!!.performClick()
        idle()
        assertNull(emailDialog())

        // Declined for this dialog's type, it stays away too.
        RalriLiaPrefs.setEmailSubmitted(app, false)
        RalriLiaPrefs.setDoNotShowAgain(app, RalriLiaType.IN_APP_DIALOG, true)
        assertNull(emailDialog())
    }

    @Test
    fun withoutAPurchaseTheCtaLeavesEverythingLocked() {
        val paywall = openPaywall()
        // The store's purchase flow ends cancelled.
        paywall.findViewById<View>(R.id.ctaButton)!!.performClick()
        idle()

        // No purchase result was set, so the paywall stays open and starts nothing.
        assertFalse(paywall.isFinishing)
        assertEquals(emptyList<Intent>(), started(paywall))
        assertFalse(PreferenceStore.read(PreferenceStore.adFreeVersionPurchased))
        val home = launchHome()
        assertEquals(premiumScenes, lockedScenes(home))
        assertTrue(bannerVisible(home))
        // Compared with greater than zero, since the number of premium effects is not fixed here.
        assertTrue(lockedEffects(home) > 0)
    }

    @Test
    fun legalLinksOpenTheirPagesAndCloseLeavesThePaywallUnpaid() {
        val paywall = openPaywall()
        paywall.findViewById<View>(R.id.termsLink)!!.performClick()
        paywall.findViewById<View>(R.id.privacyLink)!!.performClick()
        // The terms page is a fixed address, while the privacy page comes from Ivory's consent
        // helper. Both are in click order.
        assertEquals(
            listOf("https://appvendor.example/terms-of-service/", Ivory_Java.ConsentHelper.GetPrivacyPolicyURL()),
            started(paywall).map { it.data.toString() }
        )
        paywall.findViewById<View>(R.id.buttonClose)!!.performClick()
        assertTrue(paywall.isFinishing)
        assertFalse(PreferenceStore.read(PreferenceStore.adFreeVersionPurchased))
    }

    @Test
    fun homeRestoresAnOwnedPurchaseAndTurnsItBackOnlyWhenMissingThreeTimes() {
        // An owned in-app ad-free purchase is reported when Home's billing connects, and that sets
        // the premium state.
        BillingStandIn.setPurchases(ProductType.INAPP, StoreProducts.purchase(AdType2.AD_FREE.id, "t1"))
        val restored = launchHome()
        assertTrue(PreferenceStore.read(PreferenceStore.adFreeVersionPurchased))
        assertEquals(emptyList<ScenePreset>(), lockedScenes(restored))
        assertFalse(bannerVisible(restored))

        // From here on the store reports no in-app purchases.
        BillingStandIn.setPurchases(ProductType.INAPP)
        // The first two launches without the purchase keep premium. The flag clears only on the
        // third launch.
        repeat(2) { assertFalse(bannerVisible(launchHome())) }
        val lost = launchHome()
        assertFalse(PreferenceStore.read(PreferenceStore.adFreeVersionPurchased))
        assertEquals(premiumScenes, lockedScenes(lost))
        assertTrue(bannerVisible(lost))
    }
}
