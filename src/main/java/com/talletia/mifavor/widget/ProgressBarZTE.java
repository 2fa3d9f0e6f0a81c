/*
 * Adds no behavior to the framework ProgressBar; only the (Context, AttributeSet) constructor used
 * by layout inflation exists.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The library's ProgressBar, inflated from layouts.
 */
public class ProgressBarZTE extends ProgressBar {

    public ProgressBarZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
