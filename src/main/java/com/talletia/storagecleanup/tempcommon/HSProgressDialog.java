/*
 * Progress dialog whose indeterminate indicator is a ProgressDrawable tinted with the black_54
 * color resource. The single-argument constructor passes theme 0 to the two-argument one.
 */
package com.talletia.storagecleanup.tempcommon;

import android.content.Context;

import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;
import com.talletia.storagecleanup.R;

public class HSProgressDialog extends ProgressDialog {

    public HSProgressDialog(Context context) {
        this(context, 0);
    }

    public HSProgressDialog(Context context, int theme) {
        super(context, theme);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(context.getResources().getColor(R.color.black_54));
        setIndeterminateDrawable(progressDrawable);
    }

}
