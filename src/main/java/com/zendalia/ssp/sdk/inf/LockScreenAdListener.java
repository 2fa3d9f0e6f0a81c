package com.zendalia.ssp.sdk.inf;

import android.graphics.Bitmap;

/** A lock-screen ad with its image, as the inf layer hands it on. */
public interface LockScreenAdListener {
    void onAdReach(LockScreenAd.LockScreenResponse response, Bitmap bitmap, boolean playflag);
}
