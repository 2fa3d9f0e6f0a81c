/*
 * Pairs an int progress value with a TrashEntity in a plain mutable holder whose toString prints
 * both fields.
 */
package com.talletia.storagecleanup.trash;

import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;

public class ScanProgressData {
    public int progress;
    public TrashEntity trashEntity;

    public ScanProgressData(int progress, TrashEntity trashEntity) {
        this.progress = progress;
        this.trashEntity = trashEntity;
    }

    @Override
    public String toString() {
        return "ScanProgressData{" +
                "progress=" + progress +
                ", trashEntity=" + trashEntity +
                '}';
    }
}
