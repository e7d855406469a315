/*
 * This base activity owns one BillingManager for its lifetime: created in onCreate, reconnected in
 * onResume, released in onDestroy. As the manager's purchase listener, it maps updated purchases
 * to known Sku values and hands that set to subclasses. On request it queries in-app sku details
 * and passes each recognised product to onProductPurchased. Subclasses decide whether queries run
 * and how results are handled.
 */
package net.syvovel.relaxsounds;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.syvovel.relaxsounds.analytics.events.AnalyticsEvent;
import net.syvovel.relaxsounds.util.BillingManager;
import net.syvovel.relaxsounds.util.ErrorLogger;

public abstract class BillingActivity extends LangActivity implements BillingManager.PurchaseListener {
    private BillingManager billingManager;

    protected void launchPurchase(final Sku sku) {
        // Does nothing before onCreate has created the manager, or while the manager reports a
        // negative connection state. Otherwise the flow is launched with the "inapp" product type.
        if (billingManager == null || billingManager.getConnectionState() <= -1) {
            return;
        }
        billingManager.launchPurchaseFlow(this, sku.getId(), "inapp");
    }

    protected abstract void onPurchasesLoaded(Set<Sku> purchases, boolean isFromFinishedPurchase);

    protected abstract void onProductPurchased(final Sku sku, final SkuDetails skuDetails);

    protected abstract boolean shouldQuerySkus();

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, final boolean isFromFinishedPurchase) {
        Set<Sku> purchasedSkus = new HashSet<>();
        for (Purchase purchase : purchases) {
            // Purchases whose id Sku.fromId does not map to a Sku are dropped, and repeated ids
            // collapse in the set.
            final Sku sku = Sku.fromId(purchase.d());
            if (sku != null) {
                purchasedSkus.add(sku);
            }
        }

        // Called even with an empty set, so subclasses can notice a product that is no longer
        // present.
        onPurchasesLoaded(purchasedSkus, isFromFinishedPurchase);
    }

    @Override
    public void querySkuDetails() {
        if (!shouldQuerySkus()) {
            return;
        }

        // A finishing activity starts no query, so no details are delivered to a screen that is
        // closing.
        if (isFinishing()) {
            return;
        }

        // billingManager is used without a null check here, so this relies on onCreate having
        // already run.
        billingManager.querySkuDetailsAsync("inapp", Sku.getAllSkuIds(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == 0) {
                    onSkuDetailsLoaded(skuDetailsList);
                } else {
                    String responseMessage = String.valueOf(responseCode);
                    logMessage("Query sku details finished with error: " + responseMessage);
                    // Response code 2 skips the ErrorLogger report; every other non-zero code is
                    // reported with the code as text.
                    if (responseCode != 2) {
                        ErrorLogger.log(AnalyticsEvent.IAP_QUERY_SKU_DETAILS_ERROR, String.valueOf(responseCode));
                    }
                }
            }
        });
    }

    private void onSkuDetailsLoaded(List<SkuDetails> skuDetails) {
        for (SkuDetails skuDetail : skuDetails) {
            // Details whose id maps to no Sku are ignored; each recognised one goes to
            // onProductPurchased in list order.
            final Sku sku = Sku.fromId(skuDetail.b());
            if (sku != null) {
                onProductPurchased(sku, skuDetail);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingManager = new BillingManager(this, this);
    }

    @Override
    public void onDestroy() {
        if (billingManager != null) {
            billingManager.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (billingManager != null) {
            // Connect is called only when the state is exactly 0; negative states, which also
            // block launchPurchase, are left as they are.
            if (billingManager.getConnectionState() == 0) {
                billingManager.connect();
            }
        }
    }

    private void logMessage(String message) {
    }
}
