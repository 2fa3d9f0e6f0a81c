package com.zendalia.ssp.base.core.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * An ImageView that also plays a GIF: setGifImage starts it, showCover holds it on its first
 * frame, showAnimation plays it again. It is drawn at the show dimension, or else at the view's size.
 */
public class GifView extends ImageView {

    /** What shows while a GIF is decoded: COVER, its first frame. Decoding is done at once here. */
    public enum GifImageType {
        COVER
    }

    private static final long FRAME_DELAY = 50;

    private GifDecoder mDecoder;
    private GifImageType mType = GifImageType.COVER;
    private boolean mPause;
    private long mStart;
    private int mShowWidth;
    private int mShowHeight;

    public GifView(Context context) {
        super(context);
    }

    public void setGifImageType(GifImageType type) {
        mType = type;
    }

    public void setShowDimension(int width, int height) {
        mShowWidth = width;
        mShowHeight = height;
    }

    public void setGifImage(byte[] data) {
        GifDecoder decoder = new GifDecoder(data);
        mDecoder = decoder.isValid() ? decoder : null;
        mStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void showCover() {
        mPause = true;
        invalidate();
    }

    public void showAnimation() {
        mPause = false;
        invalidate();
    }

    public void free() {
        mDecoder = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDecoder == null) {
            super.onDraw(canvas);
            return;
        }
        int width = mShowWidth > 0 ? mShowWidth : getWidth();
        int height = mShowHeight > 0 ? mShowHeight : getHeight();
        mDecoder.drawFrame(canvas, mPause ? 0 : SystemClock.uptimeMillis() - mStart, width, height);
        if (!mPause) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
