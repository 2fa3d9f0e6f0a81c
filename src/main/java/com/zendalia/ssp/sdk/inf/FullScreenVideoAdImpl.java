/*
 * Wraps a normal-package full-screen video ad built in the constructor and forwards each interface
 * call to it unchanged.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;

public class FullScreenVideoAdImpl implements FullScreenVideoAd {
    
    /**
     * Set once in the constructor and never reassigned.
     */
    private com.zendalia.ssp.sdk.normal.FullScreenVideoAd mFullScreenVideoAd;

    public FullScreenVideoAdImpl(Activity activity, String adBlockId) {
        mFullScreenVideoAd = new com.zendalia.ssp.sdk.normal.FullScreenVideoAd(activity, adBlockId);
    }

    @Override
    public boolean isVideoReady() {
        return mFullScreenVideoAd.isVideoReady();
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        mFullScreenVideoAd.showFullScreenVideoAd(activity);

    }

    @Override
    public void setmOrientation(int mOrientation) {
        mFullScreenVideoAd.setmOrientation(mOrientation);
    }

    @Override
    public Object getOrigin() {
        // Exposes the wrapped object itself rather than this adapter.
        return mFullScreenVideoAd;
    }
}
