package com.talletia.mifavor.widget;

import android.content.Context;

/**
 * The library's alert dialog: the framework one, built through {@link Builder}.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
