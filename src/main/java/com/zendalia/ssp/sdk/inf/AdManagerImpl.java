/*
 * Implements AdManager on top of the static com.zendalia.ssp.sdk.AdManager. Each init variant
 * first runs the static init and then decides whether to run checkupdate. The two- and
 * three-argument forms always run it, the five-argument form runs it only for a non-zero network
 * type, and the six-argument form also needs Utils.isUpdateTime when the update limit is on. Ad
 * models are unwrapped with getOrigin and cast to the normal types, native and search listeners
 * are wrapped before being passed on, and the app id and provider name go straight into static
 * Config fields.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Context;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.download.receiver.DownloadReceiver;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonChageAd;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.ReportAdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告管理类
 */
public class AdManagerImpl implements AdManager {


    /**
     * Adapter that forwards to the static methods of com.zendalia.ssp.sdk.AdManager. Ad wrappers are
     * unwrapped through getOrigin() on the way.
     */
    public AdManagerImpl() {
        LogUtils.d("AdManagerImpl " + this + " @ " + getClass().getClassLoader());
    }

    /**
     * 初始化sdk
     */
    @Override
    public boolean init(Context context, String adSlotId) {
        LogUtils.i("AdManagerImpl.init app_id:" + adSlotId);
        return init(context, adSlotId, false);
    }

    /**
     * Static, so the most recent init of any instance decides its value; it is true only when the
     * slot id is exactly "fakeads".
     */
    static boolean sFakeAds = false;

    @Override
    public boolean init(Context context, String adslotId, boolean isDebug) {
        LogUtils.i("AdManagerImpl.init app_id:" + adslotId + ",isDebug: " + isDebug);
        boolean target = com.zendalia.ssp.sdk.AdManager.init(context, adslotId, isDebug);
        // This form runs the update check unconditionally.
        com.zendalia.ssp.sdk.AdManager.checkupdate(context);
        sFakeAds = "fakeads".equals(adslotId);
        return target;
    }

    @Override
    public boolean init(Context context, String adslotId, boolean isDebug, String mWebParamsKey, int netType) {
        LogUtils.i("AdManagerImpl.init app_id:" + adslotId + ",isDebug: " + isDebug);
        boolean target = com.zendalia.ssp.sdk.AdManager.init(context, adslotId, isDebug, mWebParamsKey, netType);
        // Network type 0 skips the update check entirely.
        if (netType != 0) {
            com.zendalia.ssp.sdk.AdManager.checkupdate(context);
        }
        sFakeAds = "fakeads".equals(adslotId);
        return target;
    }

    @Override
    public boolean init(Context context, String adslotId, boolean isDebug, String mWebParamsKey, int netType,
            boolean isUpdateLimit) {
        LogUtils.i("AdManagerImpl.init app_id:" + adslotId + ",isDebug: " + isDebug + ",isUpdateLimit:"
                + isUpdateLimit);
        // The static init takes no update-limit parameter; the limit applies only to the update
        // check below.
        boolean target = com.zendalia.ssp.sdk.AdManager.init(context, adslotId, isDebug, mWebParamsKey, netType);
        if (netType != 0) {
            // Worked cases: netType 2 with no limit checks for updates; netType 2 with the limit
            // checks only when Utils.isUpdateTime returns true; netType 0 never checks.
            boolean isUpdate = true;
            if (isUpdateLimit) {

                isUpdate = Utils.isUpdateTime();
                LogUtils.i("AdManagerImpl.init isupdateTime:" + isUpdate);

            }
            LogUtils.i("AdManagerImpl.init isupdate:" + isUpdate + ",isUpdateLimit:" +
                    isUpdateLimit);
            if (isUpdate) {
                com.zendalia.ssp.sdk.AdManager.checkupdate(context);
            }
        }
        // Set after the static init returns, so it keeps its old value if that init throws.
        sFakeAds = "fakeads".equals(adslotId);
        return target;
    }

