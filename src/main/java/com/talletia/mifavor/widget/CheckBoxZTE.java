/*
 * Adds no behavior; its only constructor is the (Context, AttributeSet) one that layout inflation
 * calls.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The library's CheckBox, inflated from layouts.
 */
public class CheckBoxZTE extends CheckBox {

    public CheckBoxZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
