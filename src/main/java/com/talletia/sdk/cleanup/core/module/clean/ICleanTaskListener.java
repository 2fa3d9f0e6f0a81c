/*
 * Callbacks a clean task reports through: start, progress with a count and the current path,
 * finish, error code, and cancel.
 */
package com.talletia.sdk.cleanup.core.module.clean;

/**
 * 清理任务回调
 *
 *
 */
public interface ICleanTaskListener {
    void onCleanStarted();

    void onCleanProcessChange(int cleanCount, String absolutePath);

    void onCleanFinished();

    void onCleanError(int errorCode);

    void onCleanCanceled();
}
