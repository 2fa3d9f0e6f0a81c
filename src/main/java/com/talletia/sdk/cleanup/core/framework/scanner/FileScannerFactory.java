/*
 * Builds a fresh FileScanner per call, so each scan has its own stop state and cancellation
 * signal.
 */
package com.talletia.sdk.cleanup.core.framework.scanner;

import android.content.Context;

public class FileScannerFactory {
    public static IFileScanner create(Context context, FileScanner.BaseScannerParams params) {
        return new FileScanner(context, params);
    }
}
