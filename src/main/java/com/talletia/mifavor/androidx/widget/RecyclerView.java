package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's list: an androidx RecyclerView whose overscroll can spring.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With the spring on, a pull past either end stretches the list and it springs back on
     * release (the platform's overscroll); with it off, the list stops hard at its ends.
     */
    public void setUseSpring(boolean useSpring) {
        setOverScrollMode(useSpring ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }
}
