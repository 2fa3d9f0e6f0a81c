/*
 * Callbacks through which the NativeAd of this package delivers loaded responses or an error.
 */
package com.zendalia.ssp.sdk.inf;

import java.util.List;

/**
 * 原生广告加载监听器
 * 抽象的 @see com.zendalia.ssp.sdk.listener.NativeAdListener
 */
public interface NativeAdListener {

    public void onAdReach(List<NativeAd.NativeResponse> reList);

    public void onAdError(String s, int i);

    public void onTTAdExpressReach(List<NativeAd.NativeResponse> reList);
}
