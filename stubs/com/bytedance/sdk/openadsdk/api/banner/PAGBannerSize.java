package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for Pangle (PAG) SDK: the size a banner is asked for, in pixels. */
public class PAGBannerSize {

    final int mWidth;
    final int mHeight;

    public PAGBannerSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
