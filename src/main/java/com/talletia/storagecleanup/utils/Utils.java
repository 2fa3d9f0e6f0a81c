package com.talletia.storagecleanup.utils;

import android.content.Context;

public class Utils {

    /** dp to px on the context's display, rounded: 5 dp at density 3 gives 15 px. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
