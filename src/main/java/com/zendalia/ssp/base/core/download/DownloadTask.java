/*
 * Describes a plain GET request for one DownloadItem's download URL, with no extra headers and an
 * empty request body. The task is named by its simple class name and launched in ADD_NEW mode.
 */
package com.zendalia.ssp.base.core.download;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.net.HttpURLConnection;

class DownloadTask extends AbsNetTask {
    private DownloadItem downloadItem;

    DownloadTask(DownloadItem item) {
        super(ReqType.Get);
        downloadItem = item;
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        // ADD_NEW is returned for every instance, whatever the item.
        return ITask.LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected String getUrl() throws Exception {
        return downloadItem.getDownLoadUrl();
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }
}
