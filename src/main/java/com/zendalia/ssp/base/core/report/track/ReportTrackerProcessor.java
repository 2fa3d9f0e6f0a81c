/*
 * Drives one ReportTrackerTask and reacts to the result of each URL it sends. A code below 300
 * deletes that URL's stored row, and any failure clears isSuccess for the whole run. When the
 * task's last request finishes, a fully successful run notifies the listener. A live run, as
 * opposed to a history replay, then starts ReportTrackerManager's cache replay.
 */
package com.zendalia.ssp.base.core.report.track;

import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.error.ReportErrorManager;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.LogUtils;

import java.util.Set;

class ReportTrackerProcessor extends AbsNetProcessor {

    private ReportTrackerTask mTask;
    private TrackerTaskListener mListener;
    /**
     * Starts true and only ever turns false, so one failed URL in a set keeps the listener from
     * being called.
     */
    private boolean isSuccess = true;
    private boolean isReportHistory; // 是否为历史缓存上报

    ReportTrackerProcessor(Set<String> tracks, TrackerTaskListener listener, boolean isReportHistory) {
        this.mListener = listener;
        this.isReportHistory = isReportHistory;
        mTask = new ReportTrackerTask(tracks);
    }

    ReportTrackerProcessor(Set<String> tracks, TrackerTaskListener listener, boolean isReportHistory,boolean isAdhub) {
        this.mListener = listener;
        this.isReportHistory = isReportHistory;
        mTask = new ReportTrackerTask(tracks,isAdhub);
    }

    /**
     * The first flag goes to the task as its insert-before-send switch; the second is this
     * processor's history flag.
     */
    ReportTrackerProcessor(boolean isReportHistory, Set<DnsBean> dnsBeans, TrackerTaskListener listener, boolean isReportHistory2) {
        this.mListener = listener;
        this.isReportHistory = isReportHistory2;
        mTask = new ReportTrackerTask(isReportHistory, dnsBeans);
    }

    public void setReqType(AbsNetTask.ReqType reqType) {
        if (mTask != null) {
            mTask.setReqType(reqType);
        }
    }

    public void setEntity(byte[] entity) {
        if (mTask != null) {
            mTask.setEntity(entity);
        }
    }
    public void setIsGzip(boolean isgzip) {
        mTask.setIsGzip(isgzip);
    }

    @Override
    protected AbsNetTask createNetTask() {
        return mTask;
    }

    @Override
    public void onDataReceived(HttpResult date) throws Exception {
        int code = date.getCode();
        LogUtils.e("监播发送结果 ,   httpCode：" + code + " , URL：" + mTask.getUrl());
        // Rows of failed sends are kept so a later cache replay can resend them.
        if (code < 300) {
            isSuccess &= true;
            ReportTrackerManager.getInstance().deletebyId(mTask.getId());
        } else {
            LogUtils.e("  httpCode：" + code);
            isSuccess = false;
        }
        // With three URLs the first two responses return here, and only the third reaches the
        // listener and replay steps.
        if (!mTask.isLastRequest()) return;
        if (isSuccess) {
            onTrackersReturn();
        }
        if (!isReportHistory) {
            ReportTrackerManager.getInstance().reportTrackerCache();
        }
    }

    @Override
    public void onErrorReceived(String data, int code) {
        // Reported with error type -11; a failed last request of a live run still triggers the
        // cache replay.
        reportError(-11, "监播发送失败, error_msg : " + data + "  \nURL：" + mTask.getUrl());
        isSuccess = false;
        if (!isReportHistory) {
            if (mTask.isLastRequest()) {
                ReportTrackerManager.getInstance().reportTrackerCache();
            }
        }
    }

    @Override
    public void onNetworkError() {
        // Unlike the other failure paths, this neither reports an error nor starts the cache
        // replay.
        isSuccess = false;
    }

    private void onTrackersReturn() {
        if (mListener == null) return;
        mListener.onTrackersReturn();
    }

    @Override
    public void onAdStatusChange(int code) {
    }

    private void reportError(int errorType, String errorMsg) {
        ErrorInfo errorInfo = new ErrorInfo();
        ReportErrorManager.getInstance().reportError(errorInfo, errorType, errorMsg);
    }

}
