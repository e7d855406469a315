package widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.meditation.SoundItem;
import model.EffectItem;
import net.syvovel.meditationsounds.R;

/**
 * The player's tile for one added effect: its icon and a bar showing its volume.
 */
public class EffectButton {
    private final View view;
    private final ProgressBar volumeBar;
    private final SoundItem soundItem;

    public EffectButton(Context context, EffectItem effect) {
        soundItem = effect.getSound();
        view = LayoutInflater.from(context).inflate(R.layout.effect_button, null, false);
        ((ImageView) view.findViewById(R.id.effectIcon)).setImageResource(soundItem.getPressedIcon());
        volumeBar = view.findViewById(R.id.effectVolume);
        setVolume(effect.getVolume());
    }

    public View getView() {
        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public SoundItem getSoundItem() {
        return soundItem;
    }

    public void setVolume(int volume) {
        volumeBar.setProgress(volume);
    }
}
