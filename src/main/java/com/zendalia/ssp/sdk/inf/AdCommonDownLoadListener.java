package com.zendalia.ssp.sdk.inf;

/**
 * Ad广告下载事件的状态的回调类
 */
public interface AdCommonDownLoadListener {

    /**
     * 已安装
     */
    void onInstalled();

    /**
     * 下载开始
     */
    void onDownloadStarted();

    /**
     * 下载进度update
     */
    void onProgressUpdate(String packageName);

    /**
     * 下载 完成
     */
    void onDownloadFinished();

    /**
     * 未安装
     */
    void onIdle();

    /**
     * 下载失败
     */
    void onDownloadFailed(String packageName, int errorCode);

    /**
     * 已暂停
     */
    void onPaused(String packageName);

}
