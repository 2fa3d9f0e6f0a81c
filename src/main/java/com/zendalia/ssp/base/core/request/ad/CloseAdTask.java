/*
 * Builds the GET request that carries a close report. AdCloseRequest.getParams serializes the
 * close parameters, and KeyUtil.encryptAES encrypts them with CuidUtils.getCuid() as its first
 * argument. The result is URL-encoded into the close-send URL template, and the common parameters
 * are appended.
 */
package com.zendalia.ssp.base.core.request.ad;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseRequest;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

class CloseAdTask extends AbsNetTask {

    private AdCloseParameter parameter;

    CloseAdTask(AdCloseParameter param) {
        super(ReqType.Get);
        this.parameter = param;
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {
    }

    @Override
    protected byte[] getEntity() {
        // A GET request sends no body, so the entity is empty.
        return new byte[0];
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

    @Override
    protected String getUrl() throws UnsupportedEncodingException {
        String encrypted = "";
        // If building or encrypting the parameters throws, the trace is printed and an empty URL
        // is returned instead of the exception propagating.
        try {
            encrypted = KeyUtil.encryptAES(CuidUtils.getCuid(),
                    AdCloseRequest.getParams(parameter));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // format gets one argument, so the template's placeholder receives the encoded ciphertext.
        // URL encoding turns characters such as +, / and = into %2B, %2F and %3D for the query
        // string.
        return String.format(HttpUrlSetting.getAdCloseSendUrl(),
                URLEncoder.encode(encrypted, "UTF-8"))
                + ParameterInfoProducer.appendCommonParameter();
    }

    @Override
    public String getName() {
        // The name carries the slot id, e.g. "CloseAdTask  :  123".
        return getClass().getSimpleName() + "  :  " + parameter.adSlotId;
    }

}
