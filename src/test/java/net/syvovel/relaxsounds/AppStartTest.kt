package net.syvovel.relaxsounds

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.PreferenceStore
import app.util.SdkBootstrap
import meditation.ScenePreset
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.modules.SoundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The app's start as Android runs it: the launcher screen, the first-run screen, the scene list,
 * and a free scene that opens the player and plays its tracks through the sound service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AppStartTest {

    private lateinit var app: Application

    @Before
    fun startApp() {
        app = AppProcess.start()
    }

    @Test
    fun firstLaunchShowsTheFirstRunScreenWhoseStartOpensHome() {
        PreferenceStore.write(PreferenceStore.eulaAccepted, false)
        val home = launchHome()
        val firstRun = shadowOf(home).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, firstRun.component?.className)

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, firstRun).setup().get()
        welcome.findViewById<View>(R.id.btn_start)!!.performClick()

        assertEquals(HomeActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
        assertTrue(welcome.isFinishing)
        assertTrue(PreferenceStore.read(PreferenceStore.eulaAccepted))
        // Accepted once, Home no longer sends the user to the first-run screen.
        val home2 = launchHome()
        val opened = generateSequence { shadowOf(home2).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(opened.toString(), WelcomeActivity::class.java.name !in opened)
    }

    private fun sceneRows(home: HomeActivity): Map<String, View> {
        val list = home.findViewById<RecyclerView>(R.id.list_sounds)!!
        val titles = ScenePreset.values().associateBy { home.getString(it.theme.titleRes) }
        return (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { row -> row.findViewById<android.widget.TextView>(R.id.textTitle)?.let { it.text.toString() to row } }
            .filter { it.first in titles }
            .toMap()
    }

    @Test
    fun homeListsTheScenesWithPremiumOnesLockedWhileUnpaid() {
        val rows = sceneRows(launchHome())

        assertEquals(ScenePreset.values().size, rows.size)
        for (scene in ScenePreset.values()) {
            val lock = rows.getValue(app.getString(scene.theme.titleRes)).findViewById<View>(R.id.lock)!!
            assertEquals(scene.name, scene.isPremium(), lock.visibility == View.VISIBLE)
        }
        assertTrue(ScenePreset.values().any { it.isPremium() })
        assertTrue(ScenePreset.values().any { !it.isPremium() })
    }

    @Test
    fun aFreeSceneOpensThePlayerAfterTheAdAndPlaysItsTracks() {
        val sounds = rawSounds(app)
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }

        val home = launchHome()
        // What Home opened on its own (the notification permission prompt) is not the scene.
        while (shadowOf(home).nextStartedActivity != null) continue
        val scene = ScenePreset.PEACEFUL_LAKE
        sceneRows(home).getValue(home.getString(scene.theme.titleRes)).performClick()
        assertEquals(null, shadowOf(home).nextStartedActivity)
        // The ad stand-in reports the ad closed on the next pass; the scene opens from its callback.
        idle()
        val open = shadowOf(home).nextStartedActivity
        assertEquals(SoundActivity::class.java.name, open.component?.className)
        assertEquals(scene.sceneId, open.getIntExtra("scene_id", -1))

        val player = Robolectric.buildActivity(SoundActivity::class.java, open).setup().get()
        idle()
        val title = player.findViewById<android.widget.TextView>(R.id.textTitle)!!.text.toString()
        assertEquals(app.getString(scene.theme.titleRes), title)

        // The player starts the service and binds to it (Robolectric lists both requests).
        val requests = shadowOf(app).allStartedServices
        assertEquals(listOf(SoundService::class.java.name, SoundService::class.java.name), requests.map { it.component?.className })
        Robolectric.buildService(SoundService::class.java, requests[0]).create().startCommand(0, 1)
        idle()

        // The scene's own track and the effects it starts with.
        val expected = (listOf(scene.track) + scene.soundDefaults.map { it.first().track }).map { it.soundIds[0] }.toSet()
        assertEquals(2, expected.size)
        val playing = players.filter { it.state == ShadowMediaPlayer.State.STARTED }.map { sounds.getValue(it.dataSource) }.toSet()
        assertEquals(expected, playing)
    }

    @Test
    fun consentAtStartSetsTheSdkUpThenHomeAsksForNotificationsAndAReviewOncePerRun() {
        ShadowLog.clear()
        val home = launchHome()

        assertTrue(SdkBootstrap.sdkIsInitialized)
        assertTrue(SdkBootstrap.hasPerformanceConsent())
        // After consent Home asks for the notification permission and has the store asked for a review.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(home).lastRequestedPermission?.requestedPermissions?.toList())
        val reviewRequests = { ShadowLog.getLogsForTag("PlayCore").count { "requestInAppReview (${app.packageName})" in it.msg } }
        assertEquals(1, reviewRequests())

        // Within the same run and the next four launches, neither is asked again.
        val again = launchHome()
        assertNull(shadowOf(again).lastRequestedPermission)
        assertEquals(1, reviewRequests())

        // Work queued for after consent from within such work runs too, in its own turn.
        val ran = mutableListOf<String>()
        SdkBootstrap.whenConsentCompleted {
            ran += "first"
            SdkBootstrap.whenConsentCompleted { ran += "queued by the first" }
        }
        idle()
        assertEquals(listOf("first", "queued by the first"), ran)
    }
}
