/*
 * Reads a manifest application meta-data value as text, turning any value type into a string with
 * toString.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataReader {
    public static String read(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // No meta-data bundle or no such key gives null, as does an unknown package.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
