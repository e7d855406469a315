/*
 * Holds the SoundPlayers of a group keyed by SoundSpec key and drives one shared volume factor
 * through a FadeTimer. Each fade step pushes the current factor to every player, and when the fade
 * finishes its callback pauses or stops all of them. startAll restores the factor to 1 and starts
 * everything, and a sound added while playing starts at once. After fadeOutAndStop completes,
 * players is null and every method checks for that, so adding, starting or changing sounds then
 * has no effect.
 */
package audio.playback;

import android.content.Context;

import util.FadeTimer;

import java.util.HashMap;
import java.util.Map;

public class SoundGroupController {
    private boolean playing = false;

    private Context context;
    private SoundPlayerFactory factory;

    private float volume = 1f;
    private FadeTimer fadeTimer;

    private Map<String, SoundPlayer> players = new HashMap<>();

    public SoundGroupController(Context context, SoundPlayerFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    private void cancelFade() {
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer = null;
        }
    }

    private void startFade(long durationMs, final FadeCallback cb) {
        cancelFade();
        // The current factor is passed as the fade's starting value, so a fade begun during
        // another continues from where the earlier one was cut off.
        fadeTimer = new FadeTimer(volume, durationMs, new FadeTimer.Listener() {
            @Override
            public void onFinished() {
                cb.onFadeEnd();
                // Cleared after the callback, so fadeTimer is null once a fade is over.
                fadeTimer = null;
            }

            @Override
            public void onVolume(float current) {
                applyVolume(current);
            }
        });
    }

    private void applyVolume(float current) {
        volume = current;
        if(players!=null) {
            for (SoundPlayer player : players.values()) {
                // The factor goes to setVolumeFactor, where each player multiplies it with its own
                // 0–100 volume.
                player.setVolumeFactor(volume);
            }
        }
    }

    public void addSound(SoundSpec soundSpec, int volume) {
        // A key that is already present is ignored, and the given volume is not applied to the
        // existing player.
        if (players != null && !players.containsKey(soundSpec.getKey())) {
            SoundPlayer player = factory.createPlayer(context, soundSpec);
            player.setVolume(volume);
            players.put(soundSpec.getKey(), player);
            if (playing) {
                player.start();
            }
        }
    }

    public void reset() {
        cancelFade();
        // Drops any running fade and sets the factor on every player back to full.
        applyVolume(1f);
    }

    public void removeSound(SoundSpec soundSpec) {
        if (players != null && players.containsKey(soundSpec.getKey())) {
            SoundPlayer player = players.remove(soundSpec.getKey());
            player.stop();
        }
    }

    public void setSoundVolume(String key, int volume) {
        if (players != null) {
            SoundPlayer player = players.get(key);
            if (player == null) {
                return;
            }
            player.setVolume(volume);
        }
    }

    public void startAll() {
        if (players != null) {
            reset();
            applyVolume(1f);
            playing = true;
            for (SoundPlayer player : players.values()) {
                player.start();
            }
        }
    }

    public void fadeOutAndPause() {
        startFade(500, new FadeCallback() {
            @Override
            public void onFadeEnd() {
                if (players != null) {
                    for (SoundPlayer player : players.values()) {
                        player.pause();
                    }
                }
                // playing is cleared after the pause so that sounds added later are not started.
                playing = false;
            }
        });
    }

    public void fadeOutAndStop(long fadeMs) {
        startFade(fadeMs, new FadeCallback() {
            @Override
            public void onFadeEnd() {
                playing = false;
                if (players != null) {
                    for (SoundPlayer player : players.values()) {
                        player.stop();
                    }
                }
                // Nulling the map stops the controller from holding players that are already
                // released.
                players = null;
            }
        });
    }

    private interface FadeCallback {
        void onFadeEnd();
    }
}
