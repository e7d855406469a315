/*
 * Builds the SoundPlayer for a SoundSpec, using an Android Context.
 */
package audio.playback;

import android.content.Context;

public interface SoundPlayerFactory {
    SoundPlayer createPlayer(Context context, SoundSpec spec);
}
