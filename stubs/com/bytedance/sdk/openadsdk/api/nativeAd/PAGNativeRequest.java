package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Stand-in for Pangle (PAG) SDK: a native ad request; the stand-in needs nothing beyond the slot id. */
public class PAGNativeRequest {
}
