/*
 * Drives the sound player screen end to end under Robolectric. Each test opens the player on one
 * scene and lets the bound sound service handle the start requests the player makes. It then
 * checks what plays by watching every shadow media player the app creates. Playback, volume,
 * effects, the sleep timer with its fade and gong, ads and the notification's actions are driven
 * through real views, dialogs or pending intents, and read back from the players, views, audio
 * manager and notification manager. Time moves only when a test advances the main looper, so timer
 * and fade checks are exact to the second.
 */
package net.syvovel.relaxsounds

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.meditation.Category
import app.meditation.SoundItem
import app.sound.AdsManager
import app.util.PreferenceStore
import com.shawnlin.numberpicker.NumberPicker
import meditation.ScenePreset
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.modules.ModulesManager
import net.syvovel.relaxsounds.modules.SoundService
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The player as the app runs it: the player opened with a scene id plays through the
 * sound service, and its buttons, dialogs and notification drive it. The free scene used here,
 * Peaceful Lake, starts with its lake track and one effect (birds).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class PlayerTest {

    private lateinit var app: Application
    /**
     * One created service instance, whose binder every bind to SoundService receives, so the
     * activity and the start commands below share its state.
     */
    private lateinit var service: ServiceController<SoundService>
    /**
     * Every media player shadow created since startApp, in creation order and with stopped ones
     * included; counting entries by source therefore counts how many times a sound was started,
     * not how many play now.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    /**
     * Names each raw sound's data source by its resource entry name, so players can be matched by
     * names such as lake or birds; a started player whose source is missing here makes playing()
     * throw.
     */
    private lateinit var rawNames: Map<DataSource, String>
    private val scene = ScenePreset.PEACEFUL_LAKE

    @Before
    fun startApp() {
        app = AppProcess.start()
        // Granted so the app may post its playback notification, which several tests read.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        rawNames = rawSounds(app).mapValues { app.resources.getResourceEntryName(it.value) }
        // Registered before the service or any player exists, so no player the app creates is
        // missed.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // Android binds the player module to the one running service.
        service = Robolectric.buildService(SoundService::class.java).create()
        // From here on the player's bind to SoundService reaches this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SoundService::class.java), service.get().onBind(null))
    }

    /**
     * Advances the main looper's clock by whole seconds, running every task due in that span;
     * timers, fades and delayed pauses move only through this.
     */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Android runs the start requests the app made of its sound service. */
    private fun serveStarts() {
        // Lets queued work post its start requests first.
        idle()
        // Each nextStartedService call takes one recorded request off the queue, so the loop feeds
        // the service one start command per request until none are left.
        while (shadowOf(app).nextStartedService != null) service.startCommand(0, 0)
        // Runs what the start commands posted, such as starting the players.
        idle()
    }

    /**
     * setup() takes the activity through create, start and resume with the scene id in its intent;
     * serving the starts afterwards means the scene is playing when this returns.
     */
    private fun openPlayer(): ActivityController<SoundActivity> =
        Robolectric.buildActivity(SoundActivity::class.java,
            Intent(app, SoundActivity::class.java).putExtra("scene_id", scene.sceneId)).setup().also { serveStarts() }

    /**
     * Names of started players, narrowed to one name when given; a list rather than a set, so two
     * players of the same sound both count.
     */
    private fun playing(name: String? = null) = players.filter { it.state == ShadowMediaPlayer.State.STARTED }
        .map { rawNames.getValue(it.dataSource) }.filter { name == null || it == name }

    /**
     * Entry name of the first raw sound of an item's track, the name playing() reports.
     */
    private fun raw(item: SoundItem) = app.resources.getResourceEntryName(item.track.soundIds[0])

    /**
     * singleOrNull gives null both when nothing is posted and when more than one notification is.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.singleOrNull()

    /**
     * Finds the action by its shown title; throws when there is no notification or no such action.
     */
    private fun action(title: Int) = notification()!!.actions.first { it.title == app.getString(title) }.actionIntent

    private fun SoundActivity.view(id: Int) = findViewById<View>(id)!!
    private fun SoundActivity.shows(id: Int) = view(id).visibility == View.VISIBLE
    private fun SoundActivity.countdown() = findViewById<TextView>(R.id.textCountDown)!!.text.toString()

    private fun drag(bar: SeekBar, progress: Int) {
        bar.progress = progress
        // setProgress alone reports the change with fromUser false; calling the listener again
        // with true makes the player handle it as a user's drag.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, progress, true)
    }

    /** The mixer dialog's rows, one per effect in category order. */
    private fun effectRows(): Map<SoundItem, View> {
        // The newest dialog is taken to be the open mixer.
        val list = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.effectsList)!!
        // Only children holding an effect icon count as rows; any other child is skipped.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.effectIcon) != null }
        // zip pairs rows with items by position and stops at the shorter list, so the map is right
        // only while the mixer lists items in Category.values() order; an item that appears twice
        // keeps its last row.
        return Category.values().flatMap { it.items.toList() }.zip(rows).toMap()
    }

    private fun tap(row: View) {
        row.findViewById<View>(R.id.effectIcon)!!.performClick()
        idle()
    }

    /**
     * Volume bar progress of each effect tile in shown order, e.g. [40, 50] after one effect is
     * added to the lake scene.
     */
    private fun tiles(player: SoundActivity) = player.findViewById<ViewGroup>(R.id.boxEffects)!!.let { box ->
        (0 until box.childCount).map { box.getChildAt(it).findViewById<ProgressBar>(R.id.effectVolume)!!.progress }
    }

    /** Picks an entry of the timer list: 0 no timer, 1 custom duration, then the presets. */
    private fun pickTimer(player: SoundActivity, button: Int, entry: Int) {
        // The clock button when no timer runs, the running-timer button when one does; both open
        // the same list.
        player.view(button).performClick()
        pickTimer(entry)
    }

    private fun pickTimer(entry: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Entry 2 starts 300 seconds and entry 3 600 seconds in the tests below.
        list.performItemClick(null, entry, entry.toLong())
        idle()
    }

    @Test
    fun playAndPauseDriveTheServiceTheBarAndKeysSetTheVolumeAndBackClearsTheScene() {
        val player = openPlayer().get()
        // A scene starts with both its track and its effect playing.
        assertEquals(setOf("lake", "birds"), playing().toSet())
        assertTrue(player.shows(R.id.btnPause))
        // android.text is the notification's content text extra.
        assertEquals(app.getString(R.string.notification_sounds_playing), notification()!!.extras.getString("android.text"))

        player.view(R.id.btnPause).performClick()
        pass(1)
        assertEquals(emptyList<String>(), playing())
        assertTrue(player.shows(R.id.btnPlay))
        assertEquals(app.getString(R.string.notification_sounds_paused), notification()!!.extras.getString("android.text"))

        player.view(R.id.btnPlay).performClick()
        // Play goes back through the service, so its start requests must be served before the
        // players start.
        serveStarts()
        assertEquals(setOf("lake", "birds"), playing().toSet())
        assertTrue(player.shows(R.id.btnPause))

        val audio = app.getSystemService(AudioManager::class.java)!!
        val bar = player.findViewById<SeekBar>(R.id.seekBarVolume)!!
        // The bar and the music stream move together: a drag to 57 is expected to set step 5, and
        // one volume-up step to 6 then moves the bar to 60.
        drag(bar, 57)
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(60, bar.progress)

        // Back does more than close the screen: a second later home is started, no preset is
        // current, nothing plays and the notification is gone.
        player.onBackPressed()
        pass(1)
        assertEquals(HomeActivity::class.java.name, shadowOf(player).nextStartedActivity.component?.className)
        assertNull(ModulesManager.getInstance().sounds.currentPreset)
        assertEquals(emptyList<String>(), playing())
        assertNull(notification())
    }

    @Test
    fun anAdMutesTheMusicUntilItClosesWhileAdFreePlayGoesStraightOn() {
        val player = openPlayer().get()
        val audio = app.getSystemService(AudioManager::class.java)!!
        // A known volume, 7, so both the mute to 0 and the restore can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        player.view(R.id.btnPause).performClick()
        pass(1)

        player.view(R.id.btnPlay).performClick()
        // The ad event is out: the music stream is silent and play waits for the ad to close.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(emptyList<String>(), playing())
        // Serving the pending starts lets the ad close; the volume saved before muting, 7, comes
        // back and play starts.
        serveStarts()
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(setOf("lake", "birds"), playing().toSet())
        // A second ad event before the first one's ad closes: the volume from before both comes back.
        AdsManager.notifyPauseClicked()
        AdsManager.notifyPauseClicked()
        idle()
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // With the ad-free flag set, play no longer waits: the checks come without serveStarts and
        // the stream keeps 7.
        PreferenceStore.write(PreferenceStore.adFreeVersionPurchased, true)
        player.view(R.id.btnPause).performClick()
        pass(1)
        player.view(R.id.btnPlay).performClick()
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(player.shows(R.id.btnPause))
    }

    @Test
    fun effectsAreAddedSetAndRemovedAndComeBackWithTheirScene() {
        var controller = openPlayer()
        var player = controller.get()
        player.view(R.id.btn_add_effect).performClick()
        var rows = effectRows()
        // The first unlocked effect that is neither of the scene's own sounds.
        val added = rows.keys.first { !it.isLocked() && raw(it) !in setOf("lake", "birds") }
        tap(rows.getValue(added))
        // The scene's birds tile keeps 40 and the new effect's tile starts at 50.
        assertEquals(listOf(40, 50), tiles(player))
        assertEquals(1, playing(raw(added)).size)

        // A locked effect opens the paywall instead.
        tap(rows.getValue(rows.keys.first { it.isLocked() }))
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(player).nextStartedActivity.component?.className)
        // The mixer is closed as the paywall opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // The effect's tile opens the mixer, where its bar sets its volume and a tap removes birds.
        (player.view(R.id.boxEffects) as ViewGroup).getChildAt(1).performClick()
        // Read again because the tile opened a new mixer dialog.
        rows = effectRows()
        drag(rows.getValue(added).findViewById(R.id.effectVolume)!!, 80)
        assertEquals(listOf(40, 80), tiles(player))
        // Bar 80 of 100 becomes player volume 0.8, within 0.01.
        assertEquals(0.8f, players.single { it.state == ShadowMediaPlayer.State.STARTED && rawNames[it.dataSource] == raw(added) }.leftVolume, 0.01f)
        // Tapping an effect already in the scene removes it.
        tap(rows.getValue(SoundItem.BIRDS_1))
        assertEquals(listOf(80), tiles(player))
        assertEquals(emptyList<String>(), playing("birds"))

        // The app starts again: the scene keeps its effect and volume, other scenes their own.
        controller.pause().stop().destroy()
        AppProcess.start()
        player = openPlayer().get()
        assertEquals(listOf(80), tiles(player))
        // Another scene in the playlist was left alone: its effect count still equals its
        // defaults.
        assertEquals(ScenePreset.SOFT_PIANO.soundDefaults.size, ModulesManager.getInstance().sounds.playlist
            .single { it.scenePreset == ScenePreset.SOFT_PIANO }.preset.effects.size)
    }

    @Test
    fun aSceneHoldsThreeEffectsAtMost() {
        val player = openPlayer().get()
        player.view(R.id.btn_add_effect).performClick()
        val rows = effectRows()
        // distinctBy keeps one item per raw sound, so the three picks are three different sounds.
        val free = rows.keys.filter { !it.isLocked() && raw(it) !in setOf("lake", "birds") }.distinctBy { raw(it) }.take(3)
        // With birds, the scene holds two effects after this tap and three after the next, when
        // the add button hides.
        tap(rows.getValue(free[0]))
        assertTrue(player.shows(R.id.btn_add_effect))
        tap(rows.getValue(free[1]))
        assertFalse(player.shows(R.id.btn_add_effect))

        // A fourth effect is refused: a toast, no new tile and no player for it.
        tap(rows.getValue(free[2]))
        assertEquals(app.getString(R.string.max_effects_reached), ShadowToast.getTextOfLatestToast())
        assertEquals(3, tiles(player).size)
        assertEquals(emptyList<String>(), playing(raw(free[2])))
    }

    @Test
    fun theTimerRunsInSecondsFromAPresetOrTheCustomDialogAndCancels() {
        val player = openPlayer().get()
        val timer = ModulesManager.getInstance().timer
        // Entry 2 is the first preset, 300 seconds; the timer counts in seconds.
        pickTimer(player, R.id.btnClock, 2)
        assertEquals(300, timer.remaining)
        pass(2)
        // Two seconds on, 300 - 2 = 298 seconds show as 04:58, and the clock button has given way
        // to the running timer.
        assertEquals("04:58", player.countdown())
        assertFalse(player.shows(R.id.btnClock))

        // Entry 1 opens the custom dialog as a fragment tagged timer.
        pickTimer(player, R.id.btnRunningTimer, 1)
        val custom = (player.supportFragmentManager.findFragmentByTag("timer") as DialogFragment).requireView()
        custom.findViewById<NumberPicker>(R.id.minutesPicker)!!.value = 1
        custom.findViewById<NumberPicker>(R.id.secondsPicker)!!.value = 30
        // 1 minute 30 seconds starts a 90-second run in place of the first; one second later 89
        // seconds read 01:29.
        custom.findViewById<View>(R.id.startButton)!!.performClick()
        idle()
        pass(1)
        assertEquals("01:29", player.countdown())

        pickTimer(player, R.id.btnRunningTimer, 0)
        assertFalse(timer.isRunning)
        assertTrue(player.shows(R.id.btnClock))
        assertFalse(player.shows(R.id.boxTimer))
        // 100 seconds pass the 90-second run's end, yet both sounds play, so a cancelled timer
        // stops nothing later.
        pass(100)
        assertEquals(setOf("lake", "birds"), playing().toSet())
    }

    @Test
    fun theTimerEndFadesOutOverTheFadeTimeThenStops() {
        val player = openPlayer().get()
        pickTimer(player, R.id.btnClock, 2)
        // At the end of the 300 seconds the screen already shows play and clock and the
        // notification is gone, while the sound still fades.
        pass(300)
        assertTrue(player.shows(R.id.btnPlay))
        assertTrue(player.shows(R.id.btnClock))
        assertNull(notification())
        // Half of the saved ten-second fade: still playing at about half volume.
        pass(5)
        val lake = players.single { rawNames[it.dataSource] == "lake" && it.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(0.4f, lake.leftVolume, 0.05f)
        // Six more seconds pass the end of the ten-second fade: no player is started and the
        // service has stopped itself.
        pass(6)
        assertEquals(emptyList<String>(), playing())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)

        // Play after a timer end starts the scene again through the service.
        player.view(R.id.btnPlay).performClick()
        serveStarts()
        assertEquals(setOf("lake", "birds"), playing().toSet())
    }

    @Test
    fun theGongPickedInItsDialogRingsOnceWhenTheTimeLeftReachesItsLeadTime() {
        val player = openPlayer().get()
        pickTimer(player, R.id.btnClock, 2)
        player.view(R.id.btnGong).performClick()
        idle()
        val picker = (player.supportFragmentManager.findFragmentByTag("pick_gong") as DialogFragment).requireView()
        picker.findViewById<CompoundButton>(R.id.switchEnabled)!!.isChecked = true
        picker.findViewById<View>(R.id.imageBell)!!.performClick()
        // The bowl is premium: while unpaid it opens the paywall and stays unpicked.
        picker.findViewById<View>(R.id.imageBowl)!!.performClick()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(player).nextStartedActivity.component?.className)
        // Spinner entry 1 sets a 30-second lead time, as the stored value checked at the end
        // shows.
        picker.findViewById<Spinner>(R.id.spinnerSeconds)!!.setSelection(1)
        picker.findViewById<View>(R.id.buttonConfirm)!!.performClick()
        idle()

        // 269 seconds in, 31 remain and no bell has started; one more second reaches the 30-second
        // lead time and the bell starts.
        pass(269)
        assertEquals(emptyList<String>(), playing("bell"))
        pass(1)
        assertEquals("00:30", player.countdown())
        assertEquals(listOf("bell"), playing("bell"))
        // By 299 seconds no second bell player has been created, so the gong rang once in this
        // run.
        pass(29)
        assertEquals(1, players.count { rawNames[it.dataSource] == "bell" })

        // Switched off, no gong rings in the next run, and the stored sound and lead time stay.
        player.view(R.id.btnGong).performClick()
        idle()
        val again = (player.supportFragmentManager.findFragmentByTag("pick_gong") as DialogFragment).requireView()
        again.findViewById<CompoundButton>(R.id.switchEnabled)!!.isChecked = false
        again.findViewById<View>(R.id.buttonConfirm)!!.performClick()
        idle()
        // A new 60-second run that would reach the 30-second lead time if the gong were still on.
        ModulesManager.getInstance().timer.start(60)
        pass(60)
        assertEquals(1, players.count { rawNames[it.dataSource] == "bell" })
        assertEquals(30, PreferenceStore.read(PreferenceStore.gongTimeBeforeTimerElapsed))
        assertEquals("bell", app.resources.getResourceEntryName(ModulesManager.getInstance().gong.gongResourceId))
    }

    @Test
    fun theGongRingsOnlyWhilePlayingAndOncePerRun() {
        openPlayer()
        val gong = ModulesManager.getInstance().gong
        val timer = ModulesManager.getInstance().timer
        // Counts gong_bell players ever created, that is, rings so far.
        val gongs = { players.count { rawNames[it.dataSource] == "gong_bell" } }
        // Lead time 15 seconds: a 20-second run reaches it after 5.
        gong.setTimer(15)
        // Paused through this whole run, the gong does not ring.
        ModulesManager.getInstance().sounds.pause()
        timer.start(20)
        pass(20)
        assertEquals(0, gongs())

        ModulesManager.getInstance().sounds.resume()
        // Resuming goes through the service, so its starts are served before the next run.
        serveStarts()
        timer.start(20)
        pass(5)
        assertEquals(1, gongs())
        // A timer started again is a new run with its own gong.
        timer.start(20)
        pass(5)
        assertEquals(2, gongs())
    }

    @Test
    fun theNotificationActionsReachThePlayerAndItsTapOpensIt() {
        val controller = openPlayer()
        val player = controller.get()
        val channel = notification()!!.channelId
        assertEquals("channel_sounds", channel)
        // The channel exists on the manager, not only as a name on the notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).notificationChannels.any { it.id == channel })

        // Each action is a pending intent sent as the system would send it.
        action(R.string.notification_pause).send()
        pass(1)
        assertEquals(emptyList<String>(), playing())
        assertTrue(player.shows(R.id.btnPlay))

        action(R.string.notification_play).send()
        serveStarts()
        assertEquals(setOf("lake", "birds"), playing().toSet())

        // Set timer opens the player, which shows its timer list.
        action(R.string.notification_set_timer).send()
        // The set-timer action starts the player's activity; handing that intent to the open
        // player makes it show its timer list, where entry 3 is 600 seconds.
        controller.newIntent(shadowOf(app).nextStartedActivity)
        pickTimer(3)
        val timer = ModulesManager.getInstance().timer
        assertTrue(timer.isRunning)
        pass(1)
        // One second in, 599 seconds show as 09:59 in the notification's sub text.
        assertEquals("09:59", notification()!!.extras.getString("android.subText"))

        action(R.string.notification_cancel_timer).send()
        idle()
        assertFalse(timer.isRunning)
        assertTrue(player.shows(R.id.btnClock))

        // With no player open, set timer opens one that shows its timer list at once.
        Robolectric.buildActivity(SoundActivity::class.java, shadowOf(action(R.string.notification_set_timer)).savedIntent).setup()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Entry 0 closes the list with no timer.
        pickTimer(0)

        // A tap opens the player on the scene that plays.
        val open = Robolectric.buildActivity(SoundActivity::class.java, shadowOf(notification()!!.contentIntent).savedIntent).setup().get()
        assertEquals(app.getString(scene.theme.titleRes), open.findViewById<TextView>(R.id.textTitle)!!.text.toString())
        assertEquals(setOf("lake", "birds"), playing().toSet())
        // Stop ends playback and removes the notification, whereas pause kept it with its paused
        // text.
        action(R.string.notification_stop).send()
        pass(1)
        assertEquals(emptyList<String>(), playing())
        assertNull(notification())
    }
}
