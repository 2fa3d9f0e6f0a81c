/*
 * Provides shrink-on-press, spring-on-release scale feedback as a View.OnTouchListener, logging
 * each step with the view's id. onTouch reacts only to down, up and cancel, passing each to
 * doClickScaleAnim, which lazily builds a 200 ms shrink ValueAnimator or a spring through the two
 * init methods and discards each after use. Finger movement during a press does not release it;
 * the view returns only on up or cancel. mBeforeAnimScale, captured at press time, is both the
 * shrink's starting scale and the spring's target.
 */
package com.talletia.mifavor.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.extres.R;

public class ClickScaleAnimHelperListener implements View.OnTouchListener {

    private static final String TAG = "ClickScaleAnimHelperPls";


    /**
     * Shrink factor kept unless a constructor passes another or the size-based rule recomputes it.
     */
    private static final float DEFAULT_SCALE_MIN = 0.96f;

    private boolean mCalculateScaleByWidthHeight = false;

    private View mView;
    /**
     * Read once at construction and used only as a prefix in log messages.
     */
    private int mViewId;
    private Context mContext;
    private float mMinScaleSize = DEFAULT_SCALE_MIN;

    private float mBeforeAnimScale = 1f;

    private ValueAnimator mBigToSmallValueAnimator = null;
    private SpringAnimation mSmallToBigSpringAnimation = null;
    /**
     * Set when a press starts the shrink and cleared on release; a release with it false starts no
     * spring.
     */
    private Boolean mIsScaleBigToSmall = false;

    public ClickScaleAnimHelperListener(View view) {
        this(view, false);
    }

    /**
     * The minimum given here holds because the delegated constructor always disables the
     * size-based rule.
     */
    public ClickScaleAnimHelperListener(View view, float minIndependentScale) {
        this(view, false);
        mMinScaleSize = minIndependentScale;
    }

