/*
 * Lays out a row of ad images side by side, one equally weighted view per URL. Each call to
 * setImageList rebuilds the row from scratch. The row height is derived from the screen width,
 * divided among the images and scaled by an aspect ratio.
 */
package com.talletia.storagecleanup.ad.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.anythink.nativead.api.ATNativeImageView;
import com.talletia.storagecleanup.utils.Utils;

import java.util.List;

public class MutiImageView extends LinearLayout {
    int padding;

    public MutiImageView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // The 5dp padding is converted to pixels once here and applied to all four sides of every
        // image.
        padding = Utils.dip2px(context, 5.0f);
    }

    public void setImageList(List<String> urlList, int imgWidth, int imgHeight) {
        // Old children are removed first, so repeated calls replace the row rather than adding to
        // it.
        removeAllViews();
        int size = urlList.size();
        for (String url : urlList) {
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            ATNativeImageView imageView = new ATNativeImageView(getContext());
            imageView.setImage(url);
            imageView.setPadding(padding, padding, padding, padding);

            // Without a valid size the ratio defaults to 600:1024; at 1080px wide with 2 images,
            // 1080*600/2/1024 gives 316px, since integer division truncates.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, widthPixels * 600 / size / 1024);
            if (imgWidth > 0 && imgHeight > 0) {
                // With a 1200x628 image the same row gives 1080*628/2/1200, which is 282px; size
                // is at least 1 inside the loop.
                params.height = widthPixels * imgHeight / size / imgWidth;
            }
            params.weight = 1.0f;
            addView(imageView, params);
        }
    }
}
