/*
 * Sends one serialized error report to the report URL and falls back to the local cache when it
 * cannot. The URL is built once, with the common parameters appended. A 200 reply carries switch
 * and filter settings, which are passed to ReportErrorManager.saveEroSwitch. Any other status, an
 * error callback or a network failure stores the same JSON through addEroHistory.
 */
package com.zendalia.ssp.base.core.report.error;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;

import java.io.UnsupportedEncodingException;

public class ReportErrorProcessor extends AbsNetProcessor {

    private String mUrl;
    private String mJsonData;

    ReportErrorProcessor(String jsonData) {
        mJsonData = jsonData;
        try {
            mUrl = HttpUrlSetting.getReportErrorUrl() + ParameterInfoProducer.appendCommonParameter();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new ReportErrorTask(mUrl, mJsonData);
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {

        if (result.getCode() != 200) {//错误码 上报接口.
            ReportErrorManager.getInstance().addEroHistory(mJsonData);
            return;
        }

        String response = result.getString();
        ReportErrorManager.getInstance().saveEroSwitch(response);
    }

    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {
        ReportErrorManager.getInstance().addEroHistory(mJsonData);
    }

    @Override
    public void onNetworkError() {
        ReportErrorManager.getInstance().addEroHistory(mJsonData);
    }

    @Override
    public void process() {
        // The static switch is checked at send time. A server reply that turns it off stops later
        // reports without rebuilding any processor.
        if (!ReportErrorManager.sErrorSwitch) return;
        super.process();
    }

    @Override
    public void onAdStatusChange(int status) {
    }

}
