/*
 * Wraps a caller-supplied URL as a network task with the chosen request type, no extra headers and
 * an empty body. getUrl returns the URL unchanged, so any encoding has to be done by the caller.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.net.HttpURLConnection;

public class RequestUrlTask extends AbsNetTask {

    String url;

    public RequestUrlTask(ReqType reqType, String url) {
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
        return this.getClass().getSimpleName();
    }

    @Override protected void onAddHeaders(HttpURLConnection conn) {

    }

    @Override protected byte[] getEntity() {
        return new byte[0];
    }

}
