/*
 * Holds the timing and file counters of one scan and writes them to the log as a single line.
 */
package com.talletia.sdk.cleanup.core.framework;

import com.talletia.sdk.cleanup.common.Zlog;

import java.util.Locale;

public class CleanupStats {

    private static final String TAG = "CleanupStats";

    public long startTimeMillis;
    public long endTimeMillis;

    public long fileScannedTotal;
    public long fileScannedFoundCount;

    public void dump(String taskType) {
        long consumedTime = endTimeMillis - startTimeMillis;
        Zlog.e(TAG, taskType + ": CONSUMED TIME (H:M:S:MM): " + formatDateTime(consumedTime) +
                " FILES (FOUND/TOTAL): "
                + fileScannedFoundCount +  "/" + fileScannedTotal);
    }

    /**
     * For 3725042 ms: 42 ms, 3725 s % 60 = 5 s, 62 min % 60 = 2, 1 hour, giving "01:02:05.42";
     * milliseconds are not zero-padded, and whole days are dropped by the % 24.
     */
    public static String formatDateTime(long millis) {
        long millisP = millis % 1000;
        long sec = millis /1000 % 60;
        long min = millis /(60 * 1000) % 60;
        long hour = millis /(60 * 60 * 1000) % 24;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", hour, min, sec, millisP);
    }
}
