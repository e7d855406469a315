/*
 * Connects Google Play Billing to native code: it creates a BillingClient, fetches product
 * details, runs purchase flows, finishes purchases by consuming or acknowledging them, and
 * restores owned purchases, passing each result to a native callback. Initialize must run first
 * because it creates the billingClient that every other method uses, and Disable ends the
 * connection and clears it. Product ids are first queried as in-app products; ids not returned are
 * retried as subscriptions, and any still missing are reported as failed. Purchase results arrive
 * through purchasesUpdatedListener, which reads the currentPurchaseProductId set by Purchase for
 * its cancel and error reports.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStoreModuleBridgeHelper {
    private BillingClient billingClient;
    /**
     * Set only when a billing flow launches successfully, and cleared after every purchase update.
     * An update that arrives with no flow launched therefore reports a null id on cancel or
     * failure.
     */
    private String currentPurchaseProductId = null;

    /**
     * Returns true as soon as the connection is requested. Success or failure is reported later
     * through OnStoreModuleBridgeInitializedNative or OnStoreModuleBridgeInitializeFailedNative.
     */
    private boolean Initialize(String[] productIds) {
        // Create billing client
        billingClient = BillingClient.newBuilder(PlatformHelper.Instance.GetApplication())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Start connection to Google Play
        billingClient.startConnection(new BillingClientStateListener() {
            // These flags live on the listener instance, which the reconnect below reuses. As a
            // result, a reconnect after setup neither fetches products again nor reports
            // initialization twice.
            private boolean isInitializing = false;
            private boolean hasInitialized = false;

            // Clears isInitializing but leaves hasInitialized false, so a later successful setup
            // callback can run the product fetch again.
            private void onInitializeFailed(String error)
            {
                isInitializing = false;
                OnStoreModuleBridgeInitializeFailedNative(error);
            }

            // hasInitialized makes the resume listener register once and the success callback fire
            // once, however many times setup completes.
            private void onInitialized() {
                isInitializing = false;
                if (!hasInitialized) {
                    hasInitialized = true;

                    // Add execution on activity resumes
                    PlatformHelper.Instance.AddIvoryActivityLifecycleListener(new PlatformHelper.IvoryActivityLifecycleListener() {
                        @Override
                        public void OnActivityResumed(@NonNull Activity activity) {
                            // On each resume, in-app and subscription purchases are queried
                            // separately. Any purchase that is PURCHASED but not yet acknowledged
                            // is passed to native code again so it can be finished. Only the first
                            // product id of each purchase is reported.
                            billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                    (billingResult, purchases) -> {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            for (Purchase purchase : purchases) {
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                                                        !purchase.isAcknowledged()) {
                                                    // This is an unfinished purchase.
                                                    OnPurchaseSuccessfulNative(purchase.getProducts().get(0), purchase);
                                                }
                                            }
                                        }
                                    }
                            );

                            billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                    (billingResult, purchases) -> {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            for (Purchase purchase : purchases) {
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                                                        !purchase.isAcknowledged()) {
                                                    // This is an unfinished purchase.
                                                    OnPurchaseSuccessfulNative(purchase.getProducts().get(0), purchase);
                                                }
                                            }
                                        }
                                    }
                            );
                        }

                        @Override
                        public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {}

                        @Override
                        public void OnActivityDestroyed(@NonNull Activity activity) {}

                        @Override
                        public void OnActivityPaused(@NonNull Activity activity) {}

                        @Override
                        public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

                        @Override
                        public void OnActivityStarted(@NonNull Activity activity) {}

                        @Override
                        public void OnActivityStopped(@NonNull Activity activity) {}
                    });

                    OnStoreModuleBridgeInitializedNative();
                }
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // A setup callback that arrives while a fetch is running, or after it
                    // succeeded, is ignored so products are not fetched twice.
                    if (isInitializing || hasInitialized) {
                        return;
                    }
                    // Fetch product details
                    isInitializing = true;
                    // A mutable copy, because ids are removed as details arrive. For example, with
                    // ids a, b and c, if the in-app query returns only a, then b and c are queried
                    // as subscriptions; if only b comes back, c is reported as failed.
                    List<String> pendingIds = new ArrayList<>(Arrays.asList(productIds));
                    {
                        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        for (String id : pendingIds) {
                            productList.add(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(id)
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build()
                            );
                        }
                        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                        // Get product details
                        billingClient.queryProductDetailsAsync(params, (productDetailsResult, productDetailsList) -> {
                            if (productDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    String productId = productDetails.getProductId();

                                    // We have to read a private field of the ProductDetails class to get the raw json string.
                                    // However, the reflection for getting the raw json string may not work at all.
                                    String rawjstring = "";
                                    try {
                                        Field rawString = ProductDetails.class.getDeclaredField("zza");
                                        rawString.setAccessible(true);
                                        rawjstring = (String)rawString.get(productDetails);
                                    } catch (Exception e){
                                        // Use no raw json string
                                    }
                                    OnProductFetchedNative(productId, productDetails, rawjstring);
                                    // remove drops only the first matching entry. A duplicated id
                                    // therefore stays pending, is queried again as a subscription,
                                    // and is reported as failed if still unmatched.
                                    pendingIds.remove(productId);
                                }
                                // If every id was found as an in-app product, the subscription
                                // query is skipped and initialization completes here.
                                if (pendingIds.isEmpty()){
                                    onInitialized();
                                } else { // Fetch subscription products
                                    ArrayList<QueryProductDetailsParams.Product> subsProductList = new ArrayList<>();
                                    for (String id : pendingIds) {
                                        subsProductList.add(
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId(id)
                                                        .setProductType(BillingClient.ProductType.SUBS)
                                                        .build()
                                        );
                                    }
                                    QueryProductDetailsParams subsParams = QueryProductDetailsParams.newBuilder().setProductList(subsProductList).build();
                                    // Get product details
                                    billingClient.queryProductDetailsAsync(subsParams, (subsProductDetailsResult, subsProductDetailsList) -> {
                                        if (subsProductDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            for (ProductDetails productDetails : subsProductDetailsList) {
                                                String productId = productDetails.getProductId();

                                                // We have to read a private field of the ProductDetails class to get the raw json string.
                                                // However, the reflection for getting the raw json string may not work at all.
                                                String rawjstring = "";
                                                try {
                                                    Field rawString = ProductDetails.class.getDeclaredField("zza");
                                                    rawString.setAccessible(true);
                                                    rawjstring = (String)rawString.get(productDetails);
                                                } catch (Exception e){
                                                    // Use no raw json string
                                                }
                                                OnProductFetchedNative(productId, productDetails, rawjstring);
                                                pendingIds.remove(productId);
                                            }
                                            // Ids found in neither query are reported one by one
                                            // as failed, but initialization still counts as
                                            // successful.
                                            for (String id : pendingIds)
                                            {
                                                OnProductFetchFailedNative(id);
                                            }

                                            onInitialized();
                                        }
                                        else{
                                            // A failed subscription query fails the whole
                                            // initialization, even though the in-app products were
                                            // already reported as fetched.
                                            String error = subsProductDetailsResult.getDebugMessage();
                                            onInitializeFailed(error);
                                        }
                                    });

                                }
                            } else {
                                String error = productDetailsResult.getDebugMessage();
                                onInitializeFailed(error);
                            }
                        });
                    }
                } else {
                    String error = billingResult.getDebugMessage();
                    onInitializeFailed(error);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Retry the connection after a delay if the client is still not ready.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Runs on the main thread 5000 ms after the disconnect. The null check stops
                    // retries once Disable has cleared the client. Passing this reuses the same
                    // listener and its flags.
                    if (billingClient != null && !billingClient.isReady()){
                        billingClient.startConnection(this);
                    }
                }, 5000);
            }
        });

        return true;
    }

    /**
     * Purchase, ConsumePurchase, AcknowledgePurchase and RestorePurchases all dereference
     * billingClient, so Initialize must run again after this before they are used.
     */
    private void Disable() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private void Purchase(@NonNull ProductDetails productDetails, @NonNull String jsonParams) {
        Activity activity = PlatformHelper.Instance.GetActivity();
        // Nothing is reported to native code when there is no usable activity; the call simply
        // returns.
        if (activity == null || activity.isFinishing()){
            // Don't purchase if there's no available activity.
            return;
        }

        JSONObject json = null;
        try {
            // Invalid JSON leaves json null, which is then handled the same as parameters without
            // an offerToken.
            json = new JSONObject(jsonParams);
        }catch (JSONException e){
            e.printStackTrace();
        }
        ArrayList<BillingFlowParams.ProductDetailsParams> productParams = new ArrayList<>();
        String offerToken = null;
        if (json != null){
            try{
                // getString throws when the key is missing, which leaves offerToken null.
                offerToken = json.getString("offerToken");
            }catch (JSONException e){}
        }
        if (offerToken == null) {
            // A subscription without an offer token is logged and abandoned. An in-app product is
            // bought without a token.
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)){
                // Stop immediately since we're purchasing a subscription without offerToken.
                PlatformHelper.Instance.LogErrorNative("Trying to purchase a subscription without an 'offerToken' in the parameters.");
                return;
            }
            else{
                productParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
            }
        }
        else {
            productParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParams).build();
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        // Only a flow that launched with OK records the product id and reports the start. Other
        // response codes return with no native callback.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK){
            currentPurchaseProductId = productDetails.getProductId();
            OnPurchaseStartedNative(productDetails.getProductId());
        }
    }

    private void ConsumePurchase(@NonNull Purchase purchase) {
        // An already-acknowledged purchase is reported complete without a consume call. A purchase
        // that is not in the PURCHASED state, such as a pending one, is reported as failed.
        if (purchase.isAcknowledged()) {
            OnCompletePurchaseSuccessfulNative(purchase.getProducts().get(0));
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener consumeResponseListener = (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    OnCompletePurchaseSuccessfulNative(purchase.getProducts().get(0));
                }
                else {
                    OnCompletePurchaseFailedNative(purchase.getProducts().get(0), billingResult.getDebugMessage());
                }
            };
            // The result arrives asynchronously in consumeResponseListener. Consuming lets the
            // same item be bought again.
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
        else{
            OnCompletePurchaseFailedNative(purchase.getProducts().get(0), "ProductState is not PURCHASED.");
        }
    }

    /**
     * Same branches as ConsumePurchase, but the item stays owned because it is acknowledged
     * instead of consumed.
     */
    private void AcknowledgePurchase(@NonNull Purchase purchase) {
        if (purchase.isAcknowledged()) {
            OnCompletePurchaseSuccessfulNative(purchase.getProducts().get(0));
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    OnCompletePurchaseSuccessfulNative(purchase.getProducts().get(0));
                }
                else {
                    OnCompletePurchaseFailedNative(purchase.getProducts().get(0), billingResult.getDebugMessage());
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
        else{
            OnCompletePurchaseFailedNative(purchase.getProducts().get(0), "ProductState is not PURCHASED.");
        }
    }

    private void RestorePurchases() {
        // The subscription query starts only after the in-app query succeeds. Restore success is
        // reported only after both queries succeed, and a failure of either reports restore
        // failure once.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            if (purchase.isAcknowledged()) {
                                // Purchase already acknowledged/consumed.
                                OnPurchaseRestoredNative(purchase.getProducts().get(0));
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Purchase ready for acknowledgement/consumption.
                                OnPurchaseSuccessfulNative(purchase.getProducts().get(0), purchase);
                            } else {
                                // Purchases in any state other than PURCHASED that are not yet
                                // acknowledged are reported as deferred.
                                OnPurchaseDeferredNative(purchase.getProducts().get(0));
                            }
                        }

                        // Restore subscription purchases
                        billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                (subsBillingResult, subsPurchases) -> {
                                    if (subsBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        for (Purchase purchase : subsPurchases) {
                                            if (purchase.isAcknowledged()) {
                                                // Purchase already acknowledged/consumed.
                                                OnPurchaseRestoredNative(purchase.getProducts().get(0));
                                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                // Purchase ready for acknowledgement/consumption.
                                                OnPurchaseSuccessfulNative(purchase.getProducts().get(0), purchase);
                                            } else {
                                                OnPurchaseDeferredNative(purchase.getProducts().get(0));
                                            }
                                        }

                                        OnRestorePurchasesSuccessfulNative();
                                    } else {
                                        // Restore subscription purchases failed
                                        OnRestorePurchasesFailedNative();
                                    }
                                }
                        );
                    }
                    else{
                        // Restore in-app purchases failed
                        OnRestorePurchasesFailedNative();
                    }
                }
        );
    }

    // Maps a billing response code to a readable message.
    private String GetBillingResponseMessage(int responseCode){
        // Codes outside -3 to 8 fall through to the default message.
        switch(responseCode){
            case -3:
                return "The request has reached the maximum timeout before Google Play responds.";
            case -2:
                return "Requested feature is not supported by Play Store on the current device.";
            case -1:
                return "Play Store service is not connected now - potentially transient state.";
            case 0:
                return "Success.";
            case 1:
                return "User pressed back or canceled a dialog.";
            case 2:
                return "Network connection is down.";
            case 3:
                return "Billing API version is not supported for the type requested.";
            case 4:
                return "Requested product is not available for purchase.";
            case 5:
                return "Invalid arguments provided to the API.";
            case 6:
                return "Fatal error during the API action.";
            case 7:
                return "Failure to purchase since item is already owned.";
            case 8:
                return "Failure to consume since item is not owned.";
            default:
                return "Invalid BillingResponseCode.";
        }
    }

    private native void OnStoreModuleBridgeInitializedNative();
    private native void OnStoreModuleBridgeInitializeFailedNative(@NonNull String message);
    private native void OnProductFetchedNative(@NonNull String productId, @NonNull ProductDetails productDetails, @NonNull String rawjson);
    private native void OnProductFetchFailedNative(@NonNull String productId);

    private native void OnPurchaseStartedNative(@NonNull String productId);
    private native void OnPurchaseCancelledNative(@NonNull String productId);
    private native void OnPurchaseSuccessfulNative(@NonNull String productId, @NonNull Purchase purchase);
    private native void OnPurchaseRestoredNative(@NonNull String productId);
    private native void OnPurchaseFailedNative(@NonNull String productId, @NonNull String message);
    private native void OnPurchaseDeferredNative(@NonNull String productId);
    private native void OnCompletePurchaseSuccessfulNative(@NonNull String productId);
    private native void OnCompletePurchaseFailedNative(@NonNull String productId, @NonNull String message);
    private native void OnRestorePurchasesSuccessfulNative();
    private native void OnRestorePurchasesFailedNative();

    /**
     * Built in the constructor, so it always exists before Initialize attaches it to the billing
     * client.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    public GooglePlayStoreModuleBridgeHelper(){
        // Configure purchase events
        purchasesUpdatedListener = (billingResult, purchases) -> {
            // An OK result with a null purchase list reports nothing, but it still clears
            // currentPurchaseProductId below.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // Each purchase is classified the same way as in RestorePurchases: already
                    // acknowledged, ready to finish, or deferred.
                    if (purchase.isAcknowledged()) {
                        // Purchase already acknowledged/consumed.
                        OnPurchaseRestoredNative(purchase.getProducts().get(0));
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Purchase ready for acknowledgement/consumption.
                        OnPurchaseSuccessfulNative(purchase.getProducts().get(0), purchase);
                    } else {
                        OnPurchaseDeferredNative(purchase.getProducts().get(0));
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
                // Handle an error caused by a user cancelling the purchase flow.
                OnPurchaseCancelledNative(currentPurchaseProductId);
            } else{
                // Handle any other error codes.
                String msg = "Error Code: " + billingResult.getResponseCode();
                // The debug text is appended only when non-empty. For example, code 7 with a
                // message yields "Error Code: 7. Debug Message: " followed by that message.
                if (!billingResult.getDebugMessage().isEmpty()){
                    msg += ". Debug Message: " + billingResult.getDebugMessage();
                }
                OnPurchaseFailedNative(currentPurchaseProductId, msg);
            }
            // Cleared after every update, success included, so the next cancel or failure cannot
            // report a product from an earlier flow.
            currentPurchaseProductId = null;
        };
    }
}
