package widgets;

import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.meditation.Category;
import dialogs.CustomDialog;
import app.meditation.SoundItem;
import app.sound.AdsManager;
import model.EffectItem;
import net.syvovel.meditationsounds.R;
import net.syvovel.relaxsounds.modules.ModulesManager;
import net.syvovel.relaxsounds.modules.SoundsManager;

/**
 * The mixer dialog: the device volume, the scene's own volume, and every effect by category. A
 * tap adds an effect (up to three, after the ad gate) or removes it; its bar sets its volume. A
 * locked effect closes the dialog and opens the paywall instead.
 */
public class VolumeDialog {
    private static final int MAX_EFFECTS = 3;
    private static final int NEW_EFFECT_VOLUME = 50;

    private final CustomDialog dialog;
    private final boolean startPlay;
    private final Runnable onPremium;
    private final SoundsManager sounds = ModulesManager.getInstance().getSounds();

    public VolumeDialog(CustomDialog dialog, AudioManager audioManager, int stream, boolean startPlay,
                        Runnable onPremium) {
        this.dialog = dialog;
        this.startPlay = startPlay;
        this.onPremium = onPremium;
        View root = dialog.getCustomView();

        SeekBar deviceVolume = root.findViewById(R.id.seekBarDeviceVolume);
        deviceVolume.setMax(audioManager.getStreamMaxVolume(stream));
        deviceVolume.setProgress(audioManager.getStreamVolume(stream));
        deviceVolume.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) audioManager.setStreamVolume(stream, progress, 0);
            }
        });

        SeekBar sceneVolume = root.findViewById(R.id.seekBarSceneVolume);
        sceneVolume.setProgress(sounds.getCurrentPreset().getPreset().getBase().getVolume());
        sceneVolume.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) sounds.setBaseVolume(progress);
            }
        });

        ViewGroup list = root.findViewById(R.id.effectsList);
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        for (Category category : Category.values()) {
            TextView title = (TextView) inflater.inflate(R.layout.volume_category_title, list, false);
            title.setText(category.getTitleRes());
            list.addView(title);
            for (SoundItem item : category.getItems()) {
                View row = inflater.inflate(R.layout.volume_effect_row, list, false);
                bindRow(row, item);
                list.addView(row);
            }
        }
        root.findViewById(R.id.buttonDone).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private EffectItem findEffect(SoundItem item) {
        for (EffectItem effect : sounds.getCurrentPreset().getPreset().getEffects()) {
            if (effect.getSound() == item) return effect;
        }
        return null;
    }

    private void bindRow(View row, SoundItem item) {
        ImageView icon = row.findViewById(R.id.effectIcon);
        SeekBar volume = row.findViewById(R.id.effectVolume);
        EffectItem effect = findEffect(item);
        row.findViewById(R.id.effectLock).setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);
        icon.setImageResource(effect != null ? item.getPressedIcon() : item.isLocked() ? item.getGrayIcon() : item.getNormalIcon());
        volume.setEnabled(effect != null);
        volume.setProgress(effect != null ? effect.getVolume() : 0);
        volume.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) sounds.changeVolume(new EffectItem(item, progress));
            }
        });
        icon.setOnClickListener(v -> onEffectClicked(row, item));
    }

    private void onEffectClicked(View row, SoundItem item) {
        if (item.isLocked()) {
            dialog.dismiss();
            onPremium.run();
        } else if (findEffect(item) != null) {
            sounds.removeEffect(item);
            bindRow(row, item);
        } else if (sounds.getCurrentPreset().getPreset().getEffects().size() >= MAX_EFFECTS) {
            Toast.makeText(row.getContext(), R.string.max_effects_reached, Toast.LENGTH_SHORT).show();
        } else if (AdsManager.shouldShowAds()) {
            AdsManager.notifyEffectAdded(() -> addEffect(row, item));
        } else {
            addEffect(row, item);
        }
    }

    private void addEffect(View row, SoundItem item) {
        sounds.addEffect(new EffectItem(item, NEW_EFFECT_VOLUME));
        if (startPlay) {
            sounds.resume();
        }
        bindRow(row, item);
    }

    private abstract static class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
