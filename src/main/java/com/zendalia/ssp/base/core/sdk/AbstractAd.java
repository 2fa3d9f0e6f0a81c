/*
 * Base ad lifecycle for the SDK. The constructor builds the request parameters and an
 * AdController. requestAd sends the request, and the controller calls back through the
 * AdStateChangListener methods here. onAdReach renders the ad into a lazily created inner
 * AbstractAdView, then shows it on a posted Runnable and polls until the ad is visible. Failures
 * go to onAdError, which closes the view, reports error tracking and may render a fallback image
 * ad. State shared across these steps lives in mAdInfo: ready, shown, dismissed, attached and
 * close-button flags. The inner view reads the same mAd to decide what to draw and how to
 * interpret touches.
 */
package com.zendalia.ssp.base.core.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.AdController;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.interfaces.IAdControl;
import com.zendalia.ssp.base.core.frame.interfaces.IAdInnerView;
import com.zendalia.ssp.base.core.frame.listeners.AdCloseListener;
import com.zendalia.ssp.base.core.frame.listeners.AdInnerViewOnDrawListener;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.exception.ReportExceptionManager;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.CloseAdSendProcessor;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdCloseParameter;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.utils.DrawableUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply the concrete view (createAdView), the default image and the ready, show,
 * success and close hooks. This class drives request, render, display checks and error reporting.
 */
public abstract class AbstractAd implements AdStateChangListener {
    /**
     * Current ad being rendered. It is replaced by onAdReach, by the splash video fallback
     * (nextNormalAd) and by showDefaultAd.
     */
    protected Ad mAd;
    private AbstractAdView mAdView;
    protected IAdControl mAdController;
    /**
     * 是否支持广告轮播
     */
    protected boolean mIsCarousel = false;
    protected AdParameter mAdParameter;
    protected AdInfo mAdInfo;
    /**
     * Drawable resource for the brand image overlay; -1 means none is set, which disables both the
     * brand overlay in showAdView and the brand variants of the click drawings.
     */
    protected int mResId = -1;
    /**
     * Wall-clock stamps in milliseconds taken when requestAd is sent (start) and when onAdReach is
     * called (end).
     */
    protected long startReqAd = 0l, endReqAd = 0l;

    /**
     * Only stores the id. It takes effect the next time showAdView or drawClickView runs with an
     * ad whose is_brand_pormotion is non-zero.
     */
    public void setBrandPormotionImg(int resId) {
        this.mResId = resId;
        LogUtils.i("mResId:"+mResId);
    }

    protected ErrorInfo mErrorInfo;
    /**
     * 广告错误展示监控url
     */
    public String mErrImpUrl = "";

    /**
     * Held weakly so the ad object does not keep the context alive. Every get() caller assumes the
     * context is still reachable.
     */
    protected WeakReference<Context> mContextWeak;
    /**
     * Checked by onAdReach before and after rendering; while true, the ad is reported as a timeout
     * and never shown.
     */
    protected boolean isClosed = false;
    protected boolean mIsCountControl = false;
    protected boolean mIsSspClick = false;
    protected boolean mIsToponClick = false;
    /**
     * Created at most once, in drawClickView, and unregistered in onDetachedFromWindow.
     */
    private SensorEventListener mSensorEventListener = null;
    private SensorManager mSensorManager;

    /**
     * A null context falls back to Utils.getContext(). AdParameter takes its values in the order
     * codeId, adId, appId, which differs from this constructor's parameter order.
     */
    protected AbstractAd(Context context, String codeId, String appId, String adId, ConstantPool.AdType adType,
                         String sspPlateId) {
        if (context != null) {
            mContextWeak = new WeakReference<>(context);
        } else {
            Context c = Utils.getContext();
            mContextWeak = new WeakReference<>(c);
        }
        this.mAdInfo = new AdInfo();
        this.mErrorInfo = new ErrorInfo();
        this.mAdParameter = new AdParameter(codeId, adId, appId,adType, sspPlateId);
        this.mAdController = new AdController(mContextWeak);
    }

    @Override
    public void onNativeAdReach(List<Ad> adList) {

    }

    /**
     * Creates the view on first call and caches it; synchronized so concurrent callers share one
     * instance. The cast to T is unchecked, so a caller asking for the wrong subclass gets a
     * ClassCastException at the call site.
     */
    public synchronized <T extends AbstractAdView> T getAdView() {
        LogUtils.d("AbstractAdView getAdView:");
        if (this.mAdView == null) {
            this.mAdView = createAdView(mContextWeak.get());
        }
        return (T) this.mAdView;
    }

    /**
     * Calling getAdView here forces the view to be created if it does not exist yet.
     */
    protected void removeSelf() {
        Utils.removeSelf(getAdView());
    }

    protected abstract AbstractAdView createAdView(Context context);

    /**
     * Locks on the class object, so requests from all AbstractAd instances are sent one at a time.
     * The size array is kept so onAdReach and showDefaultAd can copy it into req_w and req_h.
     */
    protected void requestAd(int[] size) {
        synchronized (AbstractAd.class) {
            this.mAdParameter.adViewSize = size;
            startReqAd = System.currentTimeMillis();
            this.mAdController.requestAd(this.mAdParameter, this.mErrorInfo, this);
        }
    }

