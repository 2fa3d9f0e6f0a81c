/*
 * Defines a full-screen video slot that registers under ad type REWARDVIDEO and receives
 * click-state changes through mAdController. loadAndShowAd only fetches the slot config and report
 * config on a background thread and shows nothing. Errors reach the base class through doAdError,
 * while the view, readiness and show methods return fixed values or do nothing.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.utils.LogUtils;

/**
 * Full-screen video slot. Errors reach the listener as in the other slots; close and click-state
 * callbacks end in empty handlers, so these events have no effect here.
 */
public class FullScreenVideoAd extends AbsNormalAd implements
        ClickAdStateChangListener {

    public final static int VERTICAL = 1;
    public final static int HORIZONTAL = 2;

    private String lastDownPack = "";

    private String mAdSlotId = "";
    @SuppressWarnings("unused")
    private String mRewardName = "";
    @SuppressWarnings("unused")
    private int mRewardAmount = 0;
    @SuppressWarnings("unused")
    private String mUserID = "";
    /**
     * Defaults to VERTICAL (1); setmOrientation stores any int without checking it against
     * VERTICAL or HORIZONTAL.
     */
    private int mOrientation = 1;

    /**
     * Hides the mAdSlotConfigInfo field that BannerAd reads from the shared base class, so
     * base-class code doesn't see the value loadAndShowAd stores here.
     */
    AdSlotConfigInfo mAdSlotConfigInfo;

    public FullScreenVideoAd(Activity activity, final String adSlotId) {
        super(activity, adSlotId, ConstantPool.AdType.REWARDVIDEO, "");
        this.mAdSlotId = adSlotId;

        // mAdController comes from the base constructor, so this registration has to follow the
        // super call.
        mAdController.setClickAdListener(this);
    }

    public void loadAndShowAd(final boolean isChache, final int orientation) {
        new Thread(new Runnable() {

            public void run() {
                LogUtils.i("RewardVideoAd requestAd run thread");

                // A null config is only logged: the method neither retries nor reports an error to
                // the listener.
                mAdSlotConfigInfo = RequestAdManager.getInstance()
                        .getAdSlotidConfig(mAdParameter.adSlotId, true);
                LogUtils.i("RewardVideoAd requestAd mAdParameter.adSlotId:"
                        + mAdParameter.adSlotId);
                RequestAdManager.getInstance()
                        .getAdReportConfig();
                System.currentTimeMillis();
                if (mAdSlotConfigInfo == null) {
                    LogUtils.i("RewardVideoAd requestAd adslotconfig null:");
                }

            }
        }).start();

    }

    @Override
    protected void reqAdSuccess() {

    }

    @Override
    public void onAdError(String msg, int errorCode) {
        doAdError(msg, errorCode);
    }

    @SuppressWarnings("unused")
    private void doAdError(String msg, int errorCode) {
        super.onAdError(msg, errorCode);
    }

    @Override
    protected void onAdViewShow() {
        super.onAdViewShow();

    }

    @Override
    protected void onAdClose(int adFrom) {
        doAdClose(adFrom);
    }

    @SuppressWarnings("unused")
    private void loadAd(String codeId, int orientation, int adCount) {
        LogUtils.i("loadAd codeId:" + codeId);

    }

    @Override
    protected String getDefaultImg() {

        return null;
    }

    @Override
    protected AbsAdView createAdView(Context context) {
        return null;
    }

    /**
     * Always false, whatever loadAndShowAd has fetched.
     */
    public boolean isVideoReady() {
        return false;
    }

    public void showFullScreenVideoAd(Activity activity) {

    }

    @Override
    public void onClickAdStateChang(int status) {

    }

    public void setmOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }

    @SuppressWarnings("unused")
    private void doAdClose(int adFrom) {

    }
}
