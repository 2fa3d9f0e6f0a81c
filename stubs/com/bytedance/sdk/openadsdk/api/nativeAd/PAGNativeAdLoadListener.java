package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

/** Stand-in for Pangle (PAG) SDK: the outcome of PAGNativeAd.loadAd. */
public interface PAGNativeAdLoadListener extends PAGLoadListener<PAGNativeAd> {
}
