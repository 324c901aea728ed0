package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs the purchase flow for extra "sku" and the server's order id in "extraData"; BillingHelper
 * closes it when the flow ends.
 */
public class GPBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingHelper.get(this).purchase(this, getIntent().getStringExtra("sku"), getIntent().getStringExtra("extraData"));
    }
}
