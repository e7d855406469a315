// Stand-in for Play Billing's BillingClient (not served): connects at once and answers from BillingStandIn, unpaid unless a test set it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Answers arrive on the main thread, as from the store. */
public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, as nothing is bound; the real client uses it to reach the Play
        // Store service.
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Ready at once, with setup always OK and never a disconnect; the real client connects
        // asynchronously and can fail or lose the service.
        ready = true;
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : BillingStandIn.products) {
            for (QueryProductDetailsParams.Product product : params.products) {
                if (details.getProductId().equals(product.productId)
                        && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        main.post(() -> listener.onProductDetailsResponse(result(codeWhenReady()), ready ? found : Collections.emptyList()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(BillingStandIn.owned(params.productType));
        main.post(() -> listener.onQueryPurchasesResponse(result(codeWhenReady()), ready ? owned : Collections.emptyList()));
    }

    /** The flow ends "user cancelled" unless a test set its result with BillingStandIn.setPurchaseFlowResult. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        int code = BillingStandIn.flowResponseCode;
        List<Purchase> purchases = BillingStandIn.flowPurchases;
        BillingStandIn.flowResponseCode = BillingResponseCode.USER_CANCELED;
        BillingStandIn.flowPurchases = null;
        if (code == BillingResponseCode.OK && purchases != null) {
            BillingStandIn.owned(params.productDetailsParams.get(0).productDetails.getProductType()).addAll(purchases);
        }
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(code), purchases));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (List<Purchase> owned : BillingStandIn.owned.values()) {
            // Removes the purchase even when not connected; the real client consumes nothing then.
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        }
        main.post(() -> listener.onConsumeResponse(result(codeWhenReady()), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // The owned purchase stays unacknowledged here, while the real store marks it acknowledged
        // for later queries.
        main.post(() -> listener.onAcknowledgePurchaseResponse(result(codeWhenReady())));
    }

    private int codeWhenReady() {
        return ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {
        }
    }
}