    /**
     * Request-phase timestamps indexed by the status type passed to onAdStatusChange. Indexes 0 to
     * 3 are written into the timing JSON by getTimeJson; zero means that phase was never reached.
     */
    long mErrImpTime[] = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * 请求广告状态变化
     *
     * @param type
     */
    @Override
    public void onAdStatusChange(int type) {
        // Types beyond the array length are ignored. For example, type 2 stamps mErrImpTime[2],
        // which appears as TYPE_REQ_READ_RESULT_START, while type 9 is dropped.
        if (mErrImpTime.length > type) {
            LogUtils.i("type " + type);
            long time = System.currentTimeMillis();
            mErrImpTime[type] = time;
        }
    }

    /**
     * 设置广告错误展示监控url
     *
     * @param url
     */
    @Override
    public void reportErrUrl(String url) {
        this.mErrImpUrl = url;
        LogUtils.e(",reportErrUrl mErrImpUrl:" + mErrImpUrl);
    }


    /**
     * 开始请求广告 .
     */
    @Override
    public void onStart() {
        LogUtils.i("onStartRequestAd " + LogUtils.formatDate(System.currentTimeMillis()));
    }

    /**
     * Close type 4 marks an error close; closeView skips it if the ad is already dismissed.
     */
    @Override
    public void onAdError(String errMsg, final int error) {
        LogUtils.e(errMsg + ",error code:" + error);
        closeView(4);
        // Code -2 sends the request-timeout report, but only when the server supplied an error URL
        // earlier through reportErrUrl. Code -5 reports that less than half the ad was shown.
        if (error == -2) {//请求失败，超时
            reportReqErrImp();
        }
        if (error == -5) {//展示超时
            ReportTrackerManager.getInstance().reportImpErrorTrack(mErrImpUrl,
                    2, "展示未超过50%", "");
        }
        // An empty default image ends error handling here. Otherwise a local Ad is built with the
        // default creative type, interaction type 3 and a fixed click URL, and is shown without
        // any network request.
        String imgUrl = getDefaultImg();
        LogUtils.d("defaultImg:" + imgUrl);
        if (TextUtils.isEmpty(imgUrl)) {
            LogUtils.e("no default img");
            return;
        }
        final Ad ad = new Ad();
        ad.imgurl = imgUrl;
        ad.creative_type = Ad.CRE_TYPE_DEFAULT;
        ad.interaction_type = 3;
        ad.clkurl = "http://ui.example/app/detail/5";
        showDefaultAd(ad);
    }


    /**
     * Follows the same render-then-show path as onAdReach, but without the closed checks, render
     * timeout or visibility polling.
     */
    private void showDefaultAd(Ad ad) {
        this.mAd = ad;
        mAd.isCarousel = mIsCarousel;
        // The size array is {width, height}; for example {640, 100} gives req_w 640 and req_h 100.
        // Any other length leaves the ad's own values.
        if (mAdParameter.adViewSize != null && mAdParameter.adViewSize.length == 2) {
            mAd.req_h = mAdParameter.adViewSize[1];
            mAd.req_w = mAdParameter.adViewSize[0];
        }
        long time = System.currentTimeMillis();
        // Rendering must succeed before any show. A failed fallback render returns quietly, with
        // no further error callback, so onAdError cannot loop.
        mAdInfo.isReady = getAdView().renderAdView(mAd);
        if (!mAdInfo.isReady) {
            String errMsg = "广告打底渲染失败，createType:" + mAd.creative_type + "\n ImgUrl : " + mAd.imgurl;
            return;
        }
        //展示
        if (!mAdInfo.isShowNow) {
            onAdReady();
        } else {
            // isShow is set true before showAdView runs so that checks made in the meantime see
            // the ad as showing. It is then overwritten with the real result.
            Utils.post(new Runnable() {
                @Override
                public void run() {
                    mAdInfo.isShow = true;
                    mAdInfo.isDismiss = false;
                    mAdInfo.isShow = getAdView().showAdView();
                    LogUtils.d("onAdReach    isShow : " + mAdInfo.isShow);
                }
            });
        }
    }

