/*
 * Draws a square ring gauge: a full-circle outer track and, over it, an inner arc whose sweep
 * follows a progress value. Colours, stroke widths and text settings are read from styled
 * attributes in the constructor and set on three paints. Callers can later replace a flat colour
 * with a gradient, given either as two colours or as a ready shader. setProgress turns a value
 * into an angle against the maximum and invalidates, and onDraw then paints the track first and
 * the arc on top; startAnim drives that same method from a value animator. Shaders built from
 * colours are cached in fields and dropped on resize or when new colours are set.
 */
package com.talletia.storagecleanup.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Scroller;

import com.talletia.storagecleanup.R;

/*
* 环形进度视图：外层为整圆，内层按进度绘制圆弧
* */
public class RingProgressView extends View {
    private static final String TAG = "RingView";
    private static final int DEFAULT_SIZE = 100;
    private static final int OUTER_ARC_START_ANGLE = 0;
    private static final int OUTER_ARC_END_ANGLE = 360;
    // 起始角度：270
    private static final int INNER_ARC_START_ANGLE = 270;

    private Paint mInnerArcPaint, mOuterArcPaint, mTextPaint;
    private Shader mOuterShader, mInnerShader;
    private Scroller mScoller;
    private int mWidth, mHeight;
    private int mInnerArcColor, mOuterArcColor, mCenterTextColor, mCenterTextSize, mInnerStrokeWidth, mOuterStrokeWidth;
    private boolean mOuterGradientEnable = false, mInnerGradientEnable = false;
    private String mTitleText, mSummaryText;
    private int[] mInnerGradientColors;
    private int[] mOuterGradientColors;
    private float mCurProgress;
    private int mMaxProgress;
    private float mCurAngle;


