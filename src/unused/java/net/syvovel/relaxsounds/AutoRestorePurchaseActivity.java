/*
 * Premium is fixed to Sku.AD_FREE, with Pref.PREMIUM_FLAG as its stored flag. Sku detail queries
 * are switched off. The loss, purchase, restore-finished, billing-response and verification
 * callbacks are empty, so loading purchases only changes the stored flag and lost count.
 */
package net.syvovel.relaxsounds;

import com.android.billingclient.api.SkuDetails;

import net.syvovel.relaxsounds.util.Pref;

public abstract class AutoRestorePurchaseActivity extends SinglePurchaseBillingActivity {
    @Override
    protected void onPremiumLost() {
    }

    @Override
    protected Sku getPremiumSku() {
        return Sku.AD_FREE;
    }

    @Override
    protected boolean shouldQuerySkus() {
        return false;
    }

    @Override
    protected Pref.PrefKey<Boolean> getPremiumFlag() {
        return Pref.PREMIUM_FLAG;
    }

    @Override
    protected void onPremiumPurchased() {
    }

    @Override
    public void onRestoreFinished() {
    }

    @Override
    public void onBillingResponse(int billingResponseCode) {
    }

    @Override
    protected void onPurchaseVerified(SkuDetails skuDetails) {
    }
}
