package com.bytedance.sdk.openadsdk.api.open;

/** Stand-in for Pangle (PAG) SDK: what happens to a shown app-open ad. */
public interface PAGAppOpenAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
