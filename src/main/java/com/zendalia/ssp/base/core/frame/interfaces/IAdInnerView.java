/*
 * Declares the view that renders an SSP ad and paints the parts drawn over it. renderAdView takes
 * the Ad and showView displays it. The draw methods paint the labels, logo, progress, close,
 * click, shake and slide marks onto a canvas given by the caller. setOnDrawListener and reDraw tie
 * those calls to the view's own drawing.
 */
package com.zendalia.ssp.base.core.frame.interfaces;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.View;

import com.zendalia.ssp.base.core.frame.listeners.AdInnerViewOnDrawListener;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;

/** The view an SSP ad draws in: its creative, and the marks, buttons and close area over it. */
public interface IAdInnerView {

    void setOnDrawListener(AdInnerViewOnDrawListener onDrawListener);

    boolean renderAdView(Ad ad);

    boolean showView();

    /**
     * Every draw method but drawAdLogo takes a text with its size, margin and padding, and each of
     * those hands back a RectF.
     */
    RectF drawText(Canvas canvas, String text, int textSize, int margin, int padding, int gravity, boolean hasBG);

    RectF drawText(Canvas canvas, String text, int textSize, int margin, int padding, int gravity, boolean hasBG,
            boolean hideMargin);

    void drawAdLogo(Canvas canvas, float scale);

    RectF drawAdProccess(Canvas canvas, String text, int textSize, int margin, int padding, int gravity, int progress);

    RectF drawInsertClose(Canvas canvas, String text, int textSize, int margin, int padding, int gravity);

    RectF drawAdClick(Canvas canvas, String text, int textSize, int margin, int padding, boolean spen);

    RectF drawAdShake(Canvas canvas, String text, int textSize, int margin, int padding, boolean spen, int width,
            int height);

    RectF drawAdSlide(Canvas canvas, String text, int textSize, int margin, int padding, boolean spen, int width,
            int height);

    void recycleView();

    void setPrepareListen(MediaPlayer.OnPreparedListener prepareListen);

    long[] getErrImpTiem();

    void reDraw();

    View getView();
}
