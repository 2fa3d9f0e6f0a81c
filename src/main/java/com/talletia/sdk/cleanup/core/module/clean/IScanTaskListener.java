package com.talletia.sdk.cleanup.core.module.clean;

/**
 * 垃圾扫描任务回调
 *
 *
 */
public interface IScanTaskListener {
    /**
     * 扫描任务启动
     */
    void onScanStarted();

    /**
     * 扫描目录变化
     *
     * @param path     当前扫描路径
     * @param progress 扫描进度
     */
    void onDirectoryChange(String path, int progress);

    /**
     * 发现垃圾文件回调
     */
    void onRubbishFound(TrashEntity trashEntity);

    /**
     * 扫描完成
     *
     * @param trashHolder
     */
    void onScanFinished(TrashHolder trashHolder);

    /**
     * 扫描失败
     *
     * @param errorCode 错误码
     */
    void onScanError(int errorCode, TrashHolder trashHolder);

    /**
     * Like onScanError, this passes a TrashHolder, which may hold the items collected before the
     * scan was cancelled.
     */
    void onScanCanceled(TrashHolder trashHolder);
}
