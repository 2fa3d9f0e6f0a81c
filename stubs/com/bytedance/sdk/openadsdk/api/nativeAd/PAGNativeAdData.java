package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import standin.StandInAd;

/** Stand-in for Pangle (PAG) SDK: what a native ad shows: a title, a text and a placeholder image (its media view). */
public class PAGNativeAdData {

    private final StandInAd mAd;
    private View mMediaView;

    PAGNativeAdData(StandInAd ad) {
        mAd = ad;
    }

    public String getTitle() {
        return mAd.title;
    }

    public String getDescription() {
        return mAd.text;
    }

    public String getButtonText() {
        return null;
    }

    public PAGImageItem getIcon() {
        return new PAGImageItem(null);
    }

    public View getAdLogoView() {
        return null;
    }

    public View getMediaView() {
        if (mMediaView == null) {
            mMediaView = mAd.newImageView(PAGSdk.getContext());
        }
        return mMediaView;
    }
}
