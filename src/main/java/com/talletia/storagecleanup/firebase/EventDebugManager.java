/*
 * Front door for analytics. It initializes the Firebase wrapper and toggles collection. It
 * forwards events only when the user has agreed to the user-experience setting, and it logs event
 * contents on eng and userdebug builds.
 */
package com.talletia.storagecleanup.firebase;

import android.os.Build;
import android.util.Log;

import com.talletia.storagecleanup.provider.settings.GlobalSettings;

public class EventDebugManager {
    public static final String TAG = "Cleanup_EventDebugManager";

    /**
     * True only on eng or userdebug builds, so user (release) builds skip the verbose bundle log
     * below.
     */
    public static final boolean DBG = ("eng".equals(Build.TYPE) ||"userdebug".equals(Build.TYPE));

    public static void init() {
        FirebaseAnalyticsCompat.init();
    }

    public static void setAnalyticsCollectionEnabled(boolean checked) {
        Log.d(TAG, "setAnalyticsCollectionEnabled checked=" + checked);
        FirebaseAnalyticsCompat.setAnalyticsCollectionEnabled(checked);
    }

    public static void sendEvent(UserEvent event) {
        if (event == null) {
            Log.i(TAG, "null event");
            return;
        }

        // Consent gate: the event is dropped here before reaching Firebase. This check is separate
        // from the collection flag set through setAnalyticsCollectionEnabled.
        if (!GlobalSettings.getInstance().isAgreeUserExperience()) {
            Log.i(TAG, "Not allowed");
            return;
        }

        if (DBG) {
            Log.d(TAG, "sendEvent " + event.getEventName() + "==> bundle=" + event.getBundle());
        }
        FirebaseAnalyticsCompat.sendEvent(event);
    }
}
