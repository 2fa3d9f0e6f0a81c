/*
 * Classifies the current window into width size classes and derives layout choices from them.
 * These choices are a grid column count, a dp-to-pixel conversion, and a centered fixed-size
 * settings window that adaptDialogStyle applies only to medium and expanded windows. Width is
 * taken from the WindowMetricsCalculator current-window bounds, divided by display density to get
 * dp.
 */
package com.talletia.storagecleanup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.talletia.storagecleanup.R;

public class ThemeUtils {
    private static final String TAG = "ThemeUtils";

    /**
     * A null activity counts as COMPACT. A landscape window in the MEDIUM range is demoted: 1400
     * px at density 2.0 is 700 dp, which is MEDIUM, and in landscape it becomes COMPACT.
     */
    public static WindowSize computeWindowSizeClasses(Activity activity) {
        if (activity == null) return WindowSize.COMPACT;
        WindowMetrics currentWindowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity);
        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float widthDp = ((float) currentWindowMetrics.getBounds().width()) / displayMetrics.density;

        WindowSize widthWindowSize = getWindowSizeFromWidthDp(widthDp);

        int orientation = resources.getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE && widthWindowSize == WindowSize.MEDIUM){
            widthWindowSize = WindowSize.COMPACT;
        }
        Log.d(TAG, "computeWindowSizeClasses: widthDp = " + widthDp
                + " widthWindowSize:" + widthWindowSize + " orientation:" + orientation);
        return widthWindowSize;
    }

    /**
     * Below 600 dp is COMPACT, 600 up to but excluding 840 is MEDIUM, and 840 and above is
     * EXPANDED.
     */
    public static WindowSize getWindowSizeFromWidthDp(float widthDp){
        WindowSize windowSize;
        if (widthDp < 600f) {
            windowSize = WindowSize.COMPACT;
        } else if (widthDp < 840f) {
            windowSize = WindowSize.MEDIUM;
        } else {
            windowSize = WindowSize.EXPANDED;
        }
        return windowSize;
    }

    /**
     * Has no null check and no landscape demotion. Divides the width by a card width and rounds
     * half up. For example, 411 dp is COMPACT, and 411/85 = 4.84, plus 0.5, truncates to 5
     * columns. 900 dp is EXPANDED, and 900/156 = 5.77 gives 6.
     */
    public static int getGridNumColumns(Activity activity) {
        WindowMetrics currentWindowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity);
        float width = (float) currentWindowMetrics.getBounds().width() / activity.getResources().getDisplayMetrics().density;
        WindowSize windowSize = getWindowSizeFromWidthDp(width);
        // column width in dp
        int cardWidth;
        if (windowSize == WindowSize.COMPACT) {
            cardWidth = 85;
        } else {
            cardWidth = 156;
        }
        return (int) (width / cardWidth + 0.5f);
    }

    /**
     * Rounds half up for positive values: 10 dp at density 2.625 is 26.25 px, and adding 0.5 then
     * truncating gives 26.
     */
    public static int dpTpPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        float pxValue = dpValue * density + 0.5f;
        return (int) pxValue;
    }

    /**
     * 平板设备设置界面窗口设置
     *
     * @param activity
     */
    public static void setSettingsWindowParamsForTablet(Activity activity, boolean needMax) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        wl.width = resources.getDimensionPixelOffset(R.dimen.settings_tablet_width);
        wl.height = resources.getDimensionPixelSize(R.dimen.settings_tablet_height);
        if (needMax) wl.height = resources.getDimensionPixelSize(R.dimen.settings_tablet_height_01);
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // On displays narrower than 875 px the width is cut to 78%. The compound assignment
        // truncates, so 1000 px becomes 780.
        if (null != displayMetrics && 875 > displayMetrics.widthPixels) {
            wl.width *= 0.78f;
        }
        window.setBackgroundDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.window_bg_tablet));
    }

    /**
     * 大屏设备上适配对话框样式窗口
     *
     * @param activity
     */
    public static void adaptDialogStyle(Activity activity) {
        // Only MEDIUM and EXPANDED windows get the tablet parameters. Because landscape MEDIUM is
        // demoted, such windows keep their default layout, and so do null activities.
        WindowSize windowSize = computeWindowSizeClasses(activity);
        if (windowSize == WindowSize.MEDIUM
                || windowSize == WindowSize.EXPANDED) {
            Log.d(TAG, "adaptDevice");
            setSettingsWindowParamsForTablet(activity, false);
        }
    }
}
