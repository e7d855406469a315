/*
 * Builds the settings screen: creation styles the text, wires each menu row and link to a click
 * handler, sets up an optional carousel, and hides the upgrade and more-apps rows when AdsManager
 * reports ad-free. BaseActivity's billing callbacks show those rows once billing is ready for a
 * user who is not ad-free, and hide the upgrade row after a purchase or restore. The lifecycle
 * starts and pauses the carousel, and so does a scroll listener that tracks whether the carousel
 * is on screen, with carouselInView holding the last seen state so each change is acted on once.
 * Links go through openWebsite and startContextActivity, which other classes can also call.
 */
package net.syvovel.relaxsounds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView;
import com.torverel.trumpet.ui.icon.TrumpetIconView;
import com.safedk.android.utils.Logger;

import ui.ViewUtils;

import app.meditation.AdType2;
import app.meditation.BaseActivity;
import app.setup.CarouselManager;
import app.sound.AdsManager;
import app.util.ErrorReporter;
import app.util.LocaleManager;
import app.util.PreferenceStore;
import app.util.PremiumLauncher;
import app.util.StatusBarHelper;

import io.torverel.commons.android.SupportEmailLauncher;

import net.syvovel.meditationsounds.R;

import kotlin.Unit;

import analytics.AnalyticsEvent;
import analytics.Screen;

