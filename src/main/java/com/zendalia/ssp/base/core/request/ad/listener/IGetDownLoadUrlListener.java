package com.zendalia.ssp.base.core.request.ad.listener;

/** Receives the download URL of an ad; null when there is none. */
public interface IGetDownLoadUrlListener {
    void onReceive(String url);
}
