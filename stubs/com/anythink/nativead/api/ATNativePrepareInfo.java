package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TopOn (AnyThink) SDK: which of the app's views show what. NativeAd.prepare makes the click views and the close
 * view answer; the others are only named (the stand-in checks nothing about them).
 */
public class ATNativePrepareInfo {

    private List<View> mClickViews = new ArrayList<>();
    private View mCloseView;
    private View mTitleView;
    private View mIconView;
    private View mCtaView;
    private View mMainImageView;
    private View mAdLogoView;
    private View mAdFromView;
    private View mDomainView;
    private View mWarningView;
    private FrameLayout.LayoutParams mChoiceViewLayoutParams;

    public void setClickViewList(List<View> views) {
        mClickViews = views;
    }

    List<View> getClickViews() {
        return mClickViews;
    }

    public void setCloseView(View view) {
        mCloseView = view;
    }

    View getCloseView() {
        return mCloseView;
    }

    public void setTitleView(View view) {
        mTitleView = view;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public void setCtaView(View view) {
        mCtaView = view;
    }

    public void setMainImageView(View view) {
        mMainImageView = view;
    }

    public void setAdLogoView(View view) {
        mAdLogoView = view;
    }

    public void setAdFromView(View view) {
        mAdFromView = view;
    }

    public void setDomainView(View view) {
        mDomainView = view;
    }

    public void setWarningView(View view) {
        mWarningView = view;
    }

    public void setChoiceViewLayoutParams(FrameLayout.LayoutParams params) {
        mChoiceViewLayoutParams = params;
    }
}
