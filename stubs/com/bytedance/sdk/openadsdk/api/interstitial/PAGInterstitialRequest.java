package com.bytedance.sdk.openadsdk.api.interstitial;

/** Stand-in for Pangle (PAG) SDK: an interstitial request; the stand-in needs nothing beyond the slot id. */
public class PAGInterstitialRequest {
}
