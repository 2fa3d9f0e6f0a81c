package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import standin.StandInAd;

/** Stand-in for Pangle (PAG) SDK: an app-open (splash) ad for a slot, shown full screen over an activity. */
public class PAGAppOpenAd {

    private final StandInAd mAd;
    private PAGAppOpenAdInteractionListener mListener;

    private PAGAppOpenAd(String slotId) {
        mAd = new StandInAd("Pangle", slotId);
    }

    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        PAGSdk.load(slotId, listener, () -> new PAGAppOpenAd(slotId));
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        mAd.showDialog(activity, mListener::onAdShowed, mListener::onAdClicked, mListener::onAdDismissed);
    }
}
