/*
 * Starts the Facebook SDK with the application context.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;

import com.facebook.FacebookSdk;

public class Initializer {
    public static void init(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }
}
