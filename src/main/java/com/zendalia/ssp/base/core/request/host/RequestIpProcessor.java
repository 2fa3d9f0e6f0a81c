/*
 * Loads the host mapping cached in SharedPreferences into RequestIpManager and, when the stored
 * refresh interval has elapsed, also asks the server for a fresh one. A parsed response has its
 * mapping, interval and receive time committed together, and then the mapping is pushed into the
 * manager. Error callbacks only log, so the cached mapping stays in use.
 */
package com.zendalia.ssp.base.core.request.host;

import android.content.SharedPreferences;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请ip地址的处理器
 */
class RequestIpProcessor extends AbsNetProcessor {

    private SharedPreferences mPreferences;

    RequestIpProcessor() {
        mPreferences = Utils.getSp();
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestIpTask();
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {
        try {
            // The response must hold a "mapping" object and an "interval" number. If either is
            // missing, the JSONException skips both the save and the manager update, so the old
            // cache remains.
            JSONObject jsonObject = new JSONObject(result.getString());
            String mapping = jsonObject.getJSONObject("mapping").toString();
            // The server interval is in seconds, so 3600 becomes 3,600,000 ms.
            long interval = jsonObject.getLong("interval") * 1000;
            // commit writes synchronously, so the values are stored before the manager is updated.
            mPreferences.edit()
                    .putString(RequestIpManager.HOST_KEY, mapping)
                    .putLong(RequestIpManager.HOST_INTERVAL, interval)
                    .putLong(RequestIpManager.HOST_LAST_REQUEST, System.currentTimeMillis())
                    .commit();
            RequestIpManager.getInstance().setHostData(mapping);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {
        LogUtils.e("----- onErrorReceived -----");
        LogUtils.e("----- eroCode : " + eroCode);
        LogUtils.e("----- eroMsg : " + eroMsg);
    }

    @Override
    public void onNetworkError() {
        LogUtils.e("----- onNetworkError -----");
    }

    @Override
    public void process() {
        // Uses the stored interval, or one day if none was saved. The cached mapping is loaded
        // in either case, before any request.
        boolean intervalPassed = Utils.checkIntervalTime(RequestIpManager.HOST_LAST_REQUEST,
                mPreferences.getLong(RequestIpManager.HOST_INTERVAL, RequestIpManager.HOST_DEFAULT_INTERVAL),
                0);

        if (intervalPassed) {
            RequestIpManager.getInstance().setHostData(mPreferences.getString(RequestIpManager.HOST_KEY, null));
            // super.process runs only on this branch, so it is skipped while the interval has not
            // elapsed.
            super.process();
        } else {
            RequestIpManager.getInstance().setHostData(mPreferences.getString(RequestIpManager.HOST_KEY, null));
        }
    }

    @Override
    public void onAdStatusChange(int status) {

    }
}
