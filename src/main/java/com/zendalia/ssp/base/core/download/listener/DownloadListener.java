/*
 * Callbacks for the course of one download (start, progress, finish, stop, and an error with a
 * numeric code and message), each given its DownloadItem.
 */
package com.zendalia.ssp.base.core.download.listener;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;

/** The steps of one download. */
public interface DownloadListener {
    void onStart(DownloadItem item);

    void onProcessing(DownloadItem item);

    void onFinish(DownloadItem item);

    void onStop(DownloadItem item);

    void onError(DownloadItem item, int errCode, String errMsg);
}
