/*
 * Reward video ad interface of this package, with setters, a readiness check and access to the
 * inner object.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;

/**
 * 抽象的 @see com.zendalia.ssp.sdk.normal.RewardVideoAd
 */
public interface RewardVideoAd {
    void showRewardVideoAd(Activity activity);

    boolean isVideoReady();

    void setmRewardName(String mRewardName);

    void setmRewardAmount(int mRewardAmount);

    void setmUserID(String mUserID);

    void setmOrientation(int mOrientation);

    Object getOrigin();
}
