package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.List;

import standin.StandInAd;

/**
 * Stand-in for Pangle (PAG) SDK: one native ad for a slot. The app lays out getNativeAdData in its own view;
 * registerViewForInteraction makes that view report the impression (once shown), clicks on the
 * listed views and the dislike view.
 */
public class PAGNativeAd {

    private final PAGNativeAdData mData;

    private PAGNativeAd(String slotId) {
        mData = new PAGNativeAdData(new StandInAd("Pangle", slotId));
    }

    public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        PAGSdk.load(slotId, listener, () -> new PAGNativeAd(slotId));
    }

    public PAGNativeAdData getNativeAdData() {
        return mData;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            View dislikeView, final PAGNativeAdInteractionListener listener) {
        StandInAd.onShown(container, listener::onAdShowed);
        for (View v : clickViews) {
            v.setOnClickListener(view -> listener.onAdClicked());
        }
        for (View v : creativeViews) {
            v.setOnClickListener(view -> listener.onAdClicked());
        }
        if (dislikeView != null) {
            dislikeView.setOnClickListener(view -> listener.onAdDismissed());
        }
    }
}
