package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Stand-in for TopOn (AnyThink) SDK: an ImageView that shows the image at a URL, fetched off the main thread. */
public class ATNativeImageView extends ImageView {

    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(final String url) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> setImageBitmap(bitmap));
            } catch (Exception e) {
                // no image: the view stays empty
            }
        }).start();
    }
}
