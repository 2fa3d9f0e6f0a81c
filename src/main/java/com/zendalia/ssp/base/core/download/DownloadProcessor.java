/*
 * Connects one DownloadItem to the AbsNetProcessor network flow. createNetTask builds a
 * DownloadTask for the item, and server or network errors come back through the error callbacks.
 * The private helpers update the item's state and pass events to an optional DownloadListener,
 * each checking for a null listener first.
 */
package com.zendalia.ssp.base.core.download;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.listener.DownloadListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;

public class DownloadProcessor extends AbsNetProcessor {
    private DownloadItem mItem;
    private DownloadListener mListener;

    DownloadProcessor(DownloadItem item) {
        mItem = item;
    }

    public void setListener(DownloadListener listener) {
        mListener = listener;
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new DownloadTask(mItem);
    }

    @Override
    public void onAdStatusChange(int status) {
    }

    @Override
    public void onDataReceived(HttpResult ret) throws Exception {
    }

    @Override
    public void onErrorReceived(String errMsg, int errCode) {
        LogUtils.e("----- onErrorReceived -----");
        LogUtils.e("----- eroCode : " + errCode);
        LogUtils.e("----- eroMsg : " + errMsg);
        // Both error callbacks pass code -8, so only errMsg tells a server error apart from a
        // network failure.
        onError(-8, errMsg);
    }

    @Override
    public void onNetworkError() {
        // Network failures are reported through the same error path as server errors.
        LogUtils.e("----- onNetworkError -----");
        onError(-8, "network error");
    }

    private void onFinish(DownloadItem item) {
        // The state is set before the listener runs, so the listener already sees STATE_FINISH on
        // the item.
        item.setCurrentState(DownloadItem.STATE_FINISH);
        if (mListener != null)
            mListener.onFinish(item);
    }

    private void onProcessing(DownloadItem item) {
        if (mListener != null)
            mListener.onProcessing(item);
    }

    private void onStart(DownloadItem item) {
        if (mListener != null)
            mListener.onStart(item);
    }

    private void onStop(DownloadItem item) {
        if (mListener != null)
            mListener.onStop(item);
    }

    private void onError(int errCode, String errMsg) {
        // Always reports mItem, the item given to the constructor, and marks it STATE_ERROR before
        // notifying.
        mItem.setCurrentState(DownloadItem.STATE_ERROR);
        if (mListener != null)
            mListener.onError(mItem, errCode, errMsg);
    }
}
