/*
 * Decides whether a crash-log upload may run and handles its outcome. process passes two gates
 * before it starts the network task: isReportCrashLog, and a 24-hour interval measured from the
 * last successful upload. Success records that time and empties the exception cache. Errors only
 * log, so the cached records stay for a later attempt.
 */
package com.zendalia.ssp.base.core.report.exception;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

class ReportExceptionProcessor extends AbsNetProcessor {

    @Override
    public void onDataReceived(HttpResult result) throws Exception {
        LogUtils.d("上传崩溃日志成功");
        // The timestamp is written before the cache is cleared. It is the value the 24-hour gate
        // in process compares against.
        Utils.getSp().edit().putLong(ReportExceptionManager.REPORT_EXCEPTION_LAST_TIME, System.currentTimeMillis()).commit();
        ReportExceptionManager.getInstance().removeExceptionCaches();
    }

    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {
        LogUtils.e("上传崩溃日志失败" + "   eroCode   :  " + eroCode + "    eroMsg   ：  " + eroMsg);
    }

    @Override
    public void onNetworkError() {
        LogUtils.e("上传崩溃日志  网络错误");
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new ReportExceptionTask();
    }

    private boolean isReportCrashLog(){
        return false;
    }

    @Override
    public void process() {

        if (!isReportCrashLog()) return;

        if (!Utils.checkIntervalTime(ReportExceptionManager.REPORT_EXCEPTION_LAST_TIME,
                ReportExceptionManager.REPORT_EXCEPTION_INTERVAL, 0L)) {
            LogUtils.w("距离上次发送时间未达到24小时，中断上报");
            return;
        }
        super.process();
    }

    @Override
    public void onAdStatusChange(int status) {
    }

}
