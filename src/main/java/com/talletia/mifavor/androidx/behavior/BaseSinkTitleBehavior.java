package com.talletia.mifavor.androidx.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Base of the behaviors that move a sink page's titles with the AppBarLayout they depend on.
 */
public abstract class BaseSinkTitleBehavior extends CoordinatorLayout.Behavior<View> {

    /** Width the collapsed title gives up, e.g. to the toolbar's menu. */
    protected int mCollapsedTitleWidthDecrement;
    /** Primary title color chosen by the page; 0 keeps the colors of the title styles. */
    protected int mDefineTitleTextColor;

    public BaseSinkTitleBehavior(int collapsedTitleWidthDecrement) {
        mCollapsedTitleWidthDecrement = collapsedTitleWidthDecrement;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public void setCollapsedTitleWidthDecrement(int collapsedTitleWidthDecrement) {
        mCollapsedTitleWidthDecrement = collapsedTitleWidthDecrement;
    }

    public void setPrimaryTitleTextColor(int color) {
        mDefineTitleTextColor = color;
    }
}