    /**
     * Main success path: record timing, notify the subclass, then render and either hand off to
     * onAdReady or show immediately while checkView watches visibility.
     */
    @Override
    public void onAdReach(Ad ad) {
        LogUtils.i("onAdReach " + LogUtils.formatDate(System.currentTimeMillis()));
        this.mAd = ad;
        endReqAd = System.currentTimeMillis();
        reqAdSuccess();
        // The ad arrived after the caller closed it, so it is only reported with code 8 and never
        // rendered.
        if (isClosed) {
            ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors,
                    8, "请求广告超时(autotime)", getTimeJson());
            return;
        }
        //是否支持广告轮播
        mAd.isCarousel = mIsCarousel;
        // Copies the requested {width, height} into the ad so rendering uses the slot size.
        if (mAdParameter.adViewSize != null && mAdParameter.adViewSize.length == 2) {
            mAd.req_h = mAdParameter.adViewSize[1];
            mAd.req_w = mAdParameter.adViewSize[0];
        }
        long time = System.currentTimeMillis();
        //检查控件是否在前台显示
        checkView();
        // checkView runs before rendering, and only when a view already exists from an earlier ad,
        // so its polling starts on the next posted turn. getAdView then creates the view if
        // needed.
        mAdInfo.isReady = getAdView().renderAdView(mAd);
        if (!mAdInfo.isReady) {
            String errMsg = "广告渲染失败，createType:" + mAd.creative_type + "\n ImgUrl : " + mAd.imgurl + ", mAd.creative_type" + mAd.creative_type;
            LogUtils.d("onAdReach    errorMsg : " + errMsg);
            // A splash video that fails to render falls back recursively to the next normal ad.
            // Any other render failure becomes error -4, which closes the view and may show the
            // default image.
            if (mAd.ad_type == ConstantPool.AdType.SPLASH.getType() && mAd.creative_type == Ad.CRE_TYPE_VIDEO && mAd.nextNormalAd != null) {
                this.onAdReach(mAd.nextNormalAd);
            } else {
                this.onAdError(errMsg, -4);
            }
            return;
        }
        //不直接展示广告
        if (!mAdInfo.isShowNow) {
            // When isShowNow is false, the subclass decides when to show; it calls showAdView
            // itself.
            onAdReady();
            return;
        }
        // A second closed check, because the caller may have closed the ad while rendering ran;
        // reported with code 9.
        if (isClosed) {
            ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors,
                    9, "渲染广告超时(autotime)", getTimeJson());
            return;
        }
        //是否超时
        if (System.currentTimeMillis() - time >= mAd.rdto) {
            // Reached when rendering took at least rdto milliseconds, measured from the stamp
            // taken before checkView. A splash video again falls back to nextNormalAd; otherwise
            // the error is -3.
            String errMsg = "广告渲染超时   超时时间 ：" + mAd.rdto + "\n ImgUrl : " + mAd.imgurl + ", mAd.creative_type" + mAd.creative_type;
            LogUtils.d("onAdReach    errorMsg : " + errMsg);
            if (mAd.ad_type == ConstantPool.AdType.SPLASH.getType() && mAd.creative_type == Ad.CRE_TYPE_VIDEO && mAd.nextNormalAd != null) {
                this.onAdReach(mAd.nextNormalAd);
            } else {
                this.onAdError(errMsg, -3);
            }
            return;
        }
        //直接展示
        mAdInfo.isShow = true;
        mAdInfo.isDismiss = false;
        // Display is posted so showAdView runs on whatever thread Utils.post targets. Exceptions
        // there are reported with code 1 and the crash text instead of propagating.
        Utils.post(new Runnable() {
            @Override
            public void run() {
                try{
                    mAdInfo.isShow = getAdView().showAdView();
                    LogUtils.d("onAdReach    isShow : " + mAdInfo.isShow);
                }catch (Exception e){
                    String exInfo = ReportExceptionManager.getInstance().readCrashInfo(e);
                    ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors,
                            1, "展示广告失败", exInfo);
                }
            }
        });
    }


    /**
     * Asks PowerManager for the interactive screen state through the weak context, which must
     * still be alive.
     */
    public boolean isScreenOn(){
        boolean isScreen = ((PowerManager) mContextWeak.get().getSystemService(Context.POWER_SERVICE)).isScreenOn();
        if(isScreen){
            return true;
        }
        return false;
    }



    /**
     * 检查广告是否展示、是否被加载到父布局中
     */
    protected void checkView() {
        // Without an existing view or with the screen off, no visibility polling happens at all
        // for this ad.
        if (mAdView == null) {
            return;
        }

        if(!isScreenOn()){
            return;
        }

        // Start of the render deadline used below. Both the rdto timeout and the one-second splash
        // fallback are measured from this stamp.
        final long startTime = System.currentTimeMillis();
        Utils.post(new Runnable() {
            // Counter kept in the Runnable itself, because the same instance is reposted every 500
            // ms.
            int checktime = 0;

            @Override
            public void run() {
                LogUtils.i("checkView checktime: " + checktime + ",mAdInfo.isShow:" + mAdInfo.isShow);
                // On the fourth run (checktime already 3) an ad still not marked shown is treated
                // as a display failure with error -5. Posted without delay first, that is about
                // one and a half seconds of retries.
                if (checktime > 2 && !mAdInfo.isShow) {
                    LogUtils.d("checkView 广告展现失败");
                    String errMsg = "广告展现失败 mAdInfo.isShow = " + mAdInfo.isShow;
                    onAdError(errMsg, -5);
                } else {
                    checktime++;
                    //是否遮挡,是否在前台
                    if (mAdInfo.isShow && !isViewCovered(mAdView, 0.5f)) {
                        // Visible and at least half uncovered: the close button is redrawn and
                        // impression type 0 is reported once. Polling then stops because nothing
                        // is reposted.
                        mAdView.showCloseBtn();
                        //上报展示事件
                        mAdController.reportTracker(mAd, 0);
                    } else {
                        // A splash video still not visible after a second switches to the next
                        // normal ad instead of waiting the full rdto.
                        if (mAd.ad_type == ConstantPool.AdType.SPLASH.getType() && System.currentTimeMillis() - startTime >= 1000 && mAd.creative_type == Ad.CRE_TYPE_VIDEO && mAd.nextNormalAd != null) {
                            AbstractAd.this.onAdReach(mAd.nextNormalAd);
                            return;
                        }
                        //超时
                        if (System.currentTimeMillis() - startTime >= mAd.rdto) {
                            //没加载到布局中
                            if (!mAdInfo.mAttach) {
                                // After rdto elapses, a view never attached to a window is a load
                                // failure: report error details, then error -5. An attached but
                                // covered view only gets a code-2 report.
                                mAdInfo.isShow = false;
                                LogUtils.d("3秒内没有被加载到父布局中");
                                reportErrImp();
                                onAdError("3秒内没有被加载到父布局中", -5);
                            } else {
                                mAdInfo.isShow = false;
                                LogUtils.d("广告被遮挡");
                                String timeJson = getTimeJson();
                                ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors,
                                        2, "展示未超过50%", timeJson);
                            }
                        } else {
                            // Reposting this same Runnable keeps the checktime count across runs.
                            Utils.postDelayed(this, 500);
                        }
                    }
                }
            }
        });
    }


    /**
     * 请求时间超时监控
     */
    private void reportReqErrImp() {
        // Skipped when no error URL has been received, because the report needs that URL as its
        // target.
        if (!TextUtils.isEmpty(mErrImpUrl)) {
            ReportTrackerManager.getInstance().reportImpErrorTrack(mErrImpUrl,
                    4, "请求广告超时",
                    getTimeJson());
        }
    }

    /**
     * 错误监控展现事件
     */
    private void reportErrImp() {

        // Picks the reason from the inner view's download stamps. If index 5 (download connect
        // end) is zero, the connection timed out. If only index 7 (write end) is zero, reading the
        // stream timed out. With both set, it is a plain display timeout with code 1.
        if (mAd == null || TextUtils.isEmpty(mAd.imperrors)) {
            return;
        }
        if (mAdView == null) {
            return;
        }

        // Indexes 4 to 7 of this array are the resource-download stamps that getTimeJson also
        // writes.
        long[] impErrTime = mAdView.getErrImpTime();
        if (impErrTime[5] == 0) {
            ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors,
                    3, "下载资源超时,连接超时", getTimeJson());
        } else if (impErrTime[7] == 0) {
            ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors,
                    3, "下载资源超时,连接读写流超时", getTimeJson());
        } else {
            ReportTrackerManager.getInstance().reportImpErrorTrack(mAd.imperrors,
                    1, "展示超时", getTimeJson());
        }
    }

    /**
     * Builds the JSON attached to every error report: request stamps, the ad's rdto if an ad
     * exists, and download stamps if the view exists. A failure while building is printed and
     * yields whatever was added so far.
     */
    private String getTimeJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("TYPE_REQ_CONNET_START", mErrImpTime[0]);
            object.put("TYPE_REQ_CONNET_END", mErrImpTime[1]);
            object.put("TYPE_REQ_READ_RESULT_START", mErrImpTime[2]);
            object.put("TYPE_REQ_READ_RESULT_END", mErrImpTime[3]);
            if (mAd != null) {
                object.put("TIME_OUT_TIME", mAd.rdto);
            }
            // Read into a local once so both the null check and the array read use the same view.
            AbstractAdView adView = mAdView;
            if (adView != null) {
                long[] impErrTime = adView.getErrImpTime();
                object.put("TYPE_DOWN_CONNET_START", impErrTime[4]);
                object.put("TYPE_DOWN_CONNET_END", impErrTime[5]);
                object.put("TYPE_DOWN_WRITE_START", impErrTime[6]);
                object.put("TYPE_DOWN_WRITE_END", impErrTime[7]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    /**
     * Called instead of showing when isShowNow is false, after a successful render.
     */
    protected abstract void onAdReady();

    /**
     * Called from showAdView for non-video creatives, and from mPrepareListen once a video's
     * MediaPlayer is prepared.
     */
    protected abstract void onAdViewShow();

    /**
     * Called on every onAdReach, before the closed check, so it also runs for ads that arrive
     * after closing.
     */
    protected abstract void reqAdSuccess();


    /**
     * 判断view是否被遮挡
     *
     * @param view
     * @param percent 遮挡比例
     * @return
     */
    protected boolean isViewCovered(View view, float percent) {
        // Delegates the coverage test to the controller; callers here pass 0.5, meaning at least
        // half of the view must be visible.
        return mAdController.isViewCovered(view, percent);
    }


    /**
     * Close types used in this class: 2 close button, 3 detached, 4 error, 5 monkey test or
     * interstitial click.
     */
    protected void closeView(final int closeType) {
        Utils.post(new Runnable() {
            @Override
            public void run() {
                // The isDismiss guard makes the two close hooks run once per dismissal. Only the
                // display paths reset it to false.
                if (mAdInfo.isDismiss) return;
                LogUtils.i("closeView  closeType : " + closeType);
                AbstractAd.this.onCloseAd(closeType);
                AbstractAd.this.onAdClose(closeType);
                mAdInfo.isDismiss = true;
            }
        });
    }

    /**
     * Called before onAdClose on the same posted run.
     */
    protected abstract void onCloseAd(int closeType);

    protected abstract void onAdClose(int closeType);

    /**
     * An empty or null return disables the fallback ad in onAdError.
     */
    protected abstract String getDefaultImg();


    /**
     * Stored on the shared AdParameter, so it only affects requests sent after this call.
     */
    public void setSessionId(String sessionId) {
        mAdParameter.session_id = sessionId;
    }

    public void setExtend(Map<String, Object> extend) {
        mAdParameter.extend = extend;
    }


    /**
     * Inner class, so each view is bound to its AbstractAd and reads its mAd, mAdInfo and
     * controller directly. The actual drawing is delegated to an IAdInnerView added as a full-size
     * child.
     */
    public abstract class AbstractAdView extends FrameLayout implements
            View.OnClickListener {

        /**
         * Hit rectangles returned by the last draw call. Null means there is no clickable or
         * closable region, and the touch handler then ignores that area.
         */
        private RectF clkArea;
        private RectF closeArea;

        public IAdInnerView innerView;

        /**
         * getViewSize is called during construction, so subclasses must be able to answer it
         * before their own fields are set. The size is passed to the controller to build the inner
         * view.
         */
        protected AbstractAdView(Context context) {
            super(context);
            // Both setters are final overrides that ignore their argument, so these calls install
            // this class's own touch handler and make the view its own click listener.
            setOnTouchListener(null);
            setOnClickListener(null);
            // Index 0 is width and index 1 is height.
            int[] size = getViewSize();
            innerView = mAdController.getAdInnerView(context, size[0], size[1]);
            innerView.setOnDrawListener(new AdInnerViewOnDrawListener() {
                @Override
                public void onAdDraw(Canvas canvas) {
                    drawView(canvas);
                }
            });
            // -1 for both dimensions is MATCH_PARENT, so the inner view fills this frame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            addView(innerView.getView(), params);
        }

        protected abstract void drawView(Canvas canvas);

        public abstract int[] getViewSize();

        /**
         * Returns the inner view's download timing stamps, read by reportErrImp and getTimeJson at
         * indexes 4 to 7.
         */
        public long[] getErrImpTime() {
            return innerView.getErrImpTiem();
        }

        public boolean isAttachToWindow() {
            return AbstractAd.this.mAdInfo.mAttach;
        }

        /**
         * Draws the close control as a progress indicator at the top right. Its rectangle becomes
         * the close hit area, or null when the close button is hidden. An empty message falls back
         * to the "×" glyph.
         */
        protected void drawProgressView(Canvas canvas, int postion, String message, int color, long alphaSpeed) {
            if (mAd == null) return;
            if (!mAdInfo.isCloseBtnVisible) {
                closeArea = null;
                return;
            }
            // The alphaSpeed long is cast to int for the inner view, so very large values are
            // truncated.
            closeArea = innerView.drawAdProccess(canvas,
                    TextUtils.isEmpty(message) ? "×" : message,
                    postion, color, getSmartSize(2), Gravity.RIGHT
                            | Gravity.TOP, (int) alphaSpeed);
        }

        /**
         * Same close-area rules as drawProgressView, drawn as text with a countdown value at the
         * top right.
         */
        protected void drawCloseView(Canvas canvas, int postion, String message,
                                     int color, int closeTime) {
            if (mAd == null) return;
            if (!mAdInfo.isCloseBtnVisible) {
                closeArea = null;
                return;
            }
            closeArea = innerView.drawText(
                    canvas,
                    TextUtils.isEmpty(message) ? "×" : message,
                    postion, color, closeTime, Gravity.RIGHT
                            | Gravity.TOP, true);
        }

        /**
         * Interstitial variant, placed at the bottom centre.
         */
        protected void drawInsertCloseView(Canvas canvas, int postion, String message,
                                           int color, int closeTime) {
            if (mAd == null) return;
            if (!mAdInfo.isCloseBtnVisible) {
                closeArea = null;
                return;
            }
            closeArea = innerView.drawInsertClose(
                    canvas,
                    TextUtils.isEmpty(message) ? "×" : message,
                    postion, color, closeTime, Gravity.CENTER_HORIZONTAL
                            | Gravity.BOTTOM);
        }

        /**
         * Chooses the call-to-action by interactive_type: 2 is shake, 3 is swipe-up, anything else
         * is a tap area. The brand flag passes true only when the ad is a brand promotion and a
         * resource id is set.
         */
        protected void drawClickView(Canvas canvas, int position, String message,int color) {
            if (mAd == null) return;
            // A restrict value of zero means no dedicated click region. clkArea is cleared and no
            // shake listener is registered, so clicks come only through onClick.
            if (mAd.click_region_restrict == 0) {
                clkArea = null;
                return;
            }
            // Shake mode still draws the prompt, but clicks come from the accelerometer rather
            // than from clkArea. The touch handler skips type 2 for that reason.
            if (mAd.interactive_type == 2) {
                if (mSensorEventListener == null) {
                    mSensorEventListener = new SensorEventListener() {
                        @Override
                        public void onSensorChanged(SensorEvent sensorEvent) {
                            float x = sensorEvent.values[0];
                            float y = sensorEvent.values[1];
                            float z = sensorEvent.values[2];
                            LogUtils.i("x轴方向的重力加速度" + x +  "；y轴方向的重力加速度" + y +  "；z轴方向的重力加速度" + z);
                            // The threshold is in the accelerometer's units and includes gravity.
                            // A reading of x = 12 triggers a click, while a phone at rest with z
                            // near 9.8 does not.
                            int medumValue = 10;
                            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
                                    || Math.abs(z) > medumValue) {
                                if (mAd == null) return;
                                // Utils.isFastDoubleClick throttles repeated shakes the same way
                                // as repeated taps.
                                if (Utils.isFastDoubleClick()) return;
                                //是否遮挡,是否在前台
                                if (!isViewCovered(mAdView, 0.5f)) {
                                    //上报展示事件
                                    mAdController.reportTracker(mAd, 0);
                                }
                                // This flag is set on sensor and touch-area clicks, but not on
                                // clicks through onClick.
                                mIsSspClick = true;
                                LogUtils.i("onSensorChanged：" + mAd.interaction_type);
                                onClickAd(outerAd().mAd.interaction_type);
                                mAdController.clickAd(mAd);
                            }
                        }

                        @Override
                        public void onAccuracyChanged(Sensor sensor, int i) {

                        }
                    };
                    // Registered only once, because the guard above checks for an existing
                    // listener. The weak context must still be alive here.
                    mSensorManager = (SensorManager) mContextWeak.get().getSystemService(Context.SENSOR_SERVICE);
                    mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
                if(mAd.is_brand_pormotion!=0 && mResId != -1){
                    clkArea = innerView.drawAdShake(canvas, TextUtils.isEmpty(message) ? "×" : message,
                            Utils.dp2px(14.0F), color, getSmartSize(30), true, 200, 200);
                }else {
                    clkArea = innerView.drawAdShake(canvas, TextUtils.isEmpty(message) ? "×" : message,
                            Utils.dp2px(14.0F), color, getSmartSize(30), false, 200, 200);
                }

            } else if (mAd.interactive_type == 3) {
                // Swipe mode only draws the prompt; the swipe itself is detected in the touch
                // handler's up event.
                if(mAd.is_brand_pormotion!=0 && mResId != -1){
                    clkArea = innerView.drawAdSlide(canvas, TextUtils.isEmpty(message) ? "×" : message,
                            Utils.dp2px(14.0F), color, getSmartSize(30), true, 200, 200);
                }else {
                    clkArea = innerView.drawAdSlide(canvas, TextUtils.isEmpty(message) ? "×" : message,
                            Utils.dp2px(14.0F), color, getSmartSize(30), false, 200, 200);
                }

            } else {
                // Tap mode: the returned rectangle must contain both the down and the up point for
                // the touch handler to count a click.
                if(mAd.is_brand_pormotion!=0 && mResId != -1){
                    clkArea = innerView.drawAdClick(canvas,
                            TextUtils.isEmpty(message) ? "×" : message, position, color,
                            getSmartSize(30), true);
                }else {
                    clkArea = innerView.drawAdClick(canvas,
                            TextUtils.isEmpty(message) ? "×" : message, position, color,
                            getSmartSize(30), false);
                }
            }
        }

        /**
         * Returns 0 unless a subclass overrides it, so every size passed through it here is 0 by
         * default.
         */
        protected int getSmartSize(int size) {
            return 0;
        }

        /**
         * ad_identify 1 draws no mark; 2 and 3 choose the two label texts. Any other value leaves
         * the text empty and also draws nothing.
         */
        protected void drawAdMark(Canvas canvas, int color, int gravity) {
            if (mAd == null) return;
            // Checked before the label is chosen, so identify value 1 never reaches the text
            // selection.
            if (mAd.ad_identify == 1) return;
            String adMarkMsg = "";
            if (mAd.ad_identify == 2) {
                adMarkMsg = "广告";
            } else if (mAd.ad_identify == 3) {
                adMarkMsg = "推广";
            }
            if (TextUtils.isEmpty(adMarkMsg)) return;
            innerView.drawText(canvas, adMarkMsg, color, gravity,
                    Utils.dp2px(0.0F), Gravity.LEFT | Gravity.TOP, false, true);
        }

        protected void drawText(Canvas canvas, int color, String msg, int textSize, int gravity, int padding) {
            innerView.drawText(canvas, msg, color, textSize, padding, gravity, false);
        }

        protected void drawLogo(Canvas canvas, float ratio) {
            innerView.drawAdLogo(canvas, ratio);
        }


        /**
         * The listener argument is discarded; this view always handles its own clicks in onClick.
         */
        @Override
        public final void setOnClickListener(OnClickListener listener) {
            super.setOnClickListener(this);
        }

        /**
         * An EXACTLY spec keeps its size plus padding. Any other mode uses getViewSize and is
         * rewritten as EXACTLY. For example, AT_MOST 500 with size {640, 100} and no padding gives
         * an exact width of 640. With a null size and a non-exact mode, that dimension stays 0.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int[] se = getViewSize();
            int width = 0, height = 0;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthValue = MeasureSpec.getSize(widthMeasureSpec);
            if (widthMode == MeasureSpec.EXACTLY) {
                width = widthValue + this.getPaddingLeft() + this.getPaddingRight();
            } else {
                if (se != null) {
                    width = se[0] + this.getPaddingLeft() + this.getPaddingRight();
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                }
            }
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightValue = MeasureSpec.getSize(heightMeasureSpec);
            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightValue + this.getPaddingTop() + this.getPaddingBottom();
            } else {
                if (se != null) {
                    height = se[1] + this.getPaddingTop() + this.getPaddingBottom();
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                }
            }
            // super.onMeasure then measures the inner view with the possibly rewritten specs and
            // sets the final measured size itself.
            setMeasuredDimension(width, height);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Any listener passed in is ignored. The installed handler records touch points on mAd and
         * resolves close, swipe and tap-area hits.
         */
        @Override
        public final void setOnTouchListener(View.OnTouchListener listener) {
            super.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (mAd == null) return false;
                    // Coordinates are stored on the ad itself, so the controller's click handling
                    // can read down and up positions from mAd.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mAd.down_x = (int) event.getX();
                            mAd.down_y = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            mAd.up_x = (int) event.getX();
                            mAd.up_y = (int) event.getY();
                            // A close needs both the press and the release inside the close
                            // rectangle. Consuming the event with true keeps it away from onClick.
                            if (closeArea != null
                                    && closeArea.contains(mAd.down_x,
                                    mAd.down_y)
                                    && closeArea.contains(mAd.up_x,
                                    mAd.up_y)) {
                                LogUtils.i("点击了关闭按钮,canClose:" + mAdInfo.isCloseBtnVisible);
                                if (mAdInfo.isCloseBtnVisible) {
                                    AbstractAd.this.closeView(2);
                                    // Besides closing locally, the close is sent to the server as
                                    // type 2. The result callbacks are empty, so a send failure
                                    // has no local effect.
                                    AdCloseParameter parameter = new AdCloseParameter(mAd.campaign_id, mAd.adSlotId,
                                            2, "");
                                    CloseAdSendProcessor process = new CloseAdSendProcessor(parameter, new ErrorInfo(),
                                            new AdCloseListener() {
                                                @Override
                                                public void onAdCloseSendError(String arg0,
                                                                               int arg1) {
                                                }

                                                @Override
                                                public void onAdSendSuccess() {
                                                }
                                            });
                                    process.process();
                                }
                                // Returned even when the close button is hidden, so a hit on the
                                // close area never becomes an ad click.
                                return true;
                            } else {
                                // Swipe ads ignore clkArea. Only an upward travel of more than 300
                                // pixels counts: a down at y=900 and an up at y=500 is a 400-pixel
                                // travel and clicks.
                                if (mAd.interactive_type == 3) {
                                    LogUtils.i("ad move up");
                                    LogUtils.i("ad move up mAd.down_y:" + mAd.down_y);
                                    LogUtils.i("ad move up mAd.up_y:" + mAd.up_y);
                                    int value = 300;
                                    if (mAd.down_y - mAd.up_y > value) {
                                        LogUtils.i("ad slide");
                                        if (mAd == null) return false;
                                        //是否遮挡,是否在前台
                                        if (!isViewCovered(mAdView, 0.5f)) {
                                            //上报展示事件
                                            mAdController.reportTracker(mAd, 0);
                                        }
                                        mIsSspClick = true;
                                        LogUtils.i("onClickAd：" + mAd.interaction_type);
                                        onClickAd(outerAd().mAd.interaction_type);
                                        mAdController.clickAd(mAd);
                                    }
                                } else if (mAd.interactive_type != 2 && clkArea != null
                                        && clkArea.contains(mAd.down_x, mAd.down_y)
                                        && clkArea.contains(mAd.up_x, mAd.up_y)) {
                                    // Tap-area click for modes other than shake; the impression is
                                    // reported first if the view is at least half visible.
                                    LogUtils.i("ad click area");

                                    if (Utils.isFastDoubleClick()) {
                                        return false;
                                    }

                                    if (mAd == null) return false;
                                    //是否遮挡,是否在前台
                                    if (!isViewCovered(mAdView, 0.5f)) {
                                        //上报展示事件
                                        mAdController.reportTracker(mAd, 0);
                                    }
                                    mIsSspClick = true;
                                    LogUtils.i("onClickAd：" + mAd.interaction_type);
                                    onClickAd(outerAd().mAd.interaction_type);
                                    mAdController.clickAd(mAd);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false lets normal view handling continue, so onClick can also
                    // fire. onClick returns early for splash ads with a click region, which avoids
                    // a double click there.
                    return false;
                }

            });
        }

        /**
         * The prepare listener is set before rendering so a video prepared during render still
         * calls onAdViewShow. Any exception counts as a failed render.
         */
        boolean renderAdView(Ad ad) {
            boolean isOK = false;
            try {
                innerView.setPrepareListen(mPrepareListen);
                isOK = innerView.renderAdView(ad);
            } catch (Exception e) {
                LogUtils.e(" 渲染广告失败  Exception 如下：");
                e.printStackTrace();
                return false;
            }
            return isOK;
        }

        /**
         * This flag tells checkView whether an unseen ad was never attached or was only covered.
         */
        @Override
        protected void onAttachedToWindow() {
            AbstractAd.this.mAdInfo.mAttach = true;
            LogUtils.i(getClass().getSimpleName() + "onAttachedToWindow");
            super.onAttachedToWindow();
        }

        /**
         * Lets anonymous classes inside the view reach the enclosing ad explicitly.
         */
        final AbstractAd outerAd() {
            return AbstractAd.this;
        }

        /**
         * Detaching ends the ad: attachment is cleared, the inner view is recycled, the shake
         * listener is removed, and a close with type 3 is posted when an ad exists.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            LogUtils.i("AbstractAd.this.hashCode    :    " + AbstractAd.this.hashCode());
            AbstractAd.this.mAdInfo.mAttach = false;
            innerView.recycleView();
            if (mSensorManager != null && mSensorEventListener != null) {//注销传感器监听
                mSensorManager.unregisterListener(mSensorEventListener);
            }
            if (mAd != null) {
                closeView(3);
            }
        }

        /**
         * Shows only when not dismissed, rendered and the inner view agrees. The conditions
         * short-circuit in that order, so innerView.showView is not called for a dismissed or
         * unready ad.
         */
        public boolean showAdView() {
            boolean viewShown = !AbstractAd.this.mAdInfo.isDismiss && AbstractAd.this.mAdInfo.isReady && innerView.showView();
            if (!viewShown) {
                LogUtils.d("showAdView mAdInfo.isDismiss:    " + AbstractAd.this.mAdInfo.isDismiss + ",mAdInfo.isReady:"
                        + AbstractAd.this.mAdInfo.isReady + ",innerView.showView():" + viewShown);
                return false;
            }
            try {
                // Plays the display animation before any overlay or callback. An exception
                // anywhere in this block is printed and reported as not shown.
                startAnimation(DrawableUtils.getDisplayAnim());
                LogUtils.i(getClass().getSimpleName() + "VISIBLE");

                LogUtils.i("mResId:"+mResId+",is_brand_pormotion:"+mAd.is_brand_pormotion);
                // The brand image is added as a full-size child after the inner view, so it is
                // drawn on top of it.
                if(mAd.is_brand_pormotion != 0 && mResId != -1){
                    //渲染自定义图片
                    ImageView brandImg =new ImageView(mContextWeak.get());
                    brandImg.setImageResource(mResId);
                    brandImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    addView(brandImg,  new FrameLayout.LayoutParams(-1, -1));
                }

                // Video ads report display later, from mPrepareListen, once the player is
                // prepared.
                if (mAd.creative_type != Ad.CRE_TYPE_VIDEO) {
                    onAdViewShow();
                }
                // 0 is a fully transparent colour, so only the inner view's content is visible.
                setBackgroundColor(0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Attached to the inner view in renderAdView; it reports display to the subclass when a
         * video is prepared.
         */
        public MediaPlayer.OnPreparedListener mPrepareListen = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.i("onPrepared");
                AbstractAd.this.onAdViewShow();
            }
        };


        /**
         * Redraws the inner view so the draw callbacks run again and paint the close control, now
         * that it is visible. Nothing is redrawn while the button is hidden.
         */
        private void showCloseBtn() {
            if (!mAdInfo.isCloseBtnVisible) {
                return;
            }
            innerView.getView().postInvalidate();
        }

        /**
         * Whole-view click path. Throttled first, then monkey-test mode closes with type 5 instead
         * of clicking. Splash ads with a restricted click region are left to the touch handler.
         */
        @Override
        public void onClick(View view) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            //判断是否monkey测试，不是的话，进行点击
            if (SDKInfo.isMonkeyTest) {
                // Under monkey testing, any click becomes a close of type 5 so the test never
                // opens ad targets.
                closeView(5);
                return;
            }
            if (mAd == null) return;

            // The splash return comes before the impression report, so such clicks report nothing
            // from here.
            if (mAd.ad_type == ConstantPool.AdType.SPLASH.getType() && mAd.click_region_restrict != 0) {
                //开屏：部分区域可点击
                return;
            }

            //是否遮挡,是否在前台
            if (!isViewCovered(mAdView, 0.5f)) {
                //上报展示事件
                mAdController.reportTracker(mAd, 0);
            }
            // Impression is reported before the click when the view is at least half visible, then
            // the subclass and controller handle the click. Interstitial ads also close with type
            // 5.
            onClickAd(mAd.interaction_type);
            mAdController.clickAd(mAd);
            // Only interstitial ads close on click; other types stay on screen.
            if (mAd.ad_type == ConstantPool.AdType.INSERT.getType()) {
                closeView(5);
            }
        }

        /**
         * 回收innerView的缓存
         */
        protected void recycleView() {
            // Guarded because the inner view may be null if construction failed before it was
            // assigned.
            if (this.innerView != null)
                this.innerView.recycleView();
        }

        /**
         * Read by the draw helpers, the touch handler and showCloseBtn. Hiding it clears the close
         * area on the next draw.
         */
        public void setCloseBtnVisible(boolean isVisible) {
            mAdInfo.isCloseBtnVisible = isVisible;
        }

        /**
         * Receives the ad's interaction_type from every click path: tap area, swipe, shake and
         * onClick.
         */
        protected abstract void onClickAd(int attr);
    }

}
