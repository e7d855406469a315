/*
 * Rings a gong near the end of the shared countdown timer, with the lead time and the chosen sound
 * kept in PreferenceStore. When the gong is supported, the constructor loads the saved delay and
 * registers a TimerListener through ModulesManager, so ModulesManager must already be installed.
 * Each tick goes through onTimeTick. Cancel, finish and setTimer clear the gongPlaying latch.
 * Methods that read resources use context.
 */
package net.syvovel.relaxsounds.modules;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import meditation.AppConfig;

import app.util.ErrorReporter;
import app.util.PreferenceStore;

import audio.playback.MediaPlayerFactory;
import audio.playback.PlayerException;

import api.GongSettings;

import net.syvovel.meditationsounds.R;

import analytics.AnalyticsEvent;

/**
 * Plays a gong once per timer run, when the remaining seconds fall to delaySeconds or below. When
 * AppConfig reports the gong as unsupported, context stays null and no timer listener is
 * registered.
 */
class GongModule implements GongSettings {

    private boolean supported = false;
    private boolean gongActive = false;
    private boolean gongPlaying = false;
    private Context context;
    /**
     * Seconds before the timer ends; -1 means off.
     */
    private int delaySeconds;
    private MediaPlayer player;


    GongModule(Context context) {
        boolean supported = AppConfig.getInstance().isGongSupported();
        this.supported = supported;
        if (supported) {
            this.context = context;
            delaySeconds = PreferenceStore.read(PreferenceStore.gongTimeBeforeTimerElapsed);
            updateActive();

            TimerControl.TimerListener listener = new TimerControl.TimerListener() {

                @Override
                public void onTimerCancelled() {
                    gongPlaying = false;
                }

                @Override
                public void onTick(int secondsRemaining) {
                    onTimeTick(secondsRemaining);
                }

                @Override
                public void onTimerFinished() {
                    gongPlaying = false;
                }
            };
            ModulesManager.getInstance().getTimer().addListener(listener);
        }
    }


    private void onTimeTick(long secondsRemaining) {
        // Example with delaySeconds 60: ticks from 120 down to 61 do nothing, and the tick at 60
        // sets the latch. The latch is set even when the player is not playing, so no later tick
        // in the same run rings the gong.
        boolean shouldPlayGong = gongActive && !gongPlaying && delaySeconds >= secondsRemaining;
        if (shouldPlayGong) {
            gongPlaying = true;
            if (ModulesManager.getInstance().getPlayer().isPlaying()) {
                playGong();
            }
        }
    }


    private void playGong() {
        // Any earlier gong player is released first, so at most one MediaPlayer is held.
        releasePlayer();
        player = MediaPlayerFactory.create(context, getGongResourceId(), true, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ErrorReporter.logException(new PlayerException("Gong media player onError what: " + what + " extra: " + extra));
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // its completion listener.
                return true;
            }
        });
        player.start();
        ErrorReporter.logEventType(AnalyticsEvent.GONG_PLAYED);
    }


    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }


    @Override
    public void setSoundResource(int res) {
        if (res != 0) {
            // Stores the fully qualified resource name; a 0 id is ignored.
            String name = context.getResources().getResourceName(res);
            PreferenceStore.write(PreferenceStore.selectedGongSound, name);
        }
    }


    @Override
    public int getGongResourceId() {
        String name = PreferenceStore.read(PreferenceStore.selectedGongSound);
        // No sound selected yet, return default
        if (TextUtils.isEmpty(name)) {
            return R.raw.gong_bell;
        }
        // With a fully qualified name, getIdentifier ignores the type and package arguments. It
        // returns 0 when nothing is found, which falls back to the default gong.
        int resId = context.getResources().getIdentifier(name, "raw", "net.syvovel.meditationsounds");
        return (resId > 0) ? resId : R.raw.gong_bell;
    }


    @Override
    public void clearTimer() {
        // Not written to preferences, so a later GongModule reads the last saved delay.
        delaySeconds = -1;
        updateActive();
    }


    @Override
    public void setTimer(int delaySeconds) {
        this.delaySeconds = delaySeconds;
        PreferenceStore.write(PreferenceStore.gongTimeBeforeTimerElapsed, delaySeconds);
        updateActive();
        // Clearing the latch lets the new delay ring during the current timer run.
        gongPlaying = false;

        // Only -1 is logged as turned off; any other value, 0 included, is logged as a set time.
        if (delaySeconds != -1) {
            ErrorReporter.logTimedEvent(AnalyticsEvent.GONG_TIME_SET, String.valueOf(delaySeconds), delaySeconds);
        } else {
            ErrorReporter.logEventType(AnalyticsEvent.GONG_TURNED_OFF);
        }
    }


    private void updateActive() {
        gongActive = delaySeconds != -1 && delaySeconds > 0;
    }


    @Override
    public boolean isSupported() {
        return supported;
    }


    @Override
    public boolean isActive() {
        return gongActive;
    }


    @Override
    public int getDelay() {
        return delaySeconds;
    }
}
