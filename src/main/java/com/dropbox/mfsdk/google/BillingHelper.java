/*
 * One shared helper wraps a Play BillingClient, which starts connecting as soon as the helper is
 * built. purchase stores the flow activity and order id, looks up the sku and launches the flow.
 * Play answers in onPurchasesUpdated, which closes the flow activity, tells the listeners, reports
 * each purchase through ApiClient and consumes it only after the server accepts. Errors at any
 * step reach every listener's onError. The stored activity and order id cover one purchase at a
 * time, and a second purchase call overwrites them.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dropbox.mfsdk.ApiClient;
import com.dropbox.mfsdk.callback.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Play Billing. A paid purchase is reported to the server with its order, then consumed.
 */
public class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Created by get and cleared by release; getInstance returns null before the first get or
     * after release.
     */
    private static BillingHelper instance;
    /**
     * Notified in the order added.
     */
    private final List<BillingListener> listeners = new ArrayList<>();
    private final BillingClient billingClient;
    /**
     * The activity running the current flow; closeFlow finishes it, and it is null when no flow is
     * open.
     */
    private Activity flowActivity;
    /**
     * Sent with every purchase reported from the next onPurchasesUpdated.
     */
    private String orderId;

    public interface BillingListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String paySecret, int responseCode);

        void onError(int responseCode, String debugMessage);
    }

    public static BillingHelper get(Activity activity) {
        // The activity matters only on the first call; later calls return the existing helper,
        // whatever activity is given.
        if (instance == null) {
            instance = new BillingHelper(activity);
        }
        return instance;
    }

    public static BillingHelper getInstance() {
        return instance;
    }

    private BillingHelper(Activity activity) {
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Connects asynchronously; only listeners already added when setup finishes hear
        // onBillingClientSetupFinished, and they get no result code.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        for (BillingListener listener : listeners) {
            listener.onBillingClientSetupFinished();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Each listener is kept once, however often it is added.
     */
    public void addListener(BillingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void release() {
        // Clearing instance makes the next get build a new client and connection.
        billingClient.endConnection();
        listeners.clear();
        instance = null;
    }

    public void querySkuDetails(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        // Results arrive asynchronously through the given listener.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(), listener);
    }

    /**
     * Buys sku for the server's order; the activity that runs the flow is closed when it ends.
     */
    public void purchase(Activity activity, String sku, String orderId) {
        flowActivity = activity;
        this.orderId = orderId;
        querySkuDetails(BillingClient.SkuType.INAPP, Collections.singletonList(sku), (result, skuDetails) -> {
            if (result.getResponseCode() == BillingResponseCode.OK) {
                // For example, an unknown sku returns OK with an empty list: the flow activity
                // closes and listeners get ITEM_UNAVAILABLE.
                if (skuDetails.isEmpty()) {
                    closeFlow();
                    fail(BillingResponseCode.ITEM_UNAVAILABLE, "unknown sku " + sku);
                    return;
                }
                // result is reassigned so the check below covers both a failed query and a failed
                // launch; a successful launch ends later in onPurchasesUpdated.
                result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build());
            }
            if (result.getResponseCode() != BillingResponseCode.OK) {
                closeFlow();
                fail(result.getResponseCode(), result.getDebugMessage());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Closed first on every outcome, including a user cancel, which then reaches onError with
        // its code.
        closeFlow();
        if (billingResult.getResponseCode() != BillingResponseCode.OK || purchases == null) {
            fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        for (BillingListener listener : listeners) {
            listener.onPurchasesUpdated(purchases);
        }
        // Every purchase in the list is reported with the same stored orderId.
        for (Purchase purchase : purchases) {
            ApiClient.reportPurchase(orderId, purchase.getPurchaseToken(), new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject answer) {
                    // Consumes only after the server accepts; listeners get the purchase token as
                    // onConsumeFinished's first argument.
                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, purchaseToken) -> {
                        for (BillingListener listener : listeners) {
                            listener.onConsumeFinished(purchaseToken, result.getResponseCode());
                        }
                    });
                }

                @Override
                public void onFaild(int errorCode, String errorMsg) {
                    // Left unconsumed, so the purchase can still be reported later.
                    fail(errorCode, errorMsg);
                }
            });
        }
    }

    private void closeFlow() {
        if (flowActivity != null) {
            // Finishing the flow activity returns the user to the screen under it.
            flowActivity.finish();
            flowActivity = null;
        }
    }

    private void fail(int responseCode, String debugMessage) {
        for (BillingListener listener : listeners) {
            listener.onError(responseCode, debugMessage);
        }
    }
}
