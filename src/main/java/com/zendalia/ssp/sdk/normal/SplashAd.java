/*
 * Loads and shows a splash ad for one ad slot, then sends the user on to loopIntent when the ad
 * closes. requestShowAd runs requestAd on a worker thread, and requestAd picks one of three
 * sources: the ATSplashAd SDK, the PAG app-open SDK, or the inherited loadAndShowAd path. Three
 * runnables posted through Utils limit how long the splash stays up: CloseTask, DownCountTask and
 * ShowTimeOutTast. DownCountTask redraws a countdown every 10 ms until caculateAdTime runs out.
 * doAdClose and onAdClose both start loopIntent and finish the host once, guarded by isLoop.
 * Shared flags such as isFail, isAutoStop, isClsoe and the click flags tie these callbacks to the
 * host's onStart, onPause and onResume calls.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.PangleAdInitManager;
import com.zendalia.ssp.base.core.common.ToponAdInitManager;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 开屏广告
 */
public class SplashAd extends AbsNormalAd implements ClickAdStateChangListener {
    /**
     * Countdown tick in milliseconds. DownCountTask first runs RESRESHTIME * 80 = 800 ms after the
     * view shows, then reposts itself every RESRESHTIME. It closes the splash once fewer than
     * RESRESHTIME ms remain.
     */
    private static final long RESRESHTIME = 10;
    /**
     * Activity started when the splash closes. When it is null, the close paths skip navigation
     * but still call removeAdID.
     */
    private Intent loopIntent;
    /**
     * When true, a failed load delays the error by up to 2 s and a later close still navigates.
     * When false, the error goes out with no delay and a close after a failure skips navigation.
     */
    private boolean isJumpTargetWhenFail = true;
    private boolean isShowCountDown = true;
    /**
     * Full display time in ms, also used as the divisor for the skip ring. setShowAdTime and video
     * creatives in onAdViewShow replace it.
     */
    private long showAdTime = 3000;
    /**
     * Remaining display time in ms. DownCountTask lowers it by the wall-clock time between ticks.
     */
    private long caculateAdTime = showAdTime;
    /**
     * Delay of the fallback closeTask armed in onStart. getDelayTime also uses it as the budget
     * for delaying errors.
     */
    private long autoCloseTime = 3000;
    /**
     * Set by doAdError. Cleared by onStart, onAdViewShow and both close paths, which read it to
     * decide whether to navigate.
     */
    private boolean isFail = false;
    /**
     * One instance of each task is kept so that Utils.removeCallbacks can cancel the exact
     * runnable that was posted.
     */
    private CloseTask closeTask = new CloseTask();
    private DownCountTask downCountTask = new DownCountTask();
    private ShowTimeOutTast showTimeOutTast = new ShowTimeOutTast();
    private boolean isLoop;
    /**
     * Load timeout in ms, passed (cast to int) to both SDK requests. setShowAdTimeOut replaces it,
     * which only affects requests started after that call.
     */
    private long mShowTimeOut = 4 * 1000;
    /**
     * Wall-clock time of the previous DownCountTask tick. It is 0 before the first tick, so the
     * first tick subtracts nothing.
     */
    private long timeCache = 0;
    /**
     * Set in onStart; getDelayTime measures elapsed time from it.
     */
    private long startTime;

    private WeakReference<Context> mActivityWeak;
    ViewGroup mBdContentView;
    FrameLayout mContainer;


