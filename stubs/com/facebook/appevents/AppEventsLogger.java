// Stand-in for the Facebook SDK's event logger: logs each call.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    /**
     * Only logs; the real logger uploads events to Facebook.
     */
    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", applicationId + " logEvent " + eventName);
    }

    public static void setUserID(String userId) {
        Log.i("AppEventsLogger", "setUserID " + userId);
    }
}
