/*
 * Builds its screen in code when created. Page code 101 gets a centred vertical column with an
 * optional logo and a guest login button, and any other code gets a JavaScript-enabled WebView
 * loading the given address.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dropbox.mfsdk.MFContext;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.utils.ResourceUtils;

/**
 * Extra "V" picks the page: 101 logs in; the others (102-104 the float's, 105 the game hub) show
 * the address in extra "R".
 */
public class MFActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing V defaults to 0, so the activity falls to the web branch.
        if (getIntent().getIntExtra("V", 0) == 101) {
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            // A logoResId of 0 means none is set, so no logo view is added.
            if (MFContext.logoResId != 0) {
                ImageView logo = new ImageView(this);
                logo.setImageResource(MFContext.logoResId);
                page.addView(logo);
            }
            Button guest = new Button(this);
            guest.setText(ResourceUtils.getString(this, "guest_login"));
            // Draws the icon from MFSdk to the left of the text.
            guest.setCompoundDrawablesWithIntrinsicBounds(MFSdk.getInstance().getVisiterIconResId(), 0, 0, 0);
            guest.setOnClickListener(view -> {
                // Hands this activity to Login3, then closes the login page at once.
                MFSdk.getInstance().Login3(this);
                finish();
            });
            page.addView(guest);
            setContentView(page);
        } else {
            WebView web = new WebView(this);
            web.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
            // browser.
            web.setWebViewClient(new WebViewClient());
            web.loadUrl(getIntent().getStringExtra("R"));
            setContentView(web);
        }
    }
}
