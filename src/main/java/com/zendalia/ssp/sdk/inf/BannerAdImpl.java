/*
 * Adapts the banner interface onto a banner object from the normal package, built in whichever
 * constructor runs and held for the life of the wrapper. Most methods forward straight to it. The
 * two methods that take a view act on that view only when it is the normal banner's BannerAdView,
 * and getOrigin hands out the wrapped object itself.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.view.View;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.sdk.listener.AdListener;

public class BannerAdImpl implements BannerAd {

    /**
     * Assigned once in the constructor and never reassigned, so every call on this adapter reaches
     * the same underlying ad.
     */
    private com.zendalia.ssp.sdk.normal.BannerAd mBannerAd ;
    public BannerAdImpl(Activity activity, String adBlockId) {
        mBannerAd = new com.zendalia.ssp.sdk.normal.BannerAd(activity, adBlockId);
    }

    public BannerAdImpl(Activity activity, String positionId, boolean closeBtnVisible) {
        mBannerAd = new com.zendalia.ssp.sdk.normal.BannerAd(activity, positionId, closeBtnVisible);
    }

    public BannerAdImpl(Activity activity, String positionId, boolean closeBtnVisible, String sid,
                    String category) {
        mBannerAd = new com.zendalia.ssp.sdk.normal.BannerAd(activity, positionId, closeBtnVisible, sid, category);
    }

    @Override
    public void setHjAdListener(AdListener adListener) {
        mBannerAd.setHjAdListener(adListener);
    }

    @Override
    public void setAdShareClickListener(AdShareClickListener listener) {
        mBannerAd.setAdShareClickListener(listener);
    }

    @Override
    public void setViewScale(Double viewScale) {
        mBannerAd.setViewScale(viewScale);
    }

    @Override
    public View getAdView() {
        return mBannerAd.getAdView();
    }

    @Override
    public void recycleBannerView(View view) {
        // Any other view type, including null, fails the instanceof test and is ignored silently;
        // nothing is thrown.
        if(view instanceof com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) {
            ((com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView)view).recycleBannerView();
        }
    }

    @Override
    public void setCloseBtnVisible(View view, boolean visible) {
        // Uses the same type check as recycling, so a view that is not a BannerAdView leaves the
        // close button untouched.
        if(view instanceof com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView) {
            ((com.zendalia.ssp.sdk.normal.BannerAd.BannerAdView)view).setCloseBtnVisible(visible);
        }
    }

    @Override
    public void setWidth(int width) {
        mBannerAd.setWidth(width);
    }

    @Override
    public void setHeight(int height) {
        mBannerAd.setHeight(height);
    }

    @Override
    public Object getOrigin() {
        // Returns the wrapped normal-package ad, not this adapter, so callers can reach members
        // that the interface does not expose.
        return mBannerAd;
    }

    @Override
    public void requestShowAd() {
        mBannerAd.requestShowAd();
    }

    @Override
    public View getBannerAdView() {
        return mBannerAd.getBannerAdView();
    }


}
