package net.syvovel.relaxsounds.data;

import android.os.Parcelable;

/**
 * An effect sound with its volume range and the preference key its volume is kept under.
 */
public interface ISoundEffect extends Parcelable {
    String getName();

    void setVolume(int volume);

    int getRawResId();

    /**
     * Parcelable, so effects can travel in Intent extras and Bundles.
     */
    int getMaxVolume();

    int getMinVolume();

    int getVolume();

    String getPrefKey();
}
