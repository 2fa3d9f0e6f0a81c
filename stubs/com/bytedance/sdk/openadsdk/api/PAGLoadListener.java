package com.bytedance.sdk.openadsdk.api;

/** Stand-in for Pangle (PAG) SDK: the outcome of loading an ad of type T. */
public interface PAGLoadListener<T> {
    void onError(int code, String message);

    void onAdLoaded(T ad);
}
