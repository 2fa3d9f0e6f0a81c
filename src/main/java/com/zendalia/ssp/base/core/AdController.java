/*
 * Drives everything that happens after an ad is requested or tapped: it forwards ad requests,
 * sends close reports, fires tracking URLs and routes each click by `interaction_type` to an
 * in-app web page, an external browser, a deep link, an app-store page or a direct APK download.
 * Click handling often first fills macro placeholders in the ad's URLs and may fetch a replacement
 * download target over HTTP before downloading. Downloads go through a confirmation dialog into
 * the `DownLoadManager` singleton, whose item callbacks are mirrored to `clickListener` as numeric
 * states and to the ad's own listeners. The `Ad` object is mutated along the way (`hasreplace`,
 * `isSubmitClkTrk`, rewritten URLs), so later calls on the same ad see earlier results. A
 * covered-view check supports impression logic.
 */
package com.zendalia.ssp.base.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.frame.interfaces.IAdControl;
import com.zendalia.ssp.base.core.frame.interfaces.IAdInnerView;
import com.zendalia.ssp.base.core.frame.listeners.AdCloseListener;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.CloseAdSendProcessor;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.RequestUrlProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.core.view.AdInnerView;
import com.zendalia.ssp.base.core.view.DownloadDialog;
import com.zendalia.ssp.base.core.view.DownloadDialogActivity;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.core.view.web.BrowserDialog;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the context reference and listeners; per-ad progress lives on each `Ad` instance, so
 * one controller can serve many ads as long as each ad object is reused for its own clicks.
 */
public class AdController implements IAdControl {
    /**
     * Weak so the controller does not keep an Activity alive; most methods check `get()` for null
     * and either stop or fall back to `Utils.getContext()`, and whether it holds an Activity
     * decides between in-app dialogs and separate activities.
     */
    protected WeakReference<Context> mContextWeak;
    /**
     * Passed to every `ReportTrackerManager.reportTrack` call made from `reportTracker`; replaced
     * under the same lock that guards reporting.
     */
    private TrackerTaskListener trackerListener;
    /**
     * Receives the numeric click/download states through `onClickAdStateChang` and is also handed
     * to each `BrowserDialog`; null simply silences those states.
     */
    private ClickAdStateChangListener clickListener;
    private AdShareClickListener adShareClickListener;
    private ErrorInfo mErrorInfo;
    /**
     * Used only to round the pause percentage in `downLoadApp`; with an int input it formats with
     * no fractional digits, e.g. 75 becomes "75".
     */
    private DecimalFormat fileDecimalFormat = new DecimalFormat("#0.##");

    /**
     * The caller owns the weak reference; the controller never replaces it, so a cleared referent
     * stays cleared for its whole life.
     */
    public AdController(WeakReference<Context> context) {
        this.mContextWeak = context;
    }

    @Override
    public synchronized void setTrackerTaskListener(TrackerTaskListener listener) {
        this.trackerListener = listener;
    }

