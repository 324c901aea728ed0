/*
 * Debug logging that writes only after setEnabled(true) and is off by default; a null message
 * prints as "null".
 */
package com.dropbox.mfsdk.utils;

import android.util.Log;

public class Logger {
    private static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
