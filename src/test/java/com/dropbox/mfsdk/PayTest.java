/*
 * Covers purchases through BillingClient's test hooks and the local server: a paid flow, an unpaid
 * flow, the init and login checks, and price queries. The class is its own price callback and
 * collects each map it gets in prices.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.dropbox.mfsdk.example.GameActivity;
import com.dropbox.mfsdk.google.BillingHelper;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.server.SdkServer;
import com.dropbox.mfsdk.utils.SpStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayTest extends SdkTest implements MFSdk.OnSkuPriceInfoCallback {
    private final List<Map<String, String>> prices = new ArrayList<>();

    @Override
    public void onSuccess(Map<String, String> skuMap) {
        prices.add(skuMap);
    }

    /**
     * Errors are not recorded; the price test checks only successes.
     */
    @Override
    public void onField(Throwable error) {
    }

    /**
     * OpenPayCenter starts the bridge activity from the game, and Robolectric does not launch
     * started activities, so the intent is polled for and the activity built from it.
     */
    private GPBridgeActivity buy(GameActivity game, String sku) throws Exception {
        sdk.OpenPayCenter(game, sku, "https://game.example/notify", 1, "cp-1");
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] bridge = new Intent[1];
        await(() -> (bridge[0] = shadowOf(game).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(GPBridgeActivity.class, bridge[0]).setup().get();
    }

    @Test
    public void paidPurchaseIsReportedConsumedAndResultedOnce() throws Exception {
        GameActivity game = loggedIn();
        // Resumed twice; the count check further down still expects a single purchase result.
        sdk.onResume(game);
        sdk.onResume(game);
        BillingClient.addProductForTest(BillingClient.SkuType.INAPP, "gems", "$1.99");
        BillingClient.payNextFlowForTest();
        GPBridgeActivity bridge = buy(game, "gems");
        await(() -> GameActivity.results.contains("result 3 success: success"));
        assertTrue(bridge.isFinishing());
        // The bridge's extraData extra is the key of the server's order.
        Map<String, String> order = SdkServer.orders.get(bridge.getIntent().getStringExtra("extraData"));
        assertEquals("paid https://game.example/notify", order.get("status") + " " + order.get("paid_notify_url"));
        // Gives a late duplicate result time to arrive before counting.
        Thread.sleep(200);
        assertEquals(1, GameActivity.results.stream().filter(r -> r.startsWith("result 3")).count());

        sdk.onDestory(game);
        // onDestory releases the BillingHelper singleton.
        assertNull(BillingHelper.getInstance());
    }

    @Test
    public void unpaidFlowAndRefusedOrderFail() throws Exception {
        GameActivity game = loggedIn();
        // No product named "unknown" was added, so the purchase fails with that message.
        GPBridgeActivity bridge = buy(game, "unknown");
        await(() -> GameActivity.results.contains("result 3 failed 4: unknown sku unknown"));
        assertTrue(bridge.isFinishing());
        // A forged token makes the server refuse the order with 401.
        SpStorage.get(game).put("token", "forged");
        sdk.OpenPayCenterToGoogleBilling(game, "gems", "", 1, "cp-2");
        await(() -> GameActivity.results.contains("result 3 failed 401: unknown token"));
    }

    @Test
    public void loginAndPayNeedInitAndPayNeedsLogin() throws Exception {
        Activity plain = Robolectric.setupActivity(Activity.class);
        // Neither call has had MFInit, so each shows the init toast: two toasts in all.
        sdk.Login(plain);
        sdk.OpenPayCenter(plain, "gems", "", 1, "cp");
        assertEquals("Please init first!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        int orders = SdkServer.orders.size();
        GameActivity game = loggedIn();
        sdk.Logout(game);
        await(() -> !MFContext.isLogin);
        sdk.OpenPayCenterToAWS(game, "gems", "", 1, "cp");
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        // The refused payment created no server order.
        assertEquals(orders, SdkServer.orders.size());
    }

    @Test
    public void priceQueriesMapSkuToPrice() throws Exception {
        GameActivity game = startGame();
        BillingClient.addProductForTest(BillingClient.SkuType.INAPP, "coins", "$0.99");
        BillingClient.addProductForTest(BillingClient.SkuType.SUBS, "vip", "$4.99");
        ArrayList<String> skus = new ArrayList<>(List.of("coins", "vip"));
        // Both queries get the same list, but each keeps only SKUs of its own type, so each yields
        // a one-entry map; the answers come back at once, so no await is needed.
        sdk.getManageSkuPriceInfo(game, skus, this);
        sdk.getSubscripSkuPriceInfo(game, skus, this);
        assertEquals("[{coins=$0.99}, {vip=$4.99}]", prices.toString());
    }
}
