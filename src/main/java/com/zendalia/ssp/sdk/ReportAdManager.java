/*
 * Receives ad lifecycle callbacks as a CommonChageAd, logs each one and forwards its arguments to
 * reportAd with one of the report type codes below. The install callback also builds a JSON
 * install record, at most once per instance and only for a non-empty package name. It hands that
 * record to ThreadManager's short pool, which sends it through Utils.sendAdInstall on a worker
 * thread. Instances come either from getInstance or fresh from AdManagerImpl.getChargeAd, so the
 * once-only flag is not shared between them.
 */
package com.zendalia.ssp.sdk;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonChageAd;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import org.json.JSONObject;

public class ReportAdManager implements CommonChageAd {
    /**
     * Event codes handed to reportAd so that one method can serve every callback; each callback
     * passes a fixed code, for example onAdClick passes 1.
     */
    private static final int REPORT_TYPE_IMP = 0;
    private static final int REPORT_TYPE_CLICK = 1;
    private static final int REPORT_TYPE_DWNLST = 2;
    private static final int REPORT_TYPE_DWNL = 3;
    private static final int REPORT_TYPE_INTL = 4;
    private static final int REPORT_TYPE_EXPOSURE = 5;
    private static final int REPORT_TYPE_ACTV = 6;
    private static final int REPORT_TYPE_CHARGE = 7;

    public static final int TYPE_KM = 1;
    public static final int TYPE_SD = 2;

    public void setIsDebug(boolean isDebug) {
    }

    private static ReportAdManager mReportAdManager;

    /**
     * Creates the shared instance lazily; the second null check, made while holding the class
     * lock, skips construction if another thread created the instance while this one waited.
     */
    public static ReportAdManager getInstance() {
        if (mReportAdManager == null) {
            synchronized (ReportAdManager.class) {
                if (mReportAdManager == null) {
                    mReportAdManager = new ReportAdManager();
                }
            }
        }
        return mReportAdManager;
    }

    public ReportAdManager() {
        Config.getNetEnvironment().ordinal();
    }

    @Override
    public void onAppStartDownload(String bundle, String url, String baiduClickUrl, String thirdpartUrl,
                                   int adislocal, String mAdMatreiralID) {
        LogUtils.i("onAppStartDownload");
        reportAd(bundle, url, baiduClickUrl, thirdpartUrl, adislocal, REPORT_TYPE_DWNLST, mAdMatreiralID);

    }

    @Override
    public void onAdShow(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
                         String mAdMatreiralID) {
        LogUtils.i("onAdShow");

        reportAd(bundle, url, baiduClickUrl, thirdpartUrl, adislocal, REPORT_TYPE_IMP, mAdMatreiralID);
    }

    @Override
    public void onAdClick(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
                          String mAdMatreiralID) {
        LogUtils.i("onAdClick");

        reportAd(bundle, url, baiduClickUrl, thirdpartUrl, adislocal, REPORT_TYPE_CLICK, mAdMatreiralID);
    }

    @Override
    public void onAdDetailShow(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
                               String mAdMatreiralID) {
        LogUtils.i("onAdDetailShow");

        reportAd(bundle, url, baiduClickUrl, thirdpartUrl, adislocal, REPORT_TYPE_EXPOSURE, mAdMatreiralID);
    }

    @Override
    public void onAppDownloadComplete(String bundle, String url, String baiduClickUrl, String thirdpartUrl,
                                      int adislocal, String mAdMatreiralID) {
        LogUtils.i("onAppDownloadComplete");

        // Download completion is reported with code 7 (REPORT_TYPE_CHARGE).
        reportAd(bundle, url, baiduClickUrl, thirdpartUrl, adislocal, REPORT_TYPE_CHARGE, mAdMatreiralID);

    }

    @Override
    public void onAppInstallComplete(String bundle, String baiduClickUrl, String thirdpartUrl,
                                     String exchangeIds, int adislocal, final String mAdMatreiralID) {
        LogUtils.i("onAppInstallComplete bundle:" + bundle);

        // This callback has no url argument, so its four string arguments fill reportAd's four
        // string slots in order.
        reportAd(bundle, baiduClickUrl, thirdpartUrl, exchangeIds, adislocal, REPORT_TYPE_INTL, mAdMatreiralID);

        // 上报自然流
        if (!mIsInstalled && !TextUtils.isEmpty(bundle)) {
            // The flag is set before the JSON is built, so a failure while building still blocks
            // any later attempt from this instance.
            mIsInstalled = true;
            try {
                // Arguments go into the record as follows: thirdpartUrl becomes seat_id,
                // exchangeIds becomes app_id, mAdMatreiralID becomes make, baiduClickUrl becomes
                // keyword and adislocal becomes bid_type.
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("package_name", bundle);
                jsonObject.put("seat_id", thirdpartUrl);
                jsonObject.put("app_id", exchangeIds);
                jsonObject.put("make", mAdMatreiralID);
                jsonObject.put("ad_event", "dspd_natural_flow");
                jsonObject.put("keyword", baiduClickUrl);
                jsonObject.put("bid_type", adislocal);
                // Without a context these two fields are left out, and the worker below then skips
                // sending as well.
                if (Utils.getContext() != null) {
                    jsonObject.put("source_app_pack_name", Utils.getContext().getPackageName());
                    jsonObject.put("source_app_pack_ver_name", Config.getAppVersion());
                }
                jsonObject.put("source_app_sdk_ver", "1.01.0");
                jsonObject.put("ad_source_come", "source_charge");
                // Stamped when the callback runs, not when the worker sends.
                jsonObject.put("install_time", System.currentTimeMillis());
                // The payload is serialized here on the calling thread; the worker only sends the
                // finished string.
                final String content = jsonObject.toString();
                ThreadManager.getShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The context is read again on the worker because it is fetched at run
                        // time rather than captured.
                        if (Utils.getContext() != null && !TextUtils.isEmpty(bundle))
                            Utils.sendAdInstall(Utils.getContext(), content, bundle);
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onActivate(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
                           String mAdMatreiralID) {
        LogUtils.i("onActivate");
        reportAd(bundle, url, baiduClickUrl, thirdpartUrl, adislocal, REPORT_TYPE_ACTV, mAdMatreiralID);

    }

    boolean mIsInstalled = false;

    /**
     * Common sink for every callback; reportType identifies the event.
     */
    private void reportAd(String bundle, String baiduClickUrl, String thirdpartUrl, String exchangeIds, int adislocal,
                          int reportType, String mAdMatreiralID) {

    }

}
