package com.talletia.mifavor.utils;

import android.view.View;

public class UIUtils {

    private static final long BOTTOM_BAR_ANIM_DURATION = 200;

    /**
     * Shows the bottom bar by sliding it up from below its place, or slides it down out of sight
     * and then gives it the visibility asked for (GONE or INVISIBLE). A null bar is ignored.
     */
    public static void setBottomBarVisibilityWithAnim(final View bottomBar, final int visibility) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.animate().cancel();
        if (visibility == View.VISIBLE) {
            bottomBar.setTranslationY(bottomBar.getHeight());
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.animate().translationY(0).setDuration(BOTTOM_BAR_ANIM_DURATION);
        } else {
            bottomBar.animate().translationY(bottomBar.getHeight()).setDuration(BOTTOM_BAR_ANIM_DURATION)
                    .withEndAction(() -> bottomBar.setVisibility(visibility));
        }
    }
}