    @Override
    public void onDestroy() {
        LogUtils.d("AdManagerImpl.onDestroy " + this + " @ " + getClass().getClassLoader());
        // Cleanup runs only when the SDK reports it is initialized; otherwise this method only
        // logs.
        if (isAdInit()) {
            try {

                // A failure to unregister is caught and printed so that ThreadManager.onDestroy
                // still runs.
                DownloadReceiver.unregisterReceiver(Utils.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            ThreadManager.onDestroy();
        }
    }

    @Override
    public void setAdShareClickListener(AdShareClickListener l) {
        com.zendalia.ssp.sdk.AdManager.setAdShareClickListener(l);

    }

    @Override
    public AdShareClickListener getAdShareClickListener() {
        return com.zendalia.ssp.sdk.AdManager.getAdShareClickListener();
    }

    @Override
    public void showSplashAd(Activity context, com.zendalia.ssp.sdk.inf.SplashAd splashAdModel) {
        // getOrigin() must return a com.zendalia.ssp.sdk.normal.SplashAd, or this cast throws
        // ClassCastException.
        com.zendalia.ssp.sdk.AdManager.showSplashAd(context, (com.zendalia.ssp.sdk.normal.SplashAd) splashAdModel.getOrigin());
    }
    
    @Override
    public void reqRewardVideoAd(RewardVideoAd rewardVideoAd, int aspectType, RewardVideoAdListener listener) {
        // As with the splash call, getOrigin must yield the normal RewardVideoAd type or the cast
        // fails.
        com.zendalia.ssp.sdk.AdManager.reqRewardVideoAd((com.zendalia.ssp.sdk.normal.RewardVideoAd) rewardVideoAd.getOrigin(), aspectType, listener);
    }

    @Override
    public void showFuseSplashAd(Activity activity, SplashAd splashAd, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showFuseSplashAd(activity, (com.zendalia.ssp.sdk.normal.SplashAd) splashAd.getOrigin(),
                listener);
    }

    @Override
    public void showSplashAd(Activity activity, SplashAd splashAd, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity,(com.zendalia.ssp.sdk.normal.SplashAd)splashAd.getOrigin(), listener);

    }

    @Override
    public void showSplashAd(Activity activity, Class<?> mainActivityClass, String adSlotId) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, mainActivityClass, adSlotId);
    }

    @Override
    public void showSplashAd(Activity activity, Class<?> mainActivityClass, String adSlotId, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, mainActivityClass, adSlotId, listener);

    }

    @Override
    public void showSplashAd(Activity activity, Class<?> mainActivityClass, String adSlotId, AdListener listener,
            int splashTimes) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, mainActivityClass, adSlotId, listener, splashTimes);
    }

    @Override
    public void showInsertAdView(Activity context, String adslotId) {
        com.zendalia.ssp.sdk.AdManager.showInsertAdView(context, adslotId);
    }

    @Override
    public void showInsertAdView(Activity context, String adslotId, final AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showInsertAdView(context, adslotId, listener);
    }

    @Override
    public void showBanner(Activity activity, String adslotId, int netType) {
        com.zendalia.ssp.sdk.AdManager.showBanner(activity, adslotId, netType);

    }

    @Override
    public void showBanner(Activity activity, String adslotId, int netType, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showBanner(activity, adslotId, netType, listener);
    }


    @Override
    public void reqNativeAd(NativeAd nativeAdModel, NativeAdListener nativeAdListener) {
        // The caller's listener is wrapped in NativeAdListenerWrapper, so the static SDK calls the
        // wrapper rather than the listener itself.
        com.zendalia.ssp.sdk.AdManager.reqNativeAd((com.zendalia.ssp.sdk.normal.NativeAd)nativeAdModel.getOrigin(), new NativeAdImpl.NativeAdListenerWrapper(nativeAdListener));
    }

    @Override
    public void reqSearchAd(SearchAd searchAdModel, SearchAdListener searchAdListener) {
        // Search results reach the caller through SearchAdListenerWrapper in the same way.
        com.zendalia.ssp.sdk.AdManager.reqSearchAd((com.zendalia.ssp.sdk.normal.SearchAd)searchAdModel.getOrigin(), new SearchAdImpl.SearchAdListenerWrapper(searchAdListener));
    }

    @Override
    public void reportErrorCach() {
        com.zendalia.ssp.sdk.AdManager.reportErrorCach();
    }

    @Override
    public boolean isAdInit() {
        return com.zendalia.ssp.sdk.AdManager.isAdInit();
    }

    @Override
    public void crashTest() {
        com.zendalia.ssp.sdk.AdManager.crashTest();
    }

    @Override
    public ArrayList<CommonAd> generateCommonAd(String adslotId) {
        return com.zendalia.ssp.sdk.AdManager.generateCommonAd(adslotId);
    }

    @Override
    public CommonAd getDownloadingCommonAdItem(String pkgName) {
        return com.zendalia.ssp.sdk.AdManager.getDownloadingCommonAdItem(pkgName);
    }

    @Override
    public void setAppid(String id) {
        // Writes the global Config field directly; the app id stored in AdInfFactory is not
        // updated.
        Config.mAppId = id;
    }

    @Override
    public void setProviderName(String name) {
        // Likewise a direct write to a global Config field, seen by every reader of Config.
        Config.mPorviderName = name;
    }

    @Override
    public String recommendPackage(IRecommendListener mAppListener, List<Map<String, Object>> data, String typs) {
        return com.zendalia.ssp.sdk.AdManager.recommendPackage(mAppListener, data, typs);
    }

    private AdUpgradeListener mAdUpgradeListener;

    @Override
    public void setAdUpgradeListener(AdUpgradeListener listener) {
        mAdUpgradeListener = listener;
    }

    @Override
    public CommonChageAd getChargeAd() {
        // Returns a fresh reporter on each call, so callers must keep the returned object for its
        // once-only install report to hold across calls.
        return new ReportAdManager();
    }

    @Override
    public CommonAd generateWebAd(String adslotId) {
        return com.zendalia.ssp.sdk.AdManager.generateWebAd(adslotId);
    }

}
