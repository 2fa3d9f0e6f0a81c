package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.utils.SinkUtils;

/**
 * Base of the behaviors of a page with a primary and a secondary title. It works out the sizes
 * both share, and on each move of the AppBarLayout hands the subclass the scroll state.
 */
public abstract class BaseSinkGroupTitleBehavior extends BaseSinkTitleBehavior {

    private static final String TAG = "BS#GroupTitleBehavior";

    protected int mAppBarTotalScrollRange = -1;
    protected int mMaxAppBarLayoutBottom = -1;

    protected int mToolbarHeight;
    protected int mStatusBarHeight;
    protected int mAppBarHeight;

    protected int mMinPrimaryTitleFontSize;
    protected int mMaxPrimaryTitleFontSize;
    protected int mMaxPrimaryTitleHeight;
    protected int mSecondaryTitleHeight; // one line
    protected int mMaxSecondaryTitleHeight; // two lines when the text is wider than the title

    protected int mPrimaryTitleWidth;
    protected int mSecondaryTitleWidth;

    protected int mPrimaryTitleTextColor;
    protected int mPrimaryTitleSinkTextColor;

    protected float mTitleTotalTranslationRangeX;
    protected float mMinPrimaryTitleTranslationY;
    protected float mMinSecondaryTitleTranslationY;

    private final String mPrimaryTitleText;

    public BaseSinkGroupTitleBehavior(@NonNull Context context, boolean isTitle, boolean showSecondaryTitleCollapsed,
                                      boolean isSearchPage, String primaryTitle, String secondaryTitle) {
        super(0);
        mPrimaryTitleText = primaryTitle;
        Resources resources = context.getResources();

        final int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        mStatusBarHeight = statusBarHeightId > 0 ? resources.getDimensionPixelSize(statusBarHeightId) : 0;
        mToolbarHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        mAppBarHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_expanded_height);

        mMinPrimaryTitleFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_font_size_dp);
        mMaxPrimaryTitleFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_primary_font_size_dp);
        final int secondaryFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);

        mPrimaryTitleWidth = SinkUtils.calculateTitleViewWidth(context);
        mSecondaryTitleWidth = mPrimaryTitleWidth;
        final int minPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMinPrimaryTitleFontSize);
        mMaxPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMaxPrimaryTitleFontSize);
        if (SinkUtils.calculateDesiredTextWidth(primaryTitle, mMaxPrimaryTitleFontSize) > mPrimaryTitleWidth) {
            mMaxPrimaryTitleHeight = 2 * mMaxPrimaryTitleHeight + 6;
        }
        mSecondaryTitleHeight = SinkUtils.calculateTextHeight(secondaryFontSize);
        mMaxSecondaryTitleHeight = mSecondaryTitleHeight;
        if (SinkUtils.calculateDesiredTextWidth(secondaryTitle, secondaryFontSize) > mSecondaryTitleWidth) {
            mMaxSecondaryTitleHeight = 2 * mSecondaryTitleHeight + 6;
        }

        // As for a single title: the expanded titles move from the page's start padding to the
        // sink padding.
        int padding;
        if (isSearchPage || !isTitle) {
            padding = resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else {
            padding = resources.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
        }
        mTitleTotalTranslationRangeX = padding - resources.getDimensionPixelSize(R.dimen.mfvc_sink_expanded_title_padding);

        // Collapsed, the primary title (with the secondary under it when that stays shown) is
        // centered in the toolbar.
        final int collapsedHeight = minPrimaryTitleHeight + (showSecondaryTitleCollapsed ? mSecondaryTitleHeight : 0);
        mMinPrimaryTitleTranslationY = (mToolbarHeight - collapsedHeight) / 2f;
        mMinSecondaryTitleTranslationY = mMinPrimaryTitleTranslationY + minPrimaryTitleHeight;

        mPrimaryTitleTextColor = resources.getColor(R.color.mfv_common_acb_txt);
        mPrimaryTitleSinkTextColor = resources.getColor(R.color.mfv_common_acb_sink_txt);
    }

    /**
     * How far the title moves down from its collapsed place when the bar is fully expanded.
     */
    protected abstract float getTitleTotalTranslationRangeY();

    /**
     * Lays the title out for the bar's state. scrollFraction runs from 0 (collapsed) to 1
     * (expanded), dy is the bar's top, currentTranslationBottom its bottom, dyTitle the title's
     * travel from its collapsed place at this fraction, and height the primary title's height at
     * its current font size.
     */
    protected abstract boolean onCustomDependentViewChanged(CoordinatorLayout parent, View child, View dependency,
        float scrollFraction, int dy, int currentTranslationBottom, float dyTitle, int height);

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        final float rangeY = getTitleTotalTranslationRangeY();
        if (rangeY <= 1) {
            Log.w(TAG, "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }
        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        if (mAppBarTotalScrollRange <= 0) {
            mAppBarTotalScrollRange = appBarLayout.getTotalScrollRange();
            mMaxAppBarLayoutBottom = mAppBarTotalScrollRange + mToolbarHeight;
        }
        int dy = appBarLayout.getTop();
        float scrollFraction = 0;
        if (mAppBarTotalScrollRange > 0) {
            scrollFraction = ((float) (mAppBarTotalScrollRange + dy)) / mAppBarTotalScrollRange;
        }
        float fontSize = (mMaxPrimaryTitleFontSize - mMinPrimaryTitleFontSize) * scrollFraction + mMinPrimaryTitleFontSize;
        int height = SinkUtils.calculateTextHeight(fontSize);
        if (SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, fontSize) > mPrimaryTitleWidth) {
            height = 2 * height + 6;
        }
        return onCustomDependentViewChanged(parent, child, dependency, scrollFraction, dy,
                appBarLayout.getBottom(), rangeY * scrollFraction, height);
    }
}
