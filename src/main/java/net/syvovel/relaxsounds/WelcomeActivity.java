/*
 * Runs the first-run welcome screen. onCreate fills in the layout, status bar colour, icon and
 * text styles, then wires the start button, the terms link and the language picker. Tapping start
 * saves the accepted flag in PreferenceStore, opens HomeActivity and closes this screen. Each time
 * the screen resumes it logs a screen view, and a restored purchase logs its own event.
 */
package net.syvovel.relaxsounds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.syvovel.meditationsounds.R;
import analytics.AnalyticsEvent;
import analytics.Screen;
import app.meditation.BaseActivity;
import app.util.ErrorReporter;
import app.util.LocaleManager;
import app.util.LocaleManager.Language;
import app.util.PreferenceStore;
import app.util.StatusBarHelper;
import app.util.ViewUtils;

public class WelcomeActivity extends BaseActivity {

    /**
     * The button is hidden when there are no languages or only one, because there is nothing to
     * pick. For example, a length of 1 hides it and a length of 2 shows it.
     */
    private void setupLanguagePicker() {
        Language[] languages = LocaleManager.getAvailableLanguages();

        Button languagePickerButton = findViewById(R.id.btn_language_picker);

        if (languages == null || languages.length <= 1) {
            languagePickerButton.setVisibility(View.GONE);
        } else {
            languagePickerButton.setVisibility(View.VISIBLE);
            // getCurrentLanguageName returns a string resource id, so it goes through
            // getResources() to become the label text.
            languagePickerButton.setText(getResources().getString(LocaleManager.getCurrentLanguageName()));
            languagePickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocaleManager.showLanguagePicker(WelcomeActivity.this);
                }
            });
        }
    }

    @Override
    protected void onPurchaseRestored() {
        ErrorReporter.logEvent(AnalyticsEvent.REMOVE_ADS_RESTORED_FROM_WELCOME);
        // The restore event is flushed straight after it is logged, not left waiting with other
        // queued events.
        ErrorReporter.flushEvents();
    }

    private void applyTextStyles() {
        ViewUtils.style(findViewById(R.id.welcome_title));
        ViewUtils.style(findViewById(R.id.text_enjoy_the_app));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        StatusBarHelper.setStatusBarColor(WelcomeActivity.this, R.color.default_status_bar_color);

        ((ImageView) findViewById(R.id.app_icon)).setImageResource(R.drawable.ic_lotus);

        applyTextStyles();

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Welcome is marked completed before leaving, so the preferences already hold the
                // new state when the home screen starts.
                PreferenceStore.write(PreferenceStore.eulaAccepted, true);

                // start the home screen
                startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));

                // Finishing removes the welcome screen from the back stack, so pressing Back on
                // the home screen does not return here.
                finish();
            }
        });

        TextView termsOfUse = findViewById(R.id.terms_of_use_and_privacy_policy);

        termsOfUse.setOnClickListener(v -> SettingsActivity.openWebsite(this, "https://vendor.example/terms-of-service/"));

        // Runs after setContentView, because it looks up btn_language_picker in the inflated
        // layout.
        setupLanguagePicker();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logging here instead of in onCreate records every return to the screen, not only its
        // first creation.
        ErrorReporter.logTrackedEventFrom(Screen.WELCOME);
    }
}
