package com.zendalia.ssp.base.core.frame.net;

import com.zendalia.ssp.base.core.frame.net.http.HttpResult;

/**
 * What an AbsNetTask reports: the server's answer whatever its HTTP code, an error while handling
 * it, a failed connection, and the request's progress (0 connect start, 1 connect end, 2 read
 * start, 3 read end).
 */
public interface NetTaskListener {

    void onDataReceived(HttpResult result) throws Exception;

    void onErrorReceived(String errorMsg, int errorCode);

    void onNetworkError();

    void onAdStatusChange(int status);
}