    /**
     * When true, the next CloseTask run does nothing and resets the flag, so it blocks exactly one
     * automatic close. reqAdSuccess sets it.
     */
    private boolean isAutoStop = false;
    /**
     * Set once the in-house ad view has shown; ShowTimeOutTast closes the splash only while it is
     * still false.
     */
    private boolean isTimeoutEnd = false;
    /**
     * Set when a timer closes the splash; reqAdSuccess then skips onAdReady.
     */
    private boolean isClsoe = false;
    private final String SP_SHOW_TIME = "showtime";
    private boolean canJumpImmediately = false;
    private boolean mIsKsClick = false;
    private boolean mIsDestroy = false;
    private boolean mIsDrawView = false;
    /**
     * Id of a FrameLayout in the host activity that the ATSplashAd renders into. This id, mWidth
     * and mHeight must be set before an ATSplashAd request.
     */
    private int mSplashViewId = 0;
    int mWidth = 0;
    int mHeight = 0;
    private boolean mIsClose = false;
    boolean mIsOnpause = false;
    private boolean mIsSplashClickEye = false;
    /**
     * True between the PAG ad's onAdShowed and onAdDismissed. A load that arrives in that window
     * is reported but not shown.
     */
    private boolean isShowingPangleAd = false;
    private boolean mIsAdnAd = false;
    private ViewGroup mSplashContainer;
    private ATSplashAd mTopOnSplashAd;

    public SplashAd(Activity activity, Class loopClass, String adslotid) {
        super(activity, adslotid, ConstantPool.AdType.SPLASH, "");
        // loopIntent is built only for a non-null loopClass; setIntent can supply it later.
        if (loopClass != null) {
            loopIntent = new Intent(activity, loopClass);
        }
        // Registers this object so that the controller's click states reach onClickAdStateChang.
        mAdController.setClickAdListener(this);
    }

    public void setActivityContext(Activity loadAdActivity) {
        // onAdClose prefers this activity over the inherited mContextWeak. A weak reference keeps
        // the splash from holding the activity alive.
        this.mActivityWeak = new WeakReference<Context>(loadAdActivity);
    }

    public void setCountControl(boolean isCountControl) {
        this.mIsCountControl = isCountControl;
    }

    public void setIntent(Intent loopIntent) {
        this.loopIntent = loopIntent;

    }

    public void setIsJumpTargetWhenFail(boolean jump) {
        isJumpTargetWhenFail = jump;
    }

    public void setAutoCloseTime(long closeTime) {
        // Enforces a 300 ms floor: setAutoCloseTime(100) stores 300.
        this.autoCloseTime = Math.max(closeTime, 300);
    }

    public void setShowAdTime(long showAdTime) {
        // Both bounds are exclusive, so 3000 itself is rejected. A rejected value is ignored
        // silently and the previous time is kept.
        if (showAdTime > 3 * 1000 && showAdTime < 100 * 1000) {
            this.showAdTime = showAdTime;//发起请求后图片显示时长
            this.caculateAdTime = showAdTime;//发起请求后图片显示时长
        }
    }

    public void showCountDown(boolean isShowCountDown) {
        this.isShowCountDown = isShowCountDown;
    }

