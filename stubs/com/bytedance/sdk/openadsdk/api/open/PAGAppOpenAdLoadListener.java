package com.bytedance.sdk.openadsdk.api.open;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

/** Stand-in for Pangle (PAG) SDK: the outcome of PAGAppOpenAd.loadAd. */
public interface PAGAppOpenAdLoadListener extends PAGLoadListener<PAGAppOpenAd> {
}
