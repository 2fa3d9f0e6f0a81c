package com.zendalia.ssp.base.core.frame.listeners;

import android.content.Context;
import android.graphics.Bitmap;

/** The host's share action for a page opened from an ad. */
public interface AdShareClickListener {
    void onShareClick(Context context, String title, String url, Bitmap icon);
}
