package com.talletia.mifavor.utils;

import android.content.Context;

public class Utils {

    /**
     * Pixels to dp at the screen's density, rounded: 144 px at density 3 gives 48.
     */
    public static int px2dp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
