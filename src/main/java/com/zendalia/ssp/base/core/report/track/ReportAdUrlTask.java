/*
 * Sends one request to a caller-supplied URL with a caller-chosen request type, an empty body and
 * no extra headers, and asks the scheduler for the REPLACE_OLD launch mode.
 */
package com.zendalia.ssp.base.core.report.track;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.net.HttpURLConnection;

public class ReportAdUrlTask extends AbsNetTask {
    String url;
    public ReportAdUrlTask(ReqType reqType,String url) {
        super(reqType);
        this.url = url;
    }

    @Override
    protected String getUrl() throws Exception {
        return url;
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

    @Override
    public String getName() {
        // Every instance returns the same name, the simple class name.
        return getClass().getSimpleName();
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {

    }

}
