package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import standin.StandInAd;

/**
 * Stand-in for TopOn (AnyThink) SDK: an interstitial for a placement. load() loads one ad (standin.StandInAd) and reports on
 * the main thread; show() puts it over the activity and reports show, clicks and close.
 */
public class ATInterstitial {

    private final String mPlacementId;
    private ATInterstitialExListener mListener;
    private StandInAd mAd;

    public ATInterstitial(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(ATInterstitialExListener listener) {
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onInterstitialAdLoadFail(AdError.noPlacement());
                return;
            }
            mAd = new StandInAd("TopOn", mPlacementId);
            mListener.onInterstitialAdLoaded();
        });
    }

    /** Shows the loaded ad once; without one it does nothing. */
    public void show(Activity activity) {
        if (mAd == null) {
            return;
        }
        final ATAdInfo info = new ATAdInfo(mPlacementId);
        mAd.showDialog(activity, () -> mListener.onInterstitialAdShow(info),
                () -> mListener.onInterstitialAdClicked(info), () -> mListener.onInterstitialAdClose(info));
        mAd = null;
    }
}
