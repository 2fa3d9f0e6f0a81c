package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The library's Button, inflated from layouts.
 */
public class ButtonZTE extends Button {

    public ButtonZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
