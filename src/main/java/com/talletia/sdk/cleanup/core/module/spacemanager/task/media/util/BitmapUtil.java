package com.talletia.sdk.cleanup.core.module.spacemanager.task.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.talletia.sdk.cleanup.core.module.spacemanager.ImageSimilarInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image fingerprints for the similar-photo scan: a difference hash, one bit per cell of a 9 x 8
 * grid of mean brightness, set when a cell is brighter than its right neighbour. Alike images
 * differ in few bits whatever their size or compression.
 */
public class BitmapUtil {
    private static final int GRID_WIDTH = 9;
    private static final int GRID_HEIGHT = 8;
    /**
     * Decoded images are scaled down to about this size before sampling.
     */
    private static final int SAMPLE_SIZE = 64;
    /**
     * Fingerprints differing in at most this many of their 64 bits count as similar.
     */
    private static final int MAX_DISTANCE = 10;

    public static ImageSimilarInfo createFinger(Uri uri, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int scale = 1;
        while (Math.min(options.outWidth, options.outHeight) / (scale * 2) >= SAMPLE_SIZE) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double[] cells = new double[GRID_WIDTH * GRID_HEIGHT];
        for (int row = 0; row < GRID_HEIGHT; row++) {
            for (int col = 0; col < GRID_WIDTH; col++) {
                int x0 = col * width / GRID_WIDTH;
                int x1 = Math.max(x0 + 1, (col + 1) * width / GRID_WIDTH);
                int y0 = row * height / GRID_HEIGHT;
                int y1 = Math.max(y0 + 1, (row + 1) * height / GRID_HEIGHT);
                double sum = 0;
                for (int y = y0; y < y1 && y < height; y++) {
                    for (int x = x0; x < x1 && x < width; x++) {
                        int pixel = bitmap.getPixel(x, y);
                        sum += 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
                    }
                }
                cells[row * GRID_WIDTH + col] = sum / ((x1 - x0) * (y1 - y0));
            }
        }
        bitmap.recycle();
        long finger = 0;
        for (int row = 0; row < GRID_HEIGHT; row++) {
            for (int col = 0; col < GRID_WIDTH - 1; col++) {
                finger <<= 1;
                if (cells[row * GRID_WIDTH + col] > cells[row * GRID_WIDTH + col + 1]) {
                    finger |= 1;
                }
            }
        }
        return new ImageSimilarInfo(uri, finger);
    }

    public static boolean hasSimilar(ImageSimilarInfo first, ImageSimilarInfo second) {
        return Long.bitCount(first.getFinger() ^ second.getFinger()) <= MAX_DISTANCE;
    }
}
