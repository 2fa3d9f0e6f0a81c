package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Stand-in for Pangle (PAG) SDK: what happens to a shown native ad. */
public interface PAGNativeAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
