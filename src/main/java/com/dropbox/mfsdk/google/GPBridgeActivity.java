package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.os.Bundle;

/**
 * Buys extra "sku" for the server's order "extraData"; BillingHelper closes it when done.
 */
public class GPBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingHelper.get(this).purchase(this, getIntent().getStringExtra("sku"), getIntent().getStringExtra("extraData"));
    }
}
