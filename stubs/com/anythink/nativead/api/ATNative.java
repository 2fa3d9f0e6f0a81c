package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.AdError;

/**
 * Stand-in for TopOn (AnyThink) SDK: loads native ads for a placement. makeAdRequest loads one ad (standin.StandInAd) and
 * reports it on the main thread; getNativeAd hands each loaded ad out once.
 */
public class ATNative {

    private final Context mContext;
    private final String mPlacementId;
    private final ATNativeNetworkListener mListener;
    private NativeAd mLoaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    public void makeAdRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onNativeAdLoadFail(AdError.noPlacement());
                return;
            }
            mLoaded = new NativeAd(mContext, mPlacementId);
            mListener.onNativeAdLoaded();
        });
    }

    /** The loaded ad, or null when none is waiting. */
    public NativeAd getNativeAd() {
        NativeAd ad = mLoaded;
        mLoaded = null;
        return ad;
    }
}
