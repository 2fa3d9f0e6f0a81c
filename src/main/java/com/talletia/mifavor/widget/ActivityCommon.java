package com.talletia.mifavor.widget;

import android.app.Activity;

/**
 * The set-up that the library's activities share, called from their onCreate and onDestroy.
 * This host has no system-wide look to apply, so both hooks are empty.
 */
public class ActivityCommon {

    public ActivityCommon(Activity activity) {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
