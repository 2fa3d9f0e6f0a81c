/*
 * Callback receiving a scan result together with an integer type code.
 */
package com.talletia.storagecleanup.largefile;

import com.talletia.sdk.cleanup.core.module.spacemanager.FileScanResult;

public interface ScanListener {
    public void onDataChanged(int type, FileScanResult changedData);
}
