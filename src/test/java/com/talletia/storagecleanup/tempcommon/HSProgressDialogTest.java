/*
 * Checks that HSProgressDialog, shown in horizontal style, displays its message and its bar's max
 * and progress in the standard android.R ids.
 */
package com.talletia.storagecleanup.tempcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application is configured, so the app's own startup code stays out of this dialog check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HSProgressDialogTest {

    @Test
    public void deleteProgressShowsMessageAndProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HSProgressDialog dialog = new HSProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(4);
        // The message and progress are set after show, so the check covers updates made while the
        // dialog is visible.
        dialog.show();
        dialog.setMessage("Deleting a.mp4");
        dialog.setProgress(3);

        assertTrue(dialog.isShowing());
        assertEquals("Deleting a.mp4", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ProgressBar bar = dialog.findViewById(android.R.id.progress);
        // The max of 4 and progress of 3 set on the dialog reach the ProgressBar unchanged.
        assertEquals(4, bar.getMax());
        assertEquals(3, bar.getProgress());
    }
}
