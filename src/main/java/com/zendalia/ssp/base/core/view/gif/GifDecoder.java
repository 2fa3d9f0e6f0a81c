package com.zendalia.ssp.base.core.view.gif;

import android.graphics.Canvas;
import android.graphics.Movie;

/** Decodes a GIF and draws the frame of a given time (android.graphics.Movie does the decoding). */
public class GifDecoder {

    private final Movie mMovie;

    public GifDecoder(byte[] data) {
        mMovie = Movie.decodeByteArray(data, 0, data.length);
    }

    /** False when the data is no GIF. */
    public boolean isValid() {
        return mMovie != null && mMovie.width() > 0 && mMovie.height() > 0;
    }

    /** Draws the frame shown at time ms after the start (the GIF loops), scaled to width x height. */
    public void drawFrame(Canvas canvas, long time, int width, int height) {
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? (int) (time % duration) : 0);
        canvas.save();
        canvas.scale((float) width / mMovie.width(), (float) height / mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
    }
}
