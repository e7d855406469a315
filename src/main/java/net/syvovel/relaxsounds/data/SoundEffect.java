/*
 * Holds one sound effect's raw resource id, volume range and current volume. The volume is read
 * from the default shared preferences under prefKey when built from a context, and written back
 * there on each setVolume. Parcel support writes the fields in a fixed order that the parcel
 * constructor reads back in the same order. The context is not part of the parcel.
 */
package net.syvovel.relaxsounds.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

/**
 * Sound effect bean whose volume is persisted in the default shared preferences.
 */
public class SoundEffect implements ISoundEffect {

    private String name;

    private int rawResId;

    private int maxVolume;

    private int minVolume;

    private int volume;

    /**
     * Key under which this effect's volume is stored in the default shared preferences; it also
     * serves as the effect's identity for callers.
     */
    private String prefKey;

    private Context context;

    /**
     * A volume already stored under prefKey wins over defaultVolume, which is used only when the
     * key is absent. No value is clamped to minVolume or maxVolume.
     */
    public SoundEffect(Context ctx, String name, int rawResId, int maxVolume, int minVolume, int defaultVolume, String prefKey) {
        this.context = ctx;
        this.name = name;
        this.rawResId = rawResId;
        this.maxVolume = maxVolume;
        this.minVolume = minVolume;
        this.prefKey = prefKey;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        volume = prefs.getInt(prefKey, defaultVolume);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setVolume(int volume) {
        // The field is set before the write, so getVolume returns the new value at once. apply()
        // updates the in-memory preferences immediately and saves to disk in the background.
        this.volume = volume;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(getPrefKey(), volume);
        e.apply();
    }

    @Override
    public int getRawResId() {
        return rawResId;
    }

    @Override
    public int getMaxVolume(){
        return maxVolume;
    }

    @Override
    public int getMinVolume(){
        return minVolume;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public String getPrefKey(){
        return prefKey;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing the order in
     * one place requires the same change in the other. The context field is not restored here.
     */
    public SoundEffect(Parcel in){
        this.name = in.readString();
        this.rawResId = in.readInt();
        this.maxVolume = in.readInt();
        this.minVolume = in.readInt();
        this.volume = in.readInt();
        this.prefKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString(this.name);
        out.writeInt(this.rawResId);
        out.writeInt(this.maxVolume);
        out.writeInt(this.minVolume);
        out.writeInt(this.volume);
        out.writeString(this.prefKey);
    }

    /**
     * Used by the platform to rebuild SoundEffect objects from a parcel and to allocate arrays of
     * them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
        public SoundEffect createFromParcel(Parcel in){
            return new SoundEffect(in);
        }

        public SoundEffect[] newArray(int size){
            return new SoundEffect[size];
        }

    };

}