    public RingProgressView(Context context) {
        this(context, null, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // Attributes are read by index position: 0 text colour, 1 text size, 2 and 3 inner colour
        // and stroke, 4 and 5 outer colour and stroke; the stroke and text-size defaults are given
        // in sp and converted to pixels.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingProgressViewStyle);
        mInnerArcColor = typedArray.getColor(2, Color.parseColor("#5A97FF"));
        mInnerStrokeWidth = typedArray.getDimensionPixelSize(3, sp2px(8));
        mOuterArcColor = typedArray.getColor(4, Color.parseColor("#FABB3C"));
        mOuterStrokeWidth = typedArray.getDimensionPixelSize(5, sp2px(8));
        mCenterTextColor = typedArray.getColor(0, Color.BLACK);
        mCenterTextSize = typedArray.getDimensionPixelSize(1, sp2px(20));
        typedArray.recycle();
        setupPaint();
    }

    private void setupPaint() {
        mInnerArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerArcPaint.setColor(mInnerArcColor);
        mInnerArcPaint.setStyle(Paint.Style.STROKE);
        mInnerArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mInnerArcPaint.setStrokeWidth(mInnerStrokeWidth);

        mOuterArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterArcPaint.setColor(mOuterArcColor);
        mOuterArcPaint.setStyle(Paint.Style.STROKE);
        mOuterArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mOuterArcPaint.setStrokeWidth(mOuterStrokeWidth);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mCenterTextSize);
        mTextPaint.setColor(mCenterTextColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only shaders built from colours are dropped, so they are rebuilt at the new size on the
        // next draw; a shader passed in directly leaves its colours array null and is kept as
        // given.
        if (mInnerGradientColors != null) {
            mInnerShader = null;
        }
        if (mOuterGradientColors != null) {
            mOuterShader = null;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The 100 sp default stays for any mode other than EXACTLY, so wrap_content and AT_MOST
        // limits neither shrink nor grow it.
        mWidth = sp2px(DEFAULT_SIZE);
        mHeight = sp2px(DEFAULT_SIZE);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        }

        // The side of the square is the smaller dimension, e.g. EXACTLY 300 by 200 px gives 200 by
        // 200; the drawing code relies on mWidth equalling mHeight to get a round ring.
        int realSize = Math.min(mWidth, mHeight);
        mWidth = mHeight = realSize;
        setMeasuredDimension(realSize, realSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOuterArc(canvas);
        drawInnerArc(canvas);
    }

    /**
     * 绘制外层圆弧
     * @param canvas
     */
    private void drawOuterArc(Canvas canvas) {
        // Insetting the oval by half the stroke keeps the stroke inside the view: with an 8 px
        // stroke on a 200 px view the oval spans 4 to 196.
        final float controlOffset = mOuterStrokeWidth / 2f;
        final RectF outerLeftRect = new RectF(controlOffset, controlOffset, mWidth - controlOffset, mHeight - controlOffset);
        // The sweep gradient is built lazily and centred on the view, so its colours run around
        // the ring; it is kept until onSizeChanged or a new colour pair clears it.
        if (mOuterGradientEnable && mOuterShader == null && mOuterGradientColors != null) {
            mOuterShader = new SweepGradient(mWidth / 2f, mHeight / 2f, mOuterGradientColors, null);
        }
        if (mOuterGradientEnable && mOuterShader != null) {
            mOuterArcPaint.setShader(mOuterShader);
        }
        // A sweep of 360 from angle 0 closes the circle, so the outer ring is always drawn whole
        // whatever the progress.
        canvas.drawArc(outerLeftRect, OUTER_ARC_START_ANGLE, OUTER_ARC_END_ANGLE, false, mOuterArcPaint);
    }

    /**
     * 绘制内层圆弧
     * @param canvas
     */
    private void drawInnerArc(Canvas canvas) {
        // This uses the same half-stroke inset as the outer ring but with the inner width, so a
        // thicker inner stroke sits further in.
        final float controlOffset = mInnerStrokeWidth / 2f;
        final RectF innserLeftRect = new RectF(controlOffset, controlOffset, mWidth - controlOffset, mHeight - controlOffset);
        // The latest of a shader passed in directly or two colours is used. The colour gradient is
        // built on draw from the size at that time, then cached until the colours or size change.
        if (mInnerGradientEnable) {
            if (mInnerShader != null) {
                mInnerArcPaint.setShader(mInnerShader);
            } else if (mInnerGradientColors != null) {
                Shader shader = new LinearGradient(controlOffset, controlOffset, mWidth - controlOffset, mHeight - controlOffset,
                        mInnerGradientColors, null, Shader.TileMode.CLAMP);
                this.mInnerShader = shader;
                mInnerArcPaint.setShader(shader);
            }
        }
        // Canvas angles run clockwise from three o'clock, so 270 starts the arc at twelve o'clock
        // and a positive mCurAngle grows it clockwise.
        canvas.drawArc(innserLeftRect, INNER_ARC_START_ANGLE, mCurAngle, false, mInnerArcPaint);
    }

    private int sp2px(int sp) {
        // The int cast truncates the result to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Clearing the shader makes drawOuterArc build a sweep gradient from the new pair on the next
     * draw; the view is not invalidated here.
     */
    public void enableOuterGradient(int start, int end) {
        this.mOuterGradientEnable = true;
        this.mOuterGradientColors = new int[]{start, end};
        this.mOuterShader = null;
    }

    /**
     * Nulling the colour pair marks this shader as supplied, so onSizeChanged will not discard it.
     */
    public void enableOuterGradient(Shader shader) {
        this.mOuterGradientEnable = true;
        this.mOuterShader = shader;
        this.mOuterGradientColors = null;
    }

    /**
     * A new pair replaces any earlier inner shader, and the linear gradient is created on the next
     * draw.
     */
    public void enableInnerGradient(int start, int end) {
        this.mInnerGradientEnable = true;
        this.mInnerGradientColors = new int[2];
        mInnerGradientColors[0] = start;
        mInnerGradientColors[1] = end;
        this.mInnerShader = null;
    }

    public void enableInnerGradient(Shader shader) {
        this.mInnerGradientEnable = true;
        this.mInnerShader = shader;
        this.mInnerGradientColors = null;
    }

    public void setMaxProgress(int maxProgress) {
        this.mMaxProgress = maxProgress;
    }

    public void setTitle(String text) {
        this.mTitleText = text;
    }

    public void setSummary(String text) {
        this.mSummaryText = text;
    }

    public float getProgress() {
        return mCurProgress;
    }

    public void setProgress(float progress) {
        this.mCurProgress = progress;
        // The angle is the share of the maximum times 360: with a maximum of 100, a progress of 25
        // gives 90 degrees, a quarter ring. setMaxProgress must hold a nonzero value before this
        // is called, and a value above the maximum sweeps past a full turn.
        this.mCurAngle = ((progress * 360) / mMaxProgress) * 1.0f;
        invalidate();
    }

    public void startAnim(double progress) {
        // Each run animates from 0 up to the target over 1400 ms and sends every frame through
        // setProgress, so the ring always refills from empty rather than from its current value.
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float)progress);
        animator.setDuration(1400);
        animator.addUpdateListener(animation -> setProgress((float)animation.getAnimatedValue()));
        animator.start();
    }
}
