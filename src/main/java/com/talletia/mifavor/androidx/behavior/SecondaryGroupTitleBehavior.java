/*
 * Places the secondary title directly under the primary one as the AppBarLayout scrolls. Both
 * titles share geometry from the parent BaseSinkGroupTitleBehavior. The caller passes the primary
 * title's current height, so this title's vertical offset tracks the bottom of the primary. The
 * font size is not changed here: only line mode, layout size, translation, visibility and alpha
 * follow the scroll fraction.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 *
 * AppBarLayout与TextView联动，显示或隐藏叠层页面的副标题
 */

public class SecondaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {
    private static final boolean DEBUG = false;

    private static final String TAG = "BS#SGroupTitleBehavior";

    /**
     * Below this scroll fraction the secondary title is hidden; above it the alpha ramps from 0 to
     * 1.
     */
    private static final float TITLE_VISIBILITY_THRESHOLD = 0.5f;

    private boolean mShowSecondaryTitleCollapsed; // 设定页眉折叠后是否显示副标题
    private boolean mIsSearchPage; // 是否为搜索页面

    public SecondaryGroupTitleBehavior(@NonNull Context context, boolean isTitle, boolean showSecondaryTitleCollapsed, boolean isSearchPage, String primaryTitle, String secondaryTitle) {
        super(context, isTitle, showSecondaryTitleCollapsed, isSearchPage, primaryTitle, secondaryTitle);
        mShowSecondaryTitleCollapsed = showSecondaryTitleCollapsed;
        mIsSearchPage = isSearchPage;
    }

    @Override
    protected float getTitleTotalTranslationRangeY() {
        // Expanded offset is where the secondary starts when the stack is centred: (bar - status -
        // primary - secondary) / 2 + primary, rearranged into one fraction, minus the collapsed
        // offset.
        return ((float) mAppBarHeight - mStatusBarHeight + mMaxPrimaryTitleHeight - mMaxSecondaryTitleHeight) / 2
            - mMinSecondaryTitleTranslationY;
    }

    @Override
    protected boolean onCustomDependentViewChanged(CoordinatorLayout parent, View child, View dependency,
        float scrollFraction, int dy, int currentTranslationBottom, float dyTitle, int primaryTitleHeight) {
        TextView titleView = (TextView) child;

        int width = mSecondaryTitleWidth;
        // Expanded uses the secondary's largest height; fully collapsed switches to
        // mSecondaryTitleHeight together with the narrower, ellipsized single line.
        int height = mMaxSecondaryTitleHeight;
        if (Math.abs(dy) == mAppBarTotalScrollRange) {
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            width = Math.max(mSecondaryTitleWidth - mCollapsedTitleWidthDecrement, 0);
            height = mSecondaryTitleHeight;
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

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) titleView.getLayoutParams();
        boolean heightChanged = false;
        boolean widthChanged = false;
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
            ", heightChanged=" + heightChanged);
        if (heightChanged || widthChanged) {
            titleView.setLayoutParams(lp);
        }

        boolean isRtl = (ViewCompat.getLayoutDirection(titleView) == ViewCompat
            .LAYOUT_DIRECTION_RTL);
        float titleTranslationXValue = mTitleTotalTranslationRangeX * scrollFraction;
        titleView.setTranslationX(isRtl ? titleTranslationXValue : -titleTranslationXValue);

        // Top of the secondary title sits just below the centred primary. With range 300, top
        // -100, toolbar 168, status 72 and both heights 60, this gives (296 + 0) / 2 = 148, which
        // is the primary's 88 plus its 60. The result is floored at the collapsed offset.
        float top = (mAppBarTotalScrollRange + dy + mToolbarHeight - mStatusBarHeight + (primaryTitleHeight
                - mMaxSecondaryTitleHeight)) / 2f;
        if (Math.abs(dy) == mAppBarTotalScrollRange) {
            dyTitle = mMinSecondaryTitleTranslationY;
        } else {
            if (top > mMinSecondaryTitleTranslationY) {
                dyTitle = top;
            } else {
                dyTitle = mMinSecondaryTitleTranslationY;
            }
        }
        // Overscroll at top 0 pushes the title down by 20% of the excess bar bottom, as with the
        // primary.
        if (dy == 0 && currentTranslationBottom > mMaxAppBarLayoutBottom) {
            dyTitle += 0.2f * (currentTranslationBottom - mMaxAppBarLayoutBottom);
            titleView.setTranslationY(dyTitle);
        } else {
            titleView.setTranslationY(dyTitle);
        }

        // Outside search pages, the collapsed-title flag keeps it always visible and leaves alpha
        // untouched. Otherwise it hides below 0.5 and fades in above: fraction 0.75 gives alpha
        // 0.5, fraction 1 gives 1.
        if (!mIsSearchPage && mShowSecondaryTitleCollapsed) {
            titleView.setVisibility(View.VISIBLE);
        } else if (scrollFraction < TITLE_VISIBILITY_THRESHOLD) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setAlpha((scrollFraction - TITLE_VISIBILITY_THRESHOLD) * 2f);
            titleView.setVisibility(View.VISIBLE);
        }

        ViewCompat.postInvalidateOnAnimation(titleView);
        return true;
    }
}
