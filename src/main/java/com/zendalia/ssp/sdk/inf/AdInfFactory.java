/*
 * Process-wide entry point that holds the host's configuration and hands out ad objects. attach
 * records the application context, app id, debug flag, IMEI, network type and update-limit flag
 * once. getAdManager and getLockAdManager then lazily build their managers from those stored
 * values, so attach must run first or the managers are built with a null context. The create
 * methods each return a new wrapper per call and read none of the stored state, while setmNetType
 * and invalidateAdInf change the managers after they exist.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zendalia.ssp.base.core.sdk.LockAdManager;
import com.zendalia.ssp.base.utils.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class AdInfFactory {

    public interface AdInterfaceUpdateListener {
        void onUpdated(String msg);
    }

    public static String MODULE_NAME = "ssp";

    private static AdInfFactory sInstance;
    /**
     * Passed through to AdManagerImpl.init, where it makes the update check depend on
     * Utils.isUpdateTime.
     */
    private boolean mIsUpdateLimit = false;

    private AdInfFactory() {
    }

    /**
     * Synchronized, so concurrent first calls still yield one factory.
     */
    public static synchronized AdInfFactory getInstance() {
        if (sInstance == null) {
            sInstance = new AdInfFactory();
            LogUtils.d("AdInfFactory.getInstance: created new AdInfFactory ");
        }
        return sInstance;
    }

    private AdInterfaceUpdateListener mListener;
    private AdManager mAdManager;
    private LockAdManager mLockAdManager;
    private Context mContext;
    private String mAppId;
    private boolean mIsDebug;

    /**
     * Overloads without an imei argument store this empty default.
     */
    private String mImei = "";
    private int mNetType;

    /**
     * Updates the stored type and pushes it to the lock-screen manager, creating that manager if
     * needed; an AdManager already built keeps the type it was initialized with until it is
     * rebuilt.
     */
    public void setmNetType(int mNetType) {
        this.mNetType = mNetType;
        LogUtils.e("AdInfFactory.getInstance: setmNetType  netType:" + mNetType);
        getLockAdManager().setRequestNetType(mNetType);
    }

    /**
     * Defaults are an empty IMEI, network type 2 and no update limit.
     */
    public void attach(Context context, String appId, boolean isDebug) {
        attach(context, appId, isDebug, "", 2, false);
    }

    public void attach(Context context, String appId, boolean isDebug, boolean isUpdateLimit) {
        attach(context, appId, isDebug, "", 2, isUpdateLimit);
    }

    public void attach(Context context, String appId, boolean isDebug, int netType) {
        LogUtils.i("AdInfFactory.attach: netType: " + netType);
        attach(context, appId, isDebug, "", netType, false);
    }

    public void attach(Context context, String appId, boolean isDebug, String imei, int netType,
            boolean isUpdateLimit) {
        LogUtils.i("AdInfFactory.attach: mContext " + mContext);
        // Only the first call with a non-null context takes effect; later calls are ignored, even
        // with a different app id or network type.
        if (mContext == null
                && context != null) {
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // not held by this singleton.
            mContext = context.getApplicationContext();
            mAppId = appId;
            mIsDebug = isDebug;
            mIsUpdateLimit = isUpdateLimit;
            mImei = imei;
            mNetType = netType;
            // The no-argument Handler binds to the calling thread's Looper, so attach must run on
            // a thread that has one, typically the main thread.
            mHandler = new Handler();
        }
    }

    public void setUpdateListener(final AdInterfaceUpdateListener listener) {
        this.mListener = listener;
    }

	private Handler mHandler;

    /**
     * Rebuilds the managers in this order: the old AdManager is destroyed and dropped, the lock
     * manager is marked not started and restarted, and a new AdManager is created at once from the
     * stored attach values.
     */
    private void invalidateAdInf() {
        if (mAdManager != null) {
            LogUtils.d("AdInfFactory.invalidateAdInf: destroy old AdManager " + mAdManager);
            mAdManager.onDestroy();
            mAdManager = null;
        }
        if (mLockAdManager != null) {
            mLockAdManager.mIsStart = false;
            mLockAdManager.reStart();
        }
        getAdManager();
    }

    /**
     * Lazily created with mContext; if attach has not run yet, the manager gets a null context and
     * keeps it.
     */
    public LockAdManager getLockAdManager() {
        if (mLockAdManager != null) {
            return mLockAdManager;
        }
        return mLockAdManager = new LockAdManager(mContext);
    }

    /**
     * On first use, creates one AdManagerImpl and initializes it through the six-argument init
     * with the values from attach; later calls return the same object until invalidateAdInf
     * replaces it.
     */
    public AdManager getAdManager() {
        LogUtils.i("AdInfFactory.getAdManager: created new AdManager ");
        if(mAdManager == null) {
            mAdManager = new AdManagerImpl();
            mAdManager.init(mContext, mAppId, mIsDebug, mImei, mNetType, mIsUpdateLimit);
        }
        LogUtils.i("getAdManager: " + mAdManager + " @ " + mAdManager.getClass().getClassLoader());
        return mAdManager;
    }

    /**
     * 创建一个激励视频广告
     *
     * @param adSlotId
     * @return
     */
    public RewardVideoAd createRewardVideoAd(Activity activity, String adSlotId) {
        LogUtils.d("AdInfFactory.createRewardVideoAd adSlotId:" + adSlotId);
        RewardVideoAdImpl rewardVideoAdImpl = new RewardVideoAdImpl(activity, adSlotId);
        LogUtils.d("AdInfFactory.createSplashAd: created " + rewardVideoAdImpl);
        return rewardVideoAdImpl;
    }

    /**
     * 创建一个闪屏广告
     *
     * @param adSlotId
     * @return
     */
    public SplashAd createSplashAd(Activity activity, Class<?> mainActivityClass, String adSlotId) {
        LogUtils.d("AdInfFactory.createSplashAd adSlotId:" + adSlotId);
        SplashAdImpl splashAdImpl = new SplashAdImpl(activity, mainActivityClass, adSlotId);
        LogUtils.d("AdInfFactory.createSplashAd: created " + splashAdImpl);
        return splashAdImpl;
    }

    /**
     * 创建一个闪屏广告
     *
     * @param adSlotId
     * @return
     */
    public SplashAd createSplashAd(String adSlotId) {
        LogUtils.d("AdInfFactory.createSplashAd adSlotId:" + adSlotId);
        SplashAdImpl splashAdImpl = new SplashAdImpl(adSlotId);
        LogUtils.d("AdInfFactory.createSplashAd: created " + splashAdImpl);
        return splashAdImpl;
    }

    /**
     * 创建一个插屏广告
     *
     * @param activity
     * @param adSlotId
     * @return
     */
    public InsertAd createInsertAd(Activity activity, String adSlotId) {
        LogUtils.d("AdInfFactory.createInsertAd adSlotId:" + adSlotId);
        InsertAdImpl insertAdImpl = new InsertAdImpl(activity, adSlotId);
        LogUtils.d("AdInfFactory.createInsertAd: created " + insertAdImpl);
        return insertAdImpl;
    }

    /**
     * 创建一个插屏广告
     *
     * @param activity
     * @param adSlotId
     * @return
     */
    public InsertAd createInsertAd(Activity activity, String adSlotId, int netType) {
        LogUtils.d("AdInfFactory.createInsertAd adSlotId:" + adSlotId);
        InsertAdImpl insertAdImpl = new InsertAdImpl(activity, adSlotId, netType);
        LogUtils.d("AdInfFactory.createInsertAd: created " + insertAdImpl);
        return insertAdImpl;
    }

    /**
     * 创建一个锁屏广告
     *
     * @param adSlotId
     * @return
     */
    public LockScreenAd createLockScreenAd(String adSlotId) {
        LogUtils.i("AdInfFactory.createInsertAd adSlotId:" + adSlotId
                + ",this:" + getClass().getClassLoader());
        LockScreenAdImpl lockScreenAdImpl = new LockScreenAdImpl(adSlotId);
        LogUtils.d("AdInfFactory.createInsertAd: created " + lockScreenAdImpl);
        return lockScreenAdImpl;
    }

    /**
     * 创建一个横幅广告
     *
     * @param activity
     * @param adSlotId
     * @return
     */
    public BannerAd createBannerAd(Activity activity, String adSlotId) {
        LogUtils.d("AdInfFactory.createBannerAd " + activity + ", " + adSlotId);
        BannerAdImpl bannerAd = new BannerAdImpl(activity, adSlotId);
        LogUtils.d("AdInfFactory.createBannerAd: created " + bannerAd);
        return bannerAd;
    }

    /**
     * 创建一个横幅广告
     *
     * @param activity
     * @param adslotId
     * @param isLeftHand
     * @return
     */
    public BannerAd createBannerAd(Activity activity, String adslotId, boolean isLeftHand) {
        LogUtils.d("AdInfFactory.createBannerAd " + activity + ", " + adslotId + ", " + isLeftHand);
        BannerAdImpl bannerAd = new BannerAdImpl(activity, adslotId, isLeftHand);
        LogUtils.d("AdInfFactory.createBannerAd: created " + bannerAd);
        return bannerAd;
    }

    /**
     * 创建一个横幅广告
     *
     * @param activity
     * @param adslotId
     * @param isLeftHand
     * @param strServerUrl
     * @param extras
     * @return
     */
    public BannerAd createBannerAd(Activity activity, String adslotId, boolean isLeftHand, String strServerUrl,
            Map<String, Object> extras) {
        LogUtils.d("AdInfFactory.createBannerAd " + activity + ", " + adslotId + ", " + isLeftHand);
        String extrasInfo = "";
        // Extras become JSON text; for example a map holding pos=1 gives the string {"pos":1}. A
        // null or empty map, or a failed conversion, leaves the empty string.
        if (extras != null && extras.size() > 0)
            try {
                extrasInfo = new JSONObject(extras).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (extrasInfo == null) {
            extrasInfo = "";
        }
        // A null server URL becomes empty, so the banner always receives non-null strings.
        if (strServerUrl == null) {
            strServerUrl = "";
        }
        BannerAdImpl bannerAd = new BannerAdImpl(activity, adslotId, isLeftHand, strServerUrl, extrasInfo);
        LogUtils.d("AdInfFactory.createBannerAd: created " + bannerAd);
        return bannerAd;
    }

    /**
     * 创建一个原生广告
     *
     * @param activity
     * @param adSlotId
     * @return
     */
    public NativeAd createNativeAd(Activity activity, String adSlotId) {
        LogUtils.d("AdInfFactory.createNativeAd " + activity + ", " + adSlotId);
        NativeAdImpl nativeAd = new NativeAdImpl(activity, adSlotId);
        LogUtils.d("AdInfFactory.createNativeAd: created " + nativeAd);
        return nativeAd;
    }
    
    /**
     * 创建一个原生广告
     */
    public NativeAd createNativeAd(Context context, String adSlotId) {
        LogUtils.d("AdInfFactory.createNativeAd " + context + ", " + adSlotId);
        // This overload accepts any Context, not only an Activity.
        NativeAdImpl nativeAd = new NativeAdImpl(context, adSlotId);
        LogUtils.d("AdInfFactory.createNativeAd: created " + nativeAd);
        return nativeAd;
    }

    /**
     * 创建一个搜索广告
     *
     * @param activity
     * @param adSlotId
     * @return
     */
    public SearchAd createSearchAd(Activity activity, String adSlotId, String keyWord) {
        LogUtils.d("AdInfFactory.createSearchAd " + activity + ", " + adSlotId + ", " + keyWord);
        SearchAdImpl searchAdImpl = new SearchAdImpl(activity, adSlotId, keyWord);
        LogUtils.d("AdInfFactory.createSearchAd: created " + searchAdImpl);
        return searchAdImpl;
    }

}
