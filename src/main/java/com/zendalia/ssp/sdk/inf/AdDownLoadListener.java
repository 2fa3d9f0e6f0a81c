/*
 * Callbacks reporting a keyed download's total and current size, its success, its error code with
 * message, and its install.
 */
package com.zendalia.ssp.sdk.inf;

/**
 * Ad广告下载监听类
 */
public interface AdDownLoadListener {
    void onDownloadProcess(String key, long totalSize, long currentSize);

    void onDownloadSuccess(String key);

    void onDownLoadError(String key, int code, String error);

    void onInstallSuccess(String key);
}
