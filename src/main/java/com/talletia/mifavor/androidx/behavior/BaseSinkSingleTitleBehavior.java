/*
 * Moves, resizes and restyles a single title TextView as the AppBarLayout it depends on inside a
 * CoordinatorLayout scrolls between expanded and collapsed. The constructor stores the title text
 * and flags, then getCommonParameters reads dimensions and colours from resources and precomputes
 * font sizes, title heights and translation ranges. On each bar movement, onDependentViewChanged
 * turns the bar's top offset into a fraction from 0 (collapsed) to 1 (expanded) and interpolates
 * font size, position, line mode and visibility from it. If any resource check in
 * getCommonParameters fails, mTitleTotalTranslationRangeY stays 0 and onDependentViewChanged does
 * nothing.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.utils.SinkUtils;

/**
 *
 * AppBarLayout与TextView联动，显示或隐藏叠层页面的单个标题栏
 */

public class BaseSinkSingleTitleBehavior extends BaseSinkTitleBehavior {
    private static final boolean DEBUG = false;

    private static final String TAG = "BS#SingleTitleBehavior";

    /**
     * Starts at -1 and is read from the bar on the first callback where it is not yet positive;
     * once positive it is cached and later changes to the bar's scroll range are not picked up.
     */
    private int mAppBarTotalScrollRange = -1; // 滚动范围

    private int mToolbarHeight = 0; // 页眉高度
    private int mStatusBarHeight = 0;

    private int mAppBarHeight = 0; // App Bar 展开时的初始高度

    private int mMinPrimaryTitleFontSize = 0;
    private int mMaxPrimaryTitleFontSize = 0;

    private int mMinPrimaryTitleHeight = 0; // 主标题在页眉布局内的高度 - 页眉收起时高度
    private int mMaxPrimaryTitleHeight = 0; // 主标题在指定字号下的全高，以便在面板展开时能完整显示

    private int mPrimaryTitleTextColor; // 面板收起时页眉主标题颜色
    private int mPrimaryTitleSinkTextColor; // 面板展开时页眉主标题颜色

    /**
     * Y range is the distance from the collapsed title offset to the expanded one; X range is the
     * horizontal shift applied at full expansion.
     */
    private float mTitleTotalTranslationRangeY = 0;
    private float mTitleTotalTranslationRangeX = 0;

    private float mMinPrimaryTitleTranslationY = 0; // 收起时主标题与顶端的距离
    /**
     * Bar bottom when fully expanded without stretch (scroll range plus toolbar height); a larger
     * bottom at top offset 0 is treated as overscroll.
     */
    private int mMaxAppBarLayoutBottom = -1;

    private int mPrimaryTitleWidth = 0; // 主标题宽度

    private String mPrimaryTitleText;

    private boolean mShowPrimaryTitleCollapsed; // 设定页眉折叠后是否显示主标题
    private boolean mIsSearchPage; // 是否为搜索页面

