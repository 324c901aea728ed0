// Stand-in for the AppsFlyer SDK: logs each call.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean on) {
        Log.i("AppsFlyer", "setDebugLog " + on);
    }

    public void setAndroidIdData(String androidId) {
        Log.i("AppsFlyer", "setAndroidIdData " + androidId);
    }

    public void startTracking(Application application, String devKey) {
        Log.i("AppsFlyer", "startTracking " + devKey);
    }

    /**
     * Only logs; the real SDK sends the event to AppsFlyer.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i("AppsFlyer", "trackEvent " + eventName + " " + values);
    }

    public void setCustomerUserId(String id) {
        Log.i("AppsFlyer", "setCustomerUserId " + id);
        AppsFlyerProperties.getInstance().values.put(AppsFlyerProperties.APP_USER_ID, id);
    }
}
