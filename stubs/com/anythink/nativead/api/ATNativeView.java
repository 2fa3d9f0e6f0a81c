package com.anythink.nativead.api;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for TopOn (AnyThink) SDK: the container an app shows a native ad in. */
public class ATNativeView extends ATNativeAdView {

    public ATNativeView(Context context) {
        super(context);
    }

    public ATNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ATNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
