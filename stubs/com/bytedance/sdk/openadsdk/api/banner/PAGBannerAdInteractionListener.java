package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for Pangle (PAG) SDK: what happens to a shown banner. */
public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
