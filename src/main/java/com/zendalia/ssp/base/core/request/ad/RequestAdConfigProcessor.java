/*
 * Fetches the ad configuration for one slot and package name through a RequestAdConfigTask and
 * reports it through a single IHttpListener callback. On success the response body is passed. A
 * network error or an error response both pass null, so the listener must treat null as failure.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;

public class RequestAdConfigProcessor extends AbsNetProcessor {

    IHttpListener iHttpListener;
    String mSlotId;
    String mPkgName;

    public RequestAdConfigProcessor(IHttpListener iHttpListener, String slotId, String pkgName) {
        this.iHttpListener = iHttpListener;
        this.mSlotId = slotId;
        this.mPkgName = pkgName;
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestAdConfigTask(AbsNetTask.ReqType.Get, mSlotId, mPkgName);
    }

    @Override public void onDataReceived(HttpResult result) throws Exception {
        // The body is forwarded as it is, even when it is empty.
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
