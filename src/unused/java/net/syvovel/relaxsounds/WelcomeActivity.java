package net.syvovel.relaxsounds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.syvovel.meditationsounds.R;
import net.syvovel.relaxsounds.i0.a.AnalyticsEvent;
import net.syvovel.relaxsounds.i0.a.ScreenName;
import net.syvovel.relaxsounds.j0.AppConfig;
import net.syvovel.relaxsounds.m0.Language;
import net.syvovel.relaxsounds.m0.LanguagePicker;
import net.syvovel.relaxsounds.m0.Preferences;
import net.syvovel.relaxsounds.m0.StatusBarHelper;
import net.syvovel.relaxsounds.m0.TermsLinkHelper;
import net.syvovel.relaxsounds.m0.TextStyler;
import net.syvovel.relaxsounds.m0.Tracker;

/**
 * First-run screen: the start button records that the welcome flow is done and replaces this
 * screen with the home screen.
 */
public class WelcomeActivity extends BaseActivity {

    private AppConfig appConfig;

    private void setupLanguagePicker() {
        Language[] languages = appConfig.getLanguages();

        Button languagePickerButton = findViewById(R.id.btn_language_picker);

        // A missing or single-entry language list leaves nothing to choose, so the picker button
        // is hidden instead of shown empty.
        if (languages == null || languages.length <= 1) {
            languagePickerButton.setVisibility(View.GONE);
        } else {
            languagePickerButton.setVisibility(View.VISIBLE);
            languagePickerButton.setText(getResources().getString(LanguagePicker.getLabelRes()));
            languagePickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LanguagePicker.show(WelcomeActivity.this, appConfig);
                }
            });
        }
    }

    @Override
    protected void onRemoveAdsRestored() {
        Tracker.trackEvent(AnalyticsEvent.REMOVE_ADS_RESTORED_FROM_WELCOME);
        // Flushed right away so the restore event is sent even if the screen is left soon after.
        Tracker.flush();
    }

    private void applyTextStyles() {
        TextStyler.applyStyle(findViewById(R.id.welcome_title));
        TextStyler.applyStyle(findViewById(R.id.text_enjoy_the_app));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Config must be loaded before the icon and language picker below read from it.
        appConfig = AppContainer.getAppConfig();
        setContentView(R.layout.activity_welcome);

        StatusBarHelper.apply(WelcomeActivity.this, R.color.default_status_bar_color);

        ((ImageView) findViewById(R.id.app_icon)).setImageResource(appConfig.getAppIconRes());

        applyTextStyles();

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Welcome is marked completed and the skip flag reset before leaving, so the
                // preferences already hold the new state when the home screen starts.
                Preferences.put(Preferences.KEY_WELCOME_COMPLETED, true);
                Preferences.put(Preferences.KEY_SKIP_WELCOME, false);

                // start the home screen
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);

                // Finishing removes this screen from the back stack, so back from home does not
                // return here.
                finish();
            }
        });

        TextView termsOfUse = findViewById(R.id.terms_of_use_and_privacy_policy);

        TermsLinkHelper.setup(this, termsOfUse);

        setupLanguagePicker();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracked on every resume, not only on create, so returning to this screen counts as
        // another view.
        Tracker.trackScreen(ScreenName.WELCOME);
    }
}
