package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

import com.anythink.core.api.ATAdInfo;

import standin.StandInAd;

/**
 * Stand-in for TopOn (AnyThink) SDK: one loaded native ad. It is self-rendered: the app lays out getAdMaterial in its own view,
 * and prepare makes that view report the impression (once shown), clicks on the listed views and
 * the close view.
 */
public class NativeAd {

    private final ATNativeMaterial mMaterial;
    private final ATAdInfo mInfo;
    private ATNativeEventListener mEventListener;
    private ATNativeDislikeListener mDislikeListener;

    NativeAd(Context context, String placementId) {
        mMaterial = new ATNativeMaterial(context, new StandInAd("TopOn", placementId));
        mInfo = new ATAdInfo(placementId);
    }

    /** 0: the ad opens nothing big (no download, no full-screen page). */
    public int getAdInteractionType() {
        return 0;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        mEventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        mDislikeListener = listener;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public ATNativeMaterial getAdMaterial() {
        return mMaterial;
    }

    /** Puts the app's self-render view into the ad's view. */
    public void renderAdContainer(ATNativeView view, View selfRenderView) {
        if (selfRenderView != null && selfRenderView.getParent() == null) {
            view.addView(selfRenderView);
        }
    }

    public void prepare(final ATNativeView view, ATNativePrepareInfo info) {
        StandInAd.onShown(view, () -> {
            if (mEventListener != null) {
                mEventListener.onAdImpressed(view, mInfo);
            }
        });
        if (info == null) {
            return;
        }
        View.OnClickListener click = v -> {
            if (mEventListener != null) {
                mEventListener.onAdClicked(view, mInfo);
            }
        };
        for (View v : info.getClickViews()) {
            v.setOnClickListener(click);
        }
        if (info.getCloseView() != null) {
            info.getCloseView().setOnClickListener(v -> {
                if (mDislikeListener != null) {
                    mDislikeListener.onAdCloseButtonClick(view, mInfo);
                }
            });
        }
    }

    /** The stand-in's ads play no video, so there is nothing to resume. */
    public void onResume() {
    }
}
