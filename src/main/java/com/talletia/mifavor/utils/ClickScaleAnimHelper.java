/*
 * Gives a view press feedback: on touch down it shrinks the view over 200 ms with a ValueAnimator,
 * and on release, cancel or real finger movement it springs the scale back to its value before the
 * press. The owner forwards touch events to dispatchTouchEvent, which tracks movement and calls
 * doClickScaleAnim. That method builds the shrink animator or the spring lazily through the two
 * init methods and discards each after use. The scale captured at press time, mBeforeAnimScale, is
 * both the shrink's starting point and the spring's target.
 */
package com.talletia.mifavor.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.extres.R;

public class ClickScaleAnimHelper {

    protected static final boolean DEBUG = false;
    private static final String TAG = "ClickScaleAnimHelper";


    /**
     * Shrink factor used unless a constructor supplies another or the size-based rule recomputes
     * it on a press.
     */
    private static final float DEFAULT_SCALE_MIN = 0.96f;

    /**
     * When true, each press replaces mMinScaleSize with a value derived from the view's measured
     * size.
     */
    private boolean mCalculateScaleByWidthHeight = false;

    private View mView;
    private String mViewTag;
    private Context mContext;
    private float mMinScaleSize = DEFAULT_SCALE_MIN;

    private float mBeforeAnimScale = 1f;

    private ValueAnimator mBigToSmallValueAnimator = null;
    private SpringAnimation mSmallToBigSpringAnimation = null;
    /**
     * True only between a press that actually started the shrink and the next release; the release
     * path checks it, so a press that was ignored produces no spring.
     */
    private Boolean mIsScaleBigToSmall = false;


    public ClickScaleAnimHelper(View view, String tag) {
        this(view, tag, false);
    }

    /**
     * The given minimum stays in force because this constructor always passes false for the
     * size-based rule.
     */
    public ClickScaleAnimHelper(View view, String tag, float minIndependentScale) {
        this(view, tag, false);
        mMinScaleSize = minIndependentScale;
    }

    /**
     * Making the view clickable lets it consume ACTION_DOWN and keep receiving the rest of the
     * gesture.
     */
    public ClickScaleAnimHelper(View view, String tag, boolean calculateScaleByWidthHeight) {
        this.mView = view;
        this.mContext = view.getContext();
        this.mViewTag = tag;
        this.mView.setClickable(true);
        mCalculateScaleByWidthHeight = calculateScaleByWidthHeight;
    }


    /**
     * Movement in raw screen pixels accumulated since the last ACTION_DOWN; any nonzero total on a
     * move releases the press animation as an up would.
     */
    private float mTotalMovedX;
    private float mTotalMovedY;
    private float mLastTouchX;
    private float mLastTouchY;

