/*
 * Base activity for pages with a collapsing ("sinking") app bar whose title text views float over
 * it in the root CoordinatorLayout. onCreate inflates a shared layout, installs a spring behavior
 * on the app bar and starts watching one-handed mode. Subclasses then call initTitleView or
 * initSearchTitleView to add a primary title and optionally a secondary one. Each title gets a
 * title behavior that repositions it as the app bar moves, and updateTitleView rebuilds both with
 * new behaviors. After each title set-up, a delayed pass gives the behaviors the width taken by
 * the toolbar's action menu. One-handed mode, landscape or multi-window collapses the bar and
 * blocks dragging and nested scrolling; leaving all three unblocks it.
 */
package com.talletia.mifavor.androidx.widget.sink;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayoutSpringBehavior;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.androidx.behavior.BaseSinkSingleTitleBehavior;
import com.talletia.mifavor.androidx.behavior.BaseSinkTitleBehavior;
import com.talletia.mifavor.androidx.behavior.PrimaryGroupTitleBehavior;
import com.talletia.mifavor.androidx.behavior.SecondaryGroupTitleBehavior;
import com.talletia.mifavor.utils.SinkUtils;
import com.talletia.mifavor.widget.ActivityCommon;

/**
 * Subclasses get the app bar layout from onCreate and add titles through the protected methods, so
 * every title method must run after super.onCreate; the protected view fields stay null until
 * then.
 */
public class BaseSinkActivity extends AppCompatActivity {
    private static final String TAG = "BS#BaseSinkActivity";
    public static final boolean DEBUG = false;

    protected CoordinatorLayout mRootCoordinatorLy;
    protected AppBarLayout mAppBarLy;
    private CollapsingToolbarLayout mCollapsingToolbarLy;
    protected Toolbar mToolbar;

    protected TextView mPrimaryTitle;
    protected TextView mSecondaryTitle;

    /**
     * Mirrors the last lock state requested through disableSinkingExt; it is set at once even when
     * the lock itself waits for layout, and it lets repeat requests return early.
     */
    private boolean mDisableSinkingStatus = false;

    /**
     * Values returned by getAppBarExpandState; 4 means the bar sits at top 0 but its bottom lies
     * below appbar_height plus the total scroll range.
     */
    public static final int APPBAR_STATE_EXPANDED = 1;
    public static final int APPBAR_STATE_COLLAPSED = 2;
    public static final int APPBAR_STATE_IDLE = 3;
    public static final int APPBAR_STATE_EXPANDED_ACROSS_BOUNDARY = 4;

    /**
     * Helper created in onCreate and given this activity's onCreate and onDestroy calls.
     */
    private ActivityCommon mActivityCommon;

    /**
     * Integer key in Settings.System; 1 means one-handed mode is on, and a missing value is read
     * as -1, which counts as off.
     */
    private static final String STRING_ONEHAND_STATE = "one_handed_state";
    private static final int ONEHAND_STATE_OPEN = 1;
    private static final int ONEHAND_STATE_CLOSE = 0;

    /**
     * Last delayed collapse-and-lock task posted on mAppBarLy, kept so a newer evaluation can
     * cancel it before it runs.
     */
    private Runnable mPendingLockRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base layout goes through super.setContentView so it becomes the window content;
        // initActionBar and initView look up views inside it and must come after it.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base_sink_layout);
        initActionBar();
        initView();

        mActivityCommon = new ActivityCommon(this);
        mActivityCommon.onCreate();

