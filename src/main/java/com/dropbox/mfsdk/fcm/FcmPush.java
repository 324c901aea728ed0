/*
 * Enables Firebase Messaging auto-init, so a registration token is generated automatically.
 */
package com.dropbox.mfsdk.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

public class FcmPush {
    public static void init(Context context) {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }
}
