/*
 * Callback contract for a rewarded video ad, receiving load, cache, show, click, skip, completion,
 * error and close events, plus reward verification and reward arrival details.
 */
package com.zendalia.ssp.sdk.inf;

import android.os.Bundle;

public interface RewardVideoAdListener {
    void onAdShow();

    void onAdError(int code, String error);

    void onAdClose();

    void onRewardVideoAdLoad();

    void onRewardVideoCached();

    void onAdLoaded();

    void onAdSkip(float playTime);

    void onVideoComplete();

    void onSkippedVideo();

    void onVideoError();

    void onAdClick();

    void  onRewardVerify();

    void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
}
