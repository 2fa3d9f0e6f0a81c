/*
 * Builds the GET URL for the ad configuration request. A JSON object holding the API version,
 * bundle name, slot id, timestamp and device fields is encrypted by KeyUtil.encryptAES with
 * CuidUtils.getCuid() as first argument. The result is URL-encoded and formatted into the config
 * URL template along with the same timestamp and KeyUtil.getPrivateKey(), then the common
 * parameters are appended.
 */
package com.zendalia.ssp.base.core.request.ad;

import android.text.TextUtils;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RequestAdConfigTask extends AbsNetTask {

    private String mAdSlotId;
    String mPkgName;

    public RequestAdConfigTask(ReqType reqType, String slotId, String pkgName) {
        super(reqType);
        this.mAdSlotId = slotId;
        mPkgName = pkgName;
    }

    @Override
    protected String getUrl() throws Exception {
        JSONObject json = new JSONObject();
        json.put("api_version", "1.3.2");
        String pkgName = mPkgName;
        // With no package name given, the running app's package name is used if a context exists.
        // If neither is available and the name is null, bundle is left out, because JSONObject.put
        // with a null value removes the key.
        if (TextUtils.isEmpty(pkgName) && Utils.getContext() != null) {
            pkgName = Utils.getContext().getPackageName();
        }
        json.put("bundle", pkgName);
        json.put("adslot_id", mAdSlotId);
        // One timestamp goes into both the encrypted JSON and the plain URL, so the two always
        // match.
        long time = System.currentTimeMillis();
        json.put("timestamp", time);
        json.put("model", Config.getDeviceModel());
        json.put("vendor", Config.getVendor());
        json.put("app_version", Config.getAppVersion());
        LogUtils.i("getAdConfig reqjson:" + json.toString());
        String encrypted = KeyUtil.encryptAES(CuidUtils.getCuid(), json.toString());
        // The template takes three arguments in this order: the timestamp, the private key, then
        // the encoded ciphertext.
        return String.format(HttpUrlSetting.getAdConfigUrl(), time, KeyUtil.getPrivateKey(), URLEncoder.encode(encrypted, "utf-8"))
                + ParameterInfoProducer.appendCommonParameter();

    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override protected void onAddHeaders(HttpURLConnection conn) {

    }

    @Override protected byte[] getEntity() {
        return new byte[0];
    }

}
