/*
 * Fetches a caller-supplied URL with a GET RequestUrlTask and reports the outcome through one
 * IHttpListener callback. The body text is passed on success, and null on either a network error
 * or an error response. The listener therefore cannot tell those two failures apart, and an empty
 * body arrives as it is.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;

public class RequestUrlProcessor extends AbsNetProcessor {

    IHttpListener iHttpListener;
    String url;

    public RequestUrlProcessor(String url, IHttpListener iHttpListener) {
        this.url = url;
        this.iHttpListener = iHttpListener;
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestUrlTask(AbsNetTask.ReqType.Get, url);
    }

    @Override public void onDataReceived(HttpResult result) throws Exception {
        iHttpListener.onReceive(result.getString());
    }

    @Override public void onAdStatusChange(int status) {

    }

    @Override public void onNetworkError() {
        iHttpListener.onReceive(null);
    }

    @Override public void onErrorReceived(String error, int code) {
        iHttpListener.onReceive(null);
    }
}
