package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

import standin.StandInAd;

/**
 * Stand-in for TopOn (AnyThink) SDK: a splash ad for a placement. loadAd loads one ad (standin.StandInAd) and reports on the
 * main thread; show puts it into the container with a "Skip" that dismisses it.
 */
public class ATSplashAd {

    private final String mPlacementId;
    private final ATSplashExListener mListener;
    private Map<String, Object> mLocalExtra;
    private StandInAd mAd;

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int timeout,
            String defaultAdSourceConfig) {
        mPlacementId = placementId;
        mListener = listener;
    }

    /** Settings of the request (e.g. its size); the stand-in's ad fits any container. */
    public void setLocalExtra(Map<String, Object> localExtra) {
        mLocalExtra = localExtra;
    }

    public boolean isAdReady() {
        return mAd != null;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onNoAdError(AdError.noPlacement());
                return;
            }
            mAd = new StandInAd("TopOn", mPlacementId);
            mListener.onAdLoaded(false);
        });
    }

    public void show(Activity activity, final ViewGroup container) {
        if (mAd == null) {
            return;
        }
        final ATAdInfo info = new ATAdInfo(mPlacementId);
        LinearLayout view = mAd.newView(activity);
        view.setOnClickListener(v -> mListener.onAdClick(info));
        TextView skip = new TextView(activity);
        skip.setText("Skip");
        skip.setOnClickListener(v -> {
            container.removeView(view);
            mListener.onAdDismiss(info, new ATSplashAdExtraInfo());
        });
        view.addView(skip);
        container.addView(view);
        StandInAd.onShown(view, () -> mListener.onAdShow(info));
        mAd = null;
    }
}
