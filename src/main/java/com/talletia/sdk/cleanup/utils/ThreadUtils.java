/*
 * Gives a new Handler on each call; work posted to it runs on the main thread.
 */
package com.talletia.sdk.cleanup.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    public static Handler getUiThreadHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
