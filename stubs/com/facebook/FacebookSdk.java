// Stand-in for the Facebook SDK: logs each call.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    /**
     * Initializes nothing here, unlike the real SDK.
     */
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize");
    }

    public static void setIsDebugEnabled(boolean on) {
        Log.i("FacebookSdk", "setIsDebugEnabled " + on);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i("FacebookSdk", "addLoggingBehavior " + behavior);
    }
}
