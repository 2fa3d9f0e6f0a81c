/*
 * Wraps android.util.Log, prefixing every tag with "CleanupSdk_". Info and error messages are
 * always written; debug messages only when RuntimeConfig has logging enabled. For example, tag
 * "CleanupSdkContext" logs as "CleanupSdk_CleanupSdkContext".
 */
package com.talletia.sdk.cleanup.common;

import android.util.Log;

public class Zlog {
    private static final String LOG_PREFIX = "CleanupSdk";

    /**
     * 
     * level info
     */
    public static void i(String tag, String msg) {
        Log.i(LOG_PREFIX + "_" + tag, msg);
    }

    /**
     * 
     * level debug
     */
    public static void d(String tag, String msg) {
        // The flag is read on each call, so setLogEnabled takes effect immediately.
        if (RuntimeConfig.isLogEnabled()) {
            Log.d(LOG_PREFIX + "_" + tag, msg);
        }
    }

    /**
     * 
     * level error
     */
    public static void e(String tag, String msg, Exception e) {
        Log.e(LOG_PREFIX + "_" + tag, msg, e);
    }

    /**
     * 
     * level error
     */
    public static void e(String tag, String msg) {
        Log.e(LOG_PREFIX + "_" + tag, msg);
    }

}
