/*
 * Loads and shows an interstitial ad for one ad slot through one of three routes: the TopOn
 * (AnyThink) SDK, the Pangle SDK, or the base class's own loader, which draws InsertAdView inside
 * an AlertDialog. requestAd resolves the route type on a worker thread and stops early with error
 * -9000 when the slot config turns showAd off. Otherwise it dispatches, and the SDK routes hop to
 * the main thread. Whichever SDK object is stored in mInterstitialAd or interstitialAd decides
 * what showAd does; when neither is set, showAd falls back to the dialog route, which needs a
 * prior ready load and the UI thread. Load, show, click and close events from every route go to
 * the shared AdListener, and the SDK routes also report them through RequestAdManager.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialExListener;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.PangleAdInitManager;
import com.zendalia.ssp.base.core.common.ToponAdInitManager;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

/**
 * Interstitial ad for one slot; AbsNormalAd supplies the weak activity reference, the listener,
 * the slot config and the ad state used throughout.
 */
public class InsertAd extends AbsNormalAd {

    public static final int IMAGE_WIDTH = 747;
    public static final int IMAGE_HEIGHT = 973;
    public static final int CLOSE_HEIGHT = 150;

    /**
     * Rebuilt by initDialog on each onAdViewShow call; onAdClose dismisses it only if it is
     * showing.
     */
    private AlertDialog adDialog;
    /**
     * Theme resource for the dialog; 0 means the builder's default theme. A change takes effect at
     * the next initDialog.
     */
    int mStyleId = 0;
    /**
     * Assigned when the TopOn route runs, before its load finishes; showAd checks it first.
     */
    private ATInterstitial mInterstitialAd;
    /**
     * Assigned only in Pangle's onAdLoaded, so non-null means a Pangle ad has loaded; showAd
     * checks it second.
     */
    private PAGInterstitialAd interstitialAd;

    public InsertAd(Activity activity, String adslotId) {
        super(activity, adslotId, ConstantPool.AdType.INSERT, "");
    }

    public InsertAd(Activity activity,
                    String adslotId,
                    int dialogStyleId) {
        super(activity, adslotId, ConstantPool.AdType.INSERT, "");
        mStyleId = dialogStyleId;
    }


