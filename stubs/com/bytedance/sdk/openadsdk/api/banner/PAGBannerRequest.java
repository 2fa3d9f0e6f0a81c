package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for Pangle (PAG) SDK: a banner request of a size. */
public class PAGBannerRequest {

    final PAGBannerSize mSize;

    public PAGBannerRequest(PAGBannerSize size) {
        mSize = size;
    }
}