    @Override
    public void setClickAdListener(ClickAdStateChangListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setAdShareClickListener(AdShareClickListener adShareClickListener) {
        this.adShareClickListener = adShareClickListener;
    }

    /**
     * Records the error holder and delegates the network work to the `RequestAdManager` singleton;
     * results arrive through the given listener, not through this class.
     */
    @Override
    public synchronized final void requestAd(AdParameter adParameter, ErrorInfo errorInfo, AdStateChangListener listener) {
        LogUtils.d("adcontroller onStartRequestAd ");
        mErrorInfo = errorInfo;
        RequestAdManager.getInstance().requestAd(adParameter, errorInfo, listener);
    }

    /**
     * Same as the two-argument form with no download listener, so download progress reaches only
     * `clickListener` and the ad's own listeners.
     */
    @Override
    public void clickAd(Ad ad) {
        clickAd(ad, null);
    }

    @Override
    public void clickAdDownload(final Ad ad) {

        LogUtils.i("clickAdDownload ad.down_x:" + ad.down_x + ",ad.down_y:" + ad.down_y + ",ad.up_x;" + ad.up_x + ",ad.up_y:" + ad.up_y);
        // `getTracks(5, 1)` is the tracker list reported when the package already exists;
        // returning here means no download dialog is ever shown for installed apps.
        if (!TextUtils.isEmpty(ad.bundle)) {
            if (checkInstalled(ad.bundle.trim(), ad)) {
                //上报已安装监播地址
                ReportTrackerManager.getInstance().reportTrack(ad.getTracks(5, 1), ad.soft_src);
                return;
            }
        }

        //点击时请求洗包
        if (ad.recommend_type == 3 && !ad.hasreplace) {
            LogUtils.i("点击时洗包");
            String wash_url = ad.recommend_url.replace("__REQ_WIDTH__", "" + ad.req_w).replace("__REQ_HEIGHT__", "" + ad.req_h).
                    replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h).replace("__DOWN_X__", "" + ad.down_x).
                    replace("__DOWN_Y__", "" + ad.down_y).replace("__UP_X__", "" + ad.up_x).replace("__UP_Y__", "" + ad.up_y).
                    replace("__CLICK_TYPE__", "2").replace("__TS__", "" + System.currentTimeMillis());
            // The response is handled asynchronously; any JSON or other failure is only printed,
            // so the click silently produces no download.
            RequestUrlProcessor processor = new RequestUrlProcessor(wash_url, new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        LogUtils.i("点击时洗包result:" + result);
                        JSONObject request_json = new JSONObject(result);
                        int code = request_json.getInt("code");
                        // Only code 0 updates the ad and starts the download; `hasreplace` is set
                        // afterwards so a second click downloads directly instead of requesting
                        // again.
                        if (code == 0) {
                            parseClickRecommend(request_json, ad);
                            ad.hasreplace = true;
                            LogUtils.i("toDownload ad.dl_url:" + ad.dl_url + ",ad.bundle:" + ad.bundle);
                            executeDownload(ad, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            processor.process();
        } else if (ad.soft_src != null && ad.soft_src.equals("guangdiantong") && ad.clkurl != null && !ad.hasreplace) {
            // Second replacement route, taken only for the fixed `soft_src` value with a click URL
            // and no earlier replacement; its response uses "ret" and returns the real download
            // link and a click id.
            String url = ad.clkurl;
            url = url.replace("__REQ_WIDTH__", "" + ad.req_w).replace("__REQ_HEIGHT__", "" + ad.req_h).
                    replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h).replace("__DOWN_X__", "" + ad.down_x).
                    replace("__DOWN_Y__", "" + ad.down_y).replace("__UP_X__", "" + ad.up_x).replace("__UP_Y__", "" + ad.up_y);
            RequestUrlProcessor processor = new RequestUrlProcessor(url, new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        JSONObject request_json = new JSONObject(result);
                        int code = request_json.getInt("ret");
                        if (code == 0) {
                            JSONObject jsonData = request_json.getJSONObject("data");
                            String dstlink = jsonData.getString("dstlink");
                            String clickid = jsonData.getString("clickid");
                            ad.dl_url = dstlink;
                            ad.clickid = clickid;
                            // The stored `clickid` is later substituted for `__CLICK_ID__` in the
                            // ad JSON by `toAppStore`.
                            ad.hasreplace = true;
                            LogUtils.i("clickAdDownload ad.dl_url:" + ad.dl_url + ",ad.clickid:" + ad.clickid);
                            executeDownload(ad, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            processor.process();
        } else {
            // Reached when no replacement applies or one was already done, so `dl_url` is used as
            // it stands.
            executeDownload(ad, null);
        }
    }

    /**
     * Reports the close (campaign, slot, position and text) through a dedicated processor; both
     * result callbacks are empty, so failures are neither retried nor surfaced, and no tracker
     * list is fired.
     */
    @Override
    public void clickAdClos(Ad ad, int clsPostion, String clsText) {
        //关闭广告不上报监播
        AdCloseParameter adParameter = new AdCloseParameter(ad.campaign_id, ad.adSlotId, clsPostion, clsText);
        // A fresh `ErrorInfo` is used rather than `mErrorInfo`, so close errors never mix with
        // request errors.
        CloseAdSendProcessor processor = new CloseAdSendProcessor(adParameter, new ErrorInfo(), new AdCloseListener() {
            @Override
            public void onAdCloseSendError(String errorMsg, int errorCode) {

            }

            @Override
            public void onAdSendSuccess() {

            }
        });
        processor.process();
    }

    /**
     * Opens the ad's click URL (not the landing URL) outside the app; mirrors the external-browser
     * path used for landing pages.
     */
    public void clickToBrowser(final Ad ad) {
        final String clkUrl;
        // Only the fixed `soft_src` value gets the width/height and coordinate macros filled;
        // other sources open `clkurl` untouched.
        if (ad.soft_src != null && ad.soft_src.equals("guangdiantong") && ad.clkurl != null) {
            String url = ad.clkurl;
            url = url.replace("__REQ_WIDTH__", "" + ad.req_w).replace("__REQ_HEIGHT__", "" + ad.req_h).
                    replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h).replace("__DOWN_X__", "" + ad.down_x).
                    replace("__DOWN_Y__", "" + ad.down_y).replace("__UP_X__", "" + ad.up_x).replace("__UP_Y__", "" + ad.up_y);
            clkUrl = url;
        } else {
            clkUrl = ad.clkurl;
        }

        // Click tracking is deduplicated inside `reportTracker`, so repeated taps on one ad report
        // once.
        reportTracker(ad, 1);

        // Lock-type ads are not opened here; the resolved URL is written back into `ad.clkurl` for
        // the caller to act on, after the click has already been reported.
        if (ConstantPool.AdType.LOCKAD.getType() == ad.ad_type) {
            ad.clkurl = clkUrl;
            return;
        }
        // State 35 is emitted before the 50 ms delayed launch, so listeners see it even if the
        // launch later fails.
        onClickAdStateChang(35);
        // The launch is posted with a 50 ms delay; the captured `clkUrl` is final, so later
        // changes to the ad do not affect this launch.
        Utils.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A specific browser package is targeted only when installed; otherwise the
                    // platform resolver picks any app handling ACTION_VIEW.
                    if (DownLoadManager.getInstance(mContextWeak).isAppInstalled("cn.nubia.browser")) {
                        intent.setPackage("cn.nubia.browser");
                    }
                    intent.setData(Uri.parse(clkUrl));
                    // `getApplicationContext()` is used even with an Activity, which is why
                    // `FLAG_ACTIVITY_NEW_TASK` is set above.
                    if (mContextWeak.get() == null) {
                        Utils.getContext().startActivity(intent);
                    } else {
                        mContextWeak.get().getApplicationContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any launch failure falls back to the in-app `BrowserDialog` with
                    // `controlClick` false, so `openWebPage` will not report a click a second
                    // time.
                    LogUtils.w("跳转系统浏览器 失败");
                    LogUtils.w(e);
                    if (ConstantPool.AdType.LOCKAD.getType() != ad.ad_type) {
                        openWebPage(ad, clkUrl, false);
                    }
                }
            }
        }, 50);
    }

    /**
     * Main click dispatcher. Interaction types 1 (web page), 2 (download), 3 (external browser)
     * and 4 (deep link) are handled; any other value does nothing. Types 1 and 3 need a landing
     * URL and return early without one.
     */
    @Override
    public void clickAd(final Ad ad, DownloadStateListener listener) {
        LogUtils.i("clickAd----" + LogUtils.formatDate(System.currentTimeMillis()));

        // Monkey 测试时打开固定页面
        if (SDKInfo.isMonkeyTest) {
            // With the test flag set every click opens this fixed page in the in-app browser,
            // bypassing tracking rules other than `openWebPage`'s own.
            String mMobileAppDeepLink = "https://m.dianping.com/mobile/event/list&utm=w_nubia";
            openWebPage(ad, mMobileAppDeepLink, true);
            return;
        }
        final DownloadStateListener mListener = listener;
        // Types 2 and 4 are exempt because they can work from `dl_url`, `bundle` or `dplk`
        // instead.
        if (ad.interaction_type == 1 || ad.interaction_type == 3) {
            if (TextUtils.isEmpty(ad.landingurl)) {
                LogUtils.w("点击地址为空");
                return;
            }
        }
        // Only types 2 and 4 receive the caller's download listener; types 1 and 3 never download.
        switch (ad.interaction_type) {
            case 1:
                final String clkUrl;
                // For the fixed source, both `${down_x}`-style and `__DOWN_X__`-style placeholders
                // are filled, in that order, so either template style in the landing URL ends up
                // with real values.
                if (ad.soft_src != null && ad.soft_src.equals("guangdiantong") && ad.landingurl != null) {
                    String url = ad.landingurl;
                    url = url.replace("${down_x}", "" + ad.down_x).replace("${down_y}", "" + ad.down_y).replace("${up_x}", "" + ad.up_x).replace("${up_y}", "" + ad.up_y);

                    url = url.replace("__REQ_WIDTH__", "" + ad.req_w).replace("__REQ_HEIGHT__", "" + ad.req_h).
                            replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h).replace("__DOWN_X__", "" + ad.down_x).
                            replace("__DOWN_Y__", "" + ad.down_y).replace("__UP_X__", "" + ad.up_x).replace("__UP_Y__", "" + ad.up_y);
                    clkUrl = url;
                } else {
                    clkUrl = ad.landingurl;
                }

                // Lock-type ads get the resolved landing URL written back and click trackers sent
                // directly through `ReportTrackerManager`, which bypasses the once-only flag kept
                // by `reportTracker`.
                if (ConstantPool.AdType.LOCKAD.getType() == ad.ad_type) {
                    ad.landingurl = clkUrl;
                    //上报点击监播
                    ReportTrackerManager.getInstance().reportTrack(ad.getTracks(1), ad.soft_src);
                    return;
                }

                // 非 Activity 上下文时使用系统浏览器
                if (!(mContextWeak.get() instanceof Activity)) {
                    // Without an Activity no dialog can be shown, so the page opens in an external
                    // browser instead of `BrowserDialog`.
                    toNubiaBrowser(ad);
                    return;
                }

                // `controlClick` true lets `openWebPage` report the click for ads whose `ctop` is
                // 2.
                openWebPage(ad, clkUrl, true);
                break;
            case 2:
                // State 35 is signalled immediately while the download logic runs 50 ms later on
                // the posted runnable.
                onClickAdStateChang(35);
                Utils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toDownload(ad, mListener);
                    }
                }, 50);
                break;
            case 3:
                // Always uses the external browser, regardless of context type.
                toNubiaBrowser(ad);
                break;
            case 4:
                // `mListener` is the caller's listener captured in a final local so the delayed
                // runnables can use it.
                toDeeplink(ad, mListener);
                break;
        }
    }


    /**
     * Same flow as `clickToBrowser` but driven by `landingurl`: macros are filled for the fixed
     * source, the click is reported once, lock-type ads only get the URL written back, and others
     * open after 50 ms with an in-app fallback on failure.
     */
    private void toNubiaBrowser(final Ad ad) {
        final String clkUrl;
        if (ad.soft_src != null && ad.soft_src.equals("guangdiantong") && ad.landingurl != null) {
            String url = ad.landingurl;
            url = url.replace("__REQ_WIDTH__", "" + ad.req_w).replace("__REQ_HEIGHT__", "" + ad.req_h).
                    replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h).replace("__DOWN_X__", "" + ad.down_x).
                    replace("__DOWN_Y__", "" + ad.down_y).replace("__UP_X__", "" + ad.up_x).replace("__UP_Y__", "" + ad.up_y);
            clkUrl = url;
        } else {
            clkUrl = ad.landingurl;
        }
        // Reported before the lock-type return, so lock ads count as clicked even though nothing
        // is opened here.
        reportTracker(ad, 1);
        if (ConstantPool.AdType.LOCKAD.getType() == ad.ad_type) {
            ad.landingurl = clkUrl;
            return;
        }
        onClickAdStateChang(35);
        Utils.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (DownLoadManager.getInstance(mContextWeak).isAppInstalled("cn.nubia.browser")) {
                        intent.setPackage("cn.nubia.browser");
                    }
                    intent.setData(Uri.parse(clkUrl));
                    if (mContextWeak.get() == null) {
                        Utils.getContext().startActivity(intent);
                    } else {
                        mContextWeak.get().getApplicationContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtils.w("跳转系统浏览器 失败");
                    LogUtils.w(e);
                    if (ConstantPool.AdType.LOCKAD.getType() != ad.ad_type) {
                        openWebPage(ad, clkUrl, false);
                    }
                }
            }
        }, 50);
    }

    /**
     * Download path for interaction type 2. Order: installed check, then at most one replacement
     * request (two kinds), then a store attempt when a package name is known, and only if the
     * store does not launch, the direct download.
     */
    private void toDownload(final Ad ad, final DownloadStateListener mListener) {

        LogUtils.i("toDownload ad.down_x:" + ad.down_x + ",ad.down_y:" + ad.down_y + ",ad.up_x;" + ad.up_x + ",ad.up_y:" + ad.up_y);
        if (!TextUtils.isEmpty(ad.bundle)) {
            if (checkInstalled(ad.bundle.trim(), ad)) {
                //上报已安装监播地址
                ReportTrackerManager.getInstance().reportTrack(ad.getTracks(5, 1), ad.soft_src);
                return;
            }
        }
        // `hasreplace` keeps this request to the first click; after a successful replacement later
        // clicks go straight to the final `else` branch.
        if (ad.recommend_type == 3 && !ad.hasreplace) {
            LogUtils.i("点击时洗包");
            // Click type "1" here marks a click through `clickAd`, versus "2" in
            // `clickAdDownload`.
            String wash_url = ad.recommend_url.replace("__REQ_WIDTH__", "" + ad.req_w).replace("__REQ_HEIGHT__", "" + ad.req_h).
                    replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h).replace("__DOWN_X__", "" + ad.down_x).
                    replace("__DOWN_Y__", "" + ad.down_y).replace("__UP_X__", "" + ad.up_x).replace("__UP_Y__", "" + ad.up_y).
                    replace("__CLICK_TYPE__", "1").replace("__TS__", "" + System.currentTimeMillis());
            RequestUrlProcessor processor = new RequestUrlProcessor(wash_url, new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        LogUtils.i("点击时洗包result:" + result);
                        JSONObject request_json = new JSONObject(result);
                        int code = request_json.getInt("code");
                        if (code == 0) {
                            parseClickRecommend(request_json, ad);
                            ad.hasreplace = true;
                            LogUtils.i("toDownload ad.dl_url:" + ad.dl_url + ",ad.bundle:" + ad.bundle);

                            // The package name may have just been supplied by
                            // `parseClickRecommend`; when it is non-empty the store is tried
                            // regardless of `is_activate`, and a successful launch skips the
                            // download.
                            if (!TextUtils.isEmpty(ad.bundle)) {
                                if (1 == ad.is_activate) {
                                    if (toAppStore(ad)) {
                                        return;
                                    }
                                } else {
                                    if (toAppStore(ad)) {
                                        return;
                                    }
                                }
                            }
                            // Runs on the HTTP callback's thread; `executeDownload` moves to the
                            // main thread when the context is an Activity.
                            executeDownload(ad, mListener);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            processor.process();
        } else if (ad.soft_src != null && ad.soft_src.equals("guangdiantong") && ad.clkurl != null && !ad.hasreplace) {
            // Second replacement route for the fixed source; on "ret" 0 the link and click id are
            // stored, then the same store-then-download order applies.
            LogUtils.i("广点通");
            String url = ad.clkurl;
            url = url.replace("__REQ_WIDTH__", "" + ad.req_w).replace("__REQ_HEIGHT__", "" + ad.req_h).
                    replace("__WIDTH__", "" + ad.w).replace("__HEIGHT__", "" + ad.h).replace("__DOWN_X__", "" + ad.down_x).
                    replace("__DOWN_Y__", "" + ad.down_y).replace("__UP_X__", "" + ad.up_x).replace("__UP_Y__", "" + ad.up_y);
            RequestUrlProcessor processor = new RequestUrlProcessor(url, new IHttpListener() {
                @Override
                public void onReceive(String result) {
                    try {
                        JSONObject request_json = new JSONObject(result);
                        int code = request_json.getInt("ret");
                        if (code == 0) {
                            JSONObject jsonData = request_json.getJSONObject("data");
                            String dstlink = jsonData.getString("dstlink");
                            String clickid = jsonData.getString("clickid");
                            ad.dl_url = dstlink;
                            ad.clickid = clickid;
                            ad.hasreplace = true;
                            LogUtils.i("toDownload ad.dl_url:" + ad.dl_url + ",ad.clickid:" + ad.clickid);

                            if (!TextUtils.isEmpty(ad.bundle)) {
                                if (1 == ad.is_activate) {
                                    if (toAppStore(ad)) {
                                        return;
                                    }
                                } else {
                                    if (toAppStore(ad)) {
                                        return;
                                    }
                                }
                            }
                            executeDownload(ad, mListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            processor.process();
        } else {

            // No replacement needed or already done: a known package name goes to the store first,
            // and only a failed store launch falls through to downloading `dl_url`.
            if (!TextUtils.isEmpty(ad.bundle)) {
                if (1 == ad.is_activate) {
                    if (toAppStore(ad)) {
                        return;
                    }
                } else {
                    if (toAppStore(ad)) {
                        return;
                    }
                }
            }
            executeDownload(ad, mListener);
        }
    }

    /**
     * Copies the replacement response onto the ad: download URL, package name and three tracker
     * arrays. Each key is optional and left untouched when absent; any exception stops copying the
     * remaining keys without undoing earlier ones.
     */
    private void parseClickRecommend(JSONObject request_json, Ad ad) {
        if (request_json.has("data")) {
            try {
                JSONObject jsonData = request_json.getJSONObject("data");
                if (jsonData.has("apk_url")) {
                    ad.dl_url = jsonData.getString("apk_url");
                    LogUtils.i("parseClickRecommend apk_url:" + ad.dl_url);
                }
                if (jsonData.has("package_name")) {
                    ad.bundle = jsonData.getString("package_name");
                    LogUtils.i("parseClickRecommend bundle:" + ad.bundle);
                }
                if (jsonData.has("dwnlst")) {
                    ad.ad_dwnlst = jsonData.getJSONArray("dwnlst");
                    LogUtils.i("parseClickRecommend ad_dwnlst:" + ad.ad_dwnlst.toString());
                    // The raw arrays are kept for `toAppStore`, which writes them back into the ad
                    // JSON, while the `trackerGroup` entries under keys 2, 3 and 4 are replaced
                    // with lists built by `AdManager.add2List`.
                    ad.trackerGroup.remove(2);
                    ad.trackerGroup.put(2, AdManager.add2List(jsonData, "dwnlst"));
                }

                if (jsonData.has("dwnltrackers")) {
                    ad.ad_dwnl = jsonData.getJSONArray("dwnltrackers");
                    LogUtils.i("parseClickRecommend ad_dwnl:" + ad.ad_dwnl.toString());
                    ad.trackerGroup.remove(3);
                    ad.trackerGroup.put(3, AdManager.add2List(jsonData, "dwnltrackers"));
                }

                if (jsonData.has("intltrackers")) {
                    ad.ad_intl = jsonData.getJSONArray("intltrackers");
                    LogUtils.i("parseClickRecommend ad_intl:" + ad.ad_intl.toString());
                    ad.trackerGroup.remove(4);
                    ad.trackerGroup.put(4, AdManager.add2List(jsonData, "intltrackers"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deep-link path for interaction type 4. After a 50 ms delay it tries, in order: the store
     * when `is_activate` is 1, the deep link when the package is installed or no package is given,
     * the landing page for pure deep-link ads, the store, and finally a direct download.
     */
    private void toDeeplink(final Ad ad, final DownloadStateListener mListener) {
        try {
            LogUtils.i("toDeeplink  start：  ");
            // Resolved once before posting; the application context is used for `resolveActivity`
            // and `startActivity` in the runnable.
            Context context = mContextWeak.get() == null ? Utils.getContext() : mContextWeak.get().getApplicationContext();
            onClickAdStateChang(35);
            final Context appcontext = context;
            Utils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("toDeeplink  start ad.bundle：  " + ad.bundle);
                    // With `is_activate` 1 the store takes priority over an already installed
                    // app's deep link.
                    if (!TextUtils.isEmpty(ad.bundle)) {
                        if (1 == ad.is_activate) {
                            if (toAppStore(ad)) {
                                return;
                            }
                        }
                    }
                    LogUtils.i("toDeeplink  mContextWeak：  " + mContextWeak);
                    // An empty package name still lets the deep link be tried, since there is
                    // nothing to check for installation.
                    if (DownLoadManager.getInstance(mContextWeak).isAppInstalled(ad.bundle) || TextUtils.isEmpty(ad.bundle)) {
                        try {
                            // `dplk` is parsed as an intent URI; clearing component and selector
                            // and adding BROWSABLE limits the target to activities chosen by the
                            // resolver from the data and action, not a class named in the string.
                            Intent intent = Intent.parseUri(ad.dplk, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            //查看是否支持android deep link
                            //没找到activity就去启动web或者下载
                            if (appcontext.getPackageManager().resolveActivity(intent, 65536) != null) {
                                // Ad identity and the full ad JSON ride along as extras so the
                                // opened app can attribute the visit; both click (1) and deep-link
                                // (6) trackers are reported after a successful start.
                                intent.putExtra("isFromNubiaAd", true);
                                intent.putExtra("adSlotId", ad.adSlotId);
                                intent.putExtra("adSource", ad.soft_src);
                                intent.putExtra("adInApp", Utils.getContext().getPackageName());
                                intent.putExtra("adType", ad.ad_type);
                                intent.putExtra("adContent", ad.adJson);


                                LogUtils.i("adContent=" + ad.adJson);
                                LogUtils.i("isFromNubiaAd=" + true +
                                        " adSlotId=" + ad.adSlotId +
                                        " adSource=" + ad.soft_src +
                                        "  adInApp=" + Utils.getContext().getPackageName() +
                                        " adType=" + ad.ad_type);

                                appcontext.startActivity(intent);
                                LogUtils.d("DeepLink 跳转成功   ：  " + ad.dplk);
                                reportTracker(ad, 1);
                                reportTracker(ad, 6);
                                return;
                            } else {
                                LogUtils.w("DeepLink NotFound  :  " + ad.dplk);
                                // When no activity handles the link and the ad has neither package
                                // nor download URL, the landing page is the only remaining target;
                                // otherwise control falls through to the store and download steps
                                // below.
                                if (TextUtils.isEmpty(ad.bundle) && TextUtils.isEmpty(ad.dl_url) && !TextUtils.isEmpty(ad.landingurl)) {
                                    toIeDeepLink(ad);
                                    return;
                                }
                            }

                        } catch (Exception e) {
                            // A parse or launch exception gets the same landing-page fallback as
                            // an unresolved link.
                            LogUtils.w("DeepLink NotFound  :  " + ad.clkurl);
                            if (TextUtils.isEmpty(ad.bundle) && TextUtils.isEmpty(ad.dl_url) && !TextUtils.isEmpty(ad.landingurl)) {
                                toIeDeepLink(ad);
                                return;
                            }
                        }
                    }
                    // Reached when the app is not installed, the link failed with a package or
                    // download URL present, or the deep link was skipped.
                    if (!TextUtils.isEmpty(ad.bundle)) {
                        if (toAppStore(ad)) {
                            return;
                        }
                    }
                    // An empty `dl_url` ends the chain with nothing opened.
                    if (!TextUtils.isEmpty(ad.dl_url)) {
                        executeDownload(ad, mListener);
                    }
                }
            }, 50);

        } catch (Exception e) {
            LogUtils.w("DeepLink NotFound  :  " + ad.clkurl);
        }
    }

    /**
     * Opens the landing URL in a browser (a specific package when installed) and reports click and
     * deep-link trackers only after a successful start. A cleared context reference throws inside
     * the try, so nothing is started or reported.
     */
    private void toIeDeepLink(Ad ad) {
        try {

            if (TextUtils.isEmpty(ad.landingurl)) {
                return;
            }
            Uri uri = Uri.parse(ad.landingurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (DownLoadManager.getInstance(mContextWeak).isAppInstalled("cn.nubia.browser")) {
                intent.setPackage("cn.nubia.browser");
            }
            mContextWeak.get().startActivity(intent);
            reportTracker(ad, 1);
            reportTracker(ad, 6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens `dl_url`, or `clkurl` when `dl_url` is empty, in a browser; returns true only when
     * `startActivity` returned without throwing.
     */
    private boolean toIe(Ad ad) {
        boolean isStartSuc = false;
        try {
            Uri uri = Uri.parse(!TextUtils.isEmpty(ad.dl_url) ? ad.dl_url : ad.clkurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (DownLoadManager.getInstance(mContextWeak).isAppInstalled("cn.nubia.browser")) {
                intent.setPackage("cn.nubia.browser");
            }
            mContextWeak.get().startActivity(intent);
            isStartSuc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isStartSuc;
    }

    /**
     * Launches the store app's details page for `ad.bundle` with the ad JSON attached and reports
     * the click on success. Returns false only when building or starting the intent throws, so
     * callers fall back to downloading. The ad's `adJson` is rewritten in place as a side effect.
     */
    private boolean toAppStore(final Ad ad) {
        boolean isStartSuc = false;
        String packname = ad.bundle;

        LogUtils.i("toDeeplink  start toAppStore start ad.dl_type:" + ad.dl_type + ",packname:" + packname);

        String uriContent;
        if (ad.dl_type == 2)
            uriContent = packname + "&startDownload=" + true;
        else
            uriContent = packname + "&startDownload=" + false;

        if (!TextUtils.isEmpty(ad.mToAppStoreDetaileStyle)) {
            uriContent += "&displayMode=" + ad.mToAppStoreDetaileStyle;
        }
        uriContent += "&needInstallResp=" + ad.mNeedInstallResp;

        try {
            LogUtils.i("toDeeplink  start toAppStore start uriContent:" + uriContent);
            Uri uri = Uri.parse("market://details?id=" + uriContent);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is pinned to one store package; if it is not installed `startActivity`
            // throws and the method returns false.
            intent.setPackage("cn.nubia.neostore");
            intent.putExtra("isFromNubiaAd", true);
            intent.putExtra("adSlotId", ad.adSlotId);
            intent.putExtra("adSource", ad.soft_src);
            intent.putExtra("adInApp", Utils.getContext().getPackageName());
            intent.putExtra("adType", ad.ad_type);

            try {
                // Every object in "adms" gets the current download URL, replacement flag, package
                // name and any replaced tracker arrays, so the store sees the post-replacement ad
                // rather than the original response.
                JSONObject dataJson = new JSONObject(ad.adJson);

                JSONArray adms = dataJson.getJSONArray("adms");

                if (adms != null) {

                    for (int i = 0; i < adms.length(); i++) {

                        JSONObject opt = adms.optJSONObject(i);
                        if (opt != null) {
                            opt.put("dl_url", ad.dl_url);
                            opt.put("hasreplace", ad.hasreplace);
                            opt.put("bundle", ad.bundle);
                            if (ad.ad_dwnlst != null) {
                                opt.remove("dwnlst");
                                opt.put("dwnlst", ad.ad_dwnlst);
                                LogUtils.i("toDeeplink  start toAppStore start opt ad_dwnlst:" + opt.getJSONArray("dwnlst"));
                                LogUtils.i("toDeeplink  start toAppStore start ad.ad_dwnlst:" + ad.ad_dwnlst);
                            }
                            if (ad.ad_dwnl != null) {
                                opt.remove("dwnltrackers");
                                opt.put("dwnltrackers", ad.ad_dwnl);
                                LogUtils.i("toDeeplink  start toAppStore start opt ad_dwnltrackers:" + opt.getJSONArray("dwnltrackers"));
                                LogUtils.i("toDeeplink  start toAppStore start ad.ad_dwnl:" + ad.ad_dwnl);
                            }

                            if (ad.ad_intl != null) {
                                opt.remove("intltrackers");
                                opt.put("intltrackers", ad.ad_intl);
                                LogUtils.i("toDeeplink  start toAppStore start opt ad_intl:" + opt.getJSONArray("intltrackers"));
                                LogUtils.i("toDeeplink  start toAppStore start ad.ad_intl:" + ad.ad_intl);
                            }
                        }
                    }
                    // Only reached when "adms" exists; a missing array throws from `getJSONArray`,
                    // which skips the rest of this block including the `adContent` extra.
                    ad.adJson = dataJson.toString();

                }
                // `replaceAll` treats "__CLICK_ID__" as a regular expression; it has no special
                // characters, so every literal occurrence is replaced with the stored click id.
                ad.adJson = ad.adJson.replaceAll("__CLICK_ID__", ad.clickid);
                intent.putExtra("adContent", ad.adJson);
                LogUtils.i("clickid:=" + ad.clickid);
                LogUtils.i("isFromNubiaAd=" + true +
                        " adSlotId=" + ad.adSlotId +
                        " adSource=" + ad.soft_src +
                        "  adInApp=" + Utils.getContext().getPackageName() +
                        " adType=" + ad.ad_type);
                LogUtils.i("adContent=" + ad.adJson);

            } catch (Exception e) {
                LogUtils.e("toDeeplink  start toAppStore Exception: " + e.getMessage());
            }

            // Failures in the JSON block above are only logged; the store is still launched,
            // possibly without `adContent`.
            if (mContextWeak.get() == null) {
                Utils.getContext().startActivity(intent);
            } else {
                mContextWeak.get().getApplicationContext().startActivity(intent);
            }


            LogUtils.i("toDeeplink  start toAppStore end ");
            isStartSuc = true;
            // Click reporting is once-only through `reportTracker`, so a store launch after an
            // earlier reported click adds nothing.
            reportTracker(ad, 1);
            isStartSuc = true;
        } catch (Exception e) {
            LogUtils.e("toDeeplink  start toAppStore Exception 2: " + e.getMessage());
        }
        return isStartSuc;
    }

    /**
     * Shows the page in an in-app `BrowserDialog` wired to the click and share listeners. Does
     * nothing when the context is gone.
     */
    private void openWebPage(Ad ad, String mLinkUrl, boolean controlClick) {
        if (mContextWeak.get() == null) {
            return;
        }
        // For `ctop` 2 the click is reported here, at most once thanks to `isSubmitClkTrk`; calls
        // with `controlClick` false never report.
        if (ad.ctop == 2 && !ad.isSubmitClkTrk && controlClick) {
            LogUtils.i("web 页加载完毕   页面加载完毕之后发送点击监播");
            ad.isSubmitClkTrk = true;
            ReportTrackerManager.getInstance().reportTrack(ad.getTracks(1), ad.soft_src);
        }
        BrowserDialog browserDialog = new BrowserDialog(mContextWeak, ad);
        browserDialog.setWebPagListener(clickListener);
        browserDialog.setonShareClickListener(adShareClickListener);
        browserDialog.load(mLinkUrl, false);
    }

    /**
     * Chooses the thread for `checkDownload`: non-splash ads with an Activity context post to the
     * main thread because dialogs are shown there; splash ads and other contexts call it directly
     * on the current thread.
     */
    private void executeDownload(final Ad info, final DownloadStateListener listener) {
        // Splash ads always take the direct call, even when the context is an Activity.
        if (info.ad_type != ConstantPool.AdType.SPLASH.getType()) {
            try {
                if (mContextWeak.get() instanceof Activity) {
                    Utils.runInMainThread(new Runnable() {

                        @Override
                        public void run() {
                            checkDownload(info, listener);
                        }
                    });
                } else {
                    checkDownload(info, listener);
                }
            } catch (Exception e) {
                // If posting fails the check still runs directly, so a download attempt is not
                // lost.
                e.printStackTrace();
                checkDownload(info, listener);
            }
        } else {
            checkDownload(info, listener);
        }
    }

    /**
     * Bottom-anchored dialog that lets the user confirm or edit the APK file name before
     * `checkDownload`; cancelling or tapping no emits state 33.
     */
    private void openDownloadDialog(final Ad info, final DownloadStateListener listener) {
        if (mContextWeak.get() == null) {
            return;
        }

        final DownloadDialog downloadDialog = new DownloadDialog(mContextWeak.get());
        String apkName = Utils.getApkName(info.dl_url);
        // Names of 17 or more characters are cut to the first 16; e.g. a 20-character name keeps
        // its first 16 characters.
        if (!TextUtils.isEmpty(apkName) && apkName.length() >= 0x11) {
            apkName = apkName.substring(0, 0x10);
        }
        // ".apk" is appended only to a non-empty name lacking it; an empty name is shown as is.
        String name = (!TextUtils.isEmpty(apkName) && !apkName.endsWith(".apk")) ? (apkName + ".apk") : apkName;
        downloadDialog.setMessage(name);
        downloadDialog.setNoOnclickListener("取消", new DownloadDialog.NoOnclickListener() {

            @Override
            public void onNoClick() {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                onClickAdStateChang(33);
            }
        });
        downloadDialog.setYesOnclickListener("确定", new DownloadDialog.YesOnclickListener() {

            @Override
            public void onYesClick(String name) {
                // Blank or invalid names keep the dialog open with a toast, so the user must fix
                // the name or cancel.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                    if (mContextWeak.get() != null) {
                        Toast.makeText(mContextWeak.get(), "文件名不能为空", Toast.LENGTH_LONG).show();
                    }
                    return;
                } else {
                    if (!Utils.isValidityFileName(name)) {
                        if (mContextWeak.get() != null) {
                            Toast.makeText(mContextWeak.get(), "文件名不能含有非法字符", Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                }
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                // The stored name always ends in ".apk" and is later copied into the download item
                // by `createDownloadItem`.
                if (!name.endsWith(".apk")) {
                    info.downloadName = name + ".apk";
                } else {
                    info.downloadName = name;
                }
                checkDownload(info, listener);

            }

        });
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                onClickAdStateChang(33);
            }
        });
        // Window changes are applied after `show()`, when the window exists; clearing the focus
        // flags and forcing the soft input visible lets the name field receive typing immediately.
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
            Window window = downloadDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.FILL_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setBackgroundDrawableResource(android.R.color.white);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    /**
     * Gate before any download starts. Without an Activity it hands the ad to
     * `DownloadDialogActivity` through `DownLoadManager`; with one it shows a confirmation dialog
     * whose positive button emits 34 and calls `downLoadApp`, while negative or cancel emit 33.
     */
    private void checkDownload(final Ad info, final DownloadStateListener listener) {
        if (mContextWeak.get() == null) {
            return;
        }
        // The ad is stored on the manager singleton rather than in the intent, so only the most
        // recent ad is available to the dialog activity.
        if (!(mContextWeak.get() instanceof Activity)) {

            Intent intent = new Intent(mContextWeak.get(), DownloadDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //更新下内部存储
            DownLoadManager.getInstance(mContextWeak).mAdInfo = info;
            mContextWeak.get().startActivity(intent);
            return;
        }
        long size = 0;
        AlertDialog alertDialog;
        // Missing APK info or a zero size gives the plain prompt; otherwise the size is shown in
        // megabytes, e.g. 5242880 bytes prints "5.00".
        if (info.apk == null || (size = info.apk.size) == 0) {
            alertDialog = new AlertDialog.Builder(mContextWeak.get())
                    .setTitle("提示").setMessage("是否在非wifi环境下载？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onClickAdStateChang(33);
                        }
                    })
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onClickAdStateChang(34);
                            downLoadApp(info, listener);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onClickAdStateChang(33);
                        }
                    }).create();

        } else {
            alertDialog = new AlertDialog.Builder(mContextWeak.get())
                    .setTitle("提示")
                    .setMessage("是否在非wifi环境下载, 将消耗流量大小为" + String.format("%.2f", size / 1024.0 / 1024.0) + "MB？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onClickAdStateChang(33);
                        }
                    })
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onClickAdStateChang(34);
                            downLoadApp(info, listener);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onClickAdStateChang(33);
                        }
                    }).create();
        }
        if (alertDialog == null) {
            return;
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
        // State 32 follows `show()`, so listeners learn the prompt is up before any button result.
        onClickAdStateChang(32);
    }

    /**
     * Returns false when the context is gone, which makes callers continue to download instead of
     * reporting the app as installed; the `info` argument is not consulted.
     */
    private boolean checkInstalled(String packName, final Ad info) {
        if (mContextWeak.get() == null) {
            return false;
        }

        if (DownLoadManager.getInstance(mContextWeak).isAppInstalled(packName)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the manager's download item from the ad: display name, URLs, tracker lists for each
     * download stage and a listener that maps download events to states 16 to 20 and forwards them
     * to both the caller's listener and the ad's common listener.
     */
    private DownloadItem createDownloadItem(final Ad adInfo, final DownloadStateListener listener) {
        DownloadItem mDownloadItem = new DownloadItem();

        if (!TextUtils.isEmpty(adInfo.app_name)) {
            mDownloadItem.setName(adInfo.app_name);
        } else {
            // Without an app name the MD5 of the download URL is used; a 32-character hex digest
            // is cut to its first 16 characters.
            String apkName = KeyUtil.getMD5(adInfo.dl_url);
            if (!TextUtils.isEmpty(apkName) && apkName.length() >= 0x11) {
                apkName = apkName.substring(0, 0x10);
            }
            mDownloadItem.setName(apkName);

        }

        mDownloadItem.adinfo = adInfo;
        mDownloadItem.setDownLoadUrl(adInfo.dl_url);
        mDownloadItem.setDeepLink(adInfo.clkurl);
        mDownloadItem.setDownloadName(adInfo.downloadName);
        mDownloadItem.setmIsSilentInstall(adInfo.mIsSilentInstall);
        mDownloadItem.setmToAppStoreDetaileStyle(adInfo.mToAppStoreDetaileStyle);
        // Tracker lists are flattened with `Arrays.toString`, e.g. two URLs become "[a, b]", and
        // the download manager receives these strings rather than lists.
        mDownloadItem.setDownloadedTracker(Arrays.toString(adInfo.getTracks(3).toArray()));
        mDownloadItem.setInstalledTracker(Arrays.toString(adInfo.getTracks(4).toArray()));
        mDownloadItem.setOpenTracker(Arrays.toString(adInfo.getTracks(5).toArray()));
        mDownloadItem.setStartDownloadTracker(Arrays.toString(adInfo.getTracks(2).toArray()));
        mDownloadItem.setDeepLinkTracker(Arrays.toString(adInfo.getTracks(6).toArray()));

        mDownloadItem.setAdDownLoadListener(adInfo.adDownLoadListener);

        mDownloadItem.setReqId(adInfo.request_id);
        // The fixed source value sets a boolean flag; "adhub" instead stores the source string;
        // other sources set neither.
        if (adInfo.soft_src != null && adInfo.soft_src.equals("guangdiantong")) {
            mDownloadItem.setGuangdiantong(true);
        } else if (adInfo.soft_src != null && adInfo.soft_src.equals("adhub")) {
            mDownloadItem.setSoftSrc(adInfo.soft_src);
        }

        // For `ctop` 4 the click trackers go with the download item instead of being reported now.
        if (adInfo.ctop == 4) {
            mDownloadItem.setClickTracker(Arrays.toString(adInfo.getTracks(1).toArray()));
        }

        // The state numbers form the contract with `clickListener`: start 16, finished 17, error
        // 18, installed 19, opened 20; progress goes only to the ad's common listener.
        mDownloadItem.setListener(new DownloadStateListener() {

            @Override
            public void onDownloadStart(DownloadItem mDownloadItem) {
                LogUtils.i("createDownloadItem" + " onDownloadStart:");
                onClickAdStateChang(16);
                if (listener != null) {
                    listener.onDownloadStart(mDownloadItem);
                }
                if (adInfo.adCommonDownLoadListener != null) {
                    adInfo.adCommonDownLoadListener.onDownloadStarted();
                }
            }

            @Override
            public void onDownloaded(DownloadItem mDownloadItem) {
                LogUtils.i("createDownloadItem" + " onDownloaded:");
                onClickAdStateChang(17);
                if (listener != null) {
                    listener.onDownloaded(mDownloadItem);
                }
                if (adInfo.adCommonDownLoadListener != null) {
                    adInfo.adCommonDownLoadListener.onDownloadFinished();
                }
            }

            @Override
            public void onDownloadError(DownloadItem mDownloadItem, int error, String errorinfo) {
                LogUtils.i("createDownloadItem" + " onDownloadError" + " errorMsg:" + errorinfo + ",errorCode:" + error);
                onClickAdStateChang(18);
                if (listener != null) {
                    listener.onDownloadError(mDownloadItem, error, errorinfo);
                }
                if (adInfo.adCommonDownLoadListener != null) {
                    adInfo.adCommonDownLoadListener.onDownloadFailed(errorinfo, error);
                }
            }

            @Override
            public void onOpened(DownloadItem mDownloadItem) {
                LogUtils.i("createDownloadItem" + " onOpened:");
                onClickAdStateChang(20);
            }

            @Override
            public void onInstalled(DownloadItem mDownloadItem) {
                LogUtils.i("createDownloadItem" + " onInstalled:");
                onClickAdStateChang(19);


                if (listener != null) {
                    listener.onInstalled(mDownloadItem);
                }
                if (adInfo.adCommonDownLoadListener != null) {
                    adInfo.adCommonDownLoadListener.onInstalled();
                }
            }


            @Override
            public void onProgress(String progress) {
                LogUtils.i("createDownloadItem" + " onProgress:" + progress);
                if (adInfo.adCommonDownLoadListener != null) {
                    adInfo.adCommonDownLoadListener.onProgressUpdate(progress);
                }
            }
        });
        return mDownloadItem;
    }

    /**
     * Central emitter for the numeric states; a missing `clickListener` makes every state a no-op.
     */
    private void onClickAdStateChang(int state) {
        if (clickListener == null) {
            return;
        }
        clickListener.onClickAdStateChang(state);
    }

    /**
     * 开始、暂停、继续下载或安装应用
     */
    private void downLoadApp(final Ad info, final DownloadStateListener listener) {

        // For `ctop` 3 the click is reported when the user confirms the download, before the
        // manager is touched.
        if (info.ctop == 3) {
            reportTracker(info, 1);
        }
        // Items are keyed by download URL, so a second confirm for the same URL acts as a control
        // on the existing item instead of starting a new download.
        DownloadItem downloadItem = DownLoadManager.getInstance(mContextWeak).getDownloadItem(info.dl_url);
        if (downloadItem == null) {
            downloadItem = createDownloadItem(info, listener);
            DownLoadManager.getInstance(mContextWeak).downloadWithShow(downloadItem);
        } else {

            // An existing item without a listener gets the same state mapping as
            // `createDownloadItem`; an existing listener is kept, so events may go to whoever
            // attached it first.
            if (downloadItem.getListener() == null) {
                downloadItem.setListener(new DownloadStateListener() {
                    @Override
                    public void onDownloadStart(DownloadItem mDownloadItem) {
                        LogUtils.i("createDownloadItem" + " onDownloadStart:");
                        onClickAdStateChang(16);
                        if (listener != null) {
                            listener.onDownloadStart(mDownloadItem);
                        }
                        if (info.adCommonDownLoadListener != null) {
                            info.adCommonDownLoadListener.onDownloadStarted();
                        }
                    }

                    @Override
                    public void onDownloaded(DownloadItem mDownloadItem) {
                        LogUtils.i("createDownloadItem" + " onDownloaded:");
                        onClickAdStateChang(17);
                        if (listener != null) {
                            listener.onDownloaded(mDownloadItem);
                        }
                        if (info.adCommonDownLoadListener != null) {
                            info.adCommonDownLoadListener.onDownloadFinished();
                        }
                    }

                    @Override
                    public void onDownloadError(DownloadItem mDownloadItem, int error, String errorinfo) {
                        LogUtils.i("createDownloadItem" + " onDownloadError" + " errorMsg:" + errorinfo + ",errorCode:" + error);
                        onClickAdStateChang(18);
                        if (listener != null) {
                            listener.onDownloadError(mDownloadItem, error, errorinfo);
                        }
                        if (info.adCommonDownLoadListener != null) {
                            info.adCommonDownLoadListener.onDownloadFailed(errorinfo, error);
                        }
                    }

                    @Override
                    public void onOpened(DownloadItem mDownloadItem) {
                        LogUtils.i("createDownloadItem" + " onOpened:");
                        onClickAdStateChang(20);
                    }

                    @Override
                    public void onInstalled(DownloadItem mDownloadItem) {
                        LogUtils.i("createDownloadItem" + " onInstalled:");
                        onClickAdStateChang(19);


                        if (listener != null) {
                            listener.onInstalled(mDownloadItem);
                        }
                        if (info.adCommonDownLoadListener != null) {
                            info.adCommonDownLoadListener.onInstalled();
                        }
                    }


                    @Override
                    public void onProgress(String progress) {
                        LogUtils.i("createDownloadItem" + " onProgress:" + progress);
                        if (info.adCommonDownLoadListener != null) {
                            info.adCommonDownLoadListener.onProgressUpdate(progress);
                        }

                    }
                });
            }
            // Toggle by current state: downloading pauses, paused resumes, finished installs, and
            // any other state also calls pause.
            int state = downloadItem.getCurrentState();
            LogUtils.i("downLoadApp" + " state:" + state);
            if (state == DownloadItem.STATE_DOWNLOADING) {
                DownLoadManager.getInstance(mContextWeak).pauseDownload(downloadItem);

                if (info.adCommonDownLoadListener != null) {
                    // Percentage from downloaded over total bytes; e.g. 3 MB of 4 MB gives 75,
                    // formatted and parsed back, then clamped to 0–100 before `onPaused` receives
                    // "75%".
                    int temp = (int) (((double) downloadItem.getLocalFileSize() / downloadItem.getCurrentFileSize()) * 100);
                    temp = Integer.parseInt(fileDecimalFormat.
                            format(temp));
                    temp = (temp > 100 ? 100 : (temp < 0 ? 0 : temp));
                    String progress = temp + "%";
                    info.adCommonDownLoadListener.onPaused(progress);
                }

            } else if (state == DownloadItem.STATE_PAUSE) {
                DownLoadManager.getInstance(mContextWeak).download(downloadItem);
            } else if (state == DownloadItem.STATE_FINISH) {
                DownLoadManager.getInstance(mContextWeak).installApp(downloadItem);
            } else {
                DownLoadManager.getInstance(mContextWeak).pauseDownload(downloadItem);
            }

        }
    }

    /**
     * 上报广告监播，展示和点击只上报一次
     */
    @Override
    public synchronized void reportTracker(final Ad ad, int type) {
        // Types 0 and 1 are sent at most once per ad through the `isSubDisTrk` and
        // `isSubmitClkTrk` flags; any other type is reported every time it is requested.
        if (null == ad) {
            return;
        }

        // The flag is set before the report is sent, so a failed send is not retried by a later
        // call.
        switch (type) {
            case 0:
                if (ad.isSubDisTrk) {
                    return;
                }
                ad.isSubDisTrk = true;
                LogUtils.i("广告展示:" + LogUtils.formatDate(System.currentTimeMillis()));
                break;
            case 1:
                if (ad.isSubmitClkTrk) {
                    return;
                }
                ad.isSubmitClkTrk = true;
                LogUtils.i("广告点击:" + LogUtils.formatDate(System.currentTimeMillis()));
                break;
        }

        // Tracker lists are looked up by the same type number and sent with `trackerListener`;
        // this method is synchronized, so flag checks and sends for one controller never
        // interleave.
        ReportTrackerManager.getInstance().reportTrack(type, trackerListener, ad.getTracks(type), ad.soft_src);

    }

    /**
     * 判断广告 View 是否被遮挡
     */
    @Override
    public synchronized boolean isViewCovered(View adView, float shieldRatio) {

        // Off the thread named "main" the view is treated as covered, so callers on background
        // threads never get a visible result.
        if (!"main".equals(Thread.currentThread().getName())) {
            return true;
        }
        // control 0~1
        if (shieldRatio < 0) {
            // The ratio is clamped into 0–1; e.g. 1.5 becomes 1, meaning any view less than fully
            // visible counts as covered by the first test.
            shieldRatio = 0;
        } else if (shieldRatio > 1) {
            shieldRatio = 1;
        }

        try {

            // Uses measured size, multiplied as ints before conversion to float.
            float adViewArea = adView.getMeasuredHeight() * adView.getMeasuredWidth();
            Rect currentViewRect = new Rect();
            // False means no part of the view is on screen, which counts as covered.
            boolean onScreenVisible = adView.getGlobalVisibleRect(currentViewRect);// 判断view是否在window框内可见
            LogUtils.i("currentViewRect:" + currentViewRect.toShortString());
            LogUtils.i("onScreenVisible:" + onScreenVisible);
            if (!onScreenVisible) {
                return true;
            }

            LogUtils.i("currentViewRect.bottom:" + currentViewRect.bottom + ",currentViewRect.top:" + currentViewRect.top);
            LogUtils.i("currentViewRect.right:" + currentViewRect.right + ",currentViewRect.left:" + currentViewRect.left);

            // 广告view在window框内可见区域面积
            float visibleArea = (currentViewRect.bottom - currentViewRect.top) * (currentViewRect.right - currentViewRect.left);

            LogUtils.i("visibleArea:" + visibleArea + ",adViewArea:" + adViewArea + ",shieldRate:" + shieldRatio);
            // Example: a 100×200 view (20000) showing a 100×100 rect (10000) gives 0.5; with ratio
            // 0.6 it is covered.
            if (visibleArea / adViewArea < shieldRatio) {
                return true;
            }

            View siblingTemp = adView;
            // Walks up through each ancestor ViewGroup; any invisible ancestor makes the view
            // covered.
            while (siblingTemp.getParent() instanceof ViewGroup) {
                ViewGroup mViewGroup = (ViewGroup) siblingTemp.getParent();

                boolean mViewGroupVisible = mViewGroup.getVisibility() == View.VISIBLE;

                if (!mViewGroupVisible) {
                    return true;
                }

                // Starts past the last child so that, if the current view is not found, no
                // siblings are examined.
                int adViewIndex = mViewGroup.getChildCount();
                for (int i = 0; i < mViewGroup.getChildCount(); i++) {
                    if (mViewGroup.getChildAt(i) == siblingTemp) {
                        adViewIndex = i;
                        break;
                    }
                }

                // Only siblings after the current view in child order, which draw on top of it,
                // are tested; at higher levels the siblings of each ancestor are compared with the
                // ad view's own rect.
                for (int j = adViewIndex + 1; j < mViewGroup.getChildCount(); j++) {
                    Rect viewRect = new Rect();
                    adView.getGlobalVisibleRect(viewRect);
                    View otherView = mViewGroup.getChildAt(j);
                    Rect otherViewRect = new Rect();
                    otherView.getGlobalVisibleRect(otherViewRect);
                    LogUtils.i("viewRect:" + viewRect.toShortString());
                    LogUtils.i("otherViewRect:" + otherViewRect.toShortString());

                    // A sibling counts only if visible, overlapping, and either clickable or
                    // carrying a background.
                    if (otherView.getVisibility() == View.VISIBLE && Rect.intersects(viewRect, otherViewRect) && (otherView.getBackground() != null || otherView.isClickable())) {
                        // 有交集
                        int overlapLeft = Math.max(viewRect.left, otherViewRect.left);
                        int overlapTop = Math.max(viewRect.top, otherViewRect.top);
                        int overlapRight = Math.min(viewRect.right, otherViewRect.right);
                        int overlapBottom = Math.min(viewRect.bottom, otherViewRect.bottom);
                        float mIntersectionArea = 0.0f;
                        if ((overlapLeft < overlapRight && overlapTop < overlapBottom)) {
                            mIntersectionArea = (overlapRight - overlapLeft) * (overlapBottom - overlapTop);
                        }
                        // Example: ad rect (0,0,100,200) and sibling (0,150,100,300) overlap in
                        // 100×50 = 5000, i.e. 0.25 of 20000; with ratio 0.2 the view is covered.
                        if (mIntersectionArea / adViewArea > shieldRatio) {
                            return true;
                        }
                    }
                }

                siblingTemp = mViewGroup;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when every ancestor passed, and also after any exception, so errors count as not
        // covered.
        return false;
    }

    /**
     * Delegates to `ImageLoader` with no callback, so load failures are not reported to the
     * caller.
     */
    @Override
    public void loadImage(View mImageView, String url) {
        ImageLoader.load(mImageView, url, null);
    }


    /**
     * Creates a new inner view on each call with the given size; nothing is cached here.
     */
    @Override
    public IAdInnerView getAdInnerView(Context mContext, int width, int height) {
        return new AdInnerView(mContext, width, height);
    }

}
