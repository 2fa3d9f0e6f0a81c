/*
 * Wraps one Ad and turns events on that ad into tracker reports sent through ReportTrackerManager,
 * picking a tracker set from the Ad for each event: impression, click, detail view, download
 * start, download complete, install, deeplink wakeup and activation. Impression, click, wakeup and
 * activation are each reported at most once per instance through boolean guards. A repeated
 * impression, or one whose view is less than half visible or is overlapped, becomes an error
 * report instead. Download start adds this object to CommonAdDBManager, and download complete or
 * stop removes it. getDownloadUrl may first fetch a replacement download link over HTTP and
 * rewrite fields of the Ad before handing the link to a listener on the main thread; later calls
 * return the stored link.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zendalia.ssp.base.core.AdController;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.RequestUrlProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.listener.IGetDownLoadUrlListener;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.inf.AdDownLoadListener;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RePortAd implements CommonAd {

    /**
     * The one ad this object reports on; later methods rewrite its click coordinates, dl_url,
     * bundle, clickid, hasreplace, listener and tracker groups, so getAdID and later reports see
     * those changes.
     */
    private Ad ad;
    // 防止广告重复上报，添加一判断进行上报次数限制
    private boolean isAdShow = false;
    /**
     * Like isAdShow, each guard is set after the first report and never reset: isAdClick for
     * OnAdClick, isAdDplWkUp for onDplWkUp, isAdActTrack for onActvTrack, so each event reports at
     * most once per instance.
     */
    private boolean isAdClick = false;
    private boolean isAdDplWkUp = false;
    private boolean isAdActTrack = false;

    public RePortAd(Ad ad) {
        this.ad = ad;
    }

    @Override
    public String getAdID() {
        // Joins the slot id with hash codes of the image, click and download URLs, using 0 for an
        // empty or null URL.
        int imgHash = !TextUtils.isEmpty(ad.imgurl) ? ad.imgurl.hashCode() : 0;
        LogUtils.i("getAdID ad.clkurl:" + ad.clkurl);
        int clkHash = 0;
        if (!TextUtils.isEmpty(ad.clkurl)) {
            LogUtils.i("getAdID222 ad.clkurl:" + ad.clkurl);
            clkHash = ad.clkurl.hashCode();
        }
        int dlHash = !TextUtils.isEmpty(ad.dl_url) ? ad.dl_url.hashCode() : 0;
        // Example: adSlotId "s1", no image, a clkurl hashing to 12345 and no dl_url give
        // "s1_0_12345_0"; because getDownloadUrl can rewrite dl_url, the ID read before and after
        // that call can differ.
        return ad.adSlotId + "_" + imgHash + "_" + clkHash + "_" + dlHash;
    }

    @Override
    public void OnAdShow(View adView, int[] location) {
        try {

            int length = 0;
            if (location != null) {
                length = location.length;
            }
            LogUtils.i("OnAdShow isAdShow:" + isAdShow + ",reportad:" + RePortAd.this);
            // A second impression on the same instance is not reported again; it goes to the
            // impression error trackers with a reason text marking a repeat.
            if (isAdShow) {
                ReportTrackerManager.getInstance().reportImpErrorTrack(ad.imperrors, 7, "API客户端丢弃,重复展示", "");
            } else {
                String wkUrl = "";
                if (ad.soft_src != null && ad.soft_src.equals("wk")) {
                    wkUrl = reportAppDownloadState(AdManager.AppDownloadState.APP_SHOW, ad.bundle);
                    LogUtils.i("wkUrl " + wkUrl);
                }

                // The wkUrl is added to the fetched set only when it is non-empty.
                Set<String> showTrackers = ad.getTracks(0);

                if (!TextUtils.isEmpty(wkUrl)) {
                    showTrackers.add(wkUrl);
                }
                // A null adView skips the visibility check and reports directly. Because
                // isViewCovered returns true off the main thread, a call from a background thread
                // is always discarded as under 50% shown.
                if (adView != null && isViewCovered(adView, 0.5f)) {
                    ReportTrackerManager.getInstance().reportImpErrorTrack(ad.imperrors, 7, "API客户端丢弃,展示未超过50%", "");
                } else {//在这里进行曝光监测
                    LogUtils.i("OnAdShow ViewCovered");
                    ReportTrackerManager.getInstance().reportTrack(showTrackers, ad.soft_src);
                    // Only reached while isAdShow is false, so the toggle sets it to true; a
                    // covered view leaves it false, so a later call can still report the
                    // impression.
                    isAdShow = !isAdShow;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnAdClick(int down_x, int down_y, int up_x, int up_y) {
        LogUtils.i("OnAdClick:" + isAdClick + ",reportad:" + RePortAd.this);
        // The guard returns before the coordinates are stored, so repeat clicks neither report nor
        // overwrite the first click's coordinates.
        if (isAdClick)
            return;

        // The coordinates stay on ad; the first getDownloadUrl branch builds its URL from these
        // stored values, not from its own parameters.
        ad.down_x = down_x;
        ad.down_y = down_y;
        ad.up_x = up_x;
        ad.up_y = up_y;
        LogUtils.i("send " + ad.getTracks(1));
        ReportTrackerManager.getInstance().reportTrack(ad.getTracks(1), ad.soft_src);
        isAdClick = true;
    }

    @Override
    public void OnAdClick() {
        // Passes zeros, so a first click made this way stores 0 for all four coordinates.
        OnAdClick(0, 0, 0, 0);
    }

    @Override
    public void OnAdDetailShow(String packname) {
        try {
            String wkUrl = "";
            LogUtils.i("OnAdDetailShow");
            // Detail views have no guard, so every call reports again; the wk state used is the
            // same APP_SHOW as an impression, but with the given package name.
            if (ad.soft_src != null && ad.soft_src.equals("wk")) {
                wkUrl = reportAppDownloadState(AdManager.AppDownloadState.APP_SHOW, packname);
            }
            Set<String> detailTrackers = ad.getTracks(7);
            if (!TextUtils.isEmpty(wkUrl)) {
                detailTrackers.add(wkUrl);
            }
            if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
                LogUtils.i("send " + detailTrackers);
            }

            ReportTrackerManager.getInstance().reportTrack(detailTrackers, ad.soft_src);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnAppStartDownload(String packname) {
        try {
            String wkUrl = "";
            LogUtils.i("OnAppStartDownload");
            if (ad.soft_src != null && ad.soft_src.equals("wk")) {
                wkUrl = reportAppDownloadState(AdManager.AppDownloadState.APP_START_DOWNLOAD, packname);
            }
            Set<String> startTrackers = ad.getTracks(2);
            if (!TextUtils.isEmpty(wkUrl)) {
                startTrackers.add(wkUrl);
            }
            if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
                //应上报给后台的转化链接：
                LogUtils.i("send " + startTrackers);
            }
            ReportTrackerManager.getInstance().reportTrack(startTrackers, ad.soft_src);
            // Runs after the start trackers are sent; its own catch means a database failure is
            // only printed.
            try {
                CommonAdDBManager.getInstance(Utils.getContext()).add(RePortAd.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnAppDownloadComplete(String packname) {
        try {
            String wkUrl = "";
            if (ad.soft_src != null && ad.soft_src.equals("wk")) {
                wkUrl = reportAppDownloadState(AdManager.AppDownloadState.APP_DOWNLOAD_COMPLETE, packname);
            }
            // Unlike the start handler, the database delete below shares the outer try, so a
            // failure in it is printed with the same handler as the report.
            Set<String> completeTrackers = ad.getTracks(3);
            if (!TextUtils.isEmpty(wkUrl)) {
                completeTrackers.add(wkUrl);
            }
            if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
                //应上报给后台的转化链接：
                LogUtils.i("send " + completeTrackers);
            }
            ReportTrackerManager.getInstance().reportTrack(completeTrackers, ad.soft_src);
            //在这里删除数据库数据
            CommonAdDBManager.getInstance(Utils.getContext()).delete(RePortAd.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnAppInstallComplete(final String packagename) {
        try {
            String wkUrl = "";
            if (ad.soft_src != null && ad.soft_src.equals("wk")) {
                wkUrl = reportAppDownloadState(AdManager.AppDownloadState.APP_INSTALL_COMPLETE, packagename);
            }
            Set<String> installTrackers = ad.getTracks(4);
            if (!TextUtils.isEmpty(wkUrl)) {
                installTrackers.add(wkUrl);
            }
            if (Config.getNetEnvironment() == Config.NetEnvironment.DEBUG) {
                //应上报给后台的转化链接：
                LogUtils.i("send " + installTrackers);
            }
            // The install hand-off runs on the short pool apart from the tracker report below, so
            // their order is not fixed; it is skipped when no context is available.
            ThreadManager.getShortPool().execute(new Runnable() {

                @Override
                public void run() {
                    if (Utils.getContext() != null) {
                        Utils.sendAdInstall(Utils.getContext(), ad, packagename, "source_api");
                    }
                }
            });
            ReportTrackerManager.getInstance().reportTrack(installTrackers, ad.soft_src);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnAppStopDowload(String packagename) {

        try {
            // Stopping only removes the stored entry, the same removal as download complete; no
            // trackers are reported.
            CommonAdDBManager.getInstance(Utils.getContext()).delete(RePortAd.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnAdClose(View adView) {

    }

    /**
     * 点击时洗包：数据结构更新
     */
    private void parseClickRecommend(JSONObject data) {
        // A response without a "data" object changes nothing; each key inside it is optional, and
        // an exception part way leaves the fields already set in place.
        if (data.has("data")) {
            try {
                JSONObject ads = data.getJSONObject("data");
                if (ads.has("apk_url")) {
                    ad.dl_url = ads.getString("apk_url");
                    LogUtils.i("parseClickRecommend apk_url:" + ad.dl_url);
                }
                if (ads.has("package_name")) {
                    ad.bundle = ads.getString("package_name");
                    LogUtils.i("parseClickRecommend bundle:" + ad.bundle);
                }
                if (ads.has("dwnlst")) {
                    ad.ad_dwnlst = ads.getJSONArray("dwnlst");
                    LogUtils.i("parseClickRecommend ad_dwnlst:" + ad.ad_dwnlst.toString());
                    // Each tracker group is removed and replaced with the new list; the keys 2, 3
                    // and 4 are the group numbers that the download-start, download-complete and
                    // install handlers pass to getTracks.
                    ad.trackerGroup.remove(2);
                    ad.trackerGroup.put(2, AdManager.add2List(ads, "dwnlst"));
                }
                if (ads.has("dwnltrackers")) {
                    ad.ad_dwnl = ads.getJSONArray("dwnltrackers");
                    LogUtils.i("parseClickRecommend ad_dwnl:" + ad.ad_dwnl.toString());
                    ad.trackerGroup.remove(3);
                    ad.trackerGroup.put(3, AdManager.add2List(ads, "dwnltrackers"));
                }

                if (ads.has("intltrackers")) {
                    ad.ad_intl = ads.getJSONArray("intltrackers");
                    LogUtils.i("parseClickRecommend ad_intl:" + ad.ad_intl.toString());
                    ad.trackerGroup.remove(4);
                    ad.trackerGroup.put(4, AdManager.add2List(ads, "intltrackers"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getDownloadUrl(final IGetDownLoadUrlListener listener, int down_x, int down_y, int up_x, int up_y) {


        // First branch: applies only until a replacement succeeds, since hasreplace is set on
        // success and all three branches are then skipped in favour of the stored dl_url.
        if (ad.recommend_type == 3 && !ad.hasreplace) { // 在点击时洗包获取相关字段
            LogUtils.i("点击时洗包");
            // Example: with req_w 640 the macro __REQ_WIDTH__ becomes "640"; the coordinates come
            // from an earlier OnAdClick, itemDownClick or downloadClick, __CLICK_TYPE__ is always
            // 1 and __TS__ is the current time in milliseconds.
            String mUrl = ad.recommend_url
                    .replace("__REQ_WIDTH__", ad.req_w + "")
                    .replace("__REQ_HEIGHT__", ad.req_h + "")
                    .replace("__WIDTH__", ad.w + "")
                    .replace("__HEIGHT__", ad.h + "")
                    .replace("__DOWN_X__", ad.down_x + "").replace("__DOWN_Y__", ad.down_y + "")
                    .replace("__UP_X__", ad.up_x + "").replace("__UP_Y__", ad.up_y + "")
                    .replace("__CLICK_TYPE__", 1 + "")
                    .replace("__TS__", System.currentTimeMillis() + "");

            RequestUrlProcessor mP = new RequestUrlProcessor(mUrl, new IHttpListener() {

                @Override
                public void onReceive(final String result) {
                    try {
                        // A null result means no usable response; the listener still gets a call,
                        // with null, on the main thread.
                        if (result == null) {
                            Utils.runInMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onReceive(null);
                                }
                            });
                            return;
                        }
                        LogUtils.i("点击时洗包result:" + result);
                        JSONObject data = new JSONObject(result);
                        int rescode = data.getInt("code");
                        // Only code 0 is accepted; any other code answers null and leaves
                        // hasreplace false, so the next call sends the request again.
                        if (rescode == 0) {
                            parseClickRecommend(data);
                            ad.hasreplace = true;
                            LogUtils.i("toDownload ad.dl_url:" + ad.dl_url
                                    + ",ad.bundle:" + ad.bundle);

                            if (listener != null) {
                                Utils.runInMainThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        listener.onReceive(ad.dl_url);
                                    }
                                });
                            }
                        } else {
                            Utils.runInMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onReceive(null);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.runInMainThread(new Runnable() {

                            @Override
                            public void run() {
                                listener.onReceive(null);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.runInMainThread(new Runnable() {

                            @Override
                            public void run() {
                                listener.onReceive(null);
                            }
                        });
                    }
                }
            });
            // The request runs on its own; getDownloadUrl returns before the listener is called.
            mP.process();

        } else if (ad.soft_src != null && ad.soft_src.equals("guangdiantong") && ad.clkurl != null && (!ad.hasreplace)) {
            // Unlike the first branch, this one saves the coordinates passed in before building
            // the URL.
            ad.down_x = down_x;
            ad.down_y = down_y;
            ad.up_x = up_x;
            ad.up_y = up_y;
            // Same size and coordinate macros as the first branch, without the click type and
            // timestamp.
            String mUrl = ad.clkurl.replace("__REQ_WIDTH__", ad.req_w + "").replace(
                    "__REQ_HEIGHT__", ad.req_h + "").replace("__WIDTH__", ad.w + "").replace(
                    "__HEIGHT__", ad.h + "").replace("__DOWN_X__", ad.down_x + "").replace("__DOWN_Y__", ad.down_y + "").replace(
                    "__UP_X__", ad.up_x + "").replace("__UP_Y__", ad.up_y + "");
            LogUtils.i("mUrl " + mUrl);
            RequestUrlProcessor mProcessor = new RequestUrlProcessor(mUrl, new IHttpListener() {

                @Override
                public void onReceive(String result) {
                    if (result == null) {
                        Utils.runInMainThread(new Runnable() {

                            @Override
                            public void run() {
                                listener.onReceive(null);
                            }
                        });
                        return;
                    }
                    try {
                        JSONObject data = new JSONObject(result);
                        // This source reports status under "ret" rather than "code"; a missing
                        // "data", "dstlink" or "clickid" throws JSONException and the listener
                        // gets null.
                        int rescode = data.getInt("ret");
                        if (rescode == 0) {
                            JSONObject jsonData = data.getJSONObject("data");
                            String dl_url = jsonData.getString("dstlink");
                            String clickid = jsonData.getString("clickid");
                            // dstlink becomes the download URL and clickid is kept on ad;
                            // hasreplace then routes every later call to the direct branch.
                            ad.dl_url = dl_url;
                            ad.clickid = clickid;
                            ad.hasreplace = true;
                            if (listener != null) {
                                Utils.runInMainThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        listener.onReceive(ad.dl_url);
                                    }
                                });
                            }

                        } else {
                            Utils.runInMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onReceive(null);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.runInMainThread(new Runnable() {

                            @Override
                            public void run() {
                                listener.onReceive(null);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.runInMainThread(new Runnable() {

                            @Override
                            public void run() {
                                listener.onReceive(null);
                            }
                        });
                    }
                }
            });
            mProcessor.process();

        } else {
            // No request needed: dl_url, which may be null, is delivered at once when already on
            // the thread named "main", otherwise posted there.
            if ("main".equals(Thread.currentThread().getName())) {
                listener.onReceive(ad.dl_url);
            } else {
                Utils.runInMainThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.onReceive(ad.dl_url);
                    }
                });
            }
        }
    }

    @Override
    public String getOpenWebUrl(int down_x, int down_y, int up_x, int up_y) {
        // For other sources the raw clkurl, possibly null, is returned and no coordinates are
        // stored.
        String mUrl = ad.clkurl;
        // Only the other named soft_src with a click URL gets its size and coordinate macros
        // filled, using the coordinates given here.
        if (ad.soft_src != null && ad.soft_src.equals("guangdiantong") && ad.clkurl != null) {
            ad.down_x = down_x;
            ad.down_y = down_y;
            ad.up_x = up_x;
            ad.up_y = up_y;
            mUrl = ad.clkurl.replace("__REQ_WIDTH__", ad.req_w + "").replace(
                    "__REQ_HEIGHT__", ad.req_h + "").replace("__WIDTH__", ad.w + "").replace(
                    "__HEIGHT__", ad.h + "").replace("__DOWN_X__", ad.down_x + "").replace("__DOWN_Y__", ad.down_y + "").replace(
                    "__UP_X__", ad.up_x + "").replace("__UP_Y__", ad.up_y + "");
        }
        return mUrl;
    }

    //js回调的广告点击处理
    @Override
    public void onJsAdClick(Context jscontext) {
        // Uses the given context, or Utils.getContext() when it is null; AdController receives it
        // wrapped in a new WeakReference.
        Context mContext;
        if (jscontext != null) {
            mContext = new WeakReference<Context>(jscontext).get();
        } else {
            mContext = new WeakReference<Context>(Utils.getContext()).get();
        }

        LogUtils.i("onJsAdClick ad.cl_type: " + ad.cl_type);
        final AdController adCtrl = new AdController(new WeakReference<>(mContext));
        // cl_type 1 takes the download path; every other value takes the plain click path.
        if (ad.cl_type == 1) {
            adCtrl.clickAdDownload(ad);
        } else {
            adCtrl.clickAd(ad);
        }

    }

    //点击deeplink wakeup打开apk
    @Override
    public void onDplWkUp() {
        LogUtils.i("onDplWkUp isAdDplWkUp:" + isAdDplWkUp + ",reportad:" + RePortAd.this);
        if (isAdDplWkUp)
            return;

        LogUtils.i("send " + ad.getTracks(6));
        // Sent at most once per instance through isAdDplWkUp.
        ReportTrackerManager.getInstance().reportTrack(ad.getTracks(6), ad.soft_src);
        isAdDplWkUp = true;
    }

    //激活监测上报
    @Override
    public void onActvTrack() {
        LogUtils.i("isAdActTrack:" + isAdActTrack + ",reportad:" + RePortAd.this);
        if (isAdActTrack)
            return;

        // The logged set comes from getTracks(5) while the reported one comes from the
        // two-argument getTracks(5, 1), so the log may not match what is sent.
        LogUtils.i("send " + ad.getTracks(5));
        ReportTrackerManager.getInstance().reportTrack(ad.getTracks(5, 1), ad.soft_src);
        isAdActTrack = true;
    }

    @Override
    public void itemDownClick(Context context, int down_x, int down_y, int up_x, int up_y, AdDownLoadListener adDownLoadListener) {
        // Same context choice as onJsAdClick.
        Context mContext;
        if (context != null) {
            mContext = new WeakReference<>(context).get();
        } else {
            mContext = new WeakReference<>(Utils.getContext()).get();
        }

        LogUtils.i("itemDownClick");
        final AdController adCtrl = new AdController(new WeakReference<>(mContext));
        // Coordinates and the download listener are stored on ad before clickAd reads it.
        ad.down_x = down_x;
        ad.down_y = down_y;
        ad.up_x = up_x;
        ad.up_y = up_y;
        ad.adDownLoadListener = adDownLoadListener;
        adCtrl.clickAd(ad);
    }

    @Override
    public void downloadClick(Context context, int down_x, int down_y, int up_x, int up_y, AdDownLoadListener adDownLoadListener) {
        Context mContext;
        if (context != null) {
            mContext = new WeakReference<>(context).get();
        } else {
            mContext = new WeakReference<>(Utils.getContext()).get();
        }

        LogUtils.i("itemDownClick");
        final AdController adCtrl = new AdController(new WeakReference<>(mContext));
        ad.down_x = down_x;
        ad.down_y = down_y;
        ad.up_x = up_x;
        ad.up_y = up_y;
        ad.adDownLoadListener = adDownLoadListener;
        // Same as itemDownClick except that it calls clickAdDownload instead of clickAd.
        adCtrl.clickAdDownload(ad);

    }

    @Override
    public String getReqId() {
        return ad.request_id;
    }

    public String getDataSource() {
        return ad.mSourceData;
    }

    /**
     * Returns true when the view counts as hidden: not on the main thread, not on screen, less
     * than coverRatio of its area visible, inside a non-visible parent, or overlapped past
     * coverRatio by a later sibling of it or of any ancestor; locks on this instance.
     */
    private synchronized boolean isViewCovered(View view, float coverRatio) {
        // The main thread is recognised by its name; any other thread is treated as covered
        // without measuring.
        if (!"main".equals(Thread.currentThread().getName())) {
            return true;
        }
        try {
            LogUtils.i("view:" + view);
            // Clamps the ratio to the range 0 to 1.
            if (coverRatio < 0) {
                coverRatio = 0;
            } else if (coverRatio > 1) {
                coverRatio = 1;
            }
            // Full area comes from the measured size, while the visible part comes from the
            // on-screen rectangle.
            float adViewArea = view.getMeasuredHeight() * view.getMeasuredWidth();
            boolean onScreenVisible;
            Rect currentViewRect = new Rect();
            onScreenVisible = view.getGlobalVisibleRect(currentViewRect);
            LogUtils.i("currentViewRect:" + currentViewRect.toShortString());
            LogUtils.i("adViewArea:" + adViewArea);
            LogUtils.i("onScreenVisible:" + onScreenVisible);
            if (!onScreenVisible) {
                return true;
            }
            // Example: a 200 by 100 view has area 20000; if only a 200 by 40 strip is visible the
            // ratio is 0.4, below 0.5, so it counts as covered.
            float areaRatio = (float) ((currentViewRect.bottom - currentViewRect.top) *
                    (currentViewRect.right - currentViewRect.left)) / adViewArea;
            if (areaRatio < coverRatio) {
                return true;
            }
            View currentView = view;
            // Walks up through every ViewGroup ancestor, checking the parent's visibility and then
            // the children drawn after the current view.
            while (currentView.getParent() instanceof ViewGroup) {
                ViewGroup currentParent = (ViewGroup) currentView.getParent();
                if (currentParent.getVisibility() != View.VISIBLE) {
                    return true;
                }
                // 只检查层级在当前view之上的兄弟view
                int start = 0;
                // Finds the current view's index; if it is not found, start equals the child count
                // and no siblings are checked.
                while (start < currentParent.getChildCount() && currentParent.getChildAt(start) != currentView) {
                    start++;
                }
                for (int i = start + 1; i < currentParent.getChildCount(); i++) {
                    Rect viewRect = new Rect();
                    // Every level compares against the original view's visible rectangle, not the
                    // ancestor's.
                    view.getGlobalVisibleRect(viewRect);
                    View otherView = currentParent.getChildAt(i);
                    Rect otherViewRect = new Rect();
                    otherView.getGlobalVisibleRect(otherViewRect);
                    LogUtils.i("viewRect:" + viewRect.toShortString());
                    LogUtils.i("otherViewRect:" + otherViewRect.toShortString());
                    if (otherView.getVisibility() == View.VISIBLE && Rect.intersects(viewRect, otherViewRect)) {
                        // Only visible siblings that have a background or are clickable count as
                        // covering.
                        if (otherView.getBackground() != null || otherView.isClickable()) {
                            int left = Math.max(viewRect.left, otherViewRect.left);
                            int top = Math.max(viewRect.top, otherViewRect.top);
                            int right = Math.min(viewRect.right, otherViewRect.right);
                            int bottom = Math.min(viewRect.bottom, otherViewRect.bottom);
                            LogUtils.i("left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom);
                            // The overlap is the intersection rectangle. Example: view
                            // (0,0,200,100) and sibling (100,0,300,100) overlap 100 by 100, which
                            // is 10000 of 20000, or 0.5.
                            float coverArea = left < right && top < bottom ?
                                    ((float) ((right - left) * (bottom - top))) : 0f;
                            float covered = coverArea / adViewArea;
                            // Strictly greater is needed, so the 0.5 overlap above does not count
                            // as covered, while the visible-area check above uses less-than, so
                            // exactly 0.5 visible passes too.
                            if (covered > coverRatio) {
                                return true;
                            }

                        }
                    }
                }
                currentView = currentParent;
            }
        } catch (Exception e) {
            // Any exception falls through to false, so the impression is then treated as visible.
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Returns an empty string for every state and package; callers add its result to a tracker set
     * only when it is non-empty.
     */
    private String reportAppDownloadState(AdManager.AppDownloadState state, String pkg) {
        return "";
    }
}