    /**
     * isTitle reaches getCommonParameters as hasList, where it selects the list padding for the
     * horizontal range.
     */
    public BaseSinkSingleTitleBehavior(@NonNull Context context, boolean isTitle, boolean showPrimaryTitleCollapsed, boolean isSearchPage, String primaryTitle) {
        super(0);
        mPrimaryTitleText = primaryTitle;
        mShowPrimaryTitleCollapsed = showPrimaryTitleCollapsed;
        mIsSearchPage = isSearchPage;

        getCommonParameters(context, isTitle);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // A range of 1 px or less means setup returned early or the layout leaves no room to move;
        // returning false reports that the child was not changed.
        if (mTitleTotalTranslationRangeY <= 1) {
            Log.w(TAG, "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }

        // Any dependency that is not an AppBarLayout makes this cast throw ClassCastException.
        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        if (mAppBarTotalScrollRange <= 0) {
            mAppBarTotalScrollRange = appBarLayout.getTotalScrollRange();
            mMaxAppBarLayoutBottom = mAppBarTotalScrollRange + mToolbarHeight;
        }
        boolean isAppbarCollapsible = (mAppBarTotalScrollRange > 0);
        // A bar that cannot scroll only produces diagnostic logs about its first child; the method
        // carries on with a fraction of 0.
        if (!isAppbarCollapsible) {
            Log.w(TAG, "onDependentViewChanged, all children of the app bar can not scroll !!!");
            View firstChild = appBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) firstChild.getLayoutParams();
            int range = firstChild.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            Log.d(TAG, "onDependentViewChanged: range = " + range);
            int flags = lp.getScrollFlags();
            if (ViewCompat.getFitsSystemWindows(firstChild)) {
                Log.d(TAG, "onDependentViewChanged: getFitsSystemWindows is true!!!");
            }
            if ((flags & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) !=
                0) {
                Log.d(TAG, "onDependentViewChanged: getMinimumHeight--range = "+ (range - ViewCompat.getMinimumHeight(firstChild)));
            }
            Log.d(TAG, "onDependentViewChanged: mAppBarTotalScrollRange" + mAppBarTotalScrollRange + ",ScrollFlags = " + flags);
        }
        int dy = appBarLayout.getTop();
        float scrollFraction = 0; // 收起状态————0，展开状态————1
        if (isAppbarCollapsible) {
            // Top offset runs from -range to 0. Example: range 300, top -150 gives (300 - 150) /
            // 300 = 0.5; top 0 gives 1 and top -300 gives 0.
            scrollFraction = ((float) (mAppBarTotalScrollRange + dy)) / mAppBarTotalScrollRange;
        }
        TextView titleView = (TextView) child;
        int width = mPrimaryTitleWidth;
        // Fully collapsed: one ellipsized line, and the width shrinks by
        // mCollapsedTitleWidthDecrement, clamped at 0 (e.g. 600 - 120 = 480).
        if (Math.abs(dy) == mAppBarTotalScrollRange) {
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            width = Math.max(mPrimaryTitleWidth - mCollapsedTitleWidthDecrement, 0);
        } else if (Math.abs(dy) < mAppBarTotalScrollRange) {
            // On Q and later the two-line setters run only while the view is still single-line, so
            // they fire once on leaving collapse; older versions reapply them on every call.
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

        // Text appearance is swapped only at the two ends of the scroll; in between the last one
        // applied stays. The custom colour is set after the appearance so that it is the colour
        // left on the view. Below M only the colour changes, falling back to the resource colours.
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

        // Linear font interpolation. Example: min 54 px, max 84 px, fraction 0.5 gives 30 * 0.5 +
        // 54 = 69 px. Setting the size here also replaces any size the text appearance just set.
        float fontSize = (mMaxPrimaryTitleFontSize - mMinPrimaryTitleFontSize) * scrollFraction + mMinPrimaryTitleFontSize;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // One line's height at this size, or two lines plus 6 px when the text is wider than the
        // full title width. The check uses mPrimaryTitleWidth even when the collapsed width is
        // narrower.
        int height = SinkUtils.calculateTextHeight(fontSize);
        if (SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, fontSize) > mPrimaryTitleWidth) {
            height = 2 * height + 6;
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
        Log.w(TAG, "onDependentViewChanged, height=" + lp.height +
            ", width=" + lp.width +
            ", widthChanged=" + widthChanged +
            ", heightChanged=" + heightChanged +
            ", fontSize=" + fontSize);
        // Layout params are pushed back only on a change, because setLayoutParams requests a new
        // layout.
        if (heightChanged || widthChanged) {
            titleView.setLayoutParams(lp);
            titleView.invalidate();
        }

        boolean isRtl = (ViewCompat.getLayoutDirection(titleView) == ViewCompat
                .LAYOUT_DIRECTION_RTL);
        // Horizontal shift grows with expansion: negative in left-to-right layouts and positive in
        // right-to-left ones.
        float dxTitle = mTitleTotalTranslationRangeX * scrollFraction;
        titleView.setTranslationX(isRtl ? dxTitle : -dxTitle);

        // Collapsed sits at mMinPrimaryTitleTranslationY and expanded at that plus the full Y
        // range. During overscroll at top 0 the title also drops by 20% of the excess (40 px past
        // the limit adds 8 px); dxTitle is reused here to hold that vertical amount.
        float dyTitle = mTitleTotalTranslationRangeY * scrollFraction + mMinPrimaryTitleTranslationY;
        int currentTranslationBottom = appBarLayout.getBottom();
        if (dy == 0 && currentTranslationBottom > mMaxAppBarLayoutBottom) {
            dxTitle = 0.2f * (currentTranslationBottom - mMaxAppBarLayoutBottom);
            titleView.setTranslationY(dyTitle + dxTitle);
        } else {
            titleView.setTranslationY(dyTitle);
        }

        // Search pages fade the title: alpha 0 below fraction 0.2, otherwise alpha equals the
        // fraction. Elsewhere the title is hidden only when fully collapsed and the
        // collapsed-title flag is false; with the flag set, visibility is left as it is.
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

    /**
     * Each failed check returns early, leaving every field after it at 0.
     */
    private void getCommonParameters(@NonNull Context context, boolean hasList) {
        Resources resources = context.getResources();

        // The status bar height comes from the platform's own dimen resource; an id of 0 means it
        // was not found.
        final int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId <= 0) {
            Log.w(TAG, "getCommonParameters, status_bar_height not found !!!");
            return;
        }
        mStatusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);

        mToolbarHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        mAppBarHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_expanded_height);
        // The expanded bar must be taller than toolbar plus status bar, or there is no room for
        // the title to travel.
        if (mAppBarHeight <= mToolbarHeight + mStatusBarHeight) {
            Log.w(TAG, "getCommonParameters, Invalid Height of App Bar !!!");
            return;
        }

        mMinPrimaryTitleFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_font_size_dp);
        mMaxPrimaryTitleFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_primary_font_size_dp);
        if (mMinPrimaryTitleFontSize <= 0 || mMaxPrimaryTitleFontSize <= 0 || mMaxPrimaryTitleFontSize < mMinPrimaryTitleFontSize) {
            Log.w(TAG, "getCommonParameters, Invalid font size of title !!!");
            return;
        }

        mMinPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMinPrimaryTitleFontSize);
        mMaxPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMaxPrimaryTitleFontSize);

        mPrimaryTitleWidth = SinkUtils.calculateTitleViewWidth(context);
        // The expanded height allows for two lines plus 6 px when the title would not fit on one
        // line at the largest font.
        if (SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, mMaxPrimaryTitleFontSize) > mPrimaryTitleWidth) {
            mMaxPrimaryTitleHeight = 2 * mMaxPrimaryTitleHeight + 6;
        }

        // Search pages and pages without a list use the same extra-large padding. Subtracting the
        // expanded title padding gives the horizontal travel.
        int padding = 0;
        if (mIsSearchPage) {
            padding = resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else if (hasList) {
            padding = resources.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
        } else {
            padding = resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }
        padding -= resources.getDimensionPixelSize(R.dimen.mfvc_sink_expanded_title_padding);
        mTitleTotalTranslationRangeX = padding;

        mMinPrimaryTitleTranslationY = ((float) mToolbarHeight - mMinPrimaryTitleHeight) / 2;
        mTitleTotalTranslationRangeY = ((float) mAppBarHeight - mStatusBarHeight - mMaxPrimaryTitleHeight) / 2
            - mMinPrimaryTitleTranslationY;

        // These two colours are used only by the pre-M branches of onDependentViewChanged.
        mPrimaryTitleTextColor = resources.getColor(R.color.mfv_common_acb_txt);
        mPrimaryTitleSinkTextColor = resources.getColor(R.color.mfv_common_acb_sink_txt);
    }
}
