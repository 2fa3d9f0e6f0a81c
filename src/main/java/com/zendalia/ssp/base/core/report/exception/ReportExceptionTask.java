/*
 * Uploads every cached crash record in one POST request. run loads the cache before the base task
 * runs and returns without sending when nothing is cached. The records are wrapped as
 * {"exception":[...]}, with each stored string parsed back into a JSON object. Each call to getUrl
 * fills "SSP_SDK" into the URL template and appends the common parameters.
 */
package com.zendalia.ssp.base.core.report.exception;

import android.text.TextUtils;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

class ReportExceptionTask extends AbsNetTask {

    /**
     * Set by run before super.run, so getEntity relies on run having loaded it first.
     */
    private String mExceptionData;

    ReportExceptionTask() {
        super(ReqType.Post);
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected byte[] getEntity() {
        try {
            return mExceptionData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getUrl() throws Exception {
        return String.format(HttpUrlSetting.getReportExceptionUrl(), "SSP_SDK")
                + ParameterInfoProducer.appendCommonParameter();
    }

    @Override
    public void run() {
        mExceptionData = getExceptionData();
        // Both null and an empty string count as nothing to send.
        if (TextUtils.isEmpty(mExceptionData)) {
            LogUtils.w("没有异常日志上报");
            return;
        }
        super.run();
    }

    private String getExceptionData() {
        try {
            Map<String, String> params = ReportExceptionManager.getInstance()
                    .getExceptionCaches();
            // Null rather than an empty array, so an empty cache sends nothing.
            if (params.isEmpty())
                return null;
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object().key("exception").array();
            // Iteration follows the HashMap, so the records are not in _id order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each stored value must be a valid JSON object string. One bad record throws, the
                // whole batch returns null, and nothing is sent on that run.
                JSONObject obj = new JSONObject(entry.getValue());
                jsonStringer.value(obj);
            }
            jsonStringer.endArray().endObject();
            return jsonStringer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
