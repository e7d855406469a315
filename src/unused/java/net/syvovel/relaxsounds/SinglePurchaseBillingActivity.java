/*
 * This class tracks ownership of one premium product in a stored boolean flag, driven by the
 * purchase sets BillingActivity delivers. Gaining the product sets the flag and reports either a
 * purchase or a restore. Losing it is tolerated for a few consecutive loads, counted in a
 * per-product preference, before the flag is cleared. Sku detail queries run only while the flag
 * is false.
 */
package net.syvovel.relaxsounds;

import com.android.billingclient.api.SkuDetails;

import java.util.Set;

import net.syvovel.relaxsounds.util.ErrorLogger;
import net.syvovel.relaxsounds.util.Pref;
import net.syvovel.relaxsounds.analytics.events.AnalyticsEvent;

public abstract class SinglePurchaseBillingActivity extends BillingActivity {

    private void resetLostCount() {
        Pref.put(getLostCountPref(), 0);
    }

    private Pref.PrefKey<Integer> getLostCountPref() {
        // The key appends a fixed suffix to the premium sku id, so each premium sku keeps its own
        // count, defaulting to 0.
        final String key = getPremiumSku().getId() + "consecutive_purchase_lost";
        return new Pref.PrefKey<>(key, Integer.class, 0);
    }

    private int getLostCount() {
        return Pref.get(getLostCountPref());
    }

    private void incrementLostCount() {
        final int count = getLostCount() + 1;
        Pref.put(getLostCountPref(), count);
    }

    protected abstract void onPremiumLost();

    protected abstract Pref.PrefKey<Boolean> getPremiumFlag();

    protected abstract void onPremiumPurchased();

    @Override
    protected void onPurchasesLoaded(Set<Sku> purchases, boolean isFromFinishedPurchase) {
        // Read before this call changes anything, so it reflects the previous load.
        final boolean wasPremium = isPremium();
        final boolean premium = purchases.contains(getPremiumSku());

        if(wasPremium && !premium) {
            // Example: with the flag true, three loads in a row without the product take the count
            // to 1, 2, 3, and only the third clears the flag. A load containing the product in
            // between resets it to 0.
            incrementLostCount();

            ErrorLogger.log(AnalyticsEvent.IAP_PREMIUM_PURCHASE_NOT_FOUND);

            // Premium is revoked only after the purchase has been missing more than twice in a row
            if(getLostCount() > 2) {
                Pref.put(getPremiumFlag(), false);
                onPremiumLost();
                ErrorLogger.log(AnalyticsEvent.IAP_PREMIUM_LOST);
            }
        } else if(!wasPremium && premium) {
            Pref.put(getPremiumFlag(), true);

            // True means a purchase just completed; false means the product was found on an
            // ordinary load.
            if(isFromFinishedPurchase) {
                onPremiumPurchased();
            } else {
                onPremiumRestored();
            }
        }

        // Reset whenever the product is present, including loads where the flag was already true.
        if(premium) {
            resetLostCount();
        }
    }

    protected abstract Sku getPremiumSku();

    protected abstract void onPremiumRestored();

    protected abstract void onPurchaseVerified(final SkuDetails skuDetails);

    @Override
    protected void onProductPurchased(Sku sku, SkuDetails skuDetails) {
        if(sku == getPremiumSku()) {
            onPurchaseVerified(skuDetails);
        }
    }

    @Override
    protected boolean shouldQuerySkus() {
        // Once the flag is true, no details are queried, so onPurchaseVerified is not reached
        // again.
        return !Pref.get(getPremiumFlag());
    }

    protected boolean isPremium() {
        return Pref.get(getPremiumFlag());
    }

    /**
     * This launches the purchase flow for the premium sku rather than only checking ownership.
     */
    public void checkPremiumPurchase() {
        launchPurchase(getPremiumSku());
    }
}
