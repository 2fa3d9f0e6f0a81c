/*
 * Checks with Robolectric that a dialog from this package's AlertDialog.Builder, given a positive
 * and a negative button, runs the positive listener once with BUTTON_POSITIVE when that button is
 * clicked and is no longer showing afterwards.
 */
package com.talletia.mifavor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogTest {

    @Test
    public void positiveButtonRunsItsListenerAndCloses() {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        android.app.AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage("Delete 2 files?")
                .setPositiveButton(android.R.string.ok, (d, which) -> clicks.add(which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted, such as the dismissal, before the
        // asserts read the state.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry means the listener ran once, with the which value of the positive
        // button.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
    }
}