    /**
     * Stores the listener, then resolves the route type and dispatches on a new thread, so
     * getReqAdType and the config check never run on the caller's thread; the SDK routes post back
     * to the main thread themselves.
     */
    public void requestAd(final AdListener adListener) {
        mAdListener = adListener;
        LogUtils.d("InsertAd requestAd adSlotId:" + mAdParameter.adSlotId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("InsertAd requestAd run thread adSlotId:" + mAdParameter.adSlotId);
                String reqType = getReqAdType();
                requestAd(reqType);
            }
        }).start();

    }

    private void requestAd(String reqType) {
        LogUtils.d("+++InsertAd requestAd reqType:" + reqType);
        // A null config skips this check; only a config that explicitly disables the slot ends the
        // request, with code -9000.
        if (mAdSlotConfigInfo != null && !mAdSlotConfigInfo.showAd) {
            LogUtils.d("no show ad." + mAdSlotConfigInfo.adslotId + ",dspslotid:" + mAdSlotConfigInfo.dspAdslotId + ",dspappid:" + mAdSlotConfigInfo.dspAppId);
            if (mAdListener != null) {
                mAdListener.onAdError("ad is disabled by nubia ad server", -9000);
            }
            return;
        }
        if ("TOPON".equals(reqType)) {
            reqToponAd();
        } else if ("PANGLE".equals(reqType)) {
            reqPangleAd();
        } else {
            // Any type other than TOPON or PANGLE uses the inherited loadAd; a gone or finishing
            // activity ends the request silently, with no listener callback.
            final Activity activity = (Activity) mContextWeak.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            loadAd();
        }
    }

    /**
     * Creates the dialog non-cancelable; onAdViewShow makes it cancelable only after the ad view
     * is set as content. Any dismissal, including a back-press cancel once cancelable, runs
     * closeView(2).
     */
    private void initDialog(final Activity activity) {
        if (mStyleId != 0) {
            adDialog = new AlertDialog.Builder(activity, mStyleId).create();
        } else {
            adDialog = new AlertDialog.Builder(activity).create();
        }
        adDialog.setCancelable(false);
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.i("InsertAd adDialog onDismiss ");
                closeView(2);
            }
        });
    }

    /**
     * Ad view drawn inside the dialog; onAdViewShow uses getViewSize for its layout params.
     */
    private final class InsertAdView extends AbsAdView {

        private static final double SCAL_HEIGHT = 0.75;
        private static final double SCAL_WIDTH = 0.95;

        public InsertAdView(Context context) {
            super(context);
            // The color has alpha 00, so the view background is fully transparent.
            this.setBackgroundColor(Color.parseColor("#00ff0000"));
        }

        /**
         * Returns width 747 and height 1123, which onAdViewShow passes as pixel layout params.
         */
        @Override
        public int[] getViewSize() {
            LogUtils.d("getViewSize width:" + IMAGE_WIDTH + ",height:" + 1123);
            return new int[]{IMAGE_WIDTH, 1123};
        }

        /**
         * Draws the ad label at top-left, then the close control, then the logo at scale 1.3, with
         * each size passed through getSmartSize.
         */
        @Override
        protected void drawView(Canvas canvas) {
            //(画布、文字大小、广告文字、Icon大小表示广告文字字体、展示时间位置)
            drawText(canvas, getSmartSize(18), "广告", getSmartSize(8), Gravity.TOP | Gravity.LEFT, getSmartSize(16));
            drawInsertCloseView(canvas, getSmartSize(36), null, getSmartSize(20), 0);
            drawLogo(canvas, 1.3F);
        }
    }

    /**
     * Runs on the main thread: initializes TopOn with the slot's app id and key, assigns a fresh
     * request id, builds the interstitial and starts the load; results arrive through the listener
     * below.
     */
    private void reqToponAd() {
        Utils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                ToponAdInitManager.init(mContextWeak.get(), mAdSlotConfigInfo.dspAppId, mAdSlotConfigInfo.dspAppKey);
                mAdSlotConfigInfo.requestid = Config.getReqId();
                mInterstitialAd = new ATInterstitial(mContextWeak.get(), mAdSlotConfigInfo.dspAdslotId);
                mInterstitialAd.setAdListener(new ATInterstitialExListener() {
                    @Override
                    public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {
                        LogUtils.d("+++Topon InterstitialAd onDeeplinkCallback adInfo :" + adInfo + ",isSuccess:" + isSuccess);
                    }

                    @Override
                    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
                        LogUtils.d("+++Topon InterstitialAd onDownloadConfirm adInfo :" + atAdInfo + ",networkConfirmInfo:" + atNetworkConfirmInfo);
                    }

                    @Override
                    public void onInterstitialAdLoaded() {
                        LogUtils.d("+++Topon InterstitialAd onInterstitialAdLoaded");
                        // Reports the load with code 0 for success; the failure callback sends the
                        // SDK's error code in the same position.
                        RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.INSERT, "InterstitialAd-TP", -1, 0);
                        if (mAdListener != null) {
                            mAdListener.onAdReady();
                        }
                    }

                    @Override
                    public void onInterstitialAdLoadFail(AdError adError) {
                        LogUtils.d("+++Topon InterstitialAd onInterstitialAdLoadFail adError:" + adError);
                        // TopOn error codes are strings; a non-numeric code makes parseInt throw,
                        // which is caught and printed, so this report is skipped.
                        try {
                            RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.INSERT, "InterstitialAd-TP", -1, Integer.parseInt(adError.getCode()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mAdListener != null) {
                            // The same parse sits inside this try, so with a non-numeric code
                            // onAdError is not reached.
                            try {
                                LogUtils.i("+++Topon InterstitialAd onNoAdError:" + adError.getDesc() + ",code:" + adError.getCode());
                                mAdListener.onAdError(adError.getDesc(), Integer.parseInt(adError.getCode()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                        LogUtils.d("+++Topon InterstitialAd onInterstitialAdClicked atAdInfo:" + atAdInfo);
                        // A second argument of 1 marks a click; onInterstitialAdShow sends 0 for a
                        // show. The Pangle route uses the same pair.
                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1, 1);
                        if (mAdListener != null) {
                            mAdListener.onClickAd(0);
                        }
                    }

                    @Override
                    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                        LogUtils.d("+++Topon InterstitialAd onInterstitialAdShow atAdInfo:" + atAdInfo);
                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0, 1);
                        if (mAdListener != null) {
                            mAdListener.onDisplayAd();
                        }

                    }

                    @Override
                    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                        LogUtils.d("+++Topon InterstitialAd onInterstitialAdClose atAdInfo:" + atAdInfo);
                        if (mAdListener != null) {
                            mAdListener.onCloseAd(0);
                        }
                    }

                    @Override
                    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                        LogUtils.d("+++Topon InterstitialAd onInterstitialAdVideoStart atAdInfo:" + atAdInfo);
                    }

                    @Override
                    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                        LogUtils.d("+++Topon InterstitialAd onInterstitialAdVideoEnd atAdInfo:" + atAdInfo);
                    }

                    @Override
                    public void onInterstitialAdVideoError(AdError adError) {
                        LogUtils.d("+++Topon InterstitialAd onInterstitialAdVideoError adError:" + adError);
                    }

                });
                // load is asynchronous; mInterstitialAd is already assigned, so showAd takes the
                // TopOn route from here on.
                mInterstitialAd.load();
            }
        });
    }

    /**
     * Runs on the main thread; the load starts only after Pangle init reports success, and a
     * failed init goes straight to onAdError without a sendReqTTAd report.
     */
    private void reqPangleAd() {
        Utils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                PangleAdInitManager.init(mContextWeak.get(), mAdSlotConfigInfo.dspAppId, AdManager.isDebug(), new PAGSdk.PAGInitCallback() {
                    @Override
                    public void success() {
                        // A new request id is assigned for each load attempt, before the load
                        // result is reported.
                        mAdSlotConfigInfo.requestid = Config.getReqId();
                        PAGInterstitialAd.loadAd(mAdSlotConfigInfo.dspAdslotId, new PAGInterstitialRequest(), new PAGInterstitialAdLoadListener() {
                            @Override
                            public void onError(int code, String message) {
                                LogUtils.d("+++PAGInterstitialAd adError:" + message + ",code:" + code);
                                RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.INSERT, "InterstitialAd_PG", -1, code);
                                if (mAdListener != null) {
                                    mAdListener.onAdError(message, code);
                                }
                            }

                            @Override
                            public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {
                                LogUtils.d("+++PAGInterstitialAd pagInterstitialAd = [" + pagInterstitialAd + "]");
                                // Storing the ad here is what makes showAd pick the Pangle route.
                                interstitialAd = pagInterstitialAd;
                                // The interaction callback is attached before onAdReady fires, so
                                // a show started from onAdReady already reports impressions,
                                // clicks, dismissals and show failures.
                                interstitialAd.setAdInteractionListener(new PAGInterstitialAdInteractionCallback() {
                                    @Override
                                    public void onAdShowed() {
                                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0, 1);
                                        if (mAdListener != null) {
                                            mAdListener.onDisplayAd();
                                        }
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1, 1);
                                        if (mAdListener != null) {
                                            mAdListener.onClickAd(0);
                                        }
                                    }

                                    @Override
                                    public void onAdDismissed() {
                                        if (mAdListener != null) {
                                            mAdListener.onCloseAd(0);
                                        }
                                    }

                                    @Override
                                    public void onAdShowFailed(PAGErrorModel pagErrorModel) {
                                        if (mAdListener != null) {
                                            mAdListener.onAdError(pagErrorModel.getErrorMessage(), pagErrorModel.getErrorCode());
                                        }
                                    }
                                });
                                RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.INSERT, "InterstitialAd_PG", -1, 0);
                                if (mAdListener != null) {
                                    mAdListener.onAdReady();
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String msg) {
                        LogUtils.i("+++PAGInterstitialAd fail:" + msg + ",code:" + code);
                        if (mAdListener != null) {
                            mAdListener.onAdError(msg, code);
                        }
                    }
                });

            }
        });
    }


    /**
     * Affects only dialogs built afterwards; a dialog already shown keeps its theme.
     */
    public void setDialogStyleId(int styleId) {
        this.mStyleId = styleId;
    }

    @Override
    protected AbsAdView createAdView(Context context) {
        return new InsertAdView(context);
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    @Override
    protected void reqAdSuccess() {

    }

    /**
     * Builds and shows the dialog first, then sets the ad view as content, centered at
     * getViewSize's dimensions, and only then makes it cancelable. When the activity is gone or
     * finishing, no dialog appears, but the base class's onAdViewShow still runs.
     */
    @Override
    protected void onAdViewShow() {
        final Activity activity = (Activity) mContextWeak.get();
        if (activity != null && !activity.isFinishing()) {
            initDialog(activity);
            adDialog.show();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getAdView().getViewSize()[0], getAdView()
                    .getViewSize()[1]);
            params.gravity = Gravity.CENTER;
            adDialog.setContentView(getAdView(), params);
            adDialog.setCancelable(true);
        }

        super.onAdViewShow();
    }

    /**
     * Dismisses the dialog only if it is showing, then removes the view; any exception from either
     * step is printed and swallowed.
     */
    @Override
    protected void onAdClose(int code) {
        try {
            if (adDialog != null && adDialog.isShowing()) {
                LogUtils.i(" InsertAd  onAdClose  adDialog.dismiss()");
                adDialog.dismiss();
            }
            LogUtils.i(" InsertAd  onAdClose  removeSelf");
            removeSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the route by which SDK object exists: TopOn first, then Pangle, else the dialog route.
     * On the SDK routes a gone or finishing activity makes the call a no-op with no callback.
     */
    public void showAd() {
        if (mInterstitialAd != null) {
            Activity act = (Activity) mContextWeak.get();
            if (act != null && !act.isFinishing()) {
                mInterstitialAd.show(act);
            }
        } else if (interstitialAd != null) {
            Activity act = (Activity) mContextWeak.get();
            if (act != null && !act.isFinishing()) {
                interstitialAd.show(act);
            }
        } else {
            showNubiaAd();
        }
    }

    /**
     * Works only on the main looper's thread; on any other thread it just logs an error and
     * returns.
     */
    public void showNubiaAd() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // isReady is consumed: it is cleared after one show, so a second call without a new
            // load reports error -5 to the listener.
            if (mAdInfo.isReady) {
                mAdInfo.isDismiss = false;
                // Records whether showAdView succeeded and resets isDismiss for this showing, then
                // runs checkView on the check-view pool, off the UI thread.
                mAdInfo.isShow = getAdView().showAdView();
                ThreadManager.getCheckViewPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        checkView();
                    }
                });
                mAdInfo.isReady = false;
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError("请先调用InsertAd.loadAd()", -5);
                }
            }
        } else {
            LogUtils.e("PLZ call InsertAd.showAd() in UI thread");
        }
    }

    /**
     * Removes the view only when isAdReady is true; otherwise it does nothing.
     */
    public void clearAd() {
        if (isAdReady()) {
            removeSelf();
        }
    }
}
