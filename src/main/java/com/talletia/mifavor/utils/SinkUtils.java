/*
 * Measures app bar title sizes in pixels: a title width chosen from a dimension resource by screen
 * orientation, and text height and width measured with one shared Paint object.
 */
package com.talletia.mifavor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;

import com.talletia.extres.R;

/**
 * Toolkit used for yank title
 */

public class SinkUtils {
    private static final boolean DEBUG = false;
    private static final String TAG = "SinkUtils";

    /**
     * This Paint is shared by both text-measuring methods, and each sets its text size before
     * measuring, so a result does not depend on an earlier call.
     */
    private static final Paint PAINT_FOR_CALCULATE = new Paint();

    /**
     * Return 0 when error occurs.
     */
    public static int calculateTitleViewWidth(Context context) {
        // A null context returns 0, the documented error value.
        if (context == null) {
            Log.w(TAG, "calculateTitleViewWidth, context is null !!!");
            return 0;
        }

        Resources resources = context.getResources();

        boolean isLandscape;
        int width;
        // Any orientation other than landscape, including undefined, uses the portrait width.
        if (!(isLandscape = isLandscape(resources))) {
            width = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_title_width);
        } else {
            width = resources.getDimensionPixelSize(
                    R.dimen.mfvc_appbar_primary_title_width_landscape);
        }

        if (DEBUG) {
            Log.d(TAG, "calculateTitleViewWidth(): isLandscape=" + isLandscape + ", width=" + width
                    + "");
        }

        return width;
    }

    /**
     * Returned value is bigger than the onDraw actually taken，which is acceptable.
     */
    public static int calculateTextHeight(float textSizeInPx) {
        // we must set textSize at first, if not the result will be changed with changes of textSize

        PAINT_FOR_CALCULATE.setTextSize(textSizeInPx);

        Paint.FontMetrics fontMetrics = PAINT_FOR_CALCULATE.getFontMetrics();
        // Bottom minus top covers the font's full extent, and the ceiling rounds up, so a span of
        // 20.3 becomes 21.
        return (int)Math.ceil(fontMetrics.bottom - fontMetrics.top);
    }

    public static int calculateDesiredTextWidth(String text, float textSizeInPx) {
        PAINT_FOR_CALCULATE.setTextSize(textSizeInPx);

        // The cast drops the fraction, so a width of 42.7 becomes 42.
        return (int)PAINT_FOR_CALCULATE.measureText(text);
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
