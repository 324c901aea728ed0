/*
 * Holds whether storage permission was granted, set through setStorageGranted.
 */
package com.dropbox.mfsdk.request;

public class RequestConfig {
    public static boolean storageGranted;

    public static void setStorageGranted(boolean granted) {
        storageGranted = granted;
    }
}
