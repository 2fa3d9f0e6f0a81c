/*
 * Sends a close report for one ad slot and turns the reply into one of two listener callbacks:
 * onAdSendSuccess or onAdCloseSendError. process() checks the slot id and hands the rest of the
 * work to the base class. createNetTask supplies the CloseAdTask that builds the request. The
 * shared ErrorInfo record is filled in as the request goes: request time, slot id and app id when
 * it starts, return time on a failure, and the request_id once a reply is parsed.
 */
package com.zendalia.ssp.base.core.request.ad;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.listeners.AdCloseListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.utils.LogUtils;

import org.json.JSONObject;

public class CloseAdSendProcessor extends AbsNetProcessor {

    private AdCloseParameter mAdParameter;
    private AdCloseListener mListener;
    private ErrorInfo mErrorInfo;

    public CloseAdSendProcessor(AdCloseParameter param, ErrorInfo errorInfo,
            AdCloseListener listener) {
        this.mListener = listener;
        this.mAdParameter = param;
        this.mErrorInfo = errorInfo;
    }

    @Override
    public void onNetworkError() {
        // The return time is stamped before the error is passed on, so ErrorInfo records when the
        // failure came back.
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdError("网络异常", -1280);
    }

    @Override
    public void onErrorReceived(String errorMsg, int errorCode) {
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdError(errorMsg, errorCode);
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new CloseAdTask(mAdParameter);
    }

    @Override
    public void process() {
        // An empty or null slot id stops here with code -1281, so super.process() is skipped and
        // no ErrorInfo fields are set.
        if (TextUtils.isEmpty(mAdParameter.adSlotId)) {
            onAdError("广告 id 为空", -1281);
            return;
        }
        super.process();
        mErrorInfo.requestTime = System.currentTimeMillis();
        mErrorInfo.ad_slot_id = mAdParameter.adSlotId;
        mErrorInfo.app_id = mAdParameter.campaignId;
        LogUtils.i("广告开始请求:" + LogUtils.formatDate(mErrorInfo.requestTime));
    }

    /**
     * Every failure path ends here, and with no listener the error is dropped.
     */
    public void onAdError(String error, int code) {
        if (mListener != null) {
            mListener.onAdCloseSendError(error, code);
        }
    }

    @Override
    public void onAdStatusChange(int status) {
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {
        // An empty body is logged and reported to the listener through the error callback.
        if (TextUtils.isEmpty(result.getString())) {
            LogUtils.e("json 为空！");
            onErrorReceived("json 为空", -1280);
            return;
        }
        // A body that is not valid JSON, or that lacks request_id or error_code, throws
        // JSONException out of this method before any callback.
        JSONObject json = new JSONObject(result.getString());
        mErrorInfo.request_id = json.getString("request_id");
        int errorCode = json.getInt("error_code");
        // A non-zero error_code is reported with its own number as the code, e.g. 3 gives
        // "business_error_code:3" and code 3.
        if (errorCode != 0) {
            onAdError("business_error_code:" + errorCode, errorCode);
        } else {
            if (mListener != null) {
                mListener.onAdSendSuccess();
            }
        }
    }

}
