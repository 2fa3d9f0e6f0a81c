/*
 * Describes the GET request for the host mapping. The URL is the configured base address followed
 * by the common parameters, the body is empty, and no extra headers are added.
 */
package com.zendalia.ssp.base.core.request.host;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

class RequestIpTask extends AbsNetTask {
	RequestIpTask() {
		super(ReqType.Get);
	}

	@Override
    protected String getUrl() throws Exception {
        try {
            StringBuffer urlBuffer = new StringBuffer(HttpUrlSetting.getRequestIpUrl());
            urlBuffer.append(ParameterInfoProducer.appendCommonParameter());
            return urlBuffer.toString();
        } catch (UnsupportedEncodingException e) {
            // If the parameters fail to encode, the method returns an empty URL instead of
            // throwing.
            e.printStackTrace();
        }
        return "";
    }
	
	@Override
	public ITask.LaunchMode getLaunchMode() {
		return ITask.LaunchMode.ADD_NEW;
	}
	
	@Override
	public String getName() {
		// For this class the name is "RequestIpTask".
		return this.getClass().getSimpleName();
	}

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {

    }
}