    public ClickScaleAnimHelperListener(View view, boolean calculateScaleByWidthHeight) {
        this.mView = view;
        this.mContext = view.getContext();
        this.mViewId = view.getId();
        // A clickable view consumes ACTION_DOWN, so it goes on receiving the up or cancel that
        // ends the press.
        this.mView.setClickable(true);
        mCalculateScaleByWidthHeight = calculateScaleByWidthHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        Log.d(TAG, mViewId + ", onTouch action = " + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                doClickScaleAnim(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doClickScaleAnim(false);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Press and release must alternate for the spring to run: a release only acts when a shrink
     * was started by the preceding press.
     */
    private void doClickScaleAnim(final boolean isDownAction) {
        Log.d(TAG, mViewId + ", doClickScaleAnim isBigToSmall=" + isDownAction + ", mIsScaleBigToSmall=" + mIsScaleBigToSmall);
        if (isDownAction) {
            boolean shouldReturn = false;
            // A press during either running animation is dropped and logged, leaving
            // mIsScaleBigToSmall false so the following release is ignored.
            if (mBigToSmallValueAnimator != null && mBigToSmallValueAnimator.isRunning()) {
                shouldReturn = true;
            } else if (mSmallToBigSpringAnimation != null && mSmallToBigSpringAnimation.isRunning()) {
                shouldReturn = true;
            }
            if (shouldReturn) {
                Log.d(TAG, mViewId + ", doClickScaleAnim click too fast return, isBigToSmall=" + isDownAction + " mIsScaleBigToSmall=" + mIsScaleBigToSmall);
                return;
            }
            mIsScaleBigToSmall = true;
            initBigToSmallValueAnimatorIfNeed();
            if (mBigToSmallValueAnimator != null) {
                Log.d(TAG, mViewId + ", Big To Small Value Animator start.");
                mBigToSmallValueAnimator.start();
            }
            // The spring is discarded so the next release creates one aimed at the newly captured
            // baseline.
            if (mSmallToBigSpringAnimation != null) {
                mSmallToBigSpringAnimation.cancel();
                mSmallToBigSpringAnimation = null;
            }
        } else {
            // Cancelling freezes the shrink at its current partial scale, which becomes the
            // spring's starting value; nulling the animator forces a new one on the next press.
            if (mBigToSmallValueAnimator != null && mIsScaleBigToSmall) {
                mBigToSmallValueAnimator.cancel();
                mBigToSmallValueAnimator = null;
                initSmallToBigSpringAnimationIfNeed();
                if (mSmallToBigSpringAnimation != null) {
                    Log.d(TAG, mViewId + ", Small To Big Spring Animator start.");
                    mSmallToBigSpringAnimation.start();
                }
            }
            mIsScaleBigToSmall = false;
        }
    }


    /**
     * Captures the current scaleX as the baseline on every press, whether or not the animator is
     * reused.
     */
    private void initBigToSmallValueAnimatorIfNeed() {
        int measuredWidth = mView.getMeasuredWidth();
        int measuredHeight = mView.getMeasuredHeight();
        mBeforeAnimScale = mView.getScaleX();
        if (mCalculateScaleByWidthHeight && measuredWidth != 0 && measuredHeight != 0) {
            // Converted to dp so the formula below gives the same factor for a given physical size
            // on any screen density.
            int widthDp = Utils.px2dp(mContext, measuredWidth);
            int heightDp = Utils.px2dp(mContext, measuredHeight);
            // minimum scale derived from the view diagonal in dp, clamped to [0.9, 0.97]
            mMinScaleSize = (float) (Math.sqrt(widthDp * widthDp + heightDp * heightDp) / 44 + 87.88) / 100f;
            mMinScaleSize = Math.max(mMinScaleSize, 0.9f);
            mMinScaleSize = Math.min(mMinScaleSize, 0.97f);
        }
        Log.d(TAG, mViewId + ", initBigToSmallValueAnimatorIfNeed, mMinScaleSize = " + mMinScaleSize
                + ", mCalculateScaleByWidthHeight = " + mCalculateScaleByWidthHeight
                + ", measuredWidth = " + measuredWidth + ", measuredHeight = " + measuredHeight
                + ", mBeforeAnimScale = " + mBeforeAnimScale);

        if (mBigToSmallValueAnimator == null) {
            mBigToSmallValueAnimator = ValueAnimator.ofFloat(0, 1);
            mBigToSmallValueAnimator.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                    R.interpolator.easy_ease));
            mBigToSmallValueAnimator.setDuration(200);
            mBigToSmallValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    float pro = (float) animation.getAnimatedValue();
                    // With pro from 0 to 1 the scale falls linearly in pro from the baseline to
                    // baseline * mMinScaleSize; baseline 1.0 and minimum 0.9 at pro 0.5 give 0.95.
                    float curScale = mBeforeAnimScale * (1 - pro * (1 - mMinScaleSize));
                    Log.d(TAG, mViewId + ", BigToSmall onAnimationUpdate curScale = " + curScale
                            + ", pro = " + pro + ", mMinScaleSize = " + mMinScaleSize);
                    mView.setScaleX(curScale);
                    mView.setScaleY(curScale);
                }
            });
        }
    }

    private void initSmallToBigSpringAnimationIfNeed() {
        if (mSmallToBigSpringAnimation == null) {
            // Only scaleX is animated by the spring; the update listener mirrors each value onto
            // scaleY.
            mSmallToBigSpringAnimation = new SpringAnimation(mView, SpringAnimation.SCALE_X, 1f);
            mSmallToBigSpringAnimation.getSpring().setStiffness(300f);
            mSmallToBigSpringAnimation.getSpring().setDampingRatio(0.72f);
            mSmallToBigSpringAnimation.setStartVelocity(0f);
            mSmallToBigSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(final DynamicAnimation animation, final float value, final float velocity) {
                    Log.d(TAG, mViewId + ", SmallToBig onAnimationUpdate value=" + value);
                    mView.setScaleY(value);
                }
            });
        }
        // Reapplied on each call so the spring settles at the latest press baseline instead of the
        // constructor's 1.
        mSmallToBigSpringAnimation.getSpring().setFinalPosition(mBeforeAnimScale);
    }
}
