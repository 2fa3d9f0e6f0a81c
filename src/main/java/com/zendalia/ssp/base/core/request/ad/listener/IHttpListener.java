package com.zendalia.ssp.base.core.request.ad.listener;

/** Receives a response body; null means the request failed. */
public interface IHttpListener {
    void onReceive(String result);
}
