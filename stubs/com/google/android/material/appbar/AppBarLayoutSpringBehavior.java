package com.google.android.material.appbar;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Stand-in for the device maker's AppBarLayoutSpringBehavior, which is not part of Material
 * Components: Material's AppBarLayout.Behavior (no spring on overscroll) that can be told to
 * ignore nested scrolling, so that a scrolling list no longer moves the bar.
 */
public class AppBarLayoutSpringBehavior extends AppBarLayout.Behavior {

    private boolean mAcceptNestedScroll = true;

    public AppBarLayoutSpringBehavior(Context context) {
        super(context, null);
    }

    public void setAcceptNestedScroll(boolean accept) {
        mAcceptNestedScroll = accept;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
            @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
        return mAcceptNestedScroll
                && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
