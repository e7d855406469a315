package app.meditation;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

import analytics.AnalyticsEvent;
import app.util.ErrorReporter;
import app.util.PreferenceStore;
import io.torverel.marketing.promo.MM_MarketingPromo;
import paywall.BillingManager;

/**
 * The app's screen base with the premium purchase: it connects billing, loads the ad-free
 * product, and keeps the purchase flag in step with the store. A purchase found again is a restore; a purchase
 * missing from more than two loads in a row is lost. Subclasses react through the hooks.
 */
public abstract class BaseActivity extends BaseActivity2 implements BillingManager.BillingListener {
    private BillingManager billingManager;

    protected boolean isBannerEnabled() {
        return false;
    }

    protected AdType2 getAdType() {
        return AdType2.AD_FREE;
    }

    protected PreferenceStore.PrefKey<Boolean> getPreferenceKey() {
        return PreferenceStore.adFreeVersionPurchased;
    }

    protected void onBillingReady() {
    }

    protected void onProductDetailsLoaded(ProductDetails productDetails) {
    }

    protected void onPremiumPurchased() {
    }

    protected void onPurchaseRestored() {
    }

    /**
     * A purchase was found again by the store's purchase list.
     */
    protected void onRestoreRequested() {
        onPurchaseRestored();
    }

    protected void onPurchaseLost() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingManager = new BillingManager(this, "", this);
    }

    @Override
    protected void onDestroy() {
        // billingManager was always set in onCreate, so it is non-null here. It is released before
        // super.onDestroy.
        billingManager.destroy();
        super.onDestroy();
    }

    /**
     * Starts the store's purchase flow for the product, which the store lists either as a
     * subscription or as a one-time product.
     */
    public void startPurchase(String productId) {
        // Asks for a subscription first. An empty result falls back to buying the id as a one-time
        // product. Otherwise the first subscription details found are bought.
        billingManager.queryProducts(BillingClient.ProductType.SUBS, Collections.singletonList(productId),
                (result, details) -> {
                    if (details.isEmpty()) {
                        billingManager.launchPurchaseFlow(this, productId, BillingClient.ProductType.INAPP);
                    } else {
                        billingManager.launchPurchaseFlow(this, details.get(0));
                    }
                    return kotlin.Unit.INSTANCE;
                });
    }

    /**
     * Once billing is connected, the owned purchases are checked against the saved flag.
     */
    @Override
    public void onBillingClientSetupFinished() {
        // onBillingReady runs before either query is sent. Product details reach the hook only on
        // an OK response with at least one product.
        onBillingReady();
        billingManager.queryPurchases();
        billingManager.queryProducts(BillingClient.ProductType.INAPP, Collections.singletonList(getAdType().getId()),
                (result, details) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty()) {
                        onProductDetailsLoaded(details.get(0));
                    }
                    return kotlin.Unit.INSTANCE;
                });
    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases, boolean isRestore) {
        boolean wasPremium = PreferenceStore.read(getPreferenceKey());
        // Every product the app sells (the ad-free item and the paywall's subscriptions) unlocks
        // premium, so any owned purchase counts.
        boolean premium = !purchases.isEmpty();

        // A purchase missing on load increments a persisted counter. For example, three loads in a
        // row without purchases count 1, 2, 3; only at 3 is the flag cleared and onPurchaseLost
        // called. After that, wasPremium is false, so further misses do nothing here.
        if (wasPremium && !premium) {
            int lost = PreferenceStore.read(getLostCountKey()) + 1;
            PreferenceStore.write(getLostCountKey(), lost);
            ErrorReporter.logEvent(AnalyticsEvent.IAP_PREMIUM_PURCHASE_NOT_FOUND);
            // Revoked only after the purchase has been missing more than twice in a row.
            if (lost > 2) {
                PreferenceStore.write(getPreferenceKey(), false);
                onPurchaseLost();
                ErrorReporter.logEvent(AnalyticsEvent.IAP_PREMIUM_LOST);
            }
        } else if (!wasPremium && premium) {
            PreferenceStore.write(getPreferenceKey(), true);
            if (isRestore) {
                onRestoreRequested();
            } else {
                onPremiumPurchased();
            }
        }

        // Any load that finds a purchase clears the miss count, so only consecutive misses add up.
        if (premium) {
            PreferenceStore.write(getLostCountKey(), 0);
        }
        // A bought product is handed on to the marketing promo, which tracks and closes its dialog.
        if (!isRestore) {
            for (Purchase purchase : purchases) {
                for (String productId : purchase.getProducts()) {
                    MM_MarketingPromo.INSTANCE.productPurchased(productId);
                }
            }
        }
    }

    /**
     * Built on each call with the same name, e.g. "ad_freeconsecutive_purchase_lost" (no
     * separator), defaulting to 0.
     */
    private PreferenceStore.PrefKey<Integer> getLostCountKey() {
        return new PreferenceStore.PrefKey<>(getAdType().getId() + "consecutive_purchase_lost", Integer.class, 0);
    }

    /**
     * Purchase errors and consume results are ignored here. Subclasses may override these.
     */
    @Override
    public void onErrorDuringPurchase(int responseCode) {
    }

    @Override
    public void onNetworkErrorDuringPurchase() {
    }

    @Override
    public void onConsumeFinished(String purchaseToken, int responseCode) {
    }
}
