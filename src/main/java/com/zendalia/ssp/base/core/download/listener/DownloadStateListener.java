package com.zendalia.ssp.base.core.download.listener;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;

/** What becomes of an app an ad downloads: started, progress, downloaded, failed, installed, opened. */
public interface DownloadStateListener {
    void onDownloadStart(DownloadItem item);

    void onProgress(String progress);

    void onDownloaded(DownloadItem item);

    void onDownloadError(DownloadItem item, int errorCode, String msg);

    void onInstalled(DownloadItem item);

    void onOpened(DownloadItem item);
}