    /**
     * Must receive every event of the gesture starting with ACTION_DOWN, since the movement totals
     * reset only there. Example: down at (100, 200) then a move to (100, 203) adds 3 to
     * mTotalMovedY, so the view springs back while the finger is still down.
     */
    public void dispatchTouchEvent(final MotionEvent event) {
        boolean shouldNotAnim = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getRawX();
                mLastTouchY = event.getRawY();
                mTotalMovedX = 0;
                mTotalMovedY = 0;
                doClickScaleAnim(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mTotalMovedX += Math.abs(event.getRawX() - mLastTouchX);
                    mTotalMovedY += Math.abs(event.getRawY() - mLastTouchY);
                    // a move without any accumulated movement keeps the pressed state
                    shouldNotAnim = mTotalMovedX == 0 && mTotalMovedY == 0;
                }

                // Updating the last position before the early return keeps each move's delta
                // relative to the previous event.
                mLastTouchX = event.getRawX();
                mLastTouchY = event.getRawY();

                if (shouldNotAnim) {
                    return;
                }
                doClickScaleAnim(false);
            default:
                break;
        }
    }


    private void doClickScaleAnim(final boolean isDownAction) {
        if (isDownAction) {
            boolean shouldReturn = false;
            // A press arriving while the shrink or the spring is still running is dropped;
            // mIsScaleBigToSmall then stays false, so the matching release does nothing either.
            if (mBigToSmallValueAnimator != null && mBigToSmallValueAnimator.isRunning()) {
                shouldReturn = true;
            } else if (mSmallToBigSpringAnimation != null && mSmallToBigSpringAnimation.isRunning()) {
                shouldReturn = true;
            }
            if (shouldReturn) {
                return;
            }
            mIsScaleBigToSmall = true;
            initBigToSmallValueAnimatorIfNeed();
            if (mBigToSmallValueAnimator != null) {
                mBigToSmallValueAnimator.start();
            }
            // Discarding the spring makes the next release build a fresh one aimed at the new
            // baseline.
            if (mSmallToBigSpringAnimation != null) {
                mSmallToBigSpringAnimation.cancel();
                mSmallToBigSpringAnimation = null;
            }
        } else {
            // Cancelling leaves the view at whatever partial scale it reached, and the spring
            // starts from there. The animator is set to null so the next press builds a new one.
            if (mBigToSmallValueAnimator != null && mIsScaleBigToSmall) {
                mBigToSmallValueAnimator.cancel();
                mBigToSmallValueAnimator = null;
                initSmallToBigSpringAnimationIfNeed();
                if (mSmallToBigSpringAnimation != null) {
                    mSmallToBigSpringAnimation.start();
                }
            }
            mIsScaleBigToSmall = false;
        }
    }


    /**
     * Reads the current scaleX as the press baseline on every call, even when the animator already
     * exists.
     */
    private void initBigToSmallValueAnimatorIfNeed() {
        int measuredWidth = mView.getMeasuredWidth();
        int measuredHeight = mView.getMeasuredHeight();
        mBeforeAnimScale = mView.getScaleX();
        if (mCalculateScaleByWidthHeight && measuredWidth != 0 && measuredHeight != 0) {
            measuredWidth = Utils.px2dp(mContext, measuredWidth);
            measuredHeight = Utils.px2dp(mContext, measuredHeight);
            // minimum scale derived from the view diagonal in dp, clamped to [0.9, 0.97]
            mMinScaleSize = (float)(Math.sqrt(measuredWidth * measuredWidth + measuredHeight * measuredHeight) / 44 + 87.88) / 100f;
            mMinScaleSize = Math.max(mMinScaleSize, 0.9f);
            mMinScaleSize = Math.min(mMinScaleSize, 0.97f);
        }

        if (mBigToSmallValueAnimator == null) {
            mBigToSmallValueAnimator = ValueAnimator.ofFloat(0, 1);
            mBigToSmallValueAnimator.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                    R.interpolator.easy_ease));
            mBigToSmallValueAnimator.setDuration(200);
            mBigToSmallValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    float pro = (float) animation.getAnimatedValue();
                    // pro runs from 0 to 1, so the scale goes from mBeforeAnimScale down to
                    // mBeforeAnimScale * mMinScaleSize; with baseline 1 and minimum 0.96, pro 0.5
                    // gives 0.98.
                    float curScale = mBeforeAnimScale * (1 - pro * (1 - mMinScaleSize));
                    mView.setScaleX(curScale);
                    mView.setScaleY(curScale);
                }
            });
        }
    }

    private void initSmallToBigSpringAnimationIfNeed() {
        if (mSmallToBigSpringAnimation == null) {
            // The spring drives scaleX only; its listener copies each value to scaleY so both axes
            // stay equal. The target of 1 given here is replaced below.
            mSmallToBigSpringAnimation = new SpringAnimation(mView, SpringAnimation.SCALE_X, 1f);
            mSmallToBigSpringAnimation.getSpring().setStiffness(300f);
            mSmallToBigSpringAnimation.getSpring().setDampingRatio(0.72f);
            mSmallToBigSpringAnimation.setStartVelocity(0f);
            mSmallToBigSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(final DynamicAnimation animation, final float value, final float velocity) {
                    mView.setScaleY(value);
                }
            });
        }
        // Set on every call so the spring returns to the baseline of the latest press rather than
        // to 1.
        mSmallToBigSpringAnimation.getSpring().setFinalPosition(mBeforeAnimScale);
    }
}
