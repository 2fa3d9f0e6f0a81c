package com.zendalia.ssp.sdk.listener;

import android.graphics.Bitmap;

import com.zendalia.ssp.sdk.normal.LockScreenAd;

/** A lock-screen ad with its image. */
public interface LockScreenAdListener {
    void onAdReach(LockScreenAd.LockScreenResponse response, Bitmap bitmap, boolean playflag);
}
