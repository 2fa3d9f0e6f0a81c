/*
 * Contract the factory hands out for initializing the ad SDK, showing splash, insert, banner,
 * native, search and reward ads, and managing listeners and shared settings. Ad arguments are the
 * wrapper types of this package, which the implementation unwraps before use.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Context;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonChageAd;
import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告管理类
 */
public interface AdManager {

    /**
     * 初始化sdk
     */
    boolean init(Context context, String adSlotId);

    /**
     * 初始化sdk
     */
    boolean init(Context context, String adSlotId, boolean isDebugPamars);

    /**
     * 初始化sdk
     */
    boolean init(Context context, String adslotID, boolean isDebug, String mWebParamsKey, int netType);

    /**
     * AdInfFactory initializes through this overload with the values stored by attach;
     * isUpdateLimit makes the update check depend on Utils.isUpdateTime.
     */
    boolean init(Context context, String adslotID, boolean isDebug, String mWebParamsKey, int netType,
            boolean isUpdateLimit);

    /**
     * The fully qualified name is the same inf.SplashAd type used by the other overloads.
     */
    void showSplashAd(Activity activity, com.zendalia.ssp.sdk.inf.SplashAd splashAd);

    void showSplashAd(Activity activity, SplashAd splashAd, AdListener listener);

    /**
     * 请求激励视频广告
     */
    void reqRewardVideoAd(RewardVideoAd rewardVideoAd, int aspectType, RewardVideoAdListener listener);

    /**
     * 融合闪屏广告显示
     */
    void showFuseSplashAd(Activity activity, SplashAd splashAd, AdListener listener);

    void showSplashAd(Activity activity, Class<?> mainActivityClass, String adSlotId);

    void showSplashAd(Activity activity, Class<?> mainActivityClass, String adSlotId, AdListener listener);

    void showSplashAd(Activity activity, Class<?> mainActivityClass, String adSlotId, AdListener listener, int splashTimes);

    void showInsertAdView(Activity context, String adslotId);

    void showInsertAdView(Activity context, String adslotId, final AdListener listener);

    /**
     * Banner广告
     */
    void showBanner(Activity activity, String adslotId, int netType);

    void showBanner(Activity activity, String adslotId, int netType, final AdListener listener);

    /**
     * 原生样式 广告
     * 
     * @param nativeAd
     * @param nativeAdListener
     */
    void reqNativeAd(NativeAd nativeAd, NativeAdListener nativeAdListener);

    void reportErrorCach();

    /**
     * 查询是否已初始化
     * 
     * @return
     */
    boolean isAdInit();

    /**
     * The implementation stores it in the static SDK class, so every AdManager instance shares it.
     */
    void setAdShareClickListener(AdShareClickListener l);

    /**
     * 获取当前的 广告点击监听
     */
    AdShareClickListener getAdShareClickListener();

    void crashTest();


    /**
     * 生成普通广告
     * 
     * @param adslotId
     * 
     */

    ArrayList<CommonAd> generateCommonAd(String adslotId);

    void reqSearchAd(SearchAd searchAd, SearchAdListener searchAdListener);

    CommonAd getDownloadingCommonAdItem(String pkgName);

    /**
     * AdInfFactory.invalidateAdInf calls this before discarding the manager; the implementation
     * cleans up only when the SDK reports itself initialized.
     */
    void onDestroy();

    /**
     * 设置appid
     */
    void setAppid(String appid);

    /**
     * 设置渠道 名字
     */
    void setProviderName(String providerName);

    String recommendPackage(IRecommendListener mAppListener, List<Map<String, Object>> data, String typs);

    void setAdUpgradeListener(AdUpgradeListener listener);

    /**
     * The implementation returns a new ReportAdManager each time, and each one has its own
     * once-only install flag.
     */
    CommonChageAd getChargeAd();

    CommonAd generateWebAd(String adslotId);

}
