/*
 * Runs the player screen for one sound scene: it picks a preset from the launching intent, builds
 * its views and keeps them in step with the shared sound, player, timer and notification modules
 * reached through ModulesManager. User actions go from the views to those modules, and module
 * events come back through the timer, player and sounds listener callbacks, which only update the
 * views. Listeners are paired across the lifecycle: the sounds listener spans onCreate to
 * onDestroy, the timer and player listeners span onResume to onPause, and the volume observer
 * spans onStart to onStop. The system music volume is mirrored on a seek bar that works in steps
 * ten times finer than the volume.
 */
package net.syvovel.relaxsounds;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.ProductDetails;

import app.sound.AdsManager;
import analytics.AnalyticsEvent;
import app.meditation.AdType2;
import app.meditation.BaseActivity;
import app.meditation.SoundItem;
import app.meditation.Theme;
import dialogs.CustomDialog;
import model.EffectItem;
import model.SceneData;
import app.timer.TimerDialogFragment;
import app.util.DensityUtil;
import app.util.ErrorReporter;
import app.util.PreferenceStore;
import app.util.PremiumLauncher;
import app.util.StatusBarHelper;
import app.util.TimeFormatter;
import app.util.ViewUtils;
import widgets.EffectButton;
import widgets.TimerView;
import widgets.VolumeDialog;
import sound.GongPickerHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syvovel.meditationsounds.R;
import net.syvovel.relaxsounds.ads.BannerAdView;
import net.syvovel.relaxsounds.modules.SoundsManager;
import net.syvovel.relaxsounds.modules.PlayerControl;
import net.syvovel.relaxsounds.modules.TimerControl;
import net.syvovel.relaxsounds.modules.ModulesManager;

