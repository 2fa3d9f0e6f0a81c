/*
 * Runs one ad request and turns its reply into listener callbacks. process() signals onStart,
 * checks the slot id, starts the base request and records request details in the shared ErrorInfo,
 * while a RequestAdTask builds the URL. onDataReceived parses the reply with getBeanFromJson,
 * which also stores request_id, the refresh cycle and several switches. It then picks the ad to
 * deliver, checks the round trip against the ad's rqto, and matches the ad_type to the requested
 * type. Every failure goes through onAdLoadFailed, which hands the report to Utils.post before it
 * reaches the listener.
 */
package com.zendalia.ssp.base.core.request.ad;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdProcessor extends AbsNetProcessor {

    private AdParameter mAdParameter;
    private AdStateChangListener mListener;
    private ErrorInfo mErrorInfo;

    RequestAdProcessor(AdParameter adParameter, ErrorInfo errorInfo, AdStateChangListener listener) {
        this.mListener = listener;
        this.mAdParameter = adParameter;
        this.mErrorInfo = errorInfo;
    }

    @Override
    public void onNetworkError() {
        mErrorInfo.returnTime = System.currentTimeMillis();
        // Code -1280 is not -2, so onAdError skips reportErrUrl for network failures.
        onAdLoadFailed("网络异常", -1280, "");
    }

    @Override
    public void onAdStatusChange(int status) {
        LogUtils.i("type:" + status);
        if (mListener != null) {
            long timestamp = System.currentTimeMillis();
            // Status 0 restarts the request clock, overwriting the time set in process(); other
            // statuses only pass through. Without a listener nothing is recorded.
            if (status == 0) {
                mErrorInfo.requestTime = timestamp;
            }
            mListener.onAdStatusChange(status);
        }
    }

    @Override
    public void onErrorReceived(String errorMsg, int errorCode) {
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdLoadFailed(errorMsg, errorCode, "");
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {
        // The return time is taken before parsing, so the timeout check below measures until the
        // reply arrived, not until parsing ended.
        mErrorInfo.returnTime = System.currentTimeMillis();
        ArrayList<Ad> ads = getBeanFromJson(result.getString());
        // null means getBeanFromJson has already reported the failure, for an empty body or a
        // non-zero error_code, so nothing more is sent.
        if (ads == null) {
            return;
        }
        if (ads.isEmpty()) {
            onAdLoadFailed("广告返回空集合", -7, "");
            return;
        }

        Ad ad = null;
        Ad o2oAd = null;

        // The loop stops as soon as both are set. ad is the first non-video-splash ad, and o2oAd
        // is the latest video splash ad seen up to that point, e.g. [V1, V2, N] gives o2oAd V2 and
        // ad N.
        for (Ad adTemp : ads) {
            if (adTemp.creative_type == Ad.CRE_TYPE_VIDEO && adTemp.ad_type == ConstantPool.AdType.SPLASH.getType()) {
                o2oAd = adTemp;
            } else {
                if (ad == null) {
                    ad = adTemp;
                }
            }

            if (ad != null && o2oAd != null) {
                break;
            }
        }

        // A video splash ad takes priority and keeps the other ad, possibly null, as its
        // nextNormalAd.
        if (o2oAd != null) {
            o2oAd.nextNormalAd = ad;
            ad = o2oAd;
        }

        if (ad == null) {
            onAdLoadFailed("广告返回空集合", -7, "");
            return;
        }
        // The raw body is kept on the chosen ad; the list branch below also copies it onto every
        // ad.
        ad.adJson = result.getString();

        LogUtils.i("onDataReceived curTime:" + System.currentTimeMillis() +
                ",mErrorInfo.requestTime:" + mErrorInfo.requestTime +
                ",ad.rqto:" + ad.rqto +
                ",mErrorInfo.returnTime:" + mErrorInfo.returnTime);
        // Except for LOCKAD requests, a round trip that reaches ad.rqto fails with code -2 and
        // imperrors as its url. For example, requestTime 1000, returnTime 4000 and rqto 3000 give
        // 3000 >= 3000, which counts as a timeout.
        if (mAdParameter.adType != ConstantPool.AdType.LOCKAD && (mErrorInfo.returnTime - mErrorInfo.requestTime >= ad.rqto)) {
            onAdLoadFailed(mAdParameter.adType.getName() + "请求超时   ：   " + ad.rqto, -2, ad.imperrors);
            return;
        }
        // The ad is delivered when its type equals the requested one, or whatever its type when a
        // rewarded video was requested.
        if (ad.ad_type == mAdParameter.adType.getType() || ConstantPool.AdType.REWARDVIDEO.getType() == mAdParameter.adType.getType()) {
            if (mListener != null) {
                // These four types receive the whole parsed list through onNativeAdReach, not just
                // the selected ad. Every other type receives the single ad through onAdReach.
                if (ad.ad_type == ConstantPool.AdType.NATIVE.getType()
                        || ad.ad_type == ConstantPool.AdType.SEARCH.getType()
                        || ad.ad_type == ConstantPool.AdType.LOCKAD.getType()
                        || ad.ad_type == ConstantPool.AdType.REWARDVIDEO.getType()) {
                    for (int i = 0; i < ads.size(); i++) {
                        ads.get(i).adJson = result.getString();
                    }
                    mListener.onNativeAdReach(ads);
                }else {
                    mListener.onAdReach(ad);
                }

            } else {
                LogUtils.d("回调Listener == null");
            }
        } else {
            // A type mismatch fails with -6, and the message names the returned type when
            // getAdTypeByType knows it.
            ConstantPool.AdType adTypeByType = ConstantPool.AdType.getAdTypeByType(ad.ad_type);
            if (adTypeByType == null) {
                onAdLoadFailed("未知 广告类型 ： " + ad.ad_type, -6, ad.imperrors);
            } else {
                onAdLoadFailed(adTypeByType.getName() + "  无法转换成  " +
                        mAdParameter.adType.getName() + "  展示 ", -6, ad.imperrors);
            }
        }
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestAdTask(mAdParameter);
    }

    /**
     * The failure is handed to Utils.post as a Runnable instead of calling onAdError directly. The
     * parameters are final so the anonymous class can capture them.
     */
    private void onAdLoadFailed(final String errorMsg, final int errorCode, final String url) {
        Utils.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("onAdLoadFailed errorMsg:" + errorMsg);
                LogUtils.i("onAdLoadFailed errorCode:" + errorCode);
                onAdError(errorMsg, errorCode, url);
            }
        });
    }

    @Override
    public void process() {
        // onStart fires before the slot id check, so a listener sees onStart even for a request
        // that fails at once with -1281.
        onStart();
        if (TextUtils.isEmpty(mAdParameter.adSlotId)) {
            onAdLoadFailed("广告 id 为空", -1281, "");
            return;
        }
        super.process();
        mErrorInfo.requestTime = System.currentTimeMillis();
        mErrorInfo.ad_slot_id = mAdParameter.adSlotId;
        mErrorInfo.app_id = mAdParameter.appId;
        mErrorInfo.adType = mAdParameter.adType;
        LogUtils.i("广告开始请求:" + LogUtils.formatDate(mErrorInfo.requestTime));
    }

    /**
     * Only timeout failures (code -2) report the url, which for them is the ad's imperrors; every
     * failure then reaches onAdError. With no listener nothing happens.
     */
    public void onAdError(final String error, final int code, final String url) {
        if (mListener != null) {
            if (code == -2) {
                mListener.reportErrUrl(url);
            }
            mListener.onAdError(error, code);
        }
    }

    private void onStart() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    /**
     * Returns either null after reporting an error, or the list of parsed ads. Some side effects
     * run before the error_code check: request_id is saved, RequestAdManager's requestTime is set,
     * and ad_refresh_cycle is stored.
     */
    private synchronized ArrayList<Ad> getBeanFromJson(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            LogUtils.e("json 为空！");
            onAdLoadFailed("json 为空", -7, "");
            return null;
        }
        JSONObject object = new JSONObject(json);
        // getString throws when request_id is missing, so such a body ends in JSONException before
        // any callback.
        mErrorInfo.request_id = object.getString("request_id");
        String request_id = mErrorInfo.request_id;
        try {
            // A failed preference write is printed and ignored, so parsing continues.
            SharedPreferences sp = Utils.getSp();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sp_request_id", request_id);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("---mErrorInfo.request_id:" + request_id);
        int errorCode = object.getInt("error_code");
        RequestAdManager.getInstance().requestTime = System.currentTimeMillis();
        LogUtils.i("---getBeanFromJson requestTime:" + RequestAdManager.getInstance().requestTime);
        if (object.has("ad_refresh_cycle")) {
            int time = object.getInt("ad_refresh_cycle");
            LogUtils.i("---getBeanFromJson time:" + time);
            try {
                SharedPreferences sp = Utils.getSp();
                SharedPreferences.Editor editor = sp.edit();
                // The cycle is stored multiplied by 1000 under sp_request_interval, e.g. 30
                // becomes 30000.
                editor.putInt("sp_request_interval", time * 1000);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Code 6 gets its own message and any other non-zero code reports its number; both use
        // error_code as the callback code.
        if (errorCode == 6) {
            onAdLoadFailed("无广告", errorCode, "");
            return null;
        } else if (errorCode != 0) {
            onAdLoadFailed("business_error_code:" + errorCode, errorCode, "");
            return null;
        }

        // Switches are applied only for a successful reply. parserSwitch throws if expiration_time
        // or get_ad_in_same_view_interval is missing.
        parserSwitch(object);

        ArrayList<Ad> ads = new ArrayList<Ad>();
        JSONArray array = object.getJSONArray("adms");
        if (array == null) {
            LogUtils.w("服务器返回的广告集合为null");
            return ads;
        }
        // Entries that are not JSON objects are skipped, and each parsed ad is stamped with this
        // reply's request_id.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jAd = array.optJSONObject(i);
            if (jAd != null) {
                Ad ad = RequestAdManager.getInstance().parserAd(jAd, true);
                ad.request_id = request_id;
                ads.add(ad);
            }
        }
        return ads;
    }

    private void parserSwitch(JSONObject json) throws JSONException {
        // A positive value replaces the static setting multiplied by 1000, e.g. 600 becomes
        // 600000. Zero or a negative value leaves the previous setting in place.
        long expireTime = json.getLong("expiration_time");
        if (expireTime > 0) {
            ReportTrackerManager.EXPIRATION_TIME = expireTime * 1000l;
        }

        long reqInterval = json.getLong("get_ad_in_same_view_interval");
        if (reqInterval > 0) {
            Config.BANNER_REQUEST_INTERVAL = reqInterval * 1000l;
        }

        SharedPreferences sp = Utils.getSp();
        SharedPreferences.Editor editor = sp.edit();
        // Each optional switch sits in its own try, so a missing field only skips that key. The
        // other keys are still written by the single commit below.
        try {
            editor.putInt("is_report_crash_log_switch", json.getInt("brkdwn"));
        } catch (Exception e) {
            LogUtils.w("无上报异常开关字段返回");
        }

        try {
            // Each of these flags is stored as true only when its field is exactly 1.
            editor.putBoolean("dwlconfirm", json.getInt("dwlconfirm") == 1);
        } catch (Exception e) {
            LogUtils.w("无下载二次确认开关字段返回");
        }

        try {
            editor.putBoolean("lg_swh", json.getInt("lg_swh") == 1);
        } catch (Exception e) {
            LogUtils.w("无logo开关字段返回");
        }


        editor.commit();
    }

}
