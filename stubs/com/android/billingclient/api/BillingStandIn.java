// Part of the Play Billing stand-in (not served): the store's answers, empty (unpaid) unless a test's own call fills them.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the stand-in store knows; tests set it and call reset() when done. */
public final class BillingStandIn {
    static final List<ProductDetails> products = new ArrayList<>();
    static final Map<String, List<Purchase>> owned = new HashMap<>();
    static int flowResponseCode = BillingClient.BillingResponseCode.USER_CANCELED;
    static List<Purchase> flowPurchases;

    private BillingStandIn() {
    }

    /** The products the store lists (their details, as queries find them). */
    public static void setProducts(ProductDetails... details) {
        products.clear();
        products.addAll(Arrays.asList(details));
    }

    /** The purchases the user already owns for a product type ("subs" or "inapp"). */
    public static void setPurchases(String productType, Purchase... purchases) {
        owned(productType).clear();
        owned(productType).addAll(Arrays.asList(purchases));
    }

    /** How the next purchase flow ends; an OK result with purchases makes them owned. */
    public static void setPurchaseFlowResult(int responseCode, Purchase... purchases) {
        flowResponseCode = responseCode;
        flowPurchases = new ArrayList<>(Arrays.asList(purchases));
    }

    public static void reset() {
        products.clear();
        owned.clear();
        flowResponseCode = BillingClient.BillingResponseCode.USER_CANCELED;
        flowPurchases = null;
    }

    static List<Purchase> owned(String productType) {
        List<Purchase> list = owned.get(productType);
        if (list == null) {
            list = new ArrayList<>();
            owned.put(productType, list);
        }
        return list;
    }
}
