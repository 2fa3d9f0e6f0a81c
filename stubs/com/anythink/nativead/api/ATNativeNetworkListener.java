package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

/** Stand-in for TopOn (AnyThink) SDK: the outcome of ATNative.makeAdRequest. */
public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