public class SettingsActivity extends BaseActivity {
    private TrumpetCarouselView carouselView;
    private ScrollView scrollView;
    /**
     * Last visibility seen by the scroll listener; it starts false, so the first scroll that finds
     * the carousel on screen resumes it.
     */
    private boolean carouselInView = false;
    // Starts or stops the carousel whenever it scrolls into or out of view.
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            boolean isCarouselVisible = isCarouselVisible();
            // Acts only on a change: scrolling the carousel into view flips false to true and
            // calls onResume once; further scrolling while it stays visible does nothing until it
            // leaves view, which calls onPause.
            if (isCarouselVisible != carouselInView) {
                carouselInView = isCarouselVisible;
                if (carouselInView) {
                    carouselView.onResume();
                } else {
                    carouselView.onPause();
                }
            }
        }
    };

    @Override
    protected void onProductDetailsLoaded(ProductDetails productDetails) { }

    @Override
    protected void onBillingReady() {
        // Billing connects on every start, premium or not: a premium user keeps both items hidden.
        if (!shouldShowPremiumItems()) {
            // The rows are only ever shown here, after billing is ready; onCreate only hides them.
            showUpgradeItem();
            showMoreFreeApps();
        }
    }

    @Override
    protected AdType2 getAdType() {
        return AdType2.AD_FREE;
    }

    @Override
    protected void onPremiumPurchased() {
        // Only the upgrade row is hidden; the more-free-apps row is left as it is. Analytics gets
        // the class name as the source, while the link handlers pass "settings".
        hideUpgradeItem();
        Toast.makeText(this, R.string.thank_you_for_your_support, Toast.LENGTH_LONG).show();

        ErrorReporter.logEventWithSource(AnalyticsEvent.IAP_PREMIUM_PURCHASED, SettingsActivity.class.getSimpleName());
        ErrorReporter.updateUserProperties();
    }

    @Override
    protected void onPurchaseRestored() {
        // Same as a purchase, but without the thank-you toast.
        hideUpgradeItem();

        ErrorReporter.logEventWithSource(AnalyticsEvent.IAP_PREMIUM_RESTORED, SettingsActivity.class.getSimpleName());
        ErrorReporter.updateUserProperties();
    }

    @Override
    protected PreferenceStore.PrefKey<Boolean> getPreferenceKey() {
        return PreferenceStore.adFreeVersionPurchased;
    }

    @Override
    public void onErrorDuringPurchase(int responseCode) {

    }

    @Override
    public void onNetworkErrorDuringPurchase() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below; scrollView and carouselView are
        // looked up once here because the lifecycle and scroll code read them later.
        setContentView(R.layout.activity_settings);
        StatusBarHelper.setStatusBarColor(this, R.color.default_status_bar_color);

        scrollView = findViewById(R.id.scrollView);
        carouselView = findViewById(R.id.carousel);

        applyTextStyles();
        setupMenuItems();
        setupTermsLink();
        setupPrivacyPolicyLink();
        setupHelpFaqLink();
        setupPrivacyCenterLink();
        setupAcknowledgementsLink();
        // Runs after carouselView is assigned above, since it configures that view.
        setupCarousel();

        // For an ad-free user both rows are hidden at once instead of waiting for onBillingReady.
        if (shouldShowPremiumItems()) {
            hideMoreFreeApps();
            hideUpgradeItem();
        }
    }

    private void setupCarousel() {
        FrameLayout carouselContainer = findViewById(R.id.carouselContainer);
        // When the carousel is disabled the container is GONE and nothing is bound; onResume makes
        // the same check before adding the scroll listener.
        if (CarouselManager.INSTANCE.isSettingsCarouselEnabled()) {
            carouselContainer.setVisibility(View.VISIBLE);
            carouselView.setTitleStyle(SettingsActivity::styleTitle);
            carouselView.setIconStyle(SettingsActivity::styleIcon);
            carouselView.setCarouselStyle(this::styleCarouselItem);
            carouselView.bindToPlacement(CarouselManager.getSettingsCarouselTag());
            carouselView.onResume();
        } else {
            carouselContainer.setVisibility(View.GONE);
        }
    }

    private void setupLanguageMenu() {
        // With only one language there is nothing to pick, so the label and the row are both
        // hidden and no click listener is set.
        if (LocaleManager.getAvailableLanguages().length > 1) {
            TextView currentLanguageText = findViewById(R.id.text_current_language);
            // getCurrentLanguageName gives a string resource id, which getText resolves here.
            currentLanguageText.setText(getResources().getText(LocaleManager.getCurrentLanguageName()));
            findViewById(R.id.menu_item_language).setOnClickListener(this::onLanguageClicked);
        } else {
            findViewById(R.id.text_language).setVisibility(View.GONE);
            findViewById(R.id.menu_item_language).setVisibility(View.GONE);
        }
    }

    private boolean shouldShowPremiumItems() {
        // Returns true for an ad-free user; callers hide the premium rows when it is true.
        return AdsManager.isAdFree();
    }

    private static Unit styleIcon(TrumpetIconView icon) {
        icon.setIconColor(Color.WHITE);
        // Returns null for the Unit result that the Kotlin style callback declares.
        return null;
    }

    private static Unit styleTitle(TextView titleView) {
        titleView.setTextSize(15.5f);
        titleView.setTextColor(Color.WHITE);
        app.util.ViewUtils.style(titleView);
        return null;
    }

    private Unit styleCarouselItem(RecyclerView itemView) {
        itemView.setBackgroundResource(R.drawable.settings_menu_clickable_bg);
        // The 14 dp offset pads the top, end and bottom, while start padding stays 0, so items sit
        // flush at the start edge.
        int selectedCardOffset = ViewUtils.dpToPx(this, 14.0F);
        itemView.setPaddingRelative(0, selectedCardOffset, selectedCardOffset, selectedCardOffset);
        return null;
    }

    private boolean isCarouselVisible() {
        // Short-circuits: it is false when the carousel is disabled, and the null checks keep
        // isViewVisible from getting a missing view.
        return CarouselManager.INSTANCE.isSettingsCarouselEnabled() && carouselView != null && scrollView != null && ViewUtils.isViewVisible(carouselView, scrollView);
    }

    private void applyTextStyles() {
        app.util.ViewUtils.style(findViewById(R.id.text_settings_title));
        app.util.ViewUtils.style(findViewById(R.id.text_language));
        app.util.ViewUtils.style(findViewById(R.id.text_current_language));
        app.util.ViewUtils.style(findViewById(R.id.text_more_free_apps));
        app.util.ViewUtils.style(findViewById(R.id.text_please_support_us));
        app.util.ViewUtils.style(findViewById(R.id.text_upgrade_to_premium));
        app.util.ViewUtils.style(findViewById(R.id.text_rate_us));
        app.util.ViewUtils.style(findViewById(R.id.text_more_sounds));
        app.util.ViewUtils.style(findViewById(R.id.text_more_free_apps));
        app.util.ViewUtils.style(findViewById(R.id.text_terms_of_service));
        app.util.ViewUtils.style(findViewById(R.id.text_privacy_policy));
        app.util.ViewUtils.style(findViewById(R.id.text_privacy_center));
        app.util.ViewUtils.style(findViewById(R.id.acknowledgements));
        app.util.ViewUtils.style(findViewById(R.id.text_contact_us));
        app.util.ViewUtils.style(findViewById(R.id.text_help_faq));

        app.util.ViewUtils.style(findViewById(R.id.copyright));
    }

    private void setupMenuItems() {
        setupLanguageMenu();
        findViewById(R.id.menu_item_upgrade_to_premium).setOnClickListener(this::onUpgradeClicked);
        findViewById(R.id.menu_item_rate_us).setOnClickListener(this::onRateUsClicked);
        findViewById(R.id.menu_item_more_free_apps).setOnClickListener(this::onMoreFreeAppsClicked);
        findViewById(R.id.menu_item_contact_us).setOnClickListener(this::onContactUsClicked);
    }

    private void setupTermsLink() {
        findViewById(R.id.text_terms_of_service).setOnClickListener(this::onTermsClicked);
    }

    private void setupPrivacyPolicyLink() {
        findViewById(R.id.text_privacy_policy).setOnClickListener(SettingsActivity::onPrivacyPolicyClicked);
    }

    private void setupHelpFaqLink() {
        findViewById(R.id.text_help_faq).setOnClickListener(this::onHelpFaqClicked);
    }

    private void setupPrivacyCenterLink() {
        TextView privacyCenterText = findViewById(R.id.text_privacy_center);
        // The text comes from the consent helper, not from a layout string.
        privacyCenterText.setText(Ivory_Java.ConsentHelper.GetPrivacyCenterText());
        // OR-ing the flag adds the underline while keeping the paint flags already set.
        privacyCenterText.setPaintFlags(privacyCenterText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyCenterText.setOnClickListener(SettingsActivity::onPrivacyCenterClicked);
    }

    private void setupAcknowledgementsLink() {
        findViewById(R.id.acknowledgements).setOnClickListener(this::onAcknowledgementsClicked);
    }

    private void onLanguageClicked(View view) {
        LocaleManager.showLanguagePicker(this);
    }

    private static void onPrivacyCenterClicked(View view) {
        ErrorReporter.logEventWithSource(AnalyticsEvent.PRIVACY_CENTER_CLICKED, "settings");
        PlatformHelper.Instance.ShowPrivacyCenter();
    }

    private static void onPrivacyPolicyClicked(View view) {
        ErrorReporter.logEventWithSource(AnalyticsEvent.PRIVACY_POLICY_CLICKED, "settings");
        Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
    }

    private void onHelpFaqClicked(View view) {
        ErrorReporter.logEventWithSource(AnalyticsEvent.HELP_FAQ_CLICKED, "settings");
        // Goes through openWebsite, which checks for a handler before starting anything.
        openWebsite(this, "https://support.vendor.example/hc/en-us");
    }

    private void onAcknowledgementsClicked(View view) {
        openWebsite(this, "https://vendor.example/soundsleep/acknowledgement.html");
    }

    private void onTermsClicked(View view) {
        ErrorReporter.logEventWithSource(AnalyticsEvent.TERMS_OF_USE_CLICKED, "settings");
        openWebsite(this, "https://vendor.example/terms-of-service/");
    }

    private void onUpgradeClicked(View view) {
        PremiumLauncher.launch(this);
        ErrorReporter.logEvent(AnalyticsEvent.REMOVE_ADS_CLICKED);
    }

    private void onRateUsClicked(View view) {
        // The market: scheme needs an app store to handle it; without one nothing opens.
        try {
            // Unlike openWebsite there is no resolveActivity check here; a missing handler is
            // caught and reported, and the click event is logged in both cases.
            startContextActivity(this, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (ActivityNotFoundException e) {
            ErrorReporter.logException(e);
        }
        ErrorReporter.logEvent(AnalyticsEvent.RATE_US_CLICKED);
    }

    private void onMoreFreeAppsClicked(View view) {
        // No exception is caught here, unlike in onRateUsClicked.
        startContextActivity(this, new Intent(this, MoreAppsActivity.class));
        ErrorReporter.logEvent(AnalyticsEvent.MORE_FREE_APPS_CLICKED);
    }

    /**
     * The product list holds the ad-free product id only for an ad-free user and is null
     * otherwise, not an empty list.
     */
    private void onContactUsClicked(View view) {
        // The metadata passes the app name, the ad-free purchase and the SDK user id along with the
        // support mail.
        SupportEmailLauncher.sendSupportEmail(this,
                "contact@vendor.example",
                new SupportEmailLauncher.MM_SupportMetadata(
                        getString(R.string.app_name),
                        AdsManager.isAdFree() ? Collections.singletonList(AdType2.AD_FREE.getId()) : null,
                        null,
                        Ivory_Java.Instance.UserProfile.GetUserId()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener comes off first so a scroll while paused cannot resume the carousel; the
        // carousel is paused even when it is disabled or off screen.
        setScrollListenerEnabled(false);
        carouselView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is logged on every resume, including returns from other screens.
        ErrorReporter.logTrackedEventFrom(Screen.SETTINGS);

        if (CarouselManager.INSTANCE.isSettingsCarouselEnabled()) {
            // Paired with the removal in onPause, so the listener is attached only while the
            // screen is in front.
            setScrollListenerEnabled(true);
            // Resumed only when it is already on screen.
            if (isCarouselVisible()) {
                carouselView.onResume();
            }
        }
    }

    private void setScrollListenerEnabled(boolean enabled) {
        if (enabled) {
            // Attaches to the scroll view's current ViewTreeObserver; the removal below looks the
            // observer up again.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        } else {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    public static void openWebsite(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // resolveActivity returns null when no installed app handles the URL, so the start is
        // skipped instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startContextActivity(context, intent);
        } else {
            final String warningMessage = "Website can not be opened. Please install compatible web browser and try again.";
            Toast.makeText(context, warningMessage, Toast.LENGTH_LONG).show();
            // The failing URL is included so the log shows which link had no handler.
            ErrorReporter.logError("Link cannot be opened: " + url);
        }
    }

    private void hideMoreFreeApps() {
        // Hides only the row; showMoreFreeApps also makes text_more_sounds visible, and this
        // method leaves that view alone.
        findViewById(R.id.menu_item_more_free_apps).setVisibility(View.GONE);
    }

    private void showMoreFreeApps() {
        findViewById(R.id.menu_item_more_free_apps).setVisibility(View.VISIBLE);
        findViewById(R.id.text_more_sounds).setVisibility(View.VISIBLE);
    }

    private void showUpgradeItem() {
        findViewById(R.id.menu_item_upgrade_to_premium).setVisibility(View.VISIBLE);
    }

    private void hideUpgradeItem() {
        findViewById(R.id.menu_item_upgrade_to_premium).setVisibility(View.GONE);
    }

    // Logs the call for SafeDK, then starts the activity unless the intent is null.
    public static void startContextActivity(Context context, Intent intent) {
        // Logging happens before the null check, so a null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // An ActivityNotFoundException is not caught here: onRateUsClicked catches it, and
        // openWebsite avoids it with resolveActivity.
        context.startActivity(intent);
    }
}
