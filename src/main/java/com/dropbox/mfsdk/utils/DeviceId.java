/*
 * Returns ANDROID_ID or, when that is empty, a random UUID kept in SpStorage under device_id, so
 * later calls return the same value.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceId {
    public static String get(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SpStorage sp = SpStorage.get(context);
        id = sp.get("device_id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.put("device_id", id);
        }
        return id;
    }
}
