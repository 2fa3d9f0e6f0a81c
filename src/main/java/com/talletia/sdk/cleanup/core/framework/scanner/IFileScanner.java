package com.talletia.sdk.cleanup.core.framework.scanner;

public interface IFileScanner {
    /**
     * Blocks until the scan ends. Returns 0 on success, -1 on failure and -2 when stopped.
     */
    int scan(IFileScannerListener listener);

    void stop();
}