        // Runs last because the first evaluation may lock the app bar, which needs mAppBarLy and
        // the spring behavior set up by initView.
        initOneHandStatusChangeObserver();
    }

    /**
     * Any failure, for example getSupportActionBar returning null, is logged and swallowed, so
     * mToolbar can be set while the action bar is not. The built-in title is hidden because titles
     * are separate floating text views.
     */
    private void initActionBar() {
        try {
            mToolbar = (Toolbar) findViewById(R.id.base_sink_toolbar);
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
        } catch (Exception e){
            Log.e(TAG, "init Action Bar error, e = ", e);
        }
    }

    private void initView() {
        mRootCoordinatorLy = findViewById(R.id.base_sink_root_coordinator_layout);
        mAppBarLy = findViewById(R.id.base_sink_app_bar_layout);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)mAppBarLy.getLayoutParams();
        final Context context = mAppBarLy.getContext();
        // Replaces the behavior declared in the layout; setAppBarAcceptNestedScroll only acts when
        // the behavior is this spring type. The application context is used only if the app bar
        // reports no context.
        layoutParams.setBehavior(new AppBarLayoutSpringBehavior(context == null ? this.getApplicationContext() : context));
        // Writing the params back makes the view pick up the new behavior.
        mAppBarLy.setLayoutParams(layoutParams);
        mCollapsingToolbarLy = findViewById(R.id.base_sink_collapsing_toolbar_layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also unregisters the settings observer registered in initOneHandStatusChangeObserver so
        // it stops calling into this activity.
        mActivityCommon.onDestroy();
        getContentResolver().unregisterContentObserver(mOneHandedStateMonitor);
    }

    /**
     * These overloads all lead to initTitleViewInternal with isTab, isLongTitle and
     * centerCollapsedTitle set to true. A null secondary title means a single-title page, and
     * resource ids are resolved with getString.
     */
    protected void initTitleView(int title) {
        initTitleView(getString(title), null);
    }

    protected void initTitleView(String title) {
        initTitleView(title, null);
    }

    protected void initTitleView(int primTitle, int secTitle) {
        initTitleView(getString(primTitle), getString(secTitle));
    }

    protected void initTitleView(String primTitle, String secTitle) {
        initTitleView(primTitle, secTitle, true, true, true);
    }

    /**
     * Non-search entry; the start margin depends on isTab.
     */
    protected void initTitleView(String primTitle, String secTitle,
                                 boolean isTab, boolean isLongTitle, boolean centerCollapsedTitle) {
        initTitleViewInternal(primTitle, secTitle, isTab, isLongTitle, centerCollapsedTitle, false);
    }

    /**
     * Same as initTitleView but in search mode, which always uses the xlarge start padding
     * whatever isTab is.
     */
    protected void initSearchTitleView(String primTitle, String secTitle,
                                       boolean isTab, boolean isLongTitle, boolean centerCollapsedTitle) {
        initTitleViewInternal(primTitle, secTitle, isTab, isLongTitle, centerCollapsedTitle, true);
    }

    /**
     * Set CollapsingToolbarLayout Flag to 0
     * Set AppbarLayout Height to appbar_height
     * Call setExpanded False
     */
    protected void disableSinking(){
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mCollapsingToolbarLy.getLayoutParams();
        // Zero scroll flags stop the CollapsingToolbarLayout from scrolling with the content, so
        // the bar no longer collapses or expands through scrolling.
        layoutParams.setScrollFlags(0);
        mCollapsingToolbarLy.setLayoutParams(layoutParams);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLy.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.mfvc_appbar_height);

        // The single-argument setExpanded animates when the bar is already laid out.
        mAppBarLy.setExpanded(false);
    }

    /**
     * The first call creates the primary title and picks its behavior. Later calls only change
     * text or add a missing secondary title, so isTab, isLargeTitle, centerCollapsedTitle and
     * isSearch take effect only the first time; updateTitleView rebuilds the behaviors. A null or
     * empty primary title makes the whole call a no-op.
     */
    private void initTitleViewInternal(String primTitle, String secTitle,
                               boolean isTab, boolean isLargeTitle, boolean centerCollapsedTitle, boolean isSearch) {
        if (primTitle == null || primTitle.isEmpty()) {
            Log.w(TAG, "initTitleViewInternal, input primary title is Empty !!!");
            return;
        }
        // One width from SinkUtils is used for both the primary and secondary title views.
        int titleViewWidth = SinkUtils.calculateTitleViewWidth(this);

        // Search pages and non-tab pages use xlarge padding, and only tab pages use the list
        // icon-text padding; for example isSearch true with isTab true still gives xlarge.
        final int titleViewStartMargin;
        if (isSearch) {
            titleViewStartMargin = getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else if (isTab) {
            titleViewStartMargin = getResources().getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
        } else {
            titleViewStartMargin = getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }

        if (mPrimaryTitle == null) {
            mPrimaryTitle = new TextView(this);
            mPrimaryTitle.setId(R.id.base_sink_page_primary_title);
            mPrimaryTitle.setVerticalScrollBarEnabled(false);
            mPrimaryTitle.setText(primTitle);
            mPrimaryTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            CoordinatorLayout.LayoutParams layoutParams =
                    new CoordinatorLayout.LayoutParams(titleViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.setMarginStart(titleViewStartMargin);

            // With no secondary text the page gets a single-title behavior; otherwise the primary
            // uses the group behavior and a secondary view is created or reused.
            if (secTitle == null || secTitle.isEmpty()) {
                BaseSinkSingleTitleBehavior behavior = new BaseSinkSingleTitleBehavior(
                        this, isTab, isLargeTitle, isSearch, primTitle);
                layoutParams.setBehavior(behavior);
                addToRootCoordinatorLy(mPrimaryTitle, layoutParams);
            } else {
                PrimaryGroupTitleBehavior behavior = new PrimaryGroupTitleBehavior(this,
                        isTab, isLargeTitle, centerCollapsedTitle, isSearch, primTitle, secTitle);
                layoutParams.setBehavior(behavior);
                addToRootCoordinatorLy(mPrimaryTitle, layoutParams);
                if (mSecondaryTitle == null) {
                    initSecondaryTitleInternal(secTitle, isTab, centerCollapsedTitle,
                            isSearch, titleViewStartMargin, primTitle, titleViewWidth);
                } else {
                    updateSecondaryTitleInternal(secTitle);
                }
            }
        } else {
            mPrimaryTitle.setText(primTitle);
            // With no new secondary text, a secondary title already added keeps its old text and
            // stays attached.
            if (secTitle == null || secTitle.isEmpty()) {
                // do nothing
            } else {
                if (mSecondaryTitle == null) {
                    initSecondaryTitleInternal(secTitle, isTab, centerCollapsedTitle,
                            isSearch, titleViewStartMargin, primTitle, titleViewWidth);
                } else {
                    updateSecondaryTitleInternal(secTitle);
                }
            }
        }
        // Schedules the delayed measurement of the toolbar's action menu so the title behaviors
        // know how much width the menu takes.
        getMaxCollapsedTitleViewWidth();
    }

    /**
     * Builds and attaches the secondary title once; a second call only logs. Its style, width and
     * start margin match the primary so both line up.
     */
    private void initSecondaryTitleInternal(String secTitle,
                                    boolean isTab, boolean isLargeTitle, boolean isSearch,
                                    int titleViewStartMargin, String primTitle, int titleViewWidth) {
        if (mSecondaryTitle != null) {
            Log.w(TAG, "initSecondaryTitleInternal, mSecondaryTitle is not null !");
            return;
        }
        mSecondaryTitle = new TextView(this);
        mSecondaryTitle.setId(R.id.base_sink_page_secondary_title);
        mSecondaryTitle.setVerticalScrollBarEnabled(false);
        mSecondaryTitle.setText(secTitle);
        mSecondaryTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // On API 23 and later the style resource sets the text appearance; older versions get only
        // the text color from a resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSecondaryTitle.setTextAppearance(R.style.mfvc_appbar_secondary_font);
        } else {
            final int defColor1 = getResources().getColor(R.color.mfv_common_acb_secondary_txt);
            mSecondaryTitle.setTextColor(defColor1);
        }
        // getDimensionPixelSize already turns the dp dimension into whole pixels, so
        // COMPLEX_UNIT_PX avoids scaling it again; for example 14dp at density 3 gives 42 px. This
        // also overrides any size in the text appearance.
        final float secTextSize = getResources().getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);
        mSecondaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, secTextSize);

        CoordinatorLayout.LayoutParams layoutParams =
                new CoordinatorLayout.LayoutParams(titleViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMarginStart(titleViewStartMargin);

        SecondaryGroupTitleBehavior behavior = new SecondaryGroupTitleBehavior(this,
                isTab, isLargeTitle, isSearch, primTitle, secTitle);
        layoutParams.setBehavior(behavior);
        addToRootCoordinatorLy(mSecondaryTitle, layoutParams);
    }

    private void updateSecondaryTitleInternal(String secTitle) {
        if (mSecondaryTitle == null) {
            Log.w(TAG, "updateSecondaryTitleInternal, mSecondaryTitle is null !");
            return;
        }
        mSecondaryTitle.setText(secTitle);
    }

    /**
     * addView throws IllegalStateException when the child already has a parent; that is caught and
     * logged, so a second add of the same view does nothing.
     */
    private void addToRootCoordinatorLy(View child, CoordinatorLayout.LayoutParams params) {
        try {
            mRootCoordinatorLy.addView(child, params);
        } catch (Exception e) {
            Log.e(TAG, "addToRootCoordinatorLy, Exception", e);
        }
    }

    /**
     * Only text changes here and no behavior is rebuilt. Null arguments and titles not created yet
     * are skipped, but an empty string is applied, unlike the init paths, which reject an empty
     * primary title.
     */
    protected void updateTitleText(String primTitle, String secTitle) {
        if (primTitle != null && mPrimaryTitle != null) {
            mPrimaryTitle.setText(primTitle);
        }
        if (secTitle != null && mSecondaryTitle != null) {
            mSecondaryTitle.setText(secTitle);
        }
    }

    /**
     * Moves the bar without animation, then posts a behavior pass so the titles match the new
     * offset right away. Titles that are null or not in the root layout are skipped.
     */
    protected void initPageSinkStatus(boolean isExpand) {
        mAppBarLy.setExpanded(isExpand, false);

        callDependentViewChangedOfTitleView(mPrimaryTitle);
        callDependentViewChangedOfTitleView(mSecondaryTitle);
    }


    // Todo : if tab change, how to re-init
    protected void updateTitleView(String primTitle, String secTitle,
                                 boolean isTab, boolean isLongTitle, boolean centerCollapsedTitle) {
        updateTitleViewInternal(primTitle, secTitle, isTab, isLongTitle, centerCollapsedTitle, false);
    }

    protected void updateSearchTitleView(String primTitle, String secTitle,
                                       boolean isTab, boolean isLongTitle, boolean centerCollapsedTitle) {
        updateTitleViewInternal(primTitle, secTitle, isTab, isLongTitle, centerCollapsedTitle, true);
    }

    /**
     * Detaches both titles and adds them back with new behaviors, calling onDependentViewChanged
     * at once so they fit the current app bar offset. Nothing happens unless initTitleView has
     * already created the primary title.
     */
    private void updateTitleViewInternal(String primTitle, String secTitle,
                                       boolean isTab, boolean isLargeTitle, boolean centerCollapsedTitle, boolean isSearch) {
        if (primTitle == null || primTitle.isEmpty()) {
            Log.w(TAG, "updateTitleViewInternal, input primary title text is Empty !!!");
            return;
        }
        if (mPrimaryTitle == null) {
            Log.w(TAG, "updateTitleViewInternal, primary title is null, has not been initialized !!!");
            return;
        }
        // Removal must come first, or re-adding views that still have a parent would throw inside
        // addToRootCoordinatorLy.
        mRootCoordinatorLy.removeView(mPrimaryTitle);
        if (mSecondaryTitle != null) {
            mRootCoordinatorLy.removeView(mSecondaryTitle);
        }

        int titleViewWidth = SinkUtils.calculateTitleViewWidth(this);
        mPrimaryTitle.setText(primTitle);
        // Removed views keep their layout params, so the width from the first set-up is kept;
        // titleViewWidth only applies when a view has no params yet.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)mPrimaryTitle.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new CoordinatorLayout.LayoutParams(titleViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final int titleViewStartMargin;
        if (isSearch) {
            titleViewStartMargin = getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else if (isTab) {
            titleViewStartMargin = getResources().getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
        } else {
            titleViewStartMargin = getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }
        layoutParams.setMarginStart(titleViewStartMargin);
        // On this path the secondary view is removed above and not re-added; the field stays
        // non-null but the title is detached, and later behavior passes skip it because
        // indexOfChild returns -1.
        if (secTitle == null || secTitle.isEmpty()) {
            BaseSinkSingleTitleBehavior behavior = new BaseSinkSingleTitleBehavior(
                    this, isTab, isLargeTitle, isSearch, primTitle);
            layoutParams.setBehavior(behavior);
            addToRootCoordinatorLy(mPrimaryTitle, layoutParams);
            behavior.onDependentViewChanged(mRootCoordinatorLy, mPrimaryTitle, mAppBarLy);
        } else {
            if (mSecondaryTitle == null) {
                // Creates the secondary view with the same styling as initSecondaryTitleInternal,
                // but the view is added further down together with its new behavior.
                mSecondaryTitle = new TextView(this);
                mSecondaryTitle.setId(R.id.base_sink_page_secondary_title);
                mSecondaryTitle.setVerticalScrollBarEnabled(false);
                mSecondaryTitle.setText(secTitle);
                mSecondaryTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mSecondaryTitle.setTextAppearance(R.style.mfvc_appbar_secondary_font);
                } else {
                    final int defColor1 = getResources().getColor(R.color.mfv_common_acb_secondary_txt);
                    mSecondaryTitle.setTextColor(defColor1);
                }
                final float secTextSize = getResources().getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);
                mSecondaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, secTextSize);
            }
            PrimaryGroupTitleBehavior behavior = new PrimaryGroupTitleBehavior(this,
                    isTab, isLargeTitle, centerCollapsedTitle, isSearch, primTitle, secTitle);
            layoutParams.setBehavior(behavior);
            addToRootCoordinatorLy(mPrimaryTitle, layoutParams);
            behavior.onDependentViewChanged(mRootCoordinatorLy, mPrimaryTitle, mAppBarLy);
            // init secondary title text
            mSecondaryTitle.setText(secTitle);
            // As with the primary, params that survived removal are reused and only the start
            // margin and behavior are replaced.
            CoordinatorLayout.LayoutParams layoutParams2 = (CoordinatorLayout.LayoutParams)mSecondaryTitle.getLayoutParams();
            if (layoutParams2 == null) {
                layoutParams2 = new CoordinatorLayout.LayoutParams(titleViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams2.setMarginStart(titleViewStartMargin);
            SecondaryGroupTitleBehavior behavior2 = new SecondaryGroupTitleBehavior(this,
                    isTab, centerCollapsedTitle, isSearch, primTitle, secTitle);
            layoutParams2.setBehavior(behavior2);
            addToRootCoordinatorLy(mSecondaryTitle, layoutParams2);
            behavior2.onDependentViewChanged(mRootCoordinatorLy, mSecondaryTitle, mAppBarLy);
        }
        getMaxCollapsedTitleViewWidth();
    }

    /**
     * Locks or unlocks the app bar. Locking installs a drag callback that refuses touch drags and
     * turns off nested scrolling on the spring behavior. Unlocking clears the callback, which
     * restores default dragging, and turns nested scrolling back on. A request equal to the
     * current state returns at once. If the bar has not been laid out, the change waits for the
     * next global layout.
     */
    protected void disableSinkingExt(boolean disableSinking){
        Log.d(TAG, "disableSinkingExt in:disable= " + disableSinking);
        if(disableSinking == mDisableSinkingStatus) {
            return;
        }

        if(disableSinking){
            mDisableSinkingStatus = true;

            // change behavior of CoordinatorLayout.mAppBarLy
            // return result of canDrag()
            if(ViewCompat.isLaidOut(mAppBarLy)) {
                setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return false;
                    }
                });
                setAppBarAcceptNestedScroll(false);
            }else{
                mAppBarLy.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself before acting so it runs only once;
                                // removeGlobalOnLayoutListener is the name for the same call
                                // before API 16.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    mAppBarLy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    mAppBarLy.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

                                setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
                                    @Override
                                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                                        return false;
                                    }
                                });
                                setAppBarAcceptNestedScroll(false);
                            }
                        });
            }

        }else{
            mDisableSinkingStatus = false;

            // change behavior of CoordinatorLayout.mAppBarLy
            // return result of canDrag()
            if(ViewCompat.isLaidOut(mAppBarLy)) {
                setAppBarDragCallback(null);
                setAppBarAcceptNestedScroll(true);
            }else{
                mAppBarLy.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    mAppBarLy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    mAppBarLy.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

                                setAppBarDragCallback(null);
                                setAppBarAcceptNestedScroll(true);
                            }
                        });
            }
        }
    }

    /**
     * Does nothing, apart from a log line, unless the app bar's behavior is an
     * AppBarLayout.Behavior; null clears a callback set earlier.
     */
    private void setAppBarDragCallback(@Nullable AppBarLayout.Behavior.DragCallback dragCallback){
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLy.getLayoutParams();
        if (params == null) {
            Log.w(TAG, "setAppBarDragCallback, params is null !!!");
            return;
        }
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior == null || !(behavior instanceof AppBarLayout.Behavior)) {
            Log.w(TAG, "setAppBarDragCallback, behavior is null or not AppBarLayout.Behavior !!!");
            return;
        }
        ((AppBarLayout.Behavior)behavior).setDragCallback(dragCallback);
    }

    /**
     * Only the spring behavior installed in initView supports this switch, and any other behavior
     * is left as it is with a log line.
     */
    private void setAppBarAcceptNestedScroll(boolean accept){
        Log.d(TAG, "setAppBarAcceptNestedScroll: accept="+accept);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLy.getLayoutParams();
        if (params == null) {
            Log.w(TAG, "setAppBarAcceptNestedScroll, params is null !!!");
            return;
        }
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior == null || !(behavior instanceof AppBarLayoutSpringBehavior)) {
            Log.w(TAG, "setAppBarAcceptNestedScroll, behavior is null or not AppBarLayoutSpringBehavior !!!");
            return;
        }
        ((AppBarLayoutSpringBehavior)behavior).setAcceptNestedScroll(accept);
    }

    /**
     * Asks a title's behavior to reposition it against the app bar. The attachment check runs now
     * and the work is posted so it runs after pending layout, and params and behavior are checked
     * again inside the task.
     */
    private void callDependentViewChangedOfTitleView(final TextView titleView) {
        if (titleView == null) {
            Log.w(TAG, "callDependentViewChangedOfTitleView, titleView is null !!!");
            return;
        }
        int titleIndex = mRootCoordinatorLy.indexOfChild(titleView);
        if (titleIndex < 0) {
            Log.w(TAG, "callDependentViewChangedOfTitleView, titleIndex < 0 !!!");
            return;
        }
        titleView.post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup.LayoutParams viewParams = titleView.getLayoutParams();
                if (viewParams == null || !(viewParams instanceof CoordinatorLayout.LayoutParams)) {
                    Log.w(TAG, "callDependentViewChangedOfTitleView, params is null or not CoordinatorLayout.LayoutParams !!!");
                    return;
                }
                final CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams)viewParams).getBehavior();
                if (behavior != null) {
                    behavior.onDependentViewChanged(mRootCoordinatorLy, titleView, mAppBarLy);
                } else {
                    Log.w(TAG, "callDependentViewChangedOfTitleView, behavior is null!!!");
                }
            }
        });
    }

    /**
     * After a fixed 100 ms it looks for the first ActionMenuView among the toolbar's direct
     * children and hands it on. If there is none, the titles keep their current width decrement.
     */
    private void getMaxCollapsedTitleViewWidth() {
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int count = mToolbar.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = mToolbar.getChildAt(i);
                    if (child != null && child instanceof ActionMenuView) {
                        updateWidthDecrementOfTitleView(child);
                        return;
                    }
                }
            }
        }, 100);
    }

    /**
     * The decrement is the toolbar's end padding plus the menu width; for example 16 px of padding
     * and a 144 px menu give 160 px, and both titles get the same value. If the menu has no layout
     * yet, the sum is taken after its next layout.
     */
    private void updateWidthDecrementOfTitleView(final View actionMenuView) {
        if (ViewCompat.isLaidOut(actionMenuView)) {
            final int endPadding = mToolbar.getPaddingEnd();
            final int actionMenuViewRightSpace = actionMenuView.getWidth();
            final int widthDecrement = endPadding + actionMenuViewRightSpace;
            updateWidthDecrementOfTitleViewInternal(mPrimaryTitle, widthDecrement);
            updateWidthDecrementOfTitleViewInternal(mSecondaryTitle, widthDecrement);
        } else {
            actionMenuView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                actionMenuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                actionMenuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            final int endPadding = mToolbar.getPaddingEnd();
                            final int actionMenuViewRightSpace = actionMenuView.getWidth();
                            final int widthDecrement = endPadding + actionMenuViewRightSpace;
                            updateWidthDecrementOfTitleViewInternal(mPrimaryTitle, widthDecrement);
                            updateWidthDecrementOfTitleViewInternal(mSecondaryTitle, widthDecrement);
                        }
                    });
        }
    }

    /**
     * Only BaseSinkTitleBehavior types accept the decrement. The behavior stores it and then runs
     * a dependency pass so the collapsed title is laid out with it right away.
     */
    private void updateWidthDecrementOfTitleViewInternal(final TextView titleView, final int widthDecrement) {
        if (titleView == null) {
            Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, titleView is null !!!");
            return;
        }
        int titleIndex = mRootCoordinatorLy.indexOfChild(titleView);
        if (titleIndex < 0) {
            Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, titleIndex < 0 !!!");
            return;
        }
        titleView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams viewParams = titleView.getLayoutParams();
                if (viewParams == null || !(viewParams instanceof CoordinatorLayout.LayoutParams)) {
                    Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, params is null or not CoordinatorLayout.LayoutParams !!!");
                    return;
                }
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams)viewParams).getBehavior();
                if (behavior == null || !(behavior instanceof BaseSinkTitleBehavior)) {
                    Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, behavior is null or not BaseSinkTitleBehavior4 !!!");
                    return;
                }
                ((BaseSinkTitleBehavior)behavior).setCollapsedTitleWidthDecrement(widthDecrement);
                behavior.onDependentViewChanged(mRootCoordinatorLy, titleView, mAppBarLy);
            }
        });
    }

    /**
     * The color is a packed color int as setTextColor expects, not a resource id. It is set on the
     * view and stored in the behavior, then a dependency pass re-applies it for the current
     * offset.
     */
    protected void updatePrimaryTitleTextColor(int color) {
        if (mPrimaryTitle != null) {
            mPrimaryTitle.setTextColor(color);
            Log.d(TAG, "updatePrimaryTitleTextColor. color = " + color);
        }
        if (mPrimaryTitle == null) {
            return;
        }
        CoordinatorLayout.LayoutParams viewParams = (CoordinatorLayout.LayoutParams) mPrimaryTitle.getLayoutParams();
        if (viewParams == null || !(viewParams instanceof CoordinatorLayout.LayoutParams)) {
            Log.d(TAG, "updatePrimaryTitleTextColor, params is null or not CoordinatorLayout.LayoutParams!");
            return;
        }
        CoordinatorLayout.Behavior behavior = viewParams.getBehavior();
        if (behavior == null || !(behavior instanceof BaseSinkTitleBehavior)) {
            Log.d(TAG, "updatePrimaryTitleTextColor, behavior is null or not BaseSinkTitleBehavior!");
            return;
        }
        ((BaseSinkTitleBehavior)behavior).setPrimaryTitleTextColor(color);
        behavior.onDependentViewChanged(mRootCoordinatorLy, mPrimaryTitle, mAppBarLy);
    }

    /**
     *
     * @return true if fully expand.
     * Why condition = (getTop() == 0)<br/>
     * Because if user is expanding, the top of the AppbarLayout from negative to 0.<br/>
     * So only getTop() == 0 means the AppBarLayout is full expand!/
     */
    public boolean isAppBarLyFullyExpanded(){
        // A spring over-pull also leaves the top at 0, so this returns true for both state 1 and
        // state 4 of getAppBarExpandState.
        return  mAppBarLy.getTop() == 0;
    }

    /**
     * @return expand state
     */
    public int getAppBarExpandState() {
        // Example with a 300 px scroll range and a 168 px appbar_height: top 0 and bottom 500
        // exceeds 468 and gives 4; top 0 and bottom 468 gives 1; top -300 gives 2; top -120 gives
        // 3. With a scroll range of 0 and top 0, the expanded checks win.
        int appBarTopPos = mAppBarLy.getTop();
        int scrollRange = mAppBarLy.getTotalScrollRange();
        if(appBarTopPos == 0) {
            int appBarHeight = getResources().getDimensionPixelSize(R.dimen.mfvc_appbar_height);
            int appBarBottomPos = mAppBarLy.getBottom();
            if (appBarBottomPos > (appBarHeight + scrollRange)) {
                return APPBAR_STATE_EXPANDED_ACROSS_BOUNDARY;   // 4
            } else {
                return APPBAR_STATE_EXPANDED; // 1
            }
        } else if (Math.abs(appBarTopPos) == scrollRange){
            return APPBAR_STATE_COLLAPSED;  // 2
        } else {
            return APPBAR_STATE_IDLE; // 3
        }
    }

    public boolean getDisableSinkingStatus(){
        return mDisableSinkingStatus;
    }

    /**
     * Evaluates the current modes once, then listens for changes to the one-handed setting; the
     * true flag also reports changes to descendant URIs of that setting.
     */
    private void initOneHandStatusChangeObserver() {

        JudgeTheSystemModeThenUpdateSinkState();
        getContentResolver().registerContentObserver(Settings.System.getUriFor(STRING_ONEHAND_STATE),
                true, mOneHandedStateMonitor);
    }
    /**
     * The Handler is made when the activity is constructed and uses that thread's looper, so
     * onChange runs there and can touch views.
     */
    private ContentObserver mOneHandedStateMonitor = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            JudgeTheSystemModeThenUpdateSinkState();

        }
    };

    private void JudgeTheSystemModeThenUpdateSinkState() {
        // Each call re-reads all three conditions from scratch, so whatever event triggered it,
        // the result reflects the current combined state.
        int currentOneHandState = Settings.System.getInt(getContentResolver(), STRING_ONEHAND_STATE, -1);
        boolean isLandscape = SinkUtils.isLandscape(getResources());
        boolean multiWindowMode = false;
        // Multi-window is only queried on API 24 and later; older versions always count it as off.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            multiWindowMode = isInMultiWindowMode();
        }

        // Any one of one-handed mode, landscape or multi-window forces the page collapsed and
        // locked. The lock is posted 100 ms later while the unlock runs at once; a lock that is
        // still pending is cancelled first.
        mAppBarLy.removeCallbacks(mPendingLockRunnable);
        if (ONEHAND_STATE_OPEN == currentOneHandState || isLandscape || multiWindowMode) {
            mPendingLockRunnable = new Runnable() {
                @Override
                public void run() {
                    // Collapses without animation before locking, so the locked bar always rests
                    // in the collapsed position.
                    initPageSinkStatus(false);
                    disableSinkingExt(true);
                }
            };
            mAppBarLy.postDelayed(mPendingLockRunnable, 100);

        } else {
            // Unlocking does not expand the bar; it only restores dragging and nested scrolling
            // from wherever the bar rests.
            disableSinkingExt(false);
        }
    }

    /**
     * Runs only for configuration changes this activity handles itself, and re-checks orientation
     * so that turning to landscape locks the bar and turning back unlocks it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JudgeTheSystemModeThenUpdateSinkState();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        JudgeTheSystemModeThenUpdateSinkState();
    }
}
