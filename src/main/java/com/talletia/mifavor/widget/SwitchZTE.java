package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The library's Switch, inflated from layouts.
 */
public class SwitchZTE extends Switch {

    public SwitchZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
