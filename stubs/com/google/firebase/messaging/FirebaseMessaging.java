// Stand-in for Firebase Cloud Messaging: logs each call.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Logs only; Firebase changes token auto-init.
     */
    public void setAutoInitEnabled(boolean enabled) {
        Log.i("FirebaseMessaging", "setAutoInitEnabled " + enabled);
    }
}
