package widgets;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import api.GongSettings;
import app.pribevio.PickGongSoundDialog;
import net.syvovel.relaxsounds.modules.ModulesManager;

/**
 * The gong button beside the running timer's countdown: shown with the countdown, it opens the
 * gong picker.
 */
public class TimerView {
    private final Button gongButton;
    private final GongSettings gong;

    public TimerView(AppCompatActivity activity, Button gongButton) {
        this.gongButton = gongButton;
        // Creating the gong module makes it listen to the timer.
        this.gong = ModulesManager.getInstance().getGong();
        gongButton.setOnClickListener(v -> PickGongSoundDialog.show(activity));
    }

    public void show() {
        gongButton.setVisibility(gong.isSupported() ? View.VISIBLE : View.GONE);
        gongButton.setSelected(gong.isActive());
    }

    public void reset() {
        gongButton.setVisibility(View.GONE);
    }
}
