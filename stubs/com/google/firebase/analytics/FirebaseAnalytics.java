/*
 * Stand-in for Google's Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics).
 * Google's analytics service cannot run here (no Google services, no project configuration), so
 * this class holds only the members the app calls. It sends nothing anywhere: it writes each call
 * to the log, which keeps the calls working. The app reaches it only when analytics_enabled is
 * true, and the shipped value is false.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
        public static final String VIEW_ITEM = "view_item";

        private Event() {
        }
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }

    private static FirebaseAnalytics instance;

    /**
     * The context is ignored; one instance is made on the first call and returned to every caller
     * after it.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    private FirebaseAnalytics() {
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent: " + name + " " + params);
    }

    /**
     * The activity and screenClassOverride arguments are ignored.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "setCurrentScreen: " + screenName);
    }
}
