/*
 * Builds the GET URL for an ad request. AdRequest.getParams serializes the AdParameter, and
 * KeyUtil.encryptAES encrypts it with CuidUtils.getCuid() as first argument. The URL-encoded
 * result fills the single placeholder of the request-ad URL template, and the common parameters
 * are appended. RequestAdProcessor creates one of these per request.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdRequest;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

class RequestAdTask extends AbsNetTask {

    // 当前广告请求的参数信息
    private AdParameter parameter;

    RequestAdTask(AdParameter adParameter) {
        super(ReqType.Get);
        this.parameter = adParameter;
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

    @Override
    protected String getUrl() throws UnsupportedEncodingException {
        String encrypted = "";
        try {
            // The parameters are logged in plain form before encryption. If building or encrypting
            // fails, the trace is printed and an empty URL is returned.
            String params = AdRequest.getParams(parameter);
            LogUtils.i("RequestAdTask params:" + params);
            encrypted = KeyUtil.encryptAES(CuidUtils.getCuid(),
                    params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return String.format(HttpUrlSetting.getRequestAdUrl(),
                URLEncoder.encode(encrypted, "UTF-8"))
                + ParameterInfoProducer.appendCommonParameter();
    }

    @Override
    public String getName() {
        // The name carries the slot id, e.g. "RequestAdTask  :  42".
        return getClass().getSimpleName() + "  :  " + parameter.adSlotId;
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {
    }

}
