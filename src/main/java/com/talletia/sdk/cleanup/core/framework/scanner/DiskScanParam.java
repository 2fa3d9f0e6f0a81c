package com.talletia.sdk.cleanup.core.framework.scanner;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Walks the scanning paths on disk, or with the DB cache on, scans through ScanHelper.
 */
public class DiskScanParam extends FileScanner.BaseScannerParams {
    public Set<String> scanningPaths = new HashSet<>();
    long maxScanTime = TimeUnit.MINUTES.toMillis(1);
    boolean useDbCache;

    public void setMaxScanTime(long maxScanTime) {
        this.maxScanTime = maxScanTime;
    }

    public void setUseDbCache(boolean useDbCache) {
        this.useDbCache = useDbCache;
    }
}
