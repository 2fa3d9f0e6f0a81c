/*
 * Turns one report URL into a GET task through createNetTask. It then reduces the callbacks it
 * overrides to one answer for an IHttpListener: the response body, or null.
 */
package com.zendalia.ssp.base.core.report.track;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;

/**
 * Sends one report URL with GET and passes the body on; a failure reaches the listener as null.
 */
public class ReportAdUrlProcessor extends AbsNetProcessor {

    private String mUrl;
    private IHttpListener mListener;

    public ReportAdUrlProcessor(String url, IHttpListener listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new ReportAdUrlTask(AbsNetTask.ReqType.Get, mUrl);
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {
        // getString also gives the error body of an answer of 400 and up, so a non-null string
        // does not by itself mean the report succeeded.
        mListener.onReceive(result.getString());
    }

    @Override
    public void onAdStatusChange(int status) {
    }

    @Override
    public void onNetworkError() {
        // Both failures map to null, so the listener can't tell a lost connection from a failed
        // handling, and the error text and code are dropped.
        mListener.onReceive(null);
    }

    @Override
    public void onErrorReceived(String error, int code) {
        mListener.onReceive(null);
    }
}
