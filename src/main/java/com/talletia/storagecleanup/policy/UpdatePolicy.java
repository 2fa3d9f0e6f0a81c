/*
 * Rate-limits three background tasks. Each check reads the time its task last ran from the shared
 * GlobalSettings singleton. It allows a new run only once the matching interval has passed since
 * that time.
 */
package com.talletia.storagecleanup.policy;

import com.talletia.storagecleanup.provider.settings.GlobalSettings;

import java.util.concurrent.TimeUnit;

public class UpdatePolicy {
    public static final boolean NO_CACHE = false;

    private static final long TRASH_SCAN_INTERVAL = TimeUnit.MINUTES.toMillis(30);
    private static final long LARGE_FILE_SCAN_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    @Deprecated
    private static final long CHECK_RULES_VERSION_INTERVAL = TimeUnit.SECONDS.toMillis(1);

    public static boolean canScanTrash() {
        long lastTimestamps = GlobalSettings.getInstance().getLastFineTrashScanTimestamps();
        // The gap must be strictly greater than the interval. A call made exactly 30 minutes after
        // the stored time returns false, and one millisecond later it returns true.
        return System.currentTimeMillis() - lastTimestamps > TRASH_SCAN_INTERVAL;
    }

    public static boolean canScanLargeFile() {
        long lastTimestamps = GlobalSettings.getInstance().getLastScanLargeFileTimestamps();
        return System.currentTimeMillis() - lastTimestamps > LARGE_FILE_SCAN_INTERVAL;
    }

    public static boolean canCheckRulesVersion() {
        long lastTimestamps = GlobalSettings.getInstance().getLastCheckRulesVersionTimestamps();
        return System.currentTimeMillis() - lastTimestamps > CHECK_RULES_VERSION_INTERVAL;
    }
}
