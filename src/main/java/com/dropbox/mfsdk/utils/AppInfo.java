/*
 * Reads the app's version name and display label from the package manager.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be found gives null instead of throwing.
            return null;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
