/*
 * Loads native ads for one slot and hands them to a NativeAdListener as a list of NativeResponse
 * wrappers. The source is chosen from a type string: a TopOn or Pangle mediation request, or the
 * base class's own ad request. When the primary source fails or returns nothing and the slot
 * config has a backup entry, requestAdBak tries the backup source, and mAdSlotConfigInfoBak then
 * routes impression and click reports to that backup config. Each NativeResponse wraps one own-ad
 * Ad, TopOn ad or Pangle data object, binds its text and images into caller views, and reports an
 * impression once the view is judged visible. Clicks, download clicks and close clicks are
 * forwarded to the controller.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.PangleAdInitManager;
import com.zendalia.ssp.base.core.common.ToponAdInitManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.core.view.gif.GifView;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.inf.AdCommonDownLoadListener;
import com.zendalia.ssp.sdk.inf.AdCommonInteractionListener;
import com.zendalia.ssp.sdk.listener.NativeAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NativeAd extends AbsNormalAd {
    private NativeAdListener mNativeListener;
    String mSlotId;
    String mPkgName;
    int mReqNum = 1;
    List<NativeResponse> mParseData;
    boolean mIsSilentInstall = false;
    boolean mNeedInstallResp = false;
    /**
     * True only while the base request runs as the backup, set by requestAdBak. requestAd's base
     * branch clears it, and so do onAdError on its first error in backup mode and onNativeAdReach
     * when it delivers ads. It switches
     * onNativeAdReach from replacing the results to appending them.
     */
    boolean mIsReqNubiaBank = false;
    /**
     * Copied onto the Ad at click time with the two install flags above; the default empty string
     * is what reaches the Ad when no style is set.
     */
    String mToAppStoreDetaileStyle = "";

    /**
     * Latest TopOn loader. Each TopOn request replaces it, and its network listener reads this
     * field (not a captured local) to fetch the loaded ad.
     */
    ATNative mAtNative;

    /**
     * Last Pangle ad loaded by either Pangle path. It is shared by every response, and
     * registerCommonForInteraction registers views against this object.
     */
    private PAGNativeAd mPagNativeAd;

    /**
     * Frees a GifView's decoded frames when it leaves the window. AdImage.setValue attaches it to
     * every GifView it fills, and the cast inside the try means a non-GifView here only prints a
     * stack trace.
     */
    private static final View.OnAttachStateChangeListener GIF_DETACH_LISTENER = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v1) {

        }

        @Override
        public void onViewDetachedFromWindow(View v1) {
            try {
                GifView gifView = (GifView) v1;
                if (gifView != null) {
                    gifView.free();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Recycles the bitmap that image loading stored under Config.TAG_BITMAP_KEY once the view
     * detaches, so its pixels are released with the view. A missing or non-Bitmap tag leaves
     * nothing to recycle.
     */
    static final View.OnAttachStateChangeListener BITMAP_DETACH_LISTENER = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewDetachedFromWindow(View v) {
            Bitmap bitmap = null;
            try {
                bitmap = (Bitmap) v.getTag(Config.TAG_BITMAP_KEY);
            } catch (Exception e) {
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }
    };

    /**
     * Only logs on attach. loadImage registers it on every image view it is given.
     */
    private static final View.OnAttachStateChangeListener LOAD_IMAGE_LISTENER = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewDetachedFromWindow(View v) {
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            LogUtils.i("loadImage onViewAttachedToWindow:");
        }
    };

    /**
     * Registers the slot with the base class as a NATIVE ad with an empty extra argument, and
     * keeps the slot id for the size log in getW.
     */
    public NativeAd(Activity activity, String slotId) {
        super(activity, slotId, ConstantPool.AdType.NATIVE, "");
        mSlotId = slotId;
    }

    public NativeAd(Context context, String slotId) {
        super(context, slotId, ConstantPool.AdType.NATIVE, "");
        mSlotId = slotId;
    }

    /**
     * The silent-install, install-response and app-store-style settings are not used when the
     * request is made. They are copied onto the Ad in handleClick and downloadClick just before
     * the controller handles the click.
     */
    public void setIsSilentInstall(boolean isSilentInstall) {
        mIsSilentInstall = isSilentInstall;
    }

    public void setNeedInstallResp(boolean needInstallResp) {
        mNeedInstallResp = needInstallResp;
    }

    public void setToAppStoreDetailStyle(String toAppStoreDetaileStyle) {
        mToAppStoreDetaileStyle = toAppStoreDetaileStyle;
    }

    /**
     * Target ad count. onNativeAdReach compares it against the parsed results, and a shortfall
     * decides whether a partial result is delivered now or left for the backup.
     */
    public void setReqNum(int num) {
        mReqNum = num;
    }

    /**
     * Stored directly in the base class's request parameters, so it must be set before requestAd.
     */
    public void setAppid(String appid) {
        mAdParameter.appId = appid;
    }

    public void setPackageName(String pkgName) {
        mPkgName = pkgName;
    }

    /**
     * No-op. Results reach the caller through onNativeAdReach and the listener, and no built-in ad
     * view is created, as createAdView returns null.
     */
    @Override
    protected void reqAdSuccess() {
    }

    @Override
    protected void onAdClose(int closeType) {
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    @Override
    protected AbsNormalAd.AbsAdView createAdView(Context context) {
        return null;
    }

    /**
     * Result callback of the base request, used for both the primary run and the backup run.
     * Parsing and delivery are posted so that the listener runs through Utils.post, and
     * mNativeListener must be set by requestAd before this fires.
     */
    @Override
    public void onNativeAdReach(final List<Ad> adInfoList) {
        Utils.post(new Runnable() {
            @Override
            public void run() {
                List<NativeResponse> tmp = parseData(adInfoList);
                LogUtils.d("NativeAd onNativeAdReach mIsReqNubiaBank:" + mIsReqNubiaBank);

                // In backup mode the backup's ads are appended to what the primary run left in
                // mParseData. Otherwise the list is replaced. For example, with 2 ads already held
                // and a backup returning 1, the list grows to 3.
                if (mIsReqNubiaBank) {
                    if (mParseData != null) {
                        mParseData.addAll(tmp);
                    } else {
                        mParseData = tmp;
                    }
                } else {
                    mParseData = tmp;
                }

                if (mParseData != null && mParseData.size() > 0) {

                    LogUtils.d("NativeAd onNativeAdReach mParseData.size():" + mParseData.size());
                    LogUtils.d("NativeAd onNativeAdReach mReqNum:" + mReqNum);
                    LogUtils.d("NativeAd onNativeAdReach mIsReqNubiaBank:" + mIsReqNubiaBank);

                    // Too few ads. For example, mReqNum 3 with 2 parsed lands here, while 3 or
                    // more parsed goes to the else branch and is delivered at once.
                    if (mReqNum > mParseData.size()) {
                        // A backup run delivers whatever has been gathered even if short, and
                        // clears the flag so the next result is treated as a primary one.
                        if (mIsReqNubiaBank) {
                            mIsReqNubiaBank = false;
                            mNativeListener.onAdReach(mParseData);
                            return;
                        }

                        // On a short primary result, the partial list is delivered only when there
                        // is no backup config, or when the backup's dspCode is the value compared
                        // here.
                        if (mAdSlotConfigInfo != null
                                && mAdSlotConfigInfo.bakAdSlotConfigInfo != null) {

                            if (mAdSlotConfigInfo.bakAdSlotConfigInfo != null) {
                                LogUtils.d("NativeAd onNativeAdReach mAdSlotConfigInfo.bakAdSlotConfigInfo.sdkSource:" + mAdSlotConfigInfo.bakAdSlotConfigInfo.dspCode);
                            }

                            if (mAdSlotConfigInfo.bakAdSlotConfigInfo.dspCode.equals("NUBIA")) {
                                mNativeListener.onAdReach(mParseData);
                            }
                        } else {
                            mNativeListener.onAdReach(mParseData);
                        }
                    } else {
                        mIsReqNubiaBank = false;
                        mNativeListener.onAdReach(mParseData);
                    }
                } else {

                    // Nothing usable parsed: a backup run reports the empty-ad error (-7)
                    // directly. A primary run applies the same backup test as above before
                    // reporting it.
                    if (mIsReqNubiaBank) {
                        mNativeListener.onAdError("广告返回为空", -7);
                        return;
                    }

                    if (mAdSlotConfigInfo != null
                            && mAdSlotConfigInfo.bakAdSlotConfigInfo != null) {

                        if (mAdSlotConfigInfo.bakAdSlotConfigInfo.dspCode.equals("NUBIA")) {
                            mNativeListener.onAdError("广告返回为空", -7);
                        }
                    } else {
                        mNativeListener.onAdError("广告返回为空", -7);
                    }
                }
            }
        });
    }

    /**
     * Error path for the base request in both primary and backup runs. It can run on whatever
     * thread the base class calls it from, since it is not posted like onNativeAdReach.
     */
    @Override
    public void onAdError(String errorMsg, int errCode) {

        LogUtils.d("NativeAd onAdError errorMsg:" + errorMsg);
        LogUtils.d("NativeAd onAdError mIsReqNubiaBank:" + mIsReqNubiaBank);

        // In backup mode, ads gathered by the primary run still win over the backup's error. For
        // example, 2 held ads are delivered and the error is dropped, and the flag is cleared
        // either way.
        if (mIsReqNubiaBank) {
            //本地自己的广告如果有广告了，就使用本地的
            mIsReqNubiaBank = false;
            if (mParseData != null && mParseData.size() > 0) {
                mNativeListener.onAdReach(mParseData);
            } else {
                mNativeListener.onAdError(errorMsg, errCode);
            }
            return;
        }

        // Outside backup mode, the base class's error handling and the listener are both notified
        // only when there is no backup config, or when the backup's dspCode matches the checked
        // value.
        if (mAdSlotConfigInfo != null
                && mAdSlotConfigInfo.bakAdSlotConfigInfo != null) {
            if (mAdSlotConfigInfo.bakAdSlotConfigInfo.dspCode.equals("NUBIA")) {
                super.onAdError(errorMsg, errCode);
                mNativeListener.onAdError(errorMsg, errCode);
            }
        } else {
            super.onAdError(errorMsg, errCode);
            mNativeListener.onAdError(errorMsg, errCode);
        }
    }

    /**
     * Public entry point. It drops results from any earlier request, then resolves the source type
     * and dispatches on a new worker thread, so the listener may be called from another thread.
     */
    public void requestAd(final NativeAdListener nativeListener) {
        mNativeListener = nativeListener;
        mParseData = null;

        LogUtils.d("NativeAd requestAd adSlotId:" + mAdParameter.adSlotId);
        //先判断出对应的广告类型，然后再请求。
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("NativeAd requestAd run thread adSlotId:" + mAdParameter.adSlotId);
                // getReqAdType is a base-class call made on the worker thread. Its string picks
                // the branch in the private requestAd.
                String reqType = getReqAdType();
                requestAd(reqType);
            }
        });

        t.start();
    }

    /**
     * Primary dispatch. "TOPON" and "PANGLE" go to the mediation loaders, and any other value,
     * including null, goes to the base class's own request.
     */
    private void requestAd(String reqType) {
        LogUtils.d("NativeAd requestAd reqType:" + reqType);
        // Clearing the backup config here makes impression and click reports for this new request
        // go to the primary slot config until a backup is tried.
        mAdSlotConfigInfoBak = null;

        // A slot config that says not to show ads ends the request with error -9000. With no slot
        // config loaded at all, the check is passed.
        if (mAdSlotConfigInfo != null && !mAdSlotConfigInfo.showAd) {
            LogUtils.d("no show ad." + mAdSlotConfigInfo.adslotId + ","
                    + "dspslotid:" + mAdSlotConfigInfo.dspAdslotId + ","
                    + "dspappid:" + mAdSlotConfigInfo.dspAppId);
            if (mNativeListener != null) {
                mNativeListener.onAdError("ad is disabled by nubia ad server", -9000);
            }
            return;
        }

        if ("TOPON".equals(reqType)) {
            LogUtils.i("reqToponNativeAd requestAd dspAppId:" + mAdSlotConfigInfo.dspAppId + ",adslotId:" + mAdSlotConfigInfo.dspAdslotId);
            reqToponNativeAd();
        } else if ("PANGLE".equals(reqType)) {
            LogUtils.i("requestAdPangle requestAd dspAppId:" + mAdSlotConfigInfo.dspAppId + ",adslotId:" + mAdSlotConfigInfo.dspAdslotId);
            reqPangleNativeAd();
        } else {
            // Primary base run: onNativeAdReach will replace results rather than append, and
            // onAdError will not treat the failure as a backup failure.
            mIsReqNubiaBank = false;
            super.requestAd(null);
        }
    }

    /**
     * Backup dispatch, reached from the primary TopOn and Pangle failure paths. It uses the same
     * type strings as the primary dispatch but is given the backup config explicitly, and none of
     * its branches tries a further backup.
     */
    private void requestAdBak(String reqType, AdSlotConfigInfo adSlotConfigInfo) {
        LogUtils.d("NativeAd requestAdBak reqType:" + reqType);
        // Recorded so that every NativeResponse interaction report from now on goes to the backup
        // slot config.
        mAdSlotConfigInfoBak = adSlotConfigInfo;
        if ("TOPON".equals(reqType)) {
            LogUtils.i("reqToponNativeAdBak requestAd dspAppId:" + adSlotConfigInfo.dspAppId + ",adslotId:" + adSlotConfigInfo.dspAdslotId);
            reqToponNativeAdBak(adSlotConfigInfo);
        } else if ("PANGLE".equals(reqType)) {
            LogUtils.i("reqPangleNativeAdBak requestAd dspAppId:" + adSlotConfigInfo.dspAppId + ",adslotId:" + adSlotConfigInfo.dspAdslotId);
            reqPangleNativeAdBak(adSlotConfigInfo);
        } else {
            // Backup base run: the flag makes onNativeAdReach append to mParseData and makes
            // onAdError prefer ads already held.
            mIsReqNubiaBank = true;
            super.requestAd(null);
        }


    }

    /**
     * TopOn backup load, run on the main thread. It mirrors reqToponNativeAd but uses the backup
     * slot's ids, and on an empty result it reports the error directly because there is no further
     * fallback.
     */
    private void reqToponNativeAdBak(final AdSlotConfigInfo adSlotConfigInfoBak) {
        Utils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                ToponAdInitManager.init(mContextWeak.get(), adSlotConfigInfoBak.dspAppId, adSlotConfigInfoBak.dspAppKey);
                mAtNative = new ATNative(mContextWeak.get(), adSlotConfigInfoBak.dspAdslotId, new ATNativeNetworkListener() {

                    @Override
                    public void onNativeAdLoaded() {

                        if (mAtNative != null) {

                            com.anythink.nativead.api.NativeAd nativeAd = mAtNative.getNativeAd();

                            if (nativeAd != null) {

                                mParseData = parseToponData(nativeAd);

                                // Each report gets a fresh request id from Config.getReqId before
                                // sendReqTTAd. Later getRequestId calls on a third-party response
                                // read the primary config's id.
                                adSlotConfigInfoBak.requestid = Config.getReqId();
                                boolean isBigScreen = false;
                                // An interaction type of 1 from TopOn is reported as 1 in the
                                // fourth sendReqTTAd argument, and any other value as 0. The last
                                // argument 0 marks success.
                                if (1 == nativeAd.getAdInteractionType()) {
                                    isBigScreen = true;
                                }
                                RequestAdManager.getInstance().sendReqTTAd(adSlotConfigInfoBak, ConstantPool.AdType.NATIVE, "TopOnNativeAdBak", (isBigScreen ? 1 : 0), 0);

                                LogUtils.i("reqToponNativeAdBak onAdReach adslotId:" + adSlotConfigInfoBak.adslotId);
                                mNativeListener.onAdReach(mParseData);
                                return;
                            }
                        }

                        // The loader fired but held no ad. This is reported with -1 and code 6,
                        // and the caller gets the empty-ad error -7.
                        adSlotConfigInfoBak.requestid = Config.getReqId();
                        RequestAdManager.getInstance().sendReqTTAd(adSlotConfigInfoBak, ConstantPool.AdType.NATIVE, "TopOnNativeAdBak", -1, 6);

                        if (mNativeListener != null) {
                            mNativeListener.onAdError("广告返回为空", -7);
                        }
                    }

                    @Override
                    public void onNativeAdLoadFail(AdError adError) {
                        try {
                            LogUtils.d("+++reqToponNativeAdBak onNativeAdLoadFail adError:" + adError + ","
                                    + "adslotid:" + mAdSlotConfigInfo.adslotId + ","
                                    + "dspslotid:" + mAdSlotConfigInfo.dspAdslotId + ","
                                    + "dspappid:" + mAdSlotConfigInfo.dspAppId);

                            mAdSlotConfigInfo.requestid = Config.getReqId();
                            RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.BANNER, "TopOnNativeAdBak", -1, Integer.parseInt(adError.getCode()));
                            LogUtils.d("+++reqToponNativeAd onNativeAdLoadFail bakAdSlotConfigInfo:" + mAdSlotConfigInfo.bakAdSlotConfigInfo);

                            LogUtils.i("+++reqToponNativeAd onNoAdError:" + adError.getDesc() + ",code:" + adError.getCode());
                            LogUtils.i("+++reqToponNativeAd getFullErrorInfo:" + adError.getFullErrorInfo() + ",code:" + adError.getPlatformCode());
                            LogUtils.i("+++reqToponNativeAd getPlatformCode:" + adError.getPlatformCode() + ",getPlatformMSG:" + adError.getPlatformMSG());
                            if (mNativeListener != null) {
                                LogUtils.i("+++reqToponNativeAdBak SplashAd onNoAdError:" + adError.getDesc() + ",code:" + adError.getCode());
                                mNativeListener.onAdError(adError.getDesc(), Integer.parseInt(adError.getCode()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // TopOn may already hold a cached ad for this placement right after the ATNative
                // is built. That ad is delivered at once without a network request. Only when none
                // is cached does makeAdRequest start a load that ends in the listener above.
                if (mAtNative != null) {
                    com.anythink.nativead.api.NativeAd nativeAd = mAtNative.getNativeAd();
                    if (nativeAd != null) {

                        mParseData = parseToponData(nativeAd);

                        mAdSlotConfigInfo.requestid = Config.getReqId();
                        boolean isBigScreen = false;
                        if (1 == nativeAd.getAdInteractionType()) {
                            isBigScreen = true;
                        }

                        RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "TopOnNativeAdBak", (isBigScreen ? 1 : 0), 0);
                        LogUtils.i("reqToponNativeAdBak onAdReach cache adslotId:" + mAdSlotConfigInfo.adslotId);
                        mNativeListener.onAdReach(mParseData);
                    } else {
                        mAtNative.makeAdRequest();
                    }
                }
            }
        });

    }

    /**
     * Primary TopOn load, run on the main thread. The SDK is initialised with the slot's app id
     * and key, an ATNative is built with a result listener, and then either a cached ad is
     * delivered or a request is made.
     */
    private void reqToponNativeAd() {
        Utils.runInMainThread(new Runnable() {
            @Override
            public void run() {

                ToponAdInitManager.init(mContextWeak.get(), mAdSlotConfigInfo.dspAppId, mAdSlotConfigInfo.dspAppKey);
                // Both outcomes end with exactly one of three actions: a single-item list is
                // delivered, requestAdBak is called with the backup config, or the caller receives
                // an error when no backup exists.
                mAtNative = new ATNative(mContextWeak.get(), mAdSlotConfigInfo.dspAdslotId, new ATNativeNetworkListener() {
                    @Override
                    public void onNativeAdLoaded() {

                        if (mAtNative != null) {

                            com.anythink.nativead.api.NativeAd nativeAd = mAtNative.getNativeAd();

                            if (nativeAd != null) {
                                mParseData = parseToponData(nativeAd);

                                mAdSlotConfigInfo.requestid = Config.getReqId();
                                boolean isBigScreen = false;
                                if (1 == nativeAd.getAdInteractionType()) {
                                    isBigScreen = true;
                                }
                                RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "TopOnNativeAd", (isBigScreen ? 1 : 0), 0);
                                LogUtils.i("reqToponNativeAd onAdReach adslotId:" + mAdSlotConfigInfo.adslotId);
                                mNativeListener.onAdReach(mParseData);
                                return;
                            }
                        }

                        // An empty load is reported as -1 with code 6 before the backup or error
                        // decision, so the report is sent whether or not a backup follows.
                        LogUtils.i("reqToponNativeAd onAdReach 广告返回为空 adslotId:" + mAdSlotConfigInfo.adslotId);
                        mAdSlotConfigInfo.requestid = Config.getReqId();
                        RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "TopOnNativeAd", -1, 6);

                        if (mAdSlotConfigInfo.bakAdSlotConfigInfo == null) {
                            if (mNativeListener != null) {
                                mNativeListener.onAdError("广告返回为空", -7);
                            }
                        } else {
                            LogUtils.i("reqToponNativeAd onAdReach 广告返回为空 requestAdBak");
                            requestAdBak(mAdSlotConfigInfo.bakAdSlotConfigInfo.dspCode, mAdSlotConfigInfo.bakAdSlotConfigInfo);
                        }
                    }

                    @Override
                    public void onNativeAdLoadFail(AdError adError) {
                        try {
                            LogUtils.d("+++reqToponNativeAd onNativeAdLoadFail adError:" + adError + ","
                                    + "adslotid:" + mAdSlotConfigInfo.adslotId + ","
                                    + "dspslotid:" + mAdSlotConfigInfo.dspAdslotId + ","
                                    + "dspappid:" + mAdSlotConfigInfo.dspAppId);

                            // TopOn gives its error code as a string. It is parsed as an int for
                            // both the report and the listener, and the whole handler sits in a
                            // try so a failure inside it is only printed.
                            mAdSlotConfigInfo.requestid = Config.getReqId();
                            RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.BANNER, "TopOnNativeAd", -1, Integer.parseInt(adError.getCode()));
                            LogUtils.d("+++reqToponNativeAd onNativeAdLoadFail bakAdSlotConfigInfo:" + mAdSlotConfigInfo.bakAdSlotConfigInfo);

                            if (mAdSlotConfigInfo.bakAdSlotConfigInfo == null) {
                                if (mNativeListener != null) {
                                    mNativeListener.onAdError(adError.getDesc(), Integer.parseInt(adError.getCode()));
                                }
                            } else {
                                LogUtils.i("reqToponNativeAd onNoAdError requestAdBak");
                                requestAdBak(mAdSlotConfigInfo.bakAdSlotConfigInfo.dspCode, mAdSlotConfigInfo.bakAdSlotConfigInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // This is the same cache check as the backup path. It is reported with a different
                // source label than the listener path uses.
                if (mAtNative != null) {
                    com.anythink.nativead.api.NativeAd nativeAd = mAtNative.getNativeAd();
                    if (nativeAd != null) {

                        mParseData = parseToponData(nativeAd);

                        mAdSlotConfigInfo.requestid = Config.getReqId();
                        boolean isBigScreen = false;
                        if (1 == nativeAd.getAdInteractionType()) {
                            isBigScreen = true;
                        }

                        RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "TTFeedAd", (isBigScreen ? 1 : 0), 0);
                        LogUtils.i("reqToponNativeAd onAdReach catch adslotId:" + mAdSlotConfigInfo.adslotId);
                        mNativeListener.onAdReach(mParseData);
                    } else {
                        mAtNative.makeAdRequest();
                    }
                }
            }
        });
    }

    /**
     * Primary Pangle load, run on the main thread. The SDK is initialised first, and loading
     * starts only from the init callback's success. An init failure takes the same
     * report-then-backup-or-error path as a load failure.
     */
    private void reqPangleNativeAd() {
        Utils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                // AdManager.isDebug() is passed as the SDK's debug flag.
                PangleAdInitManager.init(mContextWeak.get(), mAdSlotConfigInfo.dspAppId, AdManager.isDebug(), new PAGSdk.PAGInitCallback() {
                    @Override
                    public void success() {
                        PAGNativeRequest request = new PAGNativeRequest();
                        //普通的创意

                        if (!PangleAdInitManager.isInited()) {
                            LogUtils.e("+++reqPangleSplashAd pangleAd has not inited");
                            return;
                        }

                        // A plain PAGNativeRequest with no extra settings. The slot's dspAdslotId
                        // selects the Pangle placement.
                        PAGNativeAd.loadAd(mAdSlotConfigInfo.dspAdslotId, request, new PAGNativeAdLoadListener() {
                            @Override
                            public void onError(int code, String message) {
                                LogUtils.d("+++PGNativeAd onNativeAdLoadFail adError:" + message + "," + "code:" + code + "," + "adslotid:" + mAdSlotConfigInfo.adslotId + ","
                                        + "dspslotid:" + mAdSlotConfigInfo.dspAdslotId + "," + "dspappid:" + mAdSlotConfigInfo.dspAppId);

                                mAdSlotConfigInfo.requestid = Config.getReqId();
                                RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "PangleNativeAd", -1, code);

                                // The load failed: it is reported with Pangle's numeric code, then
                                // either the backup is tried or the caller receives Pangle's
                                // message and code.
                                if (mAdSlotConfigInfo.bakAdSlotConfigInfo == null) {
                                    if (mNativeListener != null) {
                                        mNativeListener.onAdError(message, code);
                                    }
                                } else {
                                    LogUtils.i("PGNativeAd onNoAdError requestAdBak");
                                    requestAdBak(mAdSlotConfigInfo.bakAdSlotConfigInfo.dspCode, mAdSlotConfigInfo.bakAdSlotConfigInfo);
                                }

                            }

                            @Override
                            public void onAdLoaded(PAGNativeAd pagNativeAd) {
                                // Stored before the null check so that
                                // registerCommonForInteraction later uses the most recently loaded
                                // Pangle ad.
                                mPagNativeAd = pagNativeAd;
                                if (mPagNativeAd == null || mPagNativeAd.getNativeAdData() == null) {
                                    LogUtils.i("PGNativeAd onAdReach 广告返回为空 adslotId:" + mAdSlotConfigInfo.adslotId);
                                    mAdSlotConfigInfo.requestid = Config.getReqId();
                                    RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "PangleNativeAd", -1, 6);
                                    if (mAdSlotConfigInfo.bakAdSlotConfigInfo == null) {
                                        if (mNativeListener != null) {
                                            mNativeListener.onAdError("广告返回为空", -7);
                                        }
                                    } else {
                                        LogUtils.i("PGNativeAd onAdReach 广告返回为空 requestAdBak");
                                        requestAdBak(mAdSlotConfigInfo.bakAdSlotConfigInfo.dspCode, mAdSlotConfigInfo.bakAdSlotConfigInfo);
                                    }
                                    return;
                                }

                                PAGNativeAdData dataBean = pagNativeAd.getNativeAdData();

                                // Wraps the ad data in a one-element list, the same shape the
                                // TopOn and own-ad paths deliver.
                                mParseData = parsePangleData(dataBean);

                                parsePangleData(mPagNativeAd.getNativeAdData());

                                mAdSlotConfigInfo.requestid = Config.getReqId();
                                // Success is reported with 0 in both the fourth and last
                                // arguments.
                                RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "PangleNativeAd", 0, 0);
                                LogUtils.i("PGNativeAd onAdReach adslotId:" + mAdSlotConfigInfo.adslotId);
                                mNativeListener.onAdReach(mParseData);
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String message) {

                        LogUtils.d("+++PGNativeAd onNativeAdLoadFail2 adError:" + message + "," + "code:" + code + "," + "adslotid:" + mAdSlotConfigInfo.adslotId + ","
                                + "dspslotid:" + mAdSlotConfigInfo.dspAdslotId + "," + "dspappid:" + mAdSlotConfigInfo.dspAppId);

                        mAdSlotConfigInfo.requestid = Config.getReqId();
                        RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.NATIVE, "PangleNativeAd", -1, code);

                        if (mAdSlotConfigInfo.bakAdSlotConfigInfo == null) {
                            if (mNativeListener != null) {
                                try {
                                    LogUtils.i("+++PGNativeAd requestAd onNoAdError2:" + message + ",code:" + code);
                                    mNativeListener.onAdError(message, code);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            LogUtils.i("PGNativeAd onNoAdError requestAdBak");
                            requestAdBak(mAdSlotConfigInfo.bakAdSlotConfigInfo.dspCode, mAdSlotConfigInfo.bakAdSlotConfigInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pangle backup load. It mirrors reqPangleNativeAd with the backup config, and every failure,
     * including init failure and an empty load, goes straight to the caller's onAdError because no
     * further backup exists.
     */
    private void reqPangleNativeAdBak(final AdSlotConfigInfo adSlotConfigInfoBak) {
        Utils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                PangleAdInitManager.init(mContextWeak.get(), adSlotConfigInfoBak.dspAppId, AdManager.isDebug(), new PAGSdk.PAGInitCallback() {
                    @Override
                    public void success() {
                        PAGNativeRequest request = new PAGNativeRequest();
                        //普通的创意

                        if (!PangleAdInitManager.isInited()) {
                            LogUtils.e("+++reqPangleNativeAdBak pangleAd has not inited");
                            return;
                        }

                        PAGNativeAd.loadAd(adSlotConfigInfoBak.dspAdslotId, request, new PAGNativeAdLoadListener() {
                            @Override
                            public void onError(int code, String message) {
                                LogUtils.d("+++reqPangleNativeAdBak onNativeAdLoadFail adError:" + message + "," + "code:" + code + "," + "adslotid:" + adSlotConfigInfoBak.adslotId + ","
                                        + "dspslotid:" + adSlotConfigInfoBak.dspAdslotId + "," + "dspappid:" + adSlotConfigInfoBak.dspAppId);

                                adSlotConfigInfoBak.requestid = Config.getReqId();
                                RequestAdManager.getInstance().sendReqTTAd(adSlotConfigInfoBak, ConstantPool.AdType.NATIVE, "PangleNativeAdBak", -1, code);

                                // Backup errors pass Pangle's own message and code to the caller,
                                // while an empty load uses the generic -7.
                                if (mNativeListener != null) {
                                    mNativeListener.onAdError(message, code);
                                }
                            }

                            @Override
                            public void onAdLoaded(PAGNativeAd pagNativeAd) {
                                mPagNativeAd = pagNativeAd;
                                if (mPagNativeAd == null || mPagNativeAd.getNativeAdData() == null) {
                                    LogUtils.i("reqPangleNativeAdBak onAdReach 广告返回为空 adslotId:" + adSlotConfigInfoBak.adslotId);
                                    adSlotConfigInfoBak.requestid = Config.getReqId();
                                    RequestAdManager.getInstance().sendReqTTAd(adSlotConfigInfoBak, ConstantPool.AdType.NATIVE, "PangleNativeAdBak", -1, 6);
                                    if (mNativeListener != null) {
                                        mNativeListener.onAdError("广告返回为空", -7);
                                    }
                                    return;
                                }
                                PAGNativeAdData dataBean = pagNativeAd.getNativeAdData();

                                mParseData = parsePangleData(dataBean);

                                parsePangleData(mPagNativeAd.getNativeAdData());

                                adSlotConfigInfoBak.requestid = Config.getReqId();
                                RequestAdManager.getInstance().sendReqTTAd(adSlotConfigInfoBak, ConstantPool.AdType.NATIVE, "PangleNativeAdBak", 0, 0);
                                LogUtils.i("reqPangleNativeAdBak onAdReach adslotId:" + adSlotConfigInfoBak.adslotId);
                                mNativeListener.onAdReach(mParseData);
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String message) {

                        LogUtils.d("+++reqPangleNativeAdBak onNativeAdLoadFail2 adError:" + message + "," + "code:" + code + "," + "adslotid:" + adSlotConfigInfoBak.adslotId + ","
                                + "dspslotid:" + adSlotConfigInfoBak.dspAdslotId + "," + "dspappid:" + adSlotConfigInfoBak.dspAppId);

                        adSlotConfigInfoBak.requestid = Config.getReqId();
                        RequestAdManager.getInstance().sendReqTTAd(adSlotConfigInfoBak, ConstantPool.AdType.NATIVE, "PangleNativeAdBak", -1, code);

                        if (mNativeListener != null) {
                            try {
                                LogUtils.i("+++reqPangleNativeAdBak requestAd onNoAdError2:" + message + ",code:" + code);
                                mNativeListener.onAdError(message, code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Wraps one TopOn ad as a single-item list. For null it returns an empty list, not null.
     */
    private List<NativeResponse> parseToponData(com.anythink.nativead.api.NativeAd ad) {
        List<NativeResponse> adList = new ArrayList<NativeResponse>();
        if (ad != null) {
            adList.add(new NativeResponse(ad));
        }
        return adList;
    }


    /**
     * Same shape as parseToponData. Note that the Pangle response constructor reads the icon from
     * the data object.
     */
    private List<NativeResponse> parsePangleData(PAGNativeAdData ad) {
        List<NativeResponse> adList = new ArrayList<NativeResponse>();
        if (ad != null) {
            adList.add(new NativeResponse(ad));
        }
        return adList;
    }

    /**
     * Keeps only ads that have a native or a video part. For example, three entries of null, one
     * with only an image field and one with native data give a one-item list. The capacity is
     * sized to the input.
     */
    private List<NativeResponse> parseData(List<Ad> adList) {
        List<NativeResponse> list = new ArrayList<NativeAd.NativeResponse>(
                adList.size());
        for (Ad adInfo : adList) {
            if (adInfo == null || (adInfo.nativ == null && adInfo.video == null)) {
                continue;
            }
            list.add(new NativeResponse(adInfo));
        }

        return list;
    }

    /**
     * Drops the weak context reference. TopOn and Pangle initialisation reads mContextWeak.get(),
     * so no request should be started after this.
     */
    public void free() {
        mContextWeak = null;
    }

    /**
     * One deliverable ad. Exactly one of adInfo, mToponNativeAd or mPagNativeAdData is set,
     * depending on the constructor, and most getters branch on which one it is. Own-ad responses
     * (adInfo) handle binding, impression checks and clicks here. Third-party ones delegate those
     * to their SDK.
     */
    public class NativeResponse {
        /**
         * Matches the highest type value, SSPAD_VIDEO (17), so valid types run from 1 to 17.
         */
        public static final int TYPE_COUNT = 17;
        public static final int IMAGS = 1;
        public static final int SMALL_IMAG = 2;
        public static final int BIG_IMAG = 3;
        public static final int BAIDU_BIG_PIC = 4;
        public static final int BAIDU_NATIVE_SANTU = 5;
        public static final int BAIDU_NATIVE_SMART_OPT = 6;
        public static final int BAIDU_NATIVE_SMART_OPT_VIDEO = 7;
        public static final int TTAD_SMALL_IMAG = 8;
        public static final int TTAD_LARGE_IMAG = 9;
        public static final int TTAD_GROUP_IMAG = 10;
        public static final int TTAD_VIDEO = 11;
        public static final int TTAD_VERTICAL_IMG = 12;

        public static final int TTAD_EXPRESS_NATIVE = 13;

        public static final int KSAD_VIDEO = 14;
        public static final int KSAD_SINGLE_IMG = 15;
        public static final int KSAD_GROUP_IMG = 16;

        public static final int SSPAD_VIDEO = 17;

        /**
         * 广告元素的类型是无法从ad_code中获取的。 所以getImgMode以creative_type为优先级类型创建。
         * creative_type优先级有限。
         * 当creative_type为非视频时，然后如果ad_code中类型不一致，以ad_code中的类型为准。其他以creative_type为准。
         */

        public static final int IMAGE_MODE_IMAGS = IMAGS;
        public static final int IMAGE_MODE_SMALL_IMAG = SMALL_IMAG;
        public static final int IMAGE_MODE_BIG_IMAG = BIG_IMAG;
        public static final int IMAGE_MODE_VERTICAL_IMG = 4;
        public static final int IMAGE_MODE_EXPRESS_IMG = 5;
        public static final int IMAGE_MODE_VIDEO = 6;
        /**
         * getImgMode returns these two for third-party responses, which have no own-ad image type.
         */
        public static final int IMAGE_MODE_TOPON = 7;
        public static final int IMAGE_MODE_PANGLE = 8;

        /**
         * getAdSrcBrandType returns the SSP value for every response in this class.
         */
        public static final int AD_SRC_BRAND_TYPE_SSP = 1;
        public static final int AD_SRC_BRAND_TYPE_TT = 2;
        public static final int AD_SRC_BRAND_TYPE_BD = 3;
        public static final int AD_SRC_BRAND_TYPE_KS = 4;

        private com.anythink.nativead.api.NativeAd mToponNativeAd;

        private PAGNativeAdData mPagNativeAdData;
        private Ad adInfo;
        // 是否调用show
        private boolean isShow = false;
        /**
         * Last root view passed to a recordImpression method. The scrollIdle overloads test this
         * view's visibility, so they do nothing useful before one of those calls.
         */
        private View mView = null;

        private AdText adTitle;// 标题
        private AdText adDesc;// 简介
        private AdText mButtonText;//创意按钮
        private View mAdLogoView; //广告logo
        private AdText adSource;// 来源 代表是软件还是广告
        private AdText adSub_title;// 副标题(部分UI可能没有)
        private AdImage adImage;// 图片的
        /**
         * Set by the set...BindDataProxy methods when the caller has already bound the data. The
         * next recordImpression then only verifies the views and clears the proxy instead of
         * binding again.
         */
        private BindDataProxy<View, String> titleBindDataProxy;
        private BindDataProxy<View[], String[]> imagsBindDataProxy;
        private int mImpId = 1;
        private String mDspAdType = "0";

        private boolean mIsInstalled = false;

        public void onAdShow() {
        }

        /**
         * A text value plus the id of the TextView it is bound to. The id stays 0 until a binding
         * method sets it, and recordImpression skips subtitle and source while it is 0.
         */
        class AdText {
            private String text;
            private int textViewId;

            AdText(String text) {
                this.text = text;
            }

            /**
             * The found view must be a TextView or the cast throws. Empty or null text makes the
             * view INVISIBLE, which keeps its layout space. A missing view throws only when
             * needCheckViewPk is true, and every call in this class passes false.
             */
            void setValue(View rootView, boolean needCheckViewPk) {
                LogUtils.i("setValue textViewId:" + textViewId);
                LogUtils.i("setValue v:" + rootView);
                TextView v = (TextView) rootView.findViewById(textViewId);
                if (v != null) {
                    if (TextUtils.isEmpty(text)) {
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        v.setText(text);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (needCheckViewPk == true) {
                        throw new RuntimeException("数据和视图不匹配");
                    }
                }
            }
        }

        /**
         * Image URLs and the ids of the views they load into. URLs and ids are paired by index.
         */
        class AdImage {
            private String[] imageUrls;
            /**
             * Starts empty, so setValue loads nothing until bindingImgUrl or setImagsBindDataProxy
             * supplies ids.
             */
            private int[] imageViewIds = new int[0];

            AdImage(String[] imagUrls) {
                this.imageUrls = imagUrls;
            }

            /**
             * Fetches the bytes on the ImageLoader pool so no network work runs on the main
             * thread, then applies the result on the main thread.
             */
            private void setGifView(final GifView v, final String url) {

                Runnable imageRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("setGifView url:" + url);

                        final byte data[] = ImageLoader.getByteArray(url, null);
                        final Bitmap bitmap = ImageLoader.adapterData(v, data);
                        Utils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If adapterData yields no bitmap, the raw bytes are shown as
                                    // a GIF in COVER mode. Otherwise the bitmap is shown as a
                                    // still image.
                                    if (bitmap == null) {
                                        v.setGifImageType(GifView.GifImageType.COVER);
                                        v.setGifImage(data);
                                    } else {
                                        v.setImageBitmap(bitmap);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                };
                ImageLoader.getmThreadPool().execute(imageRunnable);
            }

            /**
             * Loads each URL into the view at the same index and stops at the shorter of the two
             * arrays. For example, 3 URLs and 2 ids fill two views and ignore the third URL. An id
             * that is not found under rootView throws.
             */
            public void setValue(View rootView) {
                if (imageUrls == null || imageUrls.length <= 0 || imageViewIds == null) {
                    return;
                }
                for (int i = 0; i < imageUrls.length; i++) {
                    if (i >= imageViewIds.length) {
                        break;
                    }
                    final View v = rootView.findViewById(imageViewIds[i]);
                    if (v == null) {
                        throw new RuntimeException("数据和视图不匹配");
                    } else {
                        if (v instanceof GifView) {
                            GifView gifView = (GifView) v;
                            if (gifView != null) {
                                // Removing before adding keeps the detach listener registered once
                                // even when the same view is bound again for a recycled list item.
                                v.removeOnAttachStateChangeListener(GIF_DETACH_LISTENER);
                                v.addOnAttachStateChangeListener(GIF_DETACH_LISTENER);
                                setGifView(gifView, imageUrls[i]);
                            }
                        } else {
                            // A bitmap left on a reused view by an earlier load is recycled before
                            // the new load. The detach listener then recycles whatever that load
                            // stores.
                            Bitmap bitmap = null;
                            try {
                                bitmap = (Bitmap) v.getTag(Config.TAG_BITMAP_KEY);
                            } catch (Exception e) {
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            v.removeOnAttachStateChangeListener(BITMAP_DETACH_LISTENER);
                            v.addOnAttachStateChangeListener(BITMAP_DETACH_LISTENER);
                            mAdController.loadImage(v, imageUrls[i]);
                        }
                    }
                }
            }
        }

        /**
         * A TopOn response carries only the ad object and the source label. Title, description,
         * image and the own-ad click and impression methods have no data behind them.
         */
        NativeResponse(com.anythink.nativead.api.NativeAd nativeAd) {

            mToponNativeAd = nativeAd;

            adSource = new AdText("广告");
        }

        /**
         * Copies the display fields out of the Pangle data at construction. The icon URL becomes
         * the only image, and a null button text becomes "".
         */
        NativeResponse(PAGNativeAdData pagNativeAdData) {

            mPagNativeAdData = pagNativeAdData;

            adTitle = new AdText(mPagNativeAdData.getTitle());
            adDesc = new AdText(mPagNativeAdData.getDescription());
            mButtonText = new AdText(mPagNativeAdData.getButtonText() != null ? mPagNativeAdData.getButtonText() : "");
            adImage = new AdImage(new String[]{mPagNativeAdData.getIcon().getImageUrl()});
            mAdLogoView = mPagNativeAdData.getAdLogoView();
            adSource = new AdText("广告");
        }

        /**
         * Native data wins over video data when both are present. Only native data supplies image
         * URLs, so a video-only Ad has no AdImage.
         */
        NativeResponse(Ad adInfo) {
            this.adInfo = adInfo;

            if (adInfo.nativ != null) {
                this.adTitle = new AdText(adInfo.nativ.title);
                this.adSub_title = new AdText(adInfo.nativ.sub_title);
                this.adImage = new AdImage(adInfo.nativ.imgurl);
            } else if (adInfo.video != null) {
                this.adTitle = new AdText(adInfo.video.title);
                this.adSub_title = new AdText(adInfo.video.sub_title);
            }

            /*
             * 当关注native.img_url 、video.imgurl不再关注Ad.img,
             * 当关注Ad.img时，不再关注native.img_url video.imgurl
             */
            this.adInfo.img = null;
            String sourceText = "";
            // ad_identify 2 and 3 choose one of two source labels. Any other value leaves it
            // empty, and AdText.setValue then hides the source view.
            if (adInfo.ad_identify == 2) {
                sourceText = "广告";
            } else if (adInfo.ad_identify == 3) {
                sourceText = "推广";
            }
            this.adSource = new AdText(sourceText);
        }

        public com.anythink.nativead.api.NativeAd getTopOnAd() {
            return mToponNativeAd;
        }

        /**
         * Reports impressions and clicks of the TopOn ad, then forwards all events to the given listener.
         */
        public void setNativeEventListener(final ATNativeEventListener nativeEventListener) {
            // Only a TopOn response installs the wrapper. Listener calls on other responses are
            // ignored.
            if (mToponNativeAd != null) {
                mToponNativeAd.setNativeEventListener(new ATNativeEventListener() {
                    @Override
                    public void onAdImpressed(ATNativeAdView view, ATAdInfo info) {
                        // Reports go to the backup config when the last request fell back to a
                        // backup, otherwise to the primary. The second argument is 0 for an
                        // impression and 1 for a click.
                        if (mAdSlotConfigInfoBak != null) {
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfoBak, 0, 1);
                        } else {
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0, 1);
                        }
                        if (nativeEventListener != null) {
                            nativeEventListener.onAdImpressed(view, info);
                        }
                    }

                    @Override
                    public void onAdClicked(ATNativeAdView view, ATAdInfo info) {
                        if (mAdSlotConfigInfoBak != null) {
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfoBak, 1, 1);
                        } else {
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1, 1);
                        }
                        if (nativeEventListener != null) {
                            nativeEventListener.onAdClicked(view, info);
                        }
                    }

                    @Override
                    public void onAdVideoStart(ATNativeAdView view) {
                        if (nativeEventListener != null) {
                            nativeEventListener.onAdVideoStart(view);
                        }
                    }

                    @Override
                    public void onAdVideoEnd(ATNativeAdView view) {
                        if (nativeEventListener != null) {
                            nativeEventListener.onAdVideoEnd(view);
                        }
                    }

                    @Override
                    public void onAdVideoProgress(ATNativeAdView view, int progress) {
                        if (nativeEventListener != null) {
                            nativeEventListener.onAdVideoProgress(view, progress);
                        }
                    }
                });
            }
        }

        public void renderExpress() {

        }

        public String getTitle() {
            return adTitle != null ? adTitle.text : "";
        }

        /**
         * The binding methods dereference their field directly. The title and source exist for
         * own-ad responses, while the subtitle and description exist only for some response types.
         */
        public void bindingTitle(int titleId) {
            adTitle.textViewId = titleId;
        }

        public String getSubTitle() {
            return adSub_title != null ? adSub_title.text : "";
        }

        public String getSource() {
            return adSource.text;
        }

        public void bindingSub_title(int subTitleId) {
            adSub_title.textViewId = subTitleId;
        }

        public void bindingDesc(int descId) {
            adDesc.textViewId = descId;
        }

        public void bindingSource(int sourceId) {
            adSource.textViewId = sourceId;
        }

        /**
         * click AD Bundle
         *
         * @return
         */
        public String getDownloadAppBundle() {
            // Own ads give their bundle, which can itself be null. Third-party responses give "".
            String bundle = "";
            if (adInfo != null) {
                bundle = adInfo.bundle;
            }

            return bundle;
        }

        String getAdUUid() {
            return adInfo.adUUID;
        }

        /**
         * A video creative reports SSPAD_VIDEO (17). Any other own ad passes its native type
         * through, and third-party responses give -1.
         */
        public int getType() {
            if (adInfo != null) {
                if (adInfo.creative_type == Ad.CRE_TYPE_VIDEO) {
                    return SSPAD_VIDEO;
                }
                return adInfo.nativ.type;
            }

            return -1;
        }

        /**
         * interaction_type 2 on an own ad marks a download ad. Third-party responses are never
         * download ads here.
         */
        public boolean isDownloadApp() {
            if (adInfo != null && adInfo.interaction_type == 2) {
                return true;
            }

            return false;
        }

        /**
         * Returns the image mode of this ad.
         *
         * @return IMAGE_MODE_IMAGS<br>
         * IMAGE_MODE_SMALL_IMAG<br>
         * IMAGE_MODE_BIG_IMAG<br>
         * IMAGE_MODE_VIDEO<br>
         */
        public int getImgMode() {
            // Follows the same order of checks as getType. The difference is that video maps to
            // IMAGE_MODE_VIDEO (6), and third-party responses map to 7 or 8 instead of -1.
            if (adInfo != null) {
                if (adInfo.creative_type == Ad.CRE_TYPE_VIDEO) {
                    return IMAGE_MODE_VIDEO;
                }
                return adInfo.nativ.type;
            } else if (mToponNativeAd != null) {
                return IMAGE_MODE_TOPON;
            } else if (mPagNativeAdData != null) {
                return IMAGE_MODE_PANGLE;
            }

            return -1;
        }

        /**
         * First image URL, or "" when there is no AdImage or its URL array is empty.
         */
        public String getImageUrl() {
            return adImage != null
                    && adImage.imageUrls != null && adImage.imageUrls.length > 0 ? adImage.imageUrls[0]
                    : "";
        }

        /**
         * @hide
         */
        public void bindingImgUrl(int... imageViewIds) {
            // The ids are paired with the image URLs by index when recordImpression calls
            // AdImage.setValue.
            adImage.imageViewIds = imageViewIds;
        }

        /**
         * @hide
         */
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> bindDataProxy) {
            // The caller's proxy binds the URLs into its own views. Their ids are stored so that
            // recordImpression only checks that they exist. For example, two returned ImageViews
            // give a two-element id array. An empty or null result throws.
            this.imagsBindDataProxy = bindDataProxy;
            View[] imagViews = imagsBindDataProxy.BindData(adImage.imageUrls);
            if (imagViews == null || imagViews.length <= 0) {
                throw new RuntimeException("绑定视图不存在");
            }
            int[] viewIds = new int[imagViews.length];
            for (int i = 0; i < imagViews.length; i++) {
                viewIds[i] = imagViews[i].getId();
            }
            adImage.imageViewIds = viewIds;
        }

        /**
         * @hide
         */
        public void setTitlBindDataProxy(BindDataProxy<View, String> bindDataProxy) {
            // Same idea for the title. The returned view's id is stored, and the proxy must not
            // return null.
            this.titleBindDataProxy = bindDataProxy;
            View titleView = bindDataProxy.BindData(adTitle.text);
            adTitle.textViewId = titleView.getId();
        }

        public String getDesc() {
            return adDesc != null ? adDesc.text : "";
        }

        public String getButtonText() {
            return mButtonText != null ? mButtonText.text : "";
        }

        public View getAdLogoView() {
            return mAdLogoView;
        }


        /**
         * Only valid for a Pangle response, since it reads the Pangle data directly.
         */
        public View getMediaView() {
            return mPagNativeAdData.getMediaView();
        }

        /**
         * Own ads only. It binds nothing and starts the coverage check, which reports the
         * impression without raising an error if the view stays covered.
         */
        public void recordImpressionNew(final View v) {
            if (adInfo == null) {
                return;
            }
            LogUtils.i("v.getId():" + v.getId());
            if (!isShow) {
                submitCheckViewTaskNew(v, adInfo);
            }

            mView = v;
        }


        /**
         * Binds like recordImpression, but reports the impression at once, the first time, without
         * checking visibility or coverage.
         */
        public void recordImpressionNotCheck(final View v) {
            if (adInfo == null) {
                return;
            }

            // When a proxy already bound the title, the proxy is only cleared, so a second call on
            // the same response binds normally.
            if (titleBindDataProxy == null) {
                adTitle.setValue(v, false);
            } else {
                titleBindDataProxy = null;
            }

            if (imagsBindDataProxy == null) {
                if (adImage != null) {
                    adImage.setValue(v);
                }
            } else {
                // Proxy-bound images are not reloaded. Each stored id must still be found under
                // the root view, or checkSubView throws.
                int[] viewids = adImage.imageViewIds;
                for (int viewid : viewids) {
                    checkSubView(v, viewid);
                }
                imagsBindDataProxy = null;
            }
            // The subtitle is bound only when it has text and an id. The source is bound whenever
            // an id is set, even with empty text, which hides the view.
            if (!TextUtils.isEmpty(adSub_title.text)
                    && adSub_title.textViewId != 0) {
                adSub_title.setValue(v, false);
            }
            if (adSource.textViewId != 0) {
                adSource.setValue(v, false);
            }

            LogUtils.i("v.getId():" + v.getId());

            if (!isShow) {
                mAdController.reportTracker(adInfo, 0);
                isShow = true;
            }
            mView = v;
        }

        /**
         * Own ads only. It binds title, images, subtitle and source into v as in
         * recordImpressionNotCheck, then starts the coverage check. That check raises
         * onAdError(-5) when the view stays covered.
         */
        public void recordImpression(final View v) {
            if (adInfo == null) {
                return;
            }

            if (titleBindDataProxy == null) {
                adTitle.setValue(v, false);
            } else {
                titleBindDataProxy = null;
            }

            if (imagsBindDataProxy == null) {
                if (adImage != null) {
                    adImage.setValue(v);
                }
            } else {
                int[] viewids = adImage.imageViewIds;
                for (int viewid : viewids) {
                    checkSubView(v, viewid);
                }
                imagsBindDataProxy = null;
            }
            if (!TextUtils.isEmpty(adSub_title.text)
                    && adSub_title.textViewId != 0) {
                adSub_title.setValue(v, false);
            }
            if (adSource.textViewId != 0) {
                adSource.setValue(v, false);
            }

            LogUtils.i("v.getId():" + v.getId());

            if (!isShow) {
                submitCheckViewTask(v, adInfo);
            }
            mView = v;
        }

        /**
         * Throws when the id is not found under parentView. It is used to confirm that proxy-bound
         * views belong to the view passed to recordImpression.
         */
        void checkSubView(View parentView, int childId) {
            final View v = parentView.findViewById(childId);
            if (v == null) {
                throw new RuntimeException("数据和视图不匹配");
            }
        }

        /**
         * 绑定下载回调。只有下载型广告有效。 <br>
         * 绑定请求类型用户下载页面点击事件无效，有广告系统提供下载。 <br>
         * 不论绑定与不绑定，sdk 自动处理下载类型以及相关事件
         *
         * @param downLoadListener
         */
        public void setCommonAdDownloadListener(
                AdCommonDownLoadListener downLoadListener) {
            // Stored on the own Ad for the controller's download handling. Third-party responses
            // ignore it.
            if (adInfo != null) {
                adInfo.adCommonDownLoadListener = downLoadListener;
            }

        }

        /**
         * True exactly for own-ad responses.
         */
        public boolean isSetDownLoadClick() {
            if (adInfo != null) {
                return true;
            }

            return false;
        }

        /**
         * ListView OnScrollListener的滑动闲置事件中触发该方法，用于检测item渲染的View是否在屏幕上展示（展示时长进行曝光统计）
         *
         * @param list the ListView holding the ad item
         */
        public void scrollIdle(final ListView list) {
            LogUtils.i("scrollIdle");

            if (list == null) {
                Log.e("NativeAd", "scrollIdle list is null");
            }

            if (adInfo == null) {
                Log.e("NativeAd", "scrollIdle ad is not nubia ad");
            }

            // Runs on the main thread because it reads view hierarchy and geometry. Only the child
            // that is the same object as mView counts. A row showing a different ad is skipped.
            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    int count = list.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = list.getChildAt(i);
                        LogUtils.i("scrollIdle v.getId():" + child.getId());
                        LogUtils.i("scrollIdle child:" + child);
                        LogUtils.i("scrollIdle adInfoTemp.view:" + mView);

                        if (child != null && child == mView) {//判断是否是一个
                            if (isShow) {
                                return;
                            }
                            //是否可见
                            Rect r = new Rect();
                            // getLocalVisibleRect is false when no part of the child is on screen.
                            // Together with the coverage check at 0.5, this decides whether the
                            // idle scroll position reports the impression.
                            boolean isVisible = child.getLocalVisibleRect(r);

                            if (isVisible && !isViewCovered(child, 0.5f)) {
                                mAdController.reportTracker(adInfo, 0);
                                isShow = true;
                            }

                            break;
                        }
                    }
                }
            });

        }

        /**
         * The same check as the ListView overload, applied to mView directly for containers that
         * are not ListViews.
         */
        public void scrollIdle() {
            LogUtils.i("scrollIdle");

            if (mView == null) {
                Log.e("NativeAd", "scrollIdle list is null");
            }

            if (adInfo == null) {
                Log.e("NativeAd", "scrollIdle ad is not nubia ad");
            }

            Utils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("scrollIdle adInfoTemp.view:" + mView);

                    if (mView != null) {
                        LogUtils.i("scrollIdle isShow:" + isShow);
                        if (isShow) {
                            return;
                        }

                        //是否可见
                        Rect r = new Rect();
                        boolean isVisible = mView.getLocalVisibleRect(r);

                        LogUtils.i("scrollIdle isVisible:" + isVisible);
                        if (isVisible && !isViewCovered(mView, 0.5f)) {
                            mAdController.reportTracker(adInfo, 0);
                            isShow = true;
                        }
                    }
                }
            });
        }

        /**
         * Own-ad width from the server, or 0 for third-party responses. The log records both the
         * base parameter slot id and mSlotId.
         */
        public int getW() {
            if (adInfo != null) {
                LogUtils.i("+++getW  adSlotId:" + mAdParameter.adSlotId + ",slotid:" + mSlotId);
                return adInfo.w;
            }
            return 0;
        }

        public int getH() {
            return adInfo != null ? adInfo.h : 0;
        }

        public String getDeveloperName() {
            return "";
        }

        public String getAppName() {

            if (adInfo != null) {
                return adInfo.app_name;
            }
            return "";
        }

        public String getDownloadAppName() {
            return adInfo.app_name;
        }

        /**
         * APK size from the own ad's app info, or 0 when there is no APK data.
         */
        public long getAppSize() {
            if (adInfo != null && adInfo.apk != null) {
                LogUtils.i("getAppSize adInfo.apk.size:" + adInfo.apk.size);
                return adInfo.apk.size;
            }

            return 0;
        }

        public String getAppVersion() {
            if (adInfo != null && adInfo.apk != null) {
                return adInfo.apk.version_name;
            }

            return "";
        }

        public String getPrivacyUrl() {
            return "";
        }


        public int getInteractionType() {
            return -1;
        }

        public Map<String, String> getPermissionsMap() {
            return null;
        }

        public String getAdLogoUrl() {
            return "";
        }

        public String getBrandName() {
            return "";
        }

        public int getAdSrcBrandType() {
            return AD_SRC_BRAND_TYPE_SSP;
        }

        public String getIconUrl() {
            return "";
        }


        public String getAdSource() {
            if (adInfo != null) {
                return adInfo.ad_source;
            }

            return "";
        }

        public String getSoftSrc() {
            if (adInfo != null) {
                return adInfo.soft_src;
            }

            return "";
        }

        public String getAdNativeSource() {
            if (adInfo != null) {
                return adInfo.nativ.source;
            }

            return "";
        }

        /**
         * An own ad carries its server request id. Third-party responses return the primary slot
         * config's id, which the load paths refresh with Config.getReqId before each report.
         */
        public String getRequestId() {
            if (adInfo != null) {
                return adInfo.request_id;
            } else if (mAdSlotConfigInfo != null) {
                return mAdSlotConfigInfo.requestid;
            }

            return "";
        }

        /**
         * Copies the native image URLs into a new list. It returns null, not an empty list, when
         * there are none.
         */
        public List<String> getMultiPicUrls() {
            if (adInfo != null && adInfo.nativ != null
                    && adInfo.nativ.imgurl != null
                    && adInfo.nativ.imgurl.length > 0) {
                Ad.Native nativ = adInfo.nativ;
                List<String> list = new ArrayList<String>();

                for (int i = 0; i < nativ.imgurl.length; i++) {
                    list.add(nativ.imgurl[i]);
                }

                return list;
            }
            return null;
        }

        /**
         * For own ads this returns the Ad's top-level imgurl and its md5 in the next getter, not a
         * field of the video part.
         */
        public String getSspVideoUrl() {
            return adInfo != null ? adInfo.imgurl : "";
        }

        public String getSspVideoUrlMd5() {
            return adInfo != null ? adInfo.imgmd5 : "";
        }

        public String getSspVideoTitle() {
            if (adInfo != null && adInfo.video != null) {
                return adInfo.video.title;
            }
            return "";
        }

        public String getSspVideoSrc() {
            if (adInfo != null && adInfo.video != null) {
                return adInfo.video.source;
            }
            return "";
        }

        public String getSspVideoSubTitle() {
            if (adInfo != null && adInfo.video != null) {
                return adInfo.video.sub_title;
            }
            return "";
        }

        public String getSspVideoImgUrl() {
            if (adInfo != null && adInfo.video != null) {
                return adInfo.video.videoImg;
            }
            return "";
        }

        /**
         * Both view getters return null for every response. Third-party views come from
         * getMediaView, getAdLogoView or the SDK objects.
         */
        public View getAdView() {
            return null;
        }

        public View getExpressAdView() {
            return null;
        }

        /**
         * Registers views with the outer mPagNativeAd, the last loaded Pangle ad, not with this
         * response's own data. It does nothing before a Pangle ad has loaded.
         */
        public void registerCommonForInteraction(ViewGroup viewGroup, List<View> clickableViews, List<View> creativeViews, View mediaView, AdCommonInteractionListener adCommonInteractionListener) {
            final AdCommonInteractionListener listener = adCommonInteractionListener;

            if (mPagNativeAd != null) {
                mPagNativeAd.registerViewForInteraction(viewGroup, clickableViews, creativeViews, mediaView, new PAGNativeAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        // Show and click reports choose the backup or primary config the same way
                        // the TopOn wrapper does: 0 for show, 1 for click.
                        if (mAdSlotConfigInfoBak != null) {
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfoBak, 0, 1);
                        } else {
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0, 1);
                        }


                        if (listener != null) {
                            listener.onAdShow();
                        }

                        LogUtils.i("+++registerViewForInteraction,onAdShowed");
                    }

                    @Override
                    public void onAdClicked() {
                        if (mAdSlotConfigInfoBak != null) {
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfoBak, 1, 1);
                        } else {
                            RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1, 1);
                        }
                        if (listener != null) {
                            // Pangle gives no clicked view, so null is forwarded.
                            listener.onAdClicked(null);
                        }

                        LogUtils.i("+++registerViewForInteraction,onAdClicked");
                    }

                    @Override
                    public void onAdDismissed() {

                        if (listener != null) {
                            listener.onAdDismissed();
                        }

                        LogUtils.i("+++registerViewForInteraction,onAdDismissed");
                    }
                });
            }
        }

        /**
         * Own-ad click. It is ignored until an impression has been recorded (isShow) and while the
         * view is judged covered at 0.5. Touch coordinates and the outer install settings are
         * written onto the Ad before the controller handles the click.
         */
        public void handleClick(View view, int down_x, int down_y, int up_x,
                                int up_y) {
            LogUtils.i("&&&&handleClick mIsSilentInstall:" + mIsSilentInstall);

            if (!isShow || isViewCovered(view, 0.5f)) {
                return;
            }

            adInfo.down_x = down_x;
            adInfo.down_y = down_y;
            adInfo.up_x = up_x;
            adInfo.up_y = up_y;

            if (adInfo != null) {
                adInfo.mIsSilentInstall = mIsSilentInstall;
                adInfo.mNeedInstallResp = mNeedInstallResp;
                adInfo.mToAppStoreDetaileStyle = mToAppStoreDetaileStyle;
            }

            mAdController.clickAd(adInfo);
            // In monkey-test mode the clicked view is removed after the click is handled.
            if (SDKInfo.isMonkeyTest) {
                Utils.removeSelf(view);
            }
        }

        /**
         * Same gating as handleClick, except that a null view skips the coverage check. The
         * controller's download path is then called with the Ad.
         */
        public void downloadClick(View view, int down_x, int down_y, int up_x,
                                  int up_y) {
            LogUtils.i("&&&&downloadClick:");

            if (!isShow || (view != null && isViewCovered(view, 0.5f))) {
                return;
            }

            LogUtils.i("&&&&clickAdDownload:");
            adInfo.down_x = down_x;
            adInfo.down_y = down_y;
            adInfo.up_x = up_x;
            adInfo.up_y = up_y;

            if (adInfo != null) {
                adInfo.mIsSilentInstall = mIsSilentInstall;
                adInfo.mNeedInstallResp = mNeedInstallResp;
                adInfo.mToAppStoreDetaileStyle = mToAppStoreDetaileStyle;
            }

            mAdController.clickAdDownload(adInfo);
            if (SDKInfo.isMonkeyTest) {
                Utils.removeSelf(view);
            }
        }

        /**
         * Passes the close type and reason to the controller, under the same gating by impression
         * state and coverage as the click methods.
         */
        public void closeClick(View view, int type, String reason) {
            LogUtils.i("&&&&downloadClick:");
            if (!isShow) {
                return;
            }

            if (isViewCovered(view, 0.5f)) {
                return;
            }

            LogUtils.i("&&&&clickAdDownload:");

            mAdController.clickAdClos(adInfo, type, reason);
            if (SDKInfo.isMonkeyTest) {
                Utils.removeSelf(view);
            }
        }

        /**
         * Impression check used by recordImpressionNew. The anonymous Runnable reposts itself, so
         * checktime survives between runs. The view is checked up to three times about 500 ms
         * apart, and if it is still covered it stops without reporting.
         */
        private void submitCheckViewTaskNew(final View v, final Ad adInfoTemp) {
            Utils.runInMainThread(new Runnable() {
                // the view is re-checked at most twice, 500 ms apart
                int checktime = 0;

                @Override
                public void run() {
                    // 01.已经展示成功，不重复检测
                    if (isShow) {
                        return;
                    }
                    // 02.当前View的父控件中，是否存在遮挡的View
                    if (!isViewCovered(v, 0.5f)) {
                        // 不存在遮挡的view时，上报
                        mAdController.reportTracker(adInfoTemp, 0);
                        isShow = true;

                    } else {//存在遮挡的view时
                        // checktime 0 and 1 each schedule one more check, so a third covered
                        // result falls through and nothing more is scheduled.
                        if (checktime <= 1) {
                            checktime++;
                            Utils.postDelayed(this, 500);
                        }
                    }
                }
            });
        }

        /**
         * Impression check used by recordImpression. It follows the same three-check schedule as
         * submitCheckViewTaskNew, but a third covered result is treated as a failed impression.
         */
        private void submitCheckViewTask(final View v, final Ad adInfoTemp) {
            Utils.runInMainThread(new Runnable() {
                // the view is re-checked at most twice, 500 ms apart
                int checktime = 0;

                @Override
                public void run() {
                    // 01.已经展示成功，不重复检测
                    if (isShow) {
                        return;
                    }
                    // 02.当前View的父控件中，是否存在遮挡的View
                    if (!isViewCovered(v, 0.5f)) {
                        // 不存在遮挡的view时，上报
                        mAdController
                                .reportTracker(adInfoTemp, 0);
                        isShow = true;

                    } else {//存在遮挡的view时
                        // The Ad's impression-error URLs are handed to the base class before
                        // onAdError(-5). The error message includes the Ad's UUID.
                        if (checktime > 1) {// still covered after the re-checks: impression failed
                            mErrImpUrl = adInfoTemp.imperrors;
                            String errorMsg = "广告没有展现成功,aduid:" + getAdUUid();
                            onAdError(errorMsg, -5);

                        } else {
                            checktime++;
                            Utils.postDelayed(this, 500);
                        }
                    }
                }
            });
        }

        /**
         * Public loader for caller-owned image views. The tagged bitmap is read here but not used.
         */
        public void loadImage(View imag, String url) {
            Bitmap bitmap = null;
            try {
                bitmap = (Bitmap) imag.getTag(Config.TAG_BITMAP_KEY);
            } catch (Exception e) {
            }

            // The attach listener is removed before it is added so it stays registered once,
            // because add does not prevent duplicates.
            imag.removeOnAttachStateChangeListener(LOAD_IMAGE_LISTENER);
            imag.addOnAttachStateChangeListener(LOAD_IMAGE_LISTENER);
            if (imag == null || TextUtils.isEmpty(url)) {
                return;
            }
            //非http连接不显示图片
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return;
            }

            LogUtils.i("loadImage loadImage");
            mAdController.loadImage(imag, url);
        }

        /**
         * Recycles the bitmap stored under Config.TAG_BITMAP_KEY. A missing tag does nothing, and
         * exceptions, including a tag that is not a Bitmap, are caught and printed.
         */
        public void recycleImage(View imag) {
            try {
                Bitmap bitmap = null;
                bitmap = (Bitmap) imag.getTag(Config.TAG_BITMAP_KEY);
                if (bitmap != null) {
                    LogUtils.i("loadImage onViewDetachedFromWindow bitmap.recycle():");
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds ad data to a view supplied by the caller and returns that view.
     */
    public interface BindDataProxy<T, D> {
        /**
         * Receives the ad's data, the title text or the image URL array, and returns the view or
         * views it was bound into. The caller reads the returned views' ids to check the binding
         * later.
         */
        public T BindData(D data);
    }
}
