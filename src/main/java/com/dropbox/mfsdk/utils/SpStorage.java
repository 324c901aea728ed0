/*
 * Wraps the private "mfsdk" shared preferences file of strings. Each get builds a new wrapper over
 * the same file, and writes use apply, so they are saved asynchronously.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpStorage {
    private final SharedPreferences prefs;

    private SpStorage(Context context) {
        prefs = context.getSharedPreferences("mfsdk", Context.MODE_PRIVATE);
    }

    public static SpStorage get(Context context) {
        return new SpStorage(context);
    }

    public String get(String key) {
        // A missing key gives null.
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
