/*
 * Wraps one RepositoryInfo that describes a promoted app and turns its lifecycle events into
 * tracker reports. Show, click, sub-item click, download start, download completion and install
 * completion each report through reportTrackers only while their own flag is false, and they set
 * that flag when they report. reportTrackers fills in the URL macros and hands the set to
 * ReportTrackerManager. Install completion also builds an install record on a short background
 * pool and passes it to Utils.sendAdInstall. The getters read RepositoryInfo fields and fall back
 * to fixed defaults when no info was given.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class AppRepository implements CommonRepository{

    String mRepositoryJson;
    /**
     * There is one flag per event, and no shown code clears them, so after the first report the
     * same event sends nothing.
     */
    boolean mIsShow = false;
    boolean mIsClick = false;
    boolean mIsSubClick = false;
    boolean mIsDwnlst = false;
    boolean mIsDwnl = false;
    boolean mIsIntl = false;

    private RepositoryInfo mRepositoryInfo;


    public AppRepository(RepositoryInfo repositoryInfo){
        mRepositoryInfo = repositoryInfo;
    }

    public void setRepositoryJson(String repositoryJson){
        mRepositoryJson = repositoryJson;
    }



    public void appShow(){
        // With no RepositoryInfo, every event method only logs and returns, and its flag stays
        // unset.
        if (mRepositoryInfo == null){
            LogUtils.e("appShow mRepositoryInfo is null");
            return;
        }
        LogUtils.e("appShow mIsShow:" + mIsShow);
        if (!mIsShow){
            mIsShow = true;
            reportTrackers(mRepositoryInfo.getImptrackers(), -1,-1,-1,-1,0);
        }
    }

    public void appClick(int downX, int downY, int upX, int upY){
        if (mRepositoryInfo == null){
            LogUtils.e("appClick mRepositoryInfo is null");
            return;
        }
        LogUtils.e("appClick mIsClick:" + mIsClick);
        if (!mIsClick){
            mIsClick = true;
            // The coordinates are passed in reportTrackers' own order (downX, upX, downY, upY).
            // Click type 1 marks the main click.
            reportTrackers(mRepositoryInfo.getClktrackers(), downX,upX,downY,upY,1);
        }
    }

    public void appSubItemClick(int downX, int downY, int upX, int upY){
        if (mRepositoryInfo == null){
            LogUtils.e("appSubItemClick mRepositoryInfo is null");
            return;
        }
        LogUtils.e("appSubItemClick mIsClick:" + mIsSubClick);
        // This has its own flag, so a sub-item click still reports after a main click has. Both
        // send the click trackers, and the sub-item click is marked by click type 2.
        if (!mIsSubClick){
            mIsSubClick = true;
            reportTrackers(mRepositoryInfo.getClktrackers(), downX,upX,downY,upY,2);
        }
    }

    public void appStartDownload(){
        if (mRepositoryInfo == null){
            LogUtils.e("appStartDownload mRepositoryInfo is null");
            return;
        }
        LogUtils.e("appStartDownload mIsDwnlst:" + mIsDwnlst);
        if (!mIsDwnlst){
            mIsDwnlst = true;
            reportTrackers(mRepositoryInfo.getDwnlst(), -1,-1,-1,-1,0);
        }
    }
    public void appStopDowload(){

    }

    public void appDownloadComplete(){
        if (mRepositoryInfo == null){
            LogUtils.e("appDownloadComplete mRepositoryInfo is null");
            return;
        }
        LogUtils.e("appDownloadComplete mIsDwnl:" + mIsDwnl);
        if (!mIsDwnl){
            mIsDwnl = true;
            reportTrackers(mRepositoryInfo.getDwnltrackers(), -1,-1,-1,-1,0);
        }
    }

    public void appInstallComplete(){
        if (mRepositoryInfo == null){
            LogUtils.e("appInstallComplete mRepositoryInfo is null");
            return;
        }
        LogUtils.e("appInstallComplete mIsIntl:" + mIsIntl);
        if (!mIsIntl){
            mIsIntl = true;
            reportTrackers(mRepositoryInfo.getIntltrackers(), -1,-1,-1,-1,0);
            // The install record is built off the calling thread. reportTrackers above has already
            // run on the caller's thread by then.
            ThreadManager.getShortPool().execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("appInstallComplete sendAdInstall Utils.getContext():" + Utils.getContext());
                    // Without a context the record is skipped, but the install trackers have
                    // already been reported.
                    if (Utils.getContext() == null){
                        return;
                    }
                    try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("request_id", mRepositoryInfo.getRequestId());
                    jsonObject.put("ad_source_come", "source_recommend");
                    jsonObject.put("package_name", mRepositoryInfo.getPackage_name());
                    jsonObject.put("ver_name", mRepositoryInfo.getVersion_name());
                    jsonObject.put("ver_code", mRepositoryInfo.getVersion_code());
                    jsonObject.put("source_app_pack_name", Utils.getContext().getPackageName());
                    jsonObject.put("source_app_pack_ver_name", Config.getAppVersion());
                    jsonObject.put("source_app_sdk_ver", "1.01.0");
                    jsonObject.put("install_time", System.currentTimeMillis());
                    LogUtils.i("appInstallComplete sendAdInstall getActEventcontent:" + mRepositoryInfo.getActEventcontent());

                    // Event content keys are copied last, so a key with the same name as a base
                    // field, such as request_id, overwrites it.
                    if(mRepositoryInfo.getActEventcontent() != null){
                        try {
                            Iterator<String> keys = mRepositoryInfo.getActEventcontent().keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                jsonObject.put(key, mRepositoryInfo.getActEventcontent().get(key));
                            }
                        }
                        catch (Exception e){
                            // A failure while merging stops the merge, but keys copied before it
                            // stay and the record is still sent.
                            e.printStackTrace();
                        }
                    }


                    String jsonString = jsonObject.toString();
                    LogUtils.i("sendAdInstall jsonObject:" + jsonString);
                    Utils.sendAdInstall(Utils.getContext(), jsonString, mRepositoryInfo.getPackage_name());
                    }
                    catch (Exception e){
                        // Any other failure, including one thrown from sendAdInstall, drops the
                        // record apart from the printed stack trace.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * When no info was given, the getters return 0 for id and apk size, -1 for version code, and
     * an empty string for text fields.
     */
    public int getAppId(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppId mRepositoryInfo is null");
            return 0;
        }
        return mRepositoryInfo.getId();
    }

    public String getAppSource(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppSource mRepositoryInfo is null");
            return "";
        }
        return mRepositoryInfo.getApp_source();
    }

    public String getAppPackageName(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppPackageName mRepositoryInfo is null");
            return "";
        }
        return mRepositoryInfo.getPackage_name();
    }

    public String getAppName(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppName mRepositoryInfo is null");
            return "";
        }
        return mRepositoryInfo.getApp_name();
    }

    public String getAppDownloadUrl(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppDownloadUrl mRepositoryInfo is null");
            return "";
        }
        return mRepositoryInfo.getApk_url();
    }

    public String getAppVerName(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppVerName mRepositoryInfo is null");
            return "";
        }
        return mRepositoryInfo.getVersion_name();
    }

    public int getAppVerCode(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppVerCode mRepositoryInfo is null");
            return -1;
        }
        return mRepositoryInfo.getVersion_code();
    }


    public String getAppApkMd5(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppApkMd5 mRepositoryInfo is null");
            return "";
        }
        return mRepositoryInfo.getApk_md5();
    }

    public long getAppApkSize(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppApkSize mRepositoryInfo is null");
            return 0;
        }
        return mRepositoryInfo.getApk_size();
    }

    public String getAppDeveloper(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppDeveloper mRepositoryInfo is null");
            return "";
        }
        return mRepositoryInfo.getDeveloper();
    }

    /**
     * Returns the JSON held by RepositoryInfo, not the text stored through setRepositoryJson.
     */
    public String getAppRepositoryJson(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppDeveloper mRepositoryInfo is null");
            return "";
        }
        return mRepositoryInfo.getJson();
    }

    public String getAppExtend(){
        if (mRepositoryInfo == null){
            LogUtils.e("getAppExtend mRepositoryInfo is null");
            return "";
        }
        return mRepositoryInfo.getExtend();
    }


    /**
     * Substitutes macros in each tracker URL and reports the distinct results in a single call. A
     * null or empty array reports nothing.
     */
    private void reportTrackers(String[] trackers, int downX, int upX, int downY, int upY, int clkType) {
        LogUtils.i("reportTrackers");
        if (trackers != null && trackers.length > 0) {
            LogUtils.i("reportTrackers start:" + clkType);
            // Because this is a HashSet, trackers that yield the same string are reported once,
            // and their order is not kept.
            Set<String> targets = new HashSet<String>();
            for (String url : trackers) {
                LogUtils.i("reportTrackers track:" + url);
                String target;
                // The coordinate macros are filled only when all four values differ from -1, and
                // events without a touch pass -1. For example,
                // "x=__DOWN_X__&y=__UP_Y__&t=__CLICK_TYPE__" with downX 10, upY 24 and type 1
                // becomes "x=10&y=24&t=1".
                if (downX != -1 && upX != -1 && downY != -1 && upY != -1) {
                    // __TS__ becomes the current time in ms, read separately for each URL.
                    target = url.replace("__TS__", System.currentTimeMillis() + "");
                    target = target.replace("__DOWN_X__", downX + "");
                    target = target.replace("__DOWN_Y__", downY + "");
                    target = target.replace("__UP_X__", upX + "");
                    target = target.replace("__UP_Y__", upY + "");
                    target = target.replace("__CLICK_TYPE__", clkType + "");
                    targets.add(target);
                } else {
                    target = url.replace("__TS__", System.currentTimeMillis() + "");
                    targets.add(target);
                }
                LogUtils.i("reportTrackers track:" + url);
            }
            ReportTrackerManager.getInstance().reportTrack(targets, "");
        }
    }
}
