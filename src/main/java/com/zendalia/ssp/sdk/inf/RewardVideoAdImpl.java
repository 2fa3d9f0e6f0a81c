/*
 * Implements the reward video interface by forwarding calls to a
 * com.zendalia.ssp.sdk.normal.RewardVideoAd built once in the constructor. The setters and
 * isVideoReady pass straight through to it, and getOrigin exposes that same instance.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;

/**
 * 抽象的 @see com.zendalia.ssp.sdk.normal.RewardVideoAd
 */
public class RewardVideoAdImpl implements RewardVideoAd {
    private com.zendalia.ssp.sdk.normal.RewardVideoAd mRewardVideoAd;

    /**
     * The Activity and the ad id go straight to the inner ad's constructor. The Activity, despite
     * its parameter name, is the only context this class receives.
     */
    public RewardVideoAdImpl(Activity context, String reId) {
        mRewardVideoAd = new com.zendalia.ssp.sdk.normal.RewardVideoAd(context, reId);
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
    }

    @Override
    public boolean isVideoReady() {
        return mRewardVideoAd.isVideoReady();
    }

    @Override
    public void setmRewardName(String mRewardName) {
        mRewardVideoAd.setmRewardName(mRewardName);

    }

    @Override
    public void setmRewardAmount(int mRewardAmount) {
        mRewardVideoAd.setmRewardAmount(mRewardAmount);
    }

    @Override
    public void setmUserID(String mUserID) {
        mRewardVideoAd.setmUserID(mUserID);
    }

    @Override
    public void setmOrientation(int mOrientation) {
        mRewardVideoAd.setmOrientation(mOrientation);
    }

    @Override
    public Object getOrigin() {
        // Returned as a plain Object. Callers cast it to com.zendalia.ssp.sdk.normal.RewardVideoAd
        // to use it directly.
        return mRewardVideoAd;
    }
}
