package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

/** Stand-in for Pangle (PAG) SDK: the outcome of PAGBannerAd.loadAd. */
public interface PAGBannerAdLoadListener extends PAGLoadListener<PAGBannerAd> {
}
