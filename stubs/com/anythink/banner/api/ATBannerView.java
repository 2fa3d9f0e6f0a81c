/*
 * loadAd posts its work to the main looper and swaps any earlier banner for a locally built view,
 * so no network request or auto refresh happens here, unlike the real SDK.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import standin.StandInAd;

/**
 * Stand-in for TopOn (AnyThink) SDK: a banner view. loadAd loads one ad (standin.StandInAd) for the placement into the view
 * and reports it loaded, shown, clicked, and closed by its "Close".
 */
public class ATBannerView extends FrameLayout {

    private String mPlacementId;
    private ATBannerExListener mListener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setBannerAdListener(ATBannerExListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onBannerFailed(AdError.noPlacement());
                return;
            }
            final ATAdInfo info = new ATAdInfo(mPlacementId);
            final LinearLayout view = new StandInAd("TopOn", mPlacementId).newView(getContext());
            view.setOnClickListener(v -> mListener.onBannerClicked(info));
            TextView close = new TextView(getContext());
            close.setText("Close");
            close.setOnClickListener(v -> {
                removeView(view);
                mListener.onBannerClose(info);
            });
            view.addView(close);
            removeAllViews();
            addView(view);
            mListener.onBannerLoaded();
            StandInAd.onShown(view, () -> mListener.onBannerShow(info));
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
