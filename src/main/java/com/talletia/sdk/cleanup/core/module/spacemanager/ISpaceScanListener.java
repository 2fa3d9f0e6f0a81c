package com.talletia.sdk.cleanup.core.module.spacemanager;

/**
 * Results of the space manager's scans. onFinish carries a List of FileMedia for photo, video and
 * audio scans, a FileScanResult for big-file scans and a List of FileMedia groups for similar
 * photos; code 0 is success.
 */
public interface ISpaceScanListener {
    void onStart();

    void onProgressChanged(int progress);

    void onFound(Object userData);

    void onFinish(int code, Object userData);

    void onCancelFinished();
}
