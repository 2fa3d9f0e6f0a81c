package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import standin.StandInAd;

/**
 * Stand-in for Pangle (PAG) SDK: a banner for a slot, in the requested size. Its view reports the impression once shown,
 * clicks, and its "Close", which takes it off the screen.
 */
public class PAGBannerAd {

    private final LinearLayout mView;
    private PAGBannerAdInteractionListener mListener;

    private PAGBannerAd(String slotId, PAGBannerSize size) {
        mView = new StandInAd("Pangle", slotId).newView(PAGSdk.getContext());
        mView.setLayoutParams(new ViewGroup.LayoutParams(size.mWidth, size.mHeight));
        mView.setOnClickListener(v -> mListener.onAdClicked());
        TextView close = new TextView(PAGSdk.getContext());
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            mListener.onAdDismissed();
        });
        mView.addView(close);
        StandInAd.onShown(mView, () -> mListener.onAdShowed());
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        PAGSdk.load(slotId, listener, () -> new PAGBannerAd(slotId, request.mSize));
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        mListener = listener;
    }

    public View getBannerView() {
        return mView;
    }
}