public class SoundActivity extends BaseActivity implements TimerControl.TimerListener,
        PlayerControl.PlayerListener, SoundsManager.SoundsListener, GongPickerHost {
    /**
     * Index into timerLabels of the last chosen timer option, used to preselect the choice dialog;
     * being static, it is shared by every instance of this activity and is reset to 0 when the
     * timer finishes or is found idle on resume.
     */
    private static int timerStatus = 0;
    /**
     * Parallel to timerLabels, in minutes; entries 0 and 1 are -1 because "no timer" and "custom
     * duration" never read a preset length. For example index 8 gives 60 minutes, which startTimer
     * turns into 3600 seconds.
     */
    private int timerDurations[] = new int[]{-1, -1, 5, 10, 15, 20, 30, 40, 60, 120, 240, 480};
    private String[] timerLabels;
    private VolumeObserver volumeObserver;
    private AudioManager audioManager;
    private SoundViews views;
    private TimerView timerView;
    /**
     * Holds the effect buttons in the same order as their views in effectsBox, so a SoundItem from
     * a sounds event can be matched back to its view.
     */
    private List<EffectButton> effectButtons = new ArrayList<>();

    /**
     * Hides the banner on this screen and also switches ads off through AdsManager.
     */
    private void hideAds() {
        views.bannerAdView.setVisibility(View.GONE);
        AdsManager.disableAds();
    }

    /**
     * Idle timer state: clock button shown, countdown box hidden and the timer view reset.
     */
    private void showTimerButton() {
        views.btnClock.setVisibility(View.VISIBLE);
        views.timerBox.setVisibility(View.GONE);
        timerView.reset();
    }

    /**
     * Adds one button per existing effect, then applies the three-effect limit to the add button.
     */
    private void setupEffects(List<EffectItem> effects) {
        for (int i = 0; i < effects.size(); i++) {
            addEffectView(effects.get(i));
        }
        views.btnAddEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddEffectClick();
            }
        });
        updateAddEffectVisibility();
    }

    private void applyScene(Theme theme) {
        StatusBarHelper.setStatusBarColor(this, R.color.default_status_bar_color);
        views.backgroundImage.setImageDrawable(getResources().getDrawable(theme.getBackgroundRes()));
        views.titleText.setText(theme.getTitleRes());
    }

    /**
     * Integer division maps bar positions back to whole volume steps: with a maximum volume of 15
     * the bar runs 0 to 150, and dragging to 87 sets volume 8.
     */
    private void setupVolumeBar() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar works in tenths of a volume step
        views.volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
        views.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touches by the user write the volume, so setProgress calls from
                // updateVolumeBar do not feed back into the audio manager.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / 10, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Puts the thumb at the current volume before any change is observed.
        updateVolumeBar();
    }

    private void setupPlayPauseButtons() {
        // Play goes through onPlayButtonClick so the ad gate can run before playback starts.
        views.playButton.setOnClickListener(view -> onPlayButtonClick(view));
        views.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also flips the buttons back to play and refreshes the notification so it
                // shows the paused state.
                pausePlayback();
                setPlayPauseVisible(true);
                ModulesManager.getInstance().getNotifications().update();
                ErrorReporter.logEventType(AnalyticsEvent.PAUSE_CLICKED);
                if (AdsManager.shouldShowAds()) {
                    AdsManager.notifyPauseClicked();
                }
            }
        });
    }

    /**
     * Both the idle clock button and the running-timer button open the same choice dialog; only
     * the logged event differs.
     */
    private void setupTimerButtons() {
        views.btnClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerClick();
                ErrorReporter.logEventType(AnalyticsEvent.TIMER_CLICKED);
            }
        });
        views.btnRunningTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimerClick();
                ErrorReporter.logEventType(AnalyticsEvent.TIMER_RUNNING_CLICKED);
            }
        });
    }

    /**
     * The order must match timerDurations index by index, because the dialog's chosen index is
     * used directly on both arrays.
     */
    private void loadTimerLabels() {
        timerLabels = new String[]{getResources().getString(R.string.no_timer),
                getResources().getString(R.string.custom_duration),
                getResources().getString(R.string.five_minutes),
                getResources().getString(R.string.ten_minutes),
                getResources().getString(R.string.fifteen_minutes),
                getResources().getString(R.string.twenty_minutes),
                getResources().getString(R.string.thirty_minutes),
                getResources().getString(R.string.forty_minutes),
                getResources().getString(R.string.one_hour),
                getResources().getString(R.string.two_hours),
                getResources().getString(R.string.four_hours),
                getResources().getString(R.string.eight_hours)};
    }

    private void onPlayButtonClick(View view) {
        if (AdsManager.shouldShowAds()) {
            // With ads active, starting playback is handed to AdsManager as a callback instead of
            // running at once.
            AdsManager.notifyPlayClicked(this::startPlayback);
        } else {
            startPlayback();
        }
    }

    private void onAddEffectClick() {
        showVolumesDialog(true);
        ErrorReporter.logEventWithParams(AnalyticsEvent.ADD_EFFECT_BUTTON_CLICKED, getCurrentSceneId());
    }

    private void startPlayback() {
        resumePlayback();
        setPlayPauseVisible(false);
        ErrorReporter.logEventType(AnalyticsEvent.PLAY_CLICKED);
    }

    private void updateAddEffectVisibility() {
        // Counts the effects of the current preset, so it must run after the preset's effect list
        // has changed; for example 2 effects leave the add button visible and 3 hide it.
        int count = getSceneModule().getCurrentPreset().getPreset().getEffects().size();
        // At most three effects can be added to a scene
        views.btnAddEffect.setVisibility(count < 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Exactly one of the two buttons is shown: true shows play, false shows pause.
     */
    private void setPlayPauseVisible(boolean toPlay) {
        views.playButton.setVisibility(toPlay ? View.VISIBLE : View.GONE);
        views.pauseButton.setVisibility(toPlay ? View.GONE : View.VISIBLE);
    }

    /**
     * Chooses between the countdown and the idle clock from the timer module's state, so it is
     * safe to call after any timer change made elsewhere.
     */
    private void refreshTimerState() {
        TimerControl timerModule = getTimerModule();
        if (timerModule.isRunning()) {
            showCountdown(timerModule.getRemaining());
        } else {
            showTimerButton();
        }
    }

    private void registerVolumeObserver() {
        // The Handler is made on the thread calling onStart, the main thread, so onChange may
        // update the seek bar directly.
        volumeObserver = new VolumeObserver(new Handler());
        // Watches everything under Settings.System, descendants included, so volume changes made
        // outside this screen also move the bar.
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI, true, volumeObserver);
    }

    private void showCountdown(int timerValue) {
        views.btnClock.setVisibility(View.GONE);
        views.timerBox.setVisibility(View.VISIBLE);
        timerView.show();
        // Renders the remaining time at once instead of waiting for the next tick.
        onTick(timerValue);
    }

    private void handleTimerIntent(Intent intent) {
        // Only an intent carrying the EXTRA_OPEN_TIMER_DIALOG flag set to true opens the timer
        // dialog.
        if (intent != null &&
                intent.getExtras() != null &&
                intent.getExtras().getBoolean("EXTRA_OPEN_TIMER_DIALOG", false)) {
            onTimerClick();
            ErrorReporter.logEventWithParams(AnalyticsEvent.NOTIFICATION_CLICKED, "TIMER");
        }
    }

    private void showVolumesDialog(boolean startPlay) {
        CustomDialog dialog = new CustomDialog.Builder(this)
                .customView(R.layout.volumes_dialog, true)
                .build();
        // The dialog is handed the music stream, the startPlay flag and openPremium as its premium
        // callback; an add-effect click passes true, an effect button click passes false.
        new VolumeDialog(dialog, audioManager, AudioManager.STREAM_MUSIC, startPlay, this::openPremium);
    }

    private void unregisterVolumeObserver() {
        // Skips unregistering when no observer was ever registered.
        if (volumeObserver != null)
            getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }

    private void updateVolumeBar() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Uses the same factor of ten as setupVolumeBar: volume 8 puts the thumb at 80.
        views.volumeBar.setProgress(currentVolume * 10);
    }

    private void addEffectView(EffectItem effect) {
        EffectButton effectButton = new EffectButton(this, effect);
        // Each effect button gets a fixed 103 by 103 dp square in the effects row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dp(103, this), DensityUtil.dp(103, this));
        views.effectsBox.addView(effectButton.getView(), lp);
        // Kept in step with the view added above; onSoundRemoved removes from both.
        effectButtons.add(effectButton);

        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumesDialog(false);
                ErrorReporter.logTaggedEvent(AnalyticsEvent.EFFECT_BUTTON_CLICKED, getCurrentSceneId(),
                        effect.getSound().name());
            }
        });
    }

    /**
     * Only logs that the main notification opened the screen; it changes no state.
     */
    private void handleNotificationIntent(Intent intent) {
        if (intent != null &&
                intent.getExtras() != null &&
                intent.getExtras().getBoolean("EXTRA_OPENED_FROM_NOTIFICATION", false))
            ErrorReporter.logEventWithParams(AnalyticsEvent.NOTIFICATION_CLICKED, "MAIN");
    }

    private void handleIntent(Intent intent) {
        handleTimerIntent(intent);
        handleNotificationIntent(intent);
    }

    /**
     * Field initializers call findViewById, so this must be built after setContentView; initViews
     * runs after all of them, when the text views are already found.
     */
    private class SoundViews {
        Button playButton = findViewById(R.id.btnPlay);
        Button pauseButton = findViewById(R.id.btnPause);
        Button btnClock = findViewById(R.id.btnClock);
        Button gongButton = findViewById(R.id.btnGong);
        SeekBar volumeBar = findViewById(R.id.seekBarVolume);
        ViewGroup timerBox = findViewById(R.id.boxTimer);
        Button btnRunningTimer = findViewById(R.id.btnRunningTimer);
        TextView textCountDown = findViewById(R.id.textCountDown);
        TextView titleText = findViewById(R.id.textTitle);
        ViewGroup effectsBox = findViewById(R.id.boxEffects);
        ViewGroup effectVolumeBox = findViewById(R.id.boxEffectVolueControl);
        SeekBar effectVolumeBar = findViewById(R.id.seekBarEffectVolume);
        TextView effectNameText = findViewById(R.id.textEffectName);
        ImageView backgroundImage = findViewById(R.id.backgroundImage);
        View btnAddEffect = findViewById(R.id.btn_add_effect);
        BannerAdView bannerAdView = findViewById(R.id.bannerAdView);

        SoundViews() {
            initViews();
        }

        private void initViews() {
            ViewUtils.applyDefaultFont(titleText);
            ViewUtils.applyDefaultFont(effectNameText);
            ViewUtils.applyBoldFont(textCountDown);
        }
    }

    /**
     * Returns the screen to its idle state with the play button shown, and resets timerStatus so
     * the next dialog preselects "no timer".
     */
    @Override
    public void onTimerFinished() {
        views.timerBox.setVisibility(View.GONE);
        views.btnClock.setVisibility(View.VISIBLE);
        views.playButton.setVisibility(View.VISIBLE);
        views.pauseButton.setVisibility(View.GONE);
        timerView.reset();
        timerStatus = 0;
        if (AdsManager.shouldShowAds()) {
            AdsManager.notifyTimerFinished();
        }
    }

    @Override
    public void onTick(int remaining) {
        views.textCountDown.setText(TimeFormatter.formatDuration(remaining));
    }

    @Override
    public void onTimerCancelled() {
        showTimerButton();
    }

    private TimerControl getTimerModule() {
        return ModulesManager.getInstance().getTimer();
    }

    /**
     * Stops at the first button whose SoundItem equals the changed item; items with no button are
     * ignored.
     */
    @Override
    public void onVolumeChanged(SoundItem item, int volume) {
        for (EffectButton eb : effectButtons) {
            if (eb.getSoundItem().equals(item)) {
                eb.setVolume(volume);
                return;
            }
        }
    }

    /**
     * A newly added effect rechecks the three-effect limit and switches the controls to the pause
     * button.
     */
    @Override
    public void onSoundAdded(EffectItem effect) {
        addEffectView(effect);
        updateAddEffectVisibility();
        setPlayPauseVisible(false);
    }

    @Override
    public void onSoundRemoved(SoundItem soundData) {
        // Removing through the iterator avoids a ConcurrentModificationException while looping,
        // and the loop ends at the first match.
        for (Iterator<EffectButton> iterator = effectButtons.iterator(); iterator.hasNext(); ) {
            EffectButton button = iterator.next();
            if (button.getSoundItem().equals(soundData)) {
                views.effectsBox.removeView(button.getView());
                iterator.remove();
                break;

            }
        }
        updateAddEffectVisibility();
    }

    /**
     * Any change under the observed settings URI resyncs the bar from the audio manager, whatever
     * setting changed.
     */
    private class VolumeObserver extends ContentObserver {
        VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateVolumeBar();
        }
    }

    private void setupBanner() {
        views.bannerAdView.setup(view -> onBannerClick(view));
    }

    private void onBannerClick(View view) {
        openPremium();
    }

    @Override
    public void openPremium() {
        PremiumLauncher.launch(this);
    }

    private void pausePlayback() {
        getSceneModule().pause();
    }

    /**
     * The current timerStatus is preselected; choosing an item dismisses the dialog before acting
     * on the choice.
     */
    private void onTimerClick() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(timerLabels, timerStatus, (dialog, which) -> {
                    dialog.dismiss();
                    onTimerSelected(which);
                })
                .show();
    }

    /**
     * "No timer" cancels, "custom duration" opens the minutes and seconds dialog, and a preset
     * starts its minutes as seconds.
     */
    private void onTimerSelected(int which) {
        // Stored before branching so the next dialog preselects this choice; for example index 4
        // starts 15 minutes, that is 900 seconds.
        timerStatus = which;
        if (which == 0) {
            getTimerModule().cancel();
        } else if (which == 1) {
            // The custom-duration dialog calls refreshTimerState when it is done, so the view
            // follows whatever it set.
            TimerDialogFragment.show(this, this::refreshTimerState);
        } else if (AdsManager.shouldShowAds()) {
            // With ads active, the timer start is deferred through AdsManager, as playback is.
            AdsManager.notifyTimerSet(() -> startTimer(timerDurations[which]));
        } else {
            startTimer(timerDurations[which]);
        }
    }

    /**
     * Converts minutes to the seconds the timer module takes, then redraws the timer area.
     */
    private void startTimer(int minutes) {
        getTimerModule().start(minutes * 60);
        refreshTimerState();
    }

    private void resumePlayback() {
        getSceneModule().resume();
    }

    @Override
    protected void onPremiumPurchased() {
        // Besides hiding ads, logs both the premium event and the remove-ads event, then thanks
        // the user.
        hideAds();
        ErrorReporter.logEventWithParams(AnalyticsEvent.IAP_PREMIUM_RESTORED, "SoundActivity");
        ErrorReporter.logEventType(AnalyticsEvent.REMOVE_ADS_CLICKED);
        Toast.makeText(this, R.string.thank_you_for_your_support, Toast.LENGTH_LONG).show();
    }

    /**
     * These two overrides tell the base activity which ad-free product and which stored purchase
     * flag apply to this screen.
     */
    @Override
    protected AdType2 getAdType() {
        return AdType2.AD_FREE;
    }

    @Override
    protected PreferenceStore.PrefKey<Boolean> getPreferenceKey() {
        return PreferenceStore.adFreeVersionPurchased;
    }

    /**
     * Clears the current scene, refreshes the notification and returns to HomeActivity; onCreate
     * also uses this path when no preset is selected.
     */
    @Override
    public void onBackPressed() {
        getSceneModule().clear();
        ModulesManager.getInstance().getNotifications().update();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        // Bundle.getInt returns 0 when scene_id is absent but other extras exist.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getSceneModule().selectPreset(extras.getInt("scene_id"));
        }

        SceneData sceneData = getSceneModule().getCurrentPreset();
        // Without a current preset the screen closes at once and views stays null, which
        // onResume's banner check allows for.
        if (sceneData == null)
            onBackPressed();
        else {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Views are built first because every setup call below uses them; the timer view comes
            // after them because it needs the gong button.
            views = new SoundViews();
            applyScene(sceneData.getTheme());
            loadTimerLabels();
            setupPlayPauseButtons();
            setupTimerButtons();
            setupVolumeBar();
            setupEffects(sceneData.getPreset().getEffects());
            timerView = new TimerView(this, views.gongButton);
            setupBanner();
            // Paired with removeListener in onDestroy.
            getSceneModule().addListener(this);
            // A notification action may have opened the player; onNewIntent covers later ones.
            if (savedInstanceState == null) {
                handleIntent(getIntent());
            }
        }
    }

    @Override
    protected void onBillingReady() {

    }

    @Override
    protected void onPurchaseRestored() {
        // Only logs the restore; unlike onPremiumPurchased it does not hide the banner.
        ErrorReporter.logEventType(AnalyticsEvent.IAP_PREMIUM_RESTORED);
    }

    @Override
    public void onNetworkErrorDuringPurchase() {

    }

    @Override
    public void onErrorDuringPurchase(int responseCode) {

    }

    @Override
    protected void onProductDetailsLoaded(ProductDetails productDetails) {

    }

    @Override
    public void onDestroy() {
        getSceneModule().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here so the music stream changes without the system volume UI
        // (flags 0) and the bar is synced at once; other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 0);
                updateVolumeBar();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, 0);
                updateVolumeBar();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles intents that reach an already running instance, which onCreate does not see.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        // Detaches both module listeners while paused; the player gets null as its listener,
        // paired with registering this in onResume.
        getTimerModule().removeListener(this);
        getPlayerModule().addListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Module state may have changed while paused, so the volume, timer view and play/pause
        // buttons are read back from the modules here.
        super.onResume();
        updateVolumeBar();
        getTimerModule().addListener(this);
        getPlayerModule().addListener(this);

        refreshTimerState();
        setPlayPauseVisible(!getPlayerModule().isPlaying());
        // A timer that ended while unregistered leaves timerStatus stale, so it is cleared when
        // nothing runs.
        if (!getTimerModule().isRunning())
            timerStatus = 0;

        if (AdsManager.shouldShowAds() && views != null && views.bannerAdView != null)
            views.bannerAdView.resume();
        ErrorReporter.logTrackedAction(getCurrentSceneId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so the bar follows volume changes only while the
        // screen is visible.
        registerVolumeObserver();
    }

    @Override
    public void onStop() {
        unregisterVolumeObserver();
        super.onStop();
    }

    /**
     * Player events only swap the play and pause buttons; they start or stop nothing.
     */
    @Override
    public void onPlaybackStarted() {
        setPlayPauseVisible(false);
    }

    @Override
    public void onPlaybackStopped() {
        setPlayPauseVisible(true);
    }

    private String getCurrentSceneId() {
        // The scene id sent to analytics is the current preset's name.
        return getSceneModule().getPresetName();
    }

    private SoundsManager getSceneModule() {
        return ModulesManager.getInstance().getSounds();
    }

    private PlayerControl getPlayerModule() {
        return ModulesManager.getInstance().getPlayer();
    }
}
