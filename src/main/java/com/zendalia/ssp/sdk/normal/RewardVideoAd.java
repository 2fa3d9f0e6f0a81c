/*
 * Loads a rewarded video ad for one slot and plays it full-screen inside the host Activity.
 * loadAndShowAd does its work on a new thread. When count control is on, it first checks the
 * "showtime" timestamp in shared preferences. It then fetches slot and report configuration,
 * refreshes the slot's ad configuration at most once every ten minutes, and asks the base class
 * for an ad. When ads arrive, onNativeAdReach moves to the main thread, attaches a once-inflated
 * layout over the Activity's content view, and plays the first ad through its VideoView. Failures
 * reach the optional RewardVideoAdListener as a code and message.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.inf.RewardVideoAdListener;

import java.util.List;

public class RewardVideoAd extends AbsNormalAd
        implements ClickAdStateChangListener {

    /**
     * May stay null; each place that notifies it checks for null first, so errors are dropped when
     * no listener is set.
     */
    RewardVideoAdListener mRewardVideoAdListener;
    private String mAdSlotId;
    private String mRewardName = "";
    private int mRewardAmount = 0;
    private String mUserID = "";
    // 广告的方向 1 垂直 2 水平
    private int mOrientation = 1;
    public final static int VERTICAL = 1;
    public final static int HORIZONTAL = 2;
    private String mReqType = "NUBIA";
    private VideoView mVideoView;
    /**
     * Inflated on the first ad delivery and reused afterwards, so later deliveries re-attach the
     * same view tree instead of inflating a new one.
     */
    View mRewardVideoView;
    String mPkgName;
    AdSlotConfigInfo mAdSlotConfigInfo;

    public RewardVideoAd(Activity activity, String adSlotId) {
        super(activity, adSlotId, ConstantPool.AdType.REWARDVIDEO, "");
        this.mAdSlotId = adSlotId;
        // Registers this object with the base controller so click state changes arrive at
        // onClickAdStateChang.
        mAdController.setClickAdListener(this);
    }

    /**
     * Returns at once; the daily check, configuration fetches and ad request all run on a new
     * thread, so onAdClose(7) from the daily check runs off the main thread.
     */
    public void loadAndShowAd(int reqType) {

        LogUtils.i("requestTTadReward type:" + reqType);
        new Thread(new Runnable() {
            public void run() {
                LogUtils.i("RewardVideoAd requestAd run thread");

                if (mIsCountControl) {
                    SharedPreferences sp = Utils.getSp();
                    long lastshowtime = sp.getLong("showtime", 0);
                    LogUtils.i("RewardVideoAd requestShowAd lastShowtime: " + LogUtils.formatDate(lastshowtime) + ",lastShowtime:" + lastshowtime);
                    // Zero is the default for a missing key, meaning no earlier show was recorded,
                    // so the request always goes ahead; otherwise a match closes with code 7 and
                    // no request is made.
                    if (lastshowtime != 0) {
                        long curTime = System.currentTimeMillis();
                        LogUtils.i("RewardVideoAd requestShowAd curTime: " + LogUtils.formatDate(curTime) + ",curTime:" + curTime);

                        // 同一天内已展示过则不再展示
                        if (SystemUtils.isSameDayOfMillis(lastshowtime, curTime)) {
                            onAdClose(7);
                            return;
                        }
                    }
                }

                mAdSlotConfigInfo = RequestAdManager.getInstance()
                        .getAdSlotidConfig(mAdParameter.adSlotId, true);

                LogUtils.i("RewardVideoAd requestAd mAdParameter.adSlotId:" + mAdParameter.adSlotId);

                RequestAdManager.getInstance().getAdReportConfig();

                final long curTime = System.currentTimeMillis();
                // The two -1 values are only logged by getAdConfig; the throttle uses curTime
                // alone.
                getAdConfig(curTime, -1, -1);
                requestAd(reqType, 1);
            }
        }).start();

    }


    /**
     * Throttles configuration fetches per slot, keeping the last fetch time in shared preferences
     * under the slot id itself; returns without fetching when preferences are unavailable.
     */
    private void getAdConfig(long curTime, long st, long et) {
        LogUtils.i("RewardVideoAd getAdConfig curTime:" + curTime + ",st." + st + ",et:" + et);
        SharedPreferences sp = Utils.getSp();
        if (sp == null) {
            return;
        }

        long lastTime = sp.getLong(mAdParameter.adSlotId, 0);
        LogUtils.i("RewardVideoAd getAdConfig lastTime:" + lastTime);
        // 距上次拉取配置超过10分钟才重新拉取
        if ((curTime - lastTime) > 10 * 60 * 1000) {
            SharedPreferences.Editor editor = sp.edit();
            // The time is committed before the fetch starts, so the ten-minute window begins
            // whether or not the fetch succeeds; commit writes synchronously, which this
            // background thread can afford.
            editor.putLong(mAdParameter.adSlotId, curTime);
            editor.commit();

            RequestAdManager mRequestManager = RequestAdManager.getInstance();
            mRequestManager.getAdConfig(mAdParameter.adSlotId, mPkgName);
        }

        return;
    }

    public void setPackageName(String pkgName) {
        mPkgName = pkgName;
    }

    /**
     * requestType is only logged; the request itself goes to the base class with a null argument.
     */
    private void requestAd(final int requestType, final int requestCount) {

        LogUtils.d("RewardVideoAd requestAd reqType:" + requestType);
        super.requestAd(null);

    }


    @Override
    protected String getDefaultImg() {
        return null;
    }

    @Override
    public void onAdError(String errorMsg, int errorCode) {
        doAdError(errorMsg, errorCode);
    }

    /**
     * Shared error path for base-class errors and playback failures; the listener takes the code
     * before the message, the reverse of this method's parameter order.
     */
    private void doAdError(String errorMsg, int errorCode) {

        LogUtils.i("request nubia ad Reward doAdError errorCode:" + errorCode + ",errorMsg:" + errorMsg);
        if (mRewardVideoAdListener != null) {
            mRewardVideoAdListener.onAdError(errorCode, errorMsg);
        }
    }

    @Override
    protected void reqAdSuccess() {

    }

    @Override
    protected AbsAdView createAdView(Context act) {
        return null;
    }


    @Override
    protected void onAdViewShow() {
        super.onAdViewShow();

    }

    @Override
    protected void onAdClose(int pos) {
        doAdClose(pos);
    }

    public void setRewardVideoAdListener(RewardVideoAdListener listener) {
        mRewardVideoAdListener = listener;
    }

    public void setmRewardName(String name) {
        mRewardName = name;
    }

    public void setmRewardAmount(int amount) {
        mRewardAmount = amount;
    }

    public void setmUserID(String userID) {
        mUserID = userID;
    }

    public void setmOrientation(int orientation) {
        mOrientation = orientation;
    }


    public boolean isVideoReady() {


        return false;
    }

    /**
     * The base implementation runs first, then view work is posted to the main thread because
     * inflating and attaching views must happen there. A null or empty list reports code 6 "no ad"
     * directly on the calling thread.
     */
    @Override
    public void onNativeAdReach(List<Ad> adInfo) {
        super.onNativeAdReach(adInfo);
        if ((adInfo != null) && (adInfo.size() > 0)) {
            Utils.runInMainThread(new Runnable() {
                public void run() {
                    try {
                        if (mRewardVideoView == null) {
                            int layoutId = Utils.getLayoutId(
                                    mContextWeak.get(), "reward_video_layout");
                            mRewardVideoView = LayoutInflater
                                    .from(mContextWeak.get()).inflate(layoutId, null);
                        }

                        if (mRewardVideoView == null) {
                            LogUtils.i("request nubia ad Reward mRewardVideoView isnull");
                            return;
                        }


                        // Looked up by the resource name "vv_reward" inside the inflated layout;
                        // if it is absent the method logs and returns without reporting an error.
                        if (mVideoView == null) {
                            if (mRewardVideoView != null) {
                                int surfaceViewId = Utils.getResourceId(
                                        mContextWeak.get(), "vv_reward");
                                mVideoView = (VideoView) mRewardVideoView.findViewById(surfaceViewId);
                            }
                        }

                        if (mVideoView == null) {
                            LogUtils.i("request nubia ad Reward mSurfaceView isnull");
                            return;
                        }


                        LogUtils.i("request nubia ad Reward mRewardVideoView:"
                                + mRewardVideoView);
                        LogUtils.i("request nubia ad Reward mSurfaceView:"
                                + mVideoView);

                        // The weak context must still hold an Activity. If it does not, the cast
                        // or call throws and the catch below reports it to the listener.
                        ViewGroup topLayout = ((ViewGroup) ((Activity) mContextWeak.get())
                                .findViewById(android.R.id.content));
                        // Removing first lets repeated deliveries re-add the reused view, since
                        // adding a view that already has this parent throws IllegalStateException.
                        topLayout.removeView(mRewardVideoView);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        topLayout.addView(mRewardVideoView, lp);

                        // Only the first ad is played, and its imgurl field is used as the video
                        // address.
                        Uri videoUri = Uri.parse(adInfo.get(0).imgurl);
                        mVideoView.setVideoURI(videoUri);

                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                LogUtils.i("request nubia ad Reward onCompletion");

                            }
                        });

                        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                LogUtils.i("request nubia ad Reward onPrepared");

                            }
                        });

                        mVideoView.requestFocus();
                        mVideoView.start();

                    } catch (Exception e) {
                        // Any exception while attaching the view or starting playback is reported
                        // as code 6 "no ad".
                        e.printStackTrace();
                        doAdError("no ad", 6);
                    }
                }
            });


        } else {
            LogUtils.i("request nubia ad Reward no ad");

            if (mRewardVideoAdListener != null) {
                mRewardVideoAdListener.onAdError(6, "no ad");
            }
        }
    }

    private void doAdClose(int errCode) {

    }

    @Override
    public void onClickAdStateChang(int adt) {
    }


    private void removeAdView() {

    }
}
