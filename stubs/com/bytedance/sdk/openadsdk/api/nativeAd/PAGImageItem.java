package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Stand-in for Pangle (PAG) SDK: an image of an ad by its URL (null: the stand-in's ads have no remote image). */
public class PAGImageItem {

    private final String mImageUrl;

    PAGImageItem(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
