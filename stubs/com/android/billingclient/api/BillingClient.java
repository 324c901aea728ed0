// Stand-in for Google Play Billing's client. It answers unpaid: no products, and a flow ends with
// USER_CANCELED, unless a test's own call adds a product or makes the next flow pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static boolean payNextFlow;
    private final Set<String> owned = new HashSet<>();
    private final PurchasesUpdatedListener listener;

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public static void addProductForTest(String skuType, String sku, String price) {
        products.put(sku, new SkuDetails(skuType, sku, price));
    }

    public static void payNextFlowForTest() {
        payNextFlow = true;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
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

    /**
     * Unlike Google Play Billing, which connects to the Play service and answers later, this stub
     * calls back at once and always with OK.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(ok());
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.type.equals(params.type)) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(ok(), found);
    }

    /**
     * No purchase screen opens here as it would in the real client; the outcome is posted to the
     * main looper, so it arrives only once that looper is idled.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean pay = payNextFlow;
        payNextFlow = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!pay) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
                return;
            }
            Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
            owned.add(purchase.getPurchaseToken());
            listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        });
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        BillingResult result = owned.remove(params.purchaseToken) ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        consumeListener.onConsumeResponse(result, params.purchaseToken);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
