/*
 * A POST task that sends a prebuilt body, encoded as UTF-8, to a fixed URL and adds no extra
 * headers.
 */
package com.zendalia.ssp.base.core.report.error;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

class ReportErrorTask extends AbsNetTask {

    private String mUrl;
    private String mEntity;

    ReportErrorTask(String url, String entity){
        super(ReqType.Post);
        this.mUrl = url;
        this.mEntity = entity;
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {

    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.ADD_NEW;
    }

    @Override
    protected byte[] getEntity() {
        try {
            // Every Java platform must support UTF-8, so the catch is there only to satisfy the
            // checked exception.
            return mEntity.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getUrl() throws Exception {
        return mUrl;
    }

    @Override
    public String getName() {
        // The simple class name is returned, so every instance of this task reports the same name.
        return this.getClass().getSimpleName();
    }
}
