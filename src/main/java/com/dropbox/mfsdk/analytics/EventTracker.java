/*
 * Single shared instance whose track methods map SDK moments to fixed event names and forward them
 * to each available service. The login events use MFSdk.mContext, and the others use the caller's
 * context.
 */
package com.dropbox.mfsdk.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.MFContext;
import com.dropbox.mfsdk.MFSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.Map;

/**
 * Reports the SDK's events to Firebase, AppsFlyer and Facebook while statistics are on.
 */
public class EventTracker {
    /**
     * Set from outside this class; while null, only Firebase is skipped.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void trackLoginStart() {
        track(MFSdk.mContext, "login_start", null);
    }

    public void trackLoginSuccess() {
        track(MFSdk.mContext, "login", null);
    }

    public void trackNewUser(Context context) {
        track(context, "sign_up", null);
    }

    public void trackTutorialCompletion(Context context) {
        track(context, "tutorial_complete", null);
    }

    public void trackActive(Context context, String appKey) {
        // Only active_app carries a value map, and only AppsFlyer receives it; Firebase gets no
        // parameters for any event.
        track(context, "active_app", Collections.singletonMap("app_key", appKey));
    }

    private void track(Context context, String event, Map<String, Object> values) {
        // Checked first, so turning statistics off silences all three services at once.
        if (!MFContext.statisticsEnabled) {
            return;
        }
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, null);
        }
        // Before MFInit there is no context for AppsFlyer and Facebook.
        if (context != null) {
            AppsFlyerLib.getInstance().trackEvent(context, event, values);
            // Builds a new logger on each call, bound to MFContext.fbAppId.
            AppEventsLogger.newLogger(context, MFContext.fbAppId).logEvent(event);
        }
    }
}
