/*
 * Holds SDK state: the game's identity and listener per instance, plus static settings and session
 * values shared across the SDK. For example, ApiClient sends appId and payExtra, and FloatWindow
 * builds page addresses from uuid.
 */
package com.dropbox.mfsdk;

import com.dropbox.mfsdk.utils.SpStorage;

public class MFContext {
    public IMFListenter listener;
    public String appId;
    public String appKey;
    public String appVersion;

    /**
     * True by default; when false, EventTracker drops every event.
     */
    public static boolean statisticsEnabled = true;
    public static String fbAppId;
    public static String sdkVersionName = "1.0.0";
    public static SpStorage spStorage;
    public static String paywayConfig;
    public static boolean singleActivity;
    public static String serverName;
    public static String role;
    public static String username;
    public static String uuid;
    public static boolean hideNavEnabled;
    public static String payExtra;
    public static boolean forceUpdate;
    public static boolean isLogin;
    public static boolean hideFloatButton;
    public static int logoResId;
}
