package com.zendalia.ssp.sdk.listener;

import com.zendalia.ssp.sdk.normal.NativeAd;

import java.util.List;

/** The native ads of a request, its express ads, or an error. */
public interface NativeAdListener {
    void onAdReach(List<NativeAd.NativeResponse> list);

    void onTTAdExpressReach(List<NativeAd.NativeResponse> list);

    void onAdError(String message, int errorCode);
}
