// Stand-in for the AppsFlyer SDK's properties: holds what AppsFlyerLib sets.
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
    public static final String APP_USER_ID = "AppUserId";
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();
    final Map<String, String> values = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public String getString(String key) {
        return values.get(key);
    }
}
