package net.syvovel.relaxsounds

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.meditation.AppPropagation
import app.util.PreferenceStore
import com.android.billingclient.api.BillingStandIn
import com.torverel.ivorysdk.core.Ivory_Java
import contenthost.ContentHostServer
import io.torverel.commons.android.MM_FileProvider
import java.io.File
import net.syvovel.meditationsounds.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import trumpet2.TrumpetPrefs

/** The Settings screen as Home's settings button opens it, and the screens it leads to. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class SettingsTest {

    /**
     * Port 0 lets the system pick a free port; server.url carries the one chosen.
     */
    private val server = ContentHostServer(File("stubs/trumpet-content"), 0)
    private lateinit var app: Application
    private lateinit var home: ActivityController<HomeActivity>

    @Before
    fun startApp() {
        // Billing starts each test from its reset state.
        BillingStandIn.reset()
        // The content host points at the local server before the app starts.
        TrumpetPrefs.setContentHost(RuntimeEnvironment.getApplication(), server.url)
        app = AppProcess.start()
    }

    @After
    fun stopServer() = server.stop()

    private fun <T : Activity> open(from: Activity, type: Class<T>): ActivityController<T> {
        // Started intents are taken in order until one names the wanted activity. Earlier ones are
        // dropped, and none matching makes first() throw.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }
            .first { it.component?.className == type.name }
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    private fun openSettings(): ActivityController<SettingsActivity> {
        home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        idle()
        home.get().requireViewById<View>(R.id.settings_button).performClick()
        return open(home.get(), SettingsActivity::class.java)
    }

    private fun Activity.click(id: Int) = requireViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun pickingALanguageStoresItAndHomeShowsItsStrings() {
        val settings = openSettings()
        // English shows before any language is picked.
        assertEquals("English", settings.get().text(R.id.text_current_language))

        settings.get().click(R.id.menu_item_language)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val labels = (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() }
        assertEquals(listOf("English", "Deutsch", "Español", "Français"), labels)
        // Position decides the language; the id argument is 0 for every entry.
        picker.listView.performItemClick(null, labels.indexOf("Deutsch"), 0)
        idle()

        assertEquals("de", PreferenceStore.read(PreferenceStore.preselectedLang))
        assertEquals("Sprache", settings.get().text(R.id.text_language))
        assertEquals("Deutsch", settings.get().text(R.id.text_current_language))

        // Back on Home, it is rebuilt in the new language.
        settings.pause().stop().destroy()
        home.pause().stop().restart().start().resume()
        idle()
        assertEquals("Einstellungen", home.get().text(R.id.settings_button))
        val titles = home.get().requireViewById<RecyclerView>(R.id.list_sounds).let { list ->
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.textTitle)?.text?.toString() }
        }
        // The titles are the failure message, so a miss shows what Home did list.
        assertTrue(titles.toString(), "Friedlicher See" in titles)
    }

    @Test
    fun upgradeOpensThePaywallWhileUnpaidAndIsHiddenWhenPremium() {
        val unpaid = openSettings().get()
        assertEquals(View.VISIBLE, unpaid.requireViewById<View>(R.id.menu_item_upgrade_to_premium).visibility)
        unpaid.click(R.id.menu_item_upgrade_to_premium)
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(unpaid).nextStartedActivity.component?.className)

        // The flag is written before the second screen is built, so it reads premium from its
        // first frame.
        PreferenceStore.write(PreferenceStore.adFreeVersionPurchased, true)
        // Billing connects after the screen is built; the premium user still sees neither item.
        val premium = openSettings().get()
        assertEquals(View.GONE, premium.requireViewById<View>(R.id.menu_item_upgrade_to_premium).visibility)
        assertEquals(View.GONE, premium.requireViewById<View>(R.id.menu_item_more_free_apps).visibility)
    }

    @Test
    fun contactSupportSendsAnEmailCarryingTheMetadataFileFromTheProvider() {
        val settings = openSettings().get()
        settings.click(R.id.menu_item_contact_us)

        var chooser: Intent? = null
        // Home's own notification prompt may come first among the started activities.
        await {
            generateSequence { shadowOf(settings).nextStartedActivity }
                .firstOrNull { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null
        }
        // The email is the intent wrapped inside the chooser.
        val email = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.action)
        assertEquals("contact@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals("Relax Sounds Support Android", email.getStringExtra(Intent.EXTRA_SUBJECT))

        val attachment = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.single()
        // The attachment is Metadata.txt under the app's own file provider and is read back
        // through the content resolver.
        assertEquals("content://${MM_FileProvider.getAuthority(settings)}/files/Metadata.txt", attachment.toString())
        val text = settings.contentResolver.openInputStream(attachment)!!.bufferedReader().readText()
        assertTrue(text, text.contains("App ID: net.syvovel.meditationsounds"))
        assertTrue(text, text.contains("Northwind ID: " + Ivory_Java.Instance.UserProfile.GetUserId()))
    }

    @Test
    fun moreFreeAppsListsTheMakersAppsAndOpensEachStorePage() {
        val settings = openSettings().get()
        settings.click(R.id.menu_item_more_free_apps)
        val moreApps = open(settings, MoreAppsActivity::class.java).get()

        val rows = moreApps.requireViewById<ViewGroup>(R.id.appsItemsRoot).let { root -> (0 until root.childCount).map { root.getChildAt(it) } }
        val listed = AppPropagation.getInstance().apps
        // Row names must match the listed apps in the same order.
        assertEquals(listed.map { it.appName }, rows.mapNotNull { it.findViewById<TextView>(R.id.appName)?.text?.toString() })

        val opened = rows.map { row ->
            row.performClick()
            // Each tap must start a view intent; its data URI is collected in tap order.
            shadowOf(moreApps).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.data.toString() }
        }
        // Three fixed listings come first, ahead of the listed apps in their own order.
        val expected = listOf("net.relaxio.lullabo", "net.relaxio.babysleep", "net.relaxio.relaxio") + listed.map { it.packageName }
        assertEquals(expected.map { "market://details?id=$it" }, opened)
        // Seen once, Home's more-apps row drops its "new" badge.
        assertEquals(3, PreferenceStore.read(PreferenceStore.lastSeenAppsVersion))
    }

    @Test
    fun withoutAnAppStoreTheStoreLinksOpenNothingAndTheScreensStay() {
        val settings = openSettings().get()
        settings.click(R.id.menu_item_more_free_apps)
        val moreApps = open(settings, MoreAppsActivity::class.java).get()
        // Android now refuses an intent that no installed app handles.
        shadowOf(app).checkActivities(true)

        settings.click(R.id.menu_item_rate_us)
        moreApps.requireViewById<ViewGroup>(R.id.appsItemsRoot).getChildAt(0).performClick()
        // Checking is switched back off once both taps are done; neither tap may finish its
        // screen.
        shadowOf(app).checkActivities(false)
        assertFalse(settings.isFinishing)
        assertFalse(moreApps.isFinishing)
    }

    @Test
    fun linkRowsOpenTheirPages() {
        // A browser is installed.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        val settings = openSettings().get()
        assertEquals("Privacy Center", settings.text(R.id.text_privacy_center))

        val rows = mapOf(
            R.id.menu_item_rate_us to "market://details?id=net.syvovel.meditationsounds",
            R.id.text_help_faq to "https://support.vendor.example/hc/en-us",
            R.id.text_terms_of_service to "https://vendor.example/terms-of-service/",
            R.id.acknowledgements to "https://vendor.example/soundsleep/acknowledgement.html",
            // Privacy policy and privacy centre open through the Ivory SDK, at its configured page.
            R.id.text_privacy_policy to "https://vendor.example/privacy-policy/",
            R.id.text_privacy_center to "https://vendor.example/privacy-policy/",
        )
        for ((row, page) in rows) {
            settings.click(row)
            val opened = shadowOf(settings).nextStartedActivity
            // Each assertion carries its page, so a failure names the row. The safe call turns a
            // missing intent into an assertion failure.
            assertEquals(page, Intent.ACTION_VIEW, opened?.action)
            assertEquals(page, opened.data.toString())
        }
    }

    @Test
    fun settingsCarouselShowsThePromosOfItsPlacement() {
        val settings = openSettings().get()
        assertEquals(View.VISIBLE, settings.requireViewById<View>(R.id.carouselContainer).visibility)
        val list = settings.requireViewById<View>(R.id.carousel).requireViewById<RecyclerView>(R.id.recyclerView)
        // The promos load from the local server after the screen shows, so the list is awaited
        // until it holds both.
        await { list.childCount == 2 }
        val titles = (0 until 2).map { list.getChildAt(it).requireViewById<TextView>(R.id.title).text.toString() }
        assertEquals(listOf("Sleep Stories", "Breathe with us"), titles)
    }
}
