/*
 * Reads the tablet feature flag once when the class loads, with false as the default. It logs the
 * value and then returns the cached result, so later changes are not seen.
 */
package com.talletia.storagecleanup.utils;

import android.util.Log;

public class ZteFeatureUtil {
    private static final String TAG = "ZteFeatureUtil";

    private static boolean ZTE_TABLET_ENABLE;

    static {
        boolean tmp = LocalFeature.getBoolean("ZTE_TABLET_ENABLE", false);
        Log.d(TAG, "ZTE_TABLET_ENABLE: result = " + tmp);
        ZTE_TABLET_ENABLE = tmp;
    }

    public static boolean isZteTabletEnable() {
        return ZTE_TABLET_ENABLE;
    }
}
