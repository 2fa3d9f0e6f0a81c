/*
 * Declares a full-screen video ad: readiness check, orientation setting, showing on an activity,
 * and access to the origin.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;

public interface FullScreenVideoAd {
    boolean isVideoReady();

    void showFullScreenVideoAd(Activity activity);

    void setmOrientation(int mOrientation);

    Object getOrigin();
}
