package com.talletia.mifavor.widget;

import android.content.Context;

/**
 * The library's progress dialog, determinate (STYLE_HORIZONTAL) or indeterminate.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
