/*
 * Package-private wrapper that reaches FirebaseAnalytics through the application context from
 * MainApp. init, setAnalyticsCollectionEnabled and sendEvent do nothing when that context is null.
 * sendEvent turns a UserEvent into a Bundle and logs it under the event's name. clearCookies uses
 * the context it is given, turns collection off, then resets stored analytics data.
 */
package com.talletia.storagecleanup.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talletia.storagecleanup.MainApp;

class FirebaseAnalyticsCompat {
    private static final String TAG = "FirebaseAnalyticsCleanup";

    public static void init() {

        Context context = MainApp.getContext();
        if (context != null) {
            // Called only to create the FirebaseAnalytics instance early; the returned object is
            // discarded.
            FirebaseAnalytics.getInstance(context);
        }
    }

    public static void setAnalyticsCollectionEnabled(boolean checked) {
        Log.d(TAG, "setAnalyticsCollectionEnabled checked=" + checked);
        Context context = MainApp.getContext();
        if (context != null) {
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(checked);
        }
    }

    public static void sendEvent(UserEvent event) {
        Context context = MainApp.getContext();
        if (context != null && event != null) {
            Bundle bundle = event.getBundle();
            // getBundle includes event_name because that field carries @SerializedName, so without
            // this removal the name would also travel as a parameter. Example: AppStartup yields
            // {event_name=app_startup}, which becomes logEvent("app_startup", {}).
            if (bundle.containsKey(UserEvent.EVENT_NAME)) {
                //the event name is passed to logEvent separately
                bundle.remove(UserEvent.EVENT_NAME);
            }
            FirebaseAnalytics.getInstance(context).logEvent(event.getEventName(), bundle);
        }
    }

    public static void clearCookies(Context context){
        Log.d(TAG, "clearCookies in");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // Collection is switched off before the reset so nothing new is gathered after the data is
        // cleared.
        analytics.setAnalyticsCollectionEnabled(false);
        analytics.resetAnalyticsData();
    }
}
