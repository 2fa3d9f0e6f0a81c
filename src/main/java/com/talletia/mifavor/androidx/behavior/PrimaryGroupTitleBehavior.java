/*
 * Places the primary title of a header that stacks a primary title above a secondary one. Most
 * geometry fields and both titles' texts come from the parent BaseSinkGroupTitleBehavior. This
 * class overrides the vertical travel range so that the pair, not just this title, is centred. In
 * onCustomDependentViewChanged it takes the scroll fraction, top offset, bar bottom and a
 * precomputed title height from its caller. From these it sets line mode, text appearance, font
 * size, layout size, translation and visibility on the primary TextView.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.talletia.extres.R;

/**
 *
 * AppBarLayout与TextView联动，显示或隐藏叠层页面的主标题
 */

public class PrimaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {
    private static final boolean DEBUG = false;

    private static final String TAG = "BS#PGroupTitleBehavior";

    /**
     * mIsSearchPage is also passed to the parent constructor; this copy is the one read here.
     */
    private boolean mShowPrimaryTitleCollapsed; // 设定页眉折叠后是否显示主标题
    private boolean mIsSearchPage; // 是否为搜索页面

    public PrimaryGroupTitleBehavior(@NonNull Context context, boolean isTitle, boolean showPrimaryTitleCollapsed, boolean showSecondaryTitleCollapsed, boolean isSearchPage, String primaryTitle, String secondaryTitle) {
        super(context, isTitle, showSecondaryTitleCollapsed, isSearchPage, primaryTitle, secondaryTitle);
        mShowPrimaryTitleCollapsed = showPrimaryTitleCollapsed;
        mIsSearchPage = isSearchPage;
    }

    @Override
    protected float getTitleTotalTranslationRangeY() {
        // Expanded offset centres the primary and secondary stack below the status bar: bar 600,
        // status 72, heights 120 and 60 give (600 - 72 - 180) / 2 = 174. The collapsed offset is
        // then subtracted to get the travel.
        return ((float) mAppBarHeight - mStatusBarHeight - mMaxPrimaryTitleHeight - mMaxSecondaryTitleHeight) / 2
            - mMinPrimaryTitleTranslationY;
    }

    @Override
    protected boolean onCustomDependentViewChanged(CoordinatorLayout parent, View child, View dependency,
        float scrollFraction, int dy, int currentTranslationBottom, float dyTitle, int height) {
        TextView titleView = (TextView) child;

        int width = mPrimaryTitleWidth;
        // Fully collapsed: one ellipsized line, with the width reduced by the collapse decrement
        // and clamped at 0. Any other offset returns to at most two lines.
        if (Math.abs(dy) == mAppBarTotalScrollRange) {
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            width = Math.max(mPrimaryTitleWidth - mCollapsedTitleWidthDecrement, 0);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (titleView.isSingleLine()) {
                    titleView.setSingleLine(false);
                    titleView.setMaxLines(2);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                titleView.setSingleLine(false);
                titleView.setMaxLines(2);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // The appearance is swapped only at the fully collapsed and fully expanded ends; the
        // custom colour is reapplied after it. Below M only the colour changes.
        if (Math.abs(dy) == mAppBarTotalScrollRange) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(R.style.mfvc_appbar_primary_font);
                if (mDefineTitleTextColor != 0) {
                    titleView.setTextColor(mDefineTitleTextColor);
                }
            } else {
                titleView.setTextColor(mDefineTitleTextColor != 0 ? mDefineTitleTextColor : mPrimaryTitleTextColor);
            }
        } else if (dy == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
                if (mDefineTitleTextColor != 0) {
                    titleView.setTextColor(mDefineTitleTextColor);
                }
            } else {
                titleView.setTextColor(mDefineTitleTextColor != 0 ? mDefineTitleTextColor : mPrimaryTitleSinkTextColor);
            }
        }

        // Font size moves linearly from the collapsed to the expanded size with the scroll
        // fraction.
        float fontSize = (mMaxPrimaryTitleFontSize - mMinPrimaryTitleFontSize) * scrollFraction + mMinPrimaryTitleFontSize;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) titleView.getLayoutParams();
        boolean heightChanged = false;
        boolean widthChanged = false;
        // The height comes from the caller instead of being recomputed here; params are written
        // back only when height or width changed.
        if (lp.height != height) {
            heightChanged = true;
            lp.height = height;
        }
        if (lp.width != width) {
            widthChanged = true;
            lp.width = width;
        }
        Log.d(TAG, "onCustomDependentViewChanged, height=" + lp.height +
            ", width=" + lp.width +
            ", widthChanged=" + widthChanged +
            ", heightChanged=" + heightChanged +
            ", fontSize=" + fontSize);
        if (heightChanged || widthChanged) {
            titleView.setLayoutParams(lp);
        }

        boolean isRtl = (ViewCompat.getLayoutDirection(titleView) == ViewCompat
            .LAYOUT_DIRECTION_RTL);
        float titleTranslationXValue = mTitleTotalTranslationRangeX * scrollFraction;
        titleView.setTranslationX(isRtl ? titleTranslationXValue : -titleTranslationXValue);

        // The incoming dyTitle is replaced. This centres the primary plus secondary block in the
        // visible bar below the status bar. Example: range 300, top -100, toolbar 168, status 72,
        // height 60, secondary 60 gives (300 - 100 + 168 - 72 - 120) / 2 = 88. The result is
        // floored at the collapsed offset, which is also used when fully collapsed.
        float bottom = (mAppBarTotalScrollRange + dy + mToolbarHeight - mStatusBarHeight - (height + mMaxSecondaryTitleHeight)) / 2f;
        if (Math.abs(dy) == mAppBarTotalScrollRange) {
            dyTitle = mMinPrimaryTitleTranslationY;
        } else {
            if (bottom > mMinPrimaryTitleTranslationY) {
                dyTitle = bottom;
            } else {
                dyTitle = mMinPrimaryTitleTranslationY;
            }
        }
        // Overscroll at top 0 adds 20% of the bar's extra bottom beyond its expanded limit.
        if (dy == 0 && currentTranslationBottom > mMaxAppBarLayoutBottom) {
            dyTitle += 0.2f * (currentTranslationBottom - mMaxAppBarLayoutBottom);
            titleView.setTranslationY(dyTitle);
        } else {
            titleView.setTranslationY(dyTitle);
        }

        // Search pages keep alpha at 0 below fraction 0.2 and equal to the fraction above it.
        // Otherwise the title is hidden only when fully collapsed and the collapsed-title flag is
        // off.
        if (mIsSearchPage) {
            titleView.setAlpha(scrollFraction < 0.2f ? 0 : scrollFraction);
        } else {
            if (!mShowPrimaryTitleCollapsed) {
                if (Math.abs(dy) == mAppBarTotalScrollRange) {
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }
        ViewCompat.postInvalidateOnAnimation(titleView);
        return true;
    }
}