    public void requestShowAd() {
        LogUtils.d("+++SplashAd requestShowAd :");
        // The request starts off the main thread. The SDK paths switch back through
        // Utils.runInMainThread before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("+++SplashAd requestAd run thread");
                String reqType = getReqAdType();
                requestAd(reqType);
            }
        }).start();
    }

    private void setIsAdnAd(boolean isAdnAd) {
        mIsAdnAd = isAdnAd;
    }

    private void requestAd(String reqType) {
        LogUtils.d("+++SplashAd requestAd reqType:" + reqType);
        // If the slot config disables ads, the request stops with error -9000 before any SDK is
        // contacted. A null config skips this check.
        if (mAdSlotConfigInfo != null && !mAdSlotConfigInfo.showAd) {
            LogUtils.d("no show ad." + mAdSlotConfigInfo.adslotId + ",dspslotid:" + mAdSlotConfigInfo.dspAdslotId + ",dspappid:" + mAdSlotConfigInfo.dspAppId);
            if (mAdListener != null) {
                mAdListener.onAdError("ad is disabled by nubia ad server", -9000);
            }
            return;
        }
        if ("TOPON".equals(reqType)) {
            reqToponSplashAd();
        } else if ("PANGLE".equals(reqType)) {
            reqPangleSplashAd();
        } else {
            // Any request type other than the two SDK names falls through to the inherited loading
            // path.
            loadAndShowAd();
        }

    }

    private void reqToponSplashAd() {
        // Everything runs on the main thread. mContextWeak must hold an Activity, because it is
        // cast for findViewById and show.
        Utils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("+++reqToponSplashAd SplashAd requestAd");
                ToponAdInitManager.init(mContextWeak.get(), mAdSlotConfigInfo.dspAppId, mAdSlotConfigInfo.dspAppKey);
                // mAtListener receives every load and show event, and mShowTimeOut becomes the
                // SDK's fetch timeout.
                mTopOnSplashAd = new ATSplashAd(mContextWeak.get(), mAdSlotConfigInfo.dspAdslotId, mAtListener, (int)mShowTimeOut, "");
                Map<String, Object> localMap = new HashMap();
                // The same size goes to the SDK as a local extra and onto the container's layout
                // params, so the ad and its host match.
                localMap.put("key_width", mWidth); // ATSplashAd 作为View展示时，view 的宽
                localMap.put("key_height", mHeight);
                mTopOnSplashAd.setLocalExtra(localMap);
                mContainer = (FrameLayout) ((Activity) mContextWeak.get()).findViewById(mSplashViewId);
                ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
                layoutParams.height = mHeight;
                layoutParams.width = mWidth;
                // An ad already cached by the SDK is shown at once. Otherwise loadAd runs and
                // mAtListener.onAdLoaded shows the ad.
                if (mTopOnSplashAd.isAdReady()) {
                    // A fresh request id is taken before each report, so each sendReqTTAd call
                    // carries its own id.
                    mAdSlotConfigInfo.requestid = Config.getReqId();
                    RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.SPLASH, "TopOnNativeAd", 0, 0);
                    LogUtils.i("+++reqToponSplashAd SplashAd is ready to show:");
                    mTopOnSplashAd.show((Activity) mContextWeak.get(), mContainer);
                } else {
                    LogUtils.i("+++SplashAd isn't ready to show, start to request.:");
                    mTopOnSplashAd.loadAd();
                }
            }
        });
    }

    /**
     * Each callback reports to RequestAdManager first and then notifies mAdListener. Failures go
     * through doAdError with code -5, and dismissal goes through doAdClose(0) before onCloseAd(0).
     */
    ATSplashExListener mAtListener = new ATSplashExListener() {
        @Override
        public void onAdLoaded(boolean b) {
            LogUtils.i("+++reqToponSplashAd SplashAd onAdLoaded isTimeout:" + b);
            mAdSlotConfigInfo.requestid = Config.getReqId();
            RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.SPLASH, "KSSplashAd", -1, 0);
            // The boolean is logged as isTimeout. A load that finishes after the timeout is
            // reported but never shown.
            if (mTopOnSplashAd != null && !b && mTopOnSplashAd.isAdReady()) {
                LogUtils.i("+++reqToponSplashAd SplashAd onAdLoaded mTopOnSplashAd.show");
                mTopOnSplashAd.show((Activity) mContextWeak.get(), mContainer);
            }
        }

        @Override
        public void onAdLoadTimeout() {
            LogUtils.i("+++reqToponSplashAd SplashAd onAdLoadTimeout:");
            mAdSlotConfigInfo.requestid = Config.getReqId();
            RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.SPLASH, "TTSplashAd", -1, 7);
            if (mAdListener != null) {
                try {
                    LogUtils.i("+++reqToponSplashAd SplashAd onAdLoadTimeout:");
                    doAdError("onAdLoadTimeout", -5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onNoAdError(AdError adError) {
            LogUtils.i("+++reqToponSplashAd SplashAd onNoAdError:");
            mAdSlotConfigInfo.requestid = Config.getReqId();
            try {
                // The SDK's error code is a string. If parseInt fails, the report is skipped but
                // the error below is still delivered.
                RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.SPLASH, "TTSplashAd", -1, Integer.parseInt(adError.getCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mAdListener != null) {
                try {
                    LogUtils.i("+++reqToponSplashAd SplashAd onNoAdError:" + adError.getDesc() + ",code:" + adError.getCode());
                    doAdError(adError.getDesc(), -5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onAdShow(ATAdInfo atAdInfo) {
            LogUtils.i("+++reqToponSplashAd onAdShow");
            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0, 1);
            if (mAdListener != null) {
                mAdListener.onDisplayAd();
            }
        }

        @Override
        public void onAdClick(ATAdInfo atAdInfo) {
            LogUtils.i("+++reqToponSplashAd onAdClicked");
            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1, 1);
            // onResume reads this flag and closes the splash with type 2 when the user returns
            // from the click.
            mIsToponClick = true;
            if (mAdListener != null) {
                mAdListener.onClickAd(0);
            }
        }

        @Override
        public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
            LogUtils.i("+++reqToponSplashAd SplashAd onAdDismiss:");
            doAdClose(0);
            if (mAdListener != null) {
                mAdListener.onCloseAd(0);
            }
        }

        @Override
        public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {
            LogUtils.i("+++reqToponSplashAd SplashAd onDeeplinkCallback:");
        }

        @Override
        public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
            LogUtils.i("+++reqToponSplashAd SplashAd onDownloadConfirm:");
        }
    };

    /**
     * Initializes the PAG SDK, then loads an app-open ad on the main thread with mShowTimeOut as
     * its timeout. An init failure goes through the same onError as a load failure, so both are
     * reported and end in doAdError.
     */
    private void reqPangleSplashAd() {
        LogUtils.i("+++reqPangleSplashAd++++");
        if (mAdSlotConfigInfo == null) {
            return;
        }
        PangleAdInitManager.init(mContextWeak.get(), mAdSlotConfigInfo.dspAppId, AdManager.isDebug(), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                PAGAppOpenRequest request = new PAGAppOpenRequest();
                request.setTimeout((int) mShowTimeOut);

                Utils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("+++reqPangleSplashAd run");
                        // Init state is checked again on the main thread, and the load is skipped
                        // without an error callback if it is not ready.
                        if (!PangleAdInitManager.isInited()) {
                            LogUtils.e("+++reqPangleSplashAd pangleAd has not inited");
                            return;
                        }
                        PAGAppOpenAd.loadAd(mAdSlotConfigInfo.dspAdslotId, request, pagAppOpenAdLoadListener);
                    }
                });
            }

            @Override
            public void fail(int i, String s) {
                LogUtils.i("+++reqPangleSplashAd fail:" + s + ",code:" + i);
                pagAppOpenAdLoadListener.onError(i, s);
            }
        });
    }

    /**
     * Handles the PAG load result. On success it sets up an interaction listener that reports show
     * and click and closes through doAdClose(0).
     */
    PAGAppOpenAdLoadListener pagAppOpenAdLoadListener = new PAGAppOpenAdLoadListener() {
        @Override
        public void onError(int i, String s) {
            LogUtils.i("+++reqPangleSplashAd onError");
            mAdSlotConfigInfo.requestid = Config.getReqId();
            RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.SPLASH, "PangleSplashAd", -1, i);
            if (mAdListener != null) {
                try {
                    LogUtils.i("+++reqToponSplashAd SplashAd onNoAdError:" + s + ",code:" + i);
                    doAdError(s, -5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAdLoaded(PAGAppOpenAd ad) {
            LogUtils.i("+++reqPangleSplashAd onAdLoaded");
            mAdSlotConfigInfo.requestid = Config.getReqId();
            RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.SPLASH, "PangleSplashAd", -1, 0);
            // Guards against showing a second app-open ad while one is still on screen.
            if (isShowingPangleAd) {
                LogUtils.e("+++SplashAd onAdLoaded, isShowingAd=true");
                return;
            }
            ad.setAdInteractionListener(new PAGAppOpenAdInteractionListener() {

                @Override
                public void onAdShowed() {
                    LogUtils.i("+++SplashAd onAdShowed");
                    RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0, 1);
                    isShowingPangleAd = true;
                    if (mAdListener != null) {
                        mAdListener.onDisplayAd();
                    }
                }

                @Override
                public void onAdClicked() {
                    LogUtils.i("+++SplashAd onAdClicked");
                    RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1, 1);

                    if (mAdListener != null) {
                        mAdListener.onClickAd(0);
                    }
                }

                @Override
                public void onAdDismissed() {
                    doAdClose(0);
                    LogUtils.i("+++reqPangleSplashAd onAdDismissed");
                    isShowingPangleAd = false;
                    if (mAdListener != null) {
                        mAdListener.onCloseAd(0);
                    }
                }
            });

            // The ad is shown only when the context is an Activity. Otherwise nothing is displayed
            // and no error is raised.
            if (ad != null && mContextWeak.get() instanceof Activity) {
                ad.show((Activity) mContextWeak.get());
            }
        }
    };



    private void setCountShowTime(long time) {
        // Stores the time under SP_SHOW_TIME only when count control is on. onAdViewShow writes
        // the current time and ShowTimeOutTast writes 0.
        if (mIsCountControl) {
            SharedPreferences.Editor edit = Utils.getSp().edit();
            try {
                LogUtils.i("onAdViewShow cache time");
                edit.putLong(SP_SHOW_TIME, time);
                edit.apply();
            } catch (Exception e) {
                LogUtils.w("无自更新开关字段返回");
            }

        }
    }

    private void doAdError(final String errorMsg, final int errorCode) {
        // Cancels the fallback timer so it cannot close the splash while the error is pending.
        Utils.removeCallbacks(closeTask);
        isFail = true;
        LogUtils.e("onAdError errorMsg:" + errorMsg);
        // Example with autoCloseTime 3000: an error 1200 ms after onStart waits 1800 ms, and one
        // 4000 ms after waits 500 ms. The wait is capped at 2000 ms.
        long delay = isJumpTargetWhenFail ? Math.min(getDelayTime(), 2 * 1000) : 0;
        Utils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calls the base onAdError directly, bypassing this class's override, so mIsClose
                // is not set on this path.
                SplashAd.super.onAdError(errorMsg, errorCode);
            }
        }, delay);
    }

    public void goToMainActivity() {
        LogUtils.i("+++goToMainActivity mReqType:" + mReqType);
    }

    private void jumpKsWhenCanClick() {
        LogUtils.i("+++jumpWhenCanClick canJumpImmediately:" + canJumpImmediately);
        if (canJumpImmediately) {
            canJumpImmediately = false;
            doAdClose(2);
            if (mAdListener != null) {
                mAdListener.onCloseAd(2);
            }
        } else {
            canJumpImmediately = true;
        }
    }

    public void onDestroy() {
        mIsDestroy = true;
    }

    /**
     * Navigates at most once. The gate amounts to !isFail || isJumpTargetWhenFail, and once isLoop
     * is true later calls only reset isFail. The host is not restarted when it already is
     * loopIntent's target, or after onDestroy. Exceptions are swallowed.
     */
    private void doAdClose(int closeType) {
        try {
            LogUtils.i("+++reqToponSplashAd SplashAd doAdClose:");
            if (!isFail | (isFail && isJumpTargetWhenFail)) {
                if (!isLoop) {
                    LogUtils.d("+++reqToponSplashAd  onAdClose:" + closeType);
                    if (loopIntent != null && mContextWeak.get() instanceof Activity) {
                        Activity activity = (Activity) mContextWeak.get();
                        LogUtils.d("+++activity.getClass().getName() mIsDestroy:" + mIsDestroy);
                        if (!TextUtils.equals(activity.getClass().getName(), loopIntent.getComponent().getClassName())) {
                            if (!mIsDestroy) {
                                activity.startActivity(loopIntent);
                                activity.finish();
                            }
                        }
                    }
                    // The ad id is removed and isLoop is set even when no activity was started.
                    removeAdID();
                    isLoop = true;
                }
            }
            isFail = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String mPkgName;

    public void setPackageName(String packgeName) {
        mPkgName = packgeName;
    }

    @Override
    public void onStart() {
        // Arms the fallback close for autoCloseTime ms in case no ad arrives. reqAdSuccess or
        // onAdViewShow cancels or disarms it.
        isFail = false;
        startTime = System.currentTimeMillis();
        LogUtils.d("onStart:");
        LogUtils.i("onStart: VER_CODE=1");
        Utils.postDelayed(closeTask, autoCloseTime);
    }

    @Override
    public void onAdError(String errorMsg, int errorCode) {
        LogUtils.i("+++reqToponSplashAd  onAdError errorMsg:" + errorMsg);
        // Marks the splash closed and stops the fallback timer before the base class handles the
        // error.
        this.mIsClose = true;
        Utils.removeCallbacks(closeTask);
        super.onAdError(errorMsg, errorCode);
    }

    public String getReqId() {
        // Returns an empty string until an in-house ad has been loaded.
        if (mAd != null) {
            return mAd.request_id;
        }
        return "";
    }

    @Override
    protected void onAdViewShow() {
        try {
            // Showing counts as success, so ShowTimeOutTast will not close the splash.
            isTimeoutEnd = true;
            setCountShowTime(System.currentTimeMillis());
            isFail = false;
            if (!isLoop) {
                LogUtils.d("+++reqToponSplashAd  onAdViewShow:");
                // A video creative (type 6) with a known length uses that length for display time,
                // countdown and auto-close time.
                if (6 == mAd.creative_type && mAd.videoTime != 0) {
                    this.showAdTime = mAd.videoTime * 1l;
                    this.caculateAdTime = this.showAdTime;
                    this.autoCloseTime = mAd.videoTime * 1l;
                    LogUtils.i("customVideoView mAd.videoTime:" + mAd.videoTime);
                }

                SplashAdView adView = (SplashAdView) getAdView();
                // The view is attached to the activity's content frame only once, filling it.
                if (adView.getParent() == null && mContextWeak.get() instanceof Activity) {
                    ViewGroup decorView = (ViewGroup) ((Activity) mContextWeak.get()).findViewById(android.R.id.content);
                    decorView.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }


                // The onStart fallback is replaced by either the countdown or a single close after
                // showAdTime.
                Utils.removeCallbacks(closeTask);
                if (isShowCountDown) {
                    Utils.postDelayed(downCountTask, RESRESHTIME * 80);
                } else {
                    Utils.postDelayed(closeTask.setCloseType(0), showAdTime);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base handling runs even if the steps above threw.
        super.onAdViewShow();
    }

    /**
     * @param time 设置显示广告超时间。超过这个时间需要关闭开屏
     */
    public void setShowAdTimeOut(long time) {
        LogUtils.i("+++reqToponSplashAd setShowAdTimeOut time:" + time);

        // Arms ShowTimeOutTast after time ms. The same value becomes the load timeout for SDK
        // requests started afterwards.
        mShowTimeOut = time;
        Utils.postDelayed(showTimeOutTast, time);
    }

    /**
     * Acts only for the in-house path, where mReqType is empty or the in-house constant. If the
     * view never showed, it marks the splash closed, clears the stored time and closes with code
     * 8. It always resets isTimeoutEnd afterwards.
     */
    private class ShowTimeOutTast implements Runnable {

        @Override
        public void run() {
            if (TextUtils.isEmpty(mReqType) || "NUBIA".equals(mReqType)) {
                LogUtils.i("ShowTimeOutTast isTimeoutEnd:" + isTimeoutEnd);
                if (!isTimeoutEnd) {
                    mIsClose = true;
                    isClsoe = true;
                    isClosed = true;
                    setCountShowTime(0);
                    SplashAd.super.closeView(8);
                    Utils.removeCallbacks(downCountTask);
                }
                isTimeoutEnd = false;
            }
        }
    }

    /**
     * Hides the view 150 ms later rather than detaching it, so it stays in the view hierarchy.
     */
    private void removeAdView() {
        LogUtils.i("+++reqToponSplashAd removeAdView:");

        final SplashAdView adView = (SplashAdView) getAdView();
        if (adView != null) {
            adView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.GONE);
                }
            }, 150);
        }

    }

    public boolean getIsClose() {
        return mIsClose;
    }

    /**
     * States 1 and 32 hide the view and stop both timers without closing. States 2, 33 and 34
     * close with type 2 and notify the listener. State 35 closes the view with code 0 and stops
     * the timers. Any other state is ignored.
     */
    @Override
    public void onClickAdStateChang(int state) {
        switch (state) {
            case 1:
                removeAdView();
                Utils.removeCallbacks(closeTask);
                Utils.removeCallbacks(downCountTask);
                break;
            case 32:
                removeAdView();
                Utils.removeCallbacks(closeTask);
                Utils.removeCallbacks(downCountTask);
                break;
            case 2:
            case 33:
            case 34:
                Utils.removeCallbacks(closeTask);
                isAutoStop = false;
                doAdClose(2);
                if (mAdListener != null) {
                    mAdListener.onCloseAd(2);
                }
                break;
            case 35:
                Utils.removeCallbacks(closeTask);
                super.closeView(0);
                Utils.removeCallbacks(downCountTask);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the same once-only gate as doAdClose, with three differences: it reads mActivityWeak
     * first, it ignores mIsDestroy, and it adds a fade transition. closeType is only logged.
     */
    @Override
    protected void onAdClose(int closeType) {
        LogUtils.i("+++reqToponSplashAd onAdClose:" + closeType);
        try {
            if (!isFail | (isFail && isJumpTargetWhenFail)) {
                if (!isLoop) {
                    LogUtils.d("onAdClose:");
                    Activity activity = null;
                    Context context = null;
                    LogUtils.d("activity.getClass().getName() activity:" + mActivityWeak);
                    if (mActivityWeak != null) {
                        context = mActivityWeak.get();
                    } else if (mContextWeak != null) {
                        context = mContextWeak.get();
                    }
                    if (loopIntent != null && context != null && context instanceof Activity) {
                        activity = (Activity) context;
                        LogUtils.d("activity.getClass().getName() activity:" + activity);
                        if (!TextUtils.equals(activity.getClass().getName(),
                                loopIntent.getComponent().getClassName())) {
                            // setFlags replaces any flags already on an intent supplied through
                            // setIntent.
                            loopIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            activity.startActivity(loopIntent);
                            activity.finish();
                            // The transition override comes right after finish, so it applies to
                            // this close.
                            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡入淡出
                            isLoop = true;
                        }

                    }
                    removeAdID();
                    isLoop = true;
                }
            }
            isFail = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void reqAdSuccess() {
        LogUtils.i("reqAdSuccess:");
        isAutoStop = true;
        Utils.removeCallbacks(closeTask);
        if (!isClsoe) {
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("onAdReady:" + mAdListener);
                    if (mAdListener != null) {
                        mAdListener.onAdReady();
                    }
                }
            });
        }
    }

    /**
     * setCloseType returns the task itself, so it can be set and posted in one expression. The
     * type persists across runs.
     */
    private class CloseTask implements Runnable {
        private int closeType;

        private Runnable setCloseType(int type) {
            closeType = type;
            return this;
        }

        @Override
        public void run() {
            LogUtils.d("CloseTask isAutoStop:" + isAutoStop);
            // When not blocked, it marks every close flag, closes the view with the stored type
            // and stops the countdown. isAutoStop is reset either way, so a block lasts one run.
            if (!isAutoStop) {
                mIsClose = true;
                isClsoe = true;
                isClosed = true;
                SplashAd.super.closeView(closeType);
                Utils.removeCallbacks(downCountTask);
            }
            isAutoStop = false;
        }
    }

    /**
     * Runs only while the ad is not dismissed. Example with showAdTime 3000: the first tick comes
     * at 800 ms and subtracts 0, and the splash closes once under 10 ms remain, about 3.8 s after
     * showing.
     */
    private class DownCountTask implements Runnable {

        @Override
        public void run() {
            if (!mAdInfo.isDismiss) {
                long currentTimeMillis = System.currentTimeMillis();
                long cacheTime = 0;
                if (timeCache == 0) {
                    timeCache = currentTimeMillis;
                } else {
                    cacheTime = currentTimeMillis - timeCache;
                    timeCache = currentTimeMillis;
                }

                caculateAdTime = caculateAdTime - cacheTime;
                if (caculateAdTime < RESRESHTIME) {
                    isAutoStop = false;
                    closeTask.setCloseType(0);
                    closeTask.run();
                } else {
                    // Invalidation calls drawView, which redraws the skip ring from the new
                    // caculateAdTime.
                    getAdView().innerView.getView().invalidate();
                    Utils.postDelayed(this, RESRESHTIME);
                }
            }
        }
    }

    /**
     * Draws the ad mark, click prompt, logo and skip ring directly on the canvas.
     */
    public final class SplashAdView extends AbsNormalAd.AbsAdView {

        public SplashAdView(Context context) {
            super(context);
        }

        @Override
        public int[] getViewSize() {
            return new int[]{0, 0};
        }

        @Override
        protected void drawView(Canvas canvas) {
            LogUtils.i("drawView caculateAdTime:" + caculateAdTime + ",showAdTime:" + showAdTime);
            drawAdMark(canvas, Utils.dp2px(10), Utils.dp2px(12));
            String clickTemplate = "前往详情页或第三方应用";
            // Interaction types 2 and 3 keep the first default prompt. Other ads use
            // click_template when it is non-empty, otherwise the second default prompt.
            if (mAd != null && (mAd.interactive_type == 2 || mAd.interactive_type == 3)) {
                // 保留默认文案
            } else if (mAd != null && !TextUtils.isEmpty(mAd.click_template)) {
                clickTemplate = mAd.click_template;
                LogUtils.i("drawView click_template:" + mAd.click_template);
            } else {
                clickTemplate = "点击跳转详情页面或第三方应用 >";
            }
            LogUtils.i("drawView clickText:" + clickTemplate);
            drawClickView(canvas, Utils.dp2px(18), clickTemplate, Utils.dp2px(15));
            drawLogo(canvas, 1.5f);

            mIsDrawView = true;
            // The ring takes the remaining percentage by integer division: 1500 ms left of 3000
            // gives 50.
            drawProgressView(canvas, Utils.dp2px(12), "跳过", Utils.dp2px(15), caculateAdTime * 100 / showAdTime);

        }
    }

    public void setSplashViewId(int id) {
        mSplashViewId = id;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    private long getDelayTime() {
        // Returns the unused part of autoCloseTime since onStart, or 500 once it has elapsed. With
        // autoCloseTime 3000, 3100 ms gives 500.
        long castTime = System.currentTimeMillis() - startTime;
        LogUtils.i("castTime:" + castTime + ",autoCloseTime:" + autoCloseTime);
        long delay = castTime < autoCloseTime ? autoCloseTime - castTime : 500;
        LogUtils.i("delay:" + delay);
        return delay;
    }

    public void onPause() {
        LogUtils.i("+++onPause");
        // Only records the pause; onResume decides what to do.
        mIsOnpause = true;
        LogUtils.i("+++onPause :" + this + ",mIsOnpause:" + mIsOnpause);
    }

    public void onResume() {
        LogUtils.i("+++onResume mIsOnpause:" + mIsOnpause + ",mIsKsClick:" + mIsKsClick);
        LogUtils.i("+++onResume this:" + this);

        LogUtils.i("+++onResume mIsSspClick:" + mIsSspClick);
        LogUtils.i("+++onResume mIsToponClick:" + mIsToponClick);
        // A resume with no click flag only clears the pause flag, and goToMainActivity just logs.
        // Click flags close the splash with type 2 on resume, whether or not a pause was recorded.
        if ((mIsOnpause || mIsKsClick) && !mIsSspClick && !mIsToponClick) {
            mIsOnpause = false;
            goToMainActivity();
        } else {
            mIsOnpause = false;
            // An SSP click takes precedence over a TopOn click. Each flag is cleared before
            // closing, so a later resume does not close again.
            if (mIsSspClick) {
                mIsSspClick = false;
                doAdClose(2);
                if (mAdListener != null) {
                    mAdListener.onCloseAd(2);
                }
            } else if (mIsToponClick) {
                mIsToponClick = false;
                doAdClose(2);
                if (mAdListener != null) {
                    mAdListener.onCloseAd(2);
                }
            }
        }
    }

    @Override
    protected AbsAdView createAdView(Context context) {
        LogUtils.d("SplashAdView createAdView:");
        return new SplashAdView(context);
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }
}
