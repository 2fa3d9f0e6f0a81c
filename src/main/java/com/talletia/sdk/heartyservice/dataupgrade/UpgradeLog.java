/*
 * Android logging for the upgrade code with LOG_PREFIX put before each tag, so the tag "Parser"
 * logs as HeartyService_Parser.
 */
package com.talletia.sdk.heartyservice.dataupgrade;

import android.util.Log;

public class UpgradeLog {
    private static final String LOG_PREFIX = "HeartyService_";

    public static void i(String tag, String msg) {
        Log.i(LOG_PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(LOG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(LOG_PREFIX + tag, msg);
    }
}
