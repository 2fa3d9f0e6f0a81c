package com.zendalia.ssp.base.core.view;

import android.content.Context;
import android.widget.VideoView;

/** A VideoView that fills the whole area it is given, as an ad's video does, whatever its aspect. */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
