package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

import standin.StandInAd;

/** Stand-in for Pangle (PAG) SDK: an interstitial for a slot, shown once over an activity; a second show fails. */
public class PAGInterstitialAd {

    private final StandInAd mAd;
    private PAGInterstitialAdInteractionCallback mCallback;
    private boolean mShown;

    private PAGInterstitialAd(String slotId) {
        mAd = new StandInAd("Pangle", slotId);
    }

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        PAGSdk.load(slotId, listener, () -> new PAGInterstitialAd(slotId));
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        if (mShown) {
            mCallback.onAdShowFailed(new PAGErrorModel(20001, "ad already shown"));
            return;
        }
        mShown = true;
        // Shown as a dialog over the activity, where Pangle opens a full-screen activity of its
        // own.
        mAd.showDialog(activity, mCallback::onAdShowed, mCallback::onAdClicked, mCallback::onAdDismissed);
    }
}
