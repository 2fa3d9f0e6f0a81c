package com.zendalia.ssp.base.core.frame.listeners;

import android.graphics.Canvas;

/** Draws over the ad view once its creative is drawn. */
public interface AdInnerViewOnDrawListener {
    void onAdDraw(Canvas canvas);
}
