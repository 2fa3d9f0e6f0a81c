/*
 * The animator writes an angle from 0 to 360 each second into mAngle and invalidates, and draw()
 * reads that angle with the current bounds, so nothing turns until start() runs. Tint, alpha and
 * color filter all land on the one Paint.
 */
package com.talletia.mifavor.widget;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate progress: a three-quarter ring that turns once a second while running, in the
 * tint it is given (black by default).
 */
public class ProgressDrawable extends Drawable implements Animatable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
    private float mAngle;

    public ProgressDrawable() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Stroke is a tenth of the shorter side, at least 2 px: 48x48 bounds give 4.8, and the arc
        // box shrinks to 38.4 square.
        float stroke = Math.max(2f, Math.min(b.width(), b.height()) / 10f);
        mPaint.setStrokeWidth(stroke);
        mArc.set(b);
        mArc.inset(stroke, stroke);
        // At angle 0 the arc starts at 12 o'clock and sweeps 270 degrees clockwise, leaving a
        // quarter gap that turns with mAngle.
        canvas.drawArc(mArc, mAngle - 90f, 270f, false, mPaint);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        // Takes the color for the drawable's current state; a null tint resets to opaque black.
        mPaint.setColor(tint == null ? 0xff000000 : tint.getColorForState(getState(), tint.getDefaultColor()));
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Guarded so a second start() keeps the turn going instead of restarting it from 0.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        // Cancel leaves mAngle at its last value, so the ring stays where it stopped.
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
