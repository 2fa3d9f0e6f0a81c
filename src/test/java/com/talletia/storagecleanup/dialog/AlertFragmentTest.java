/*
 * Shows the details alert over a plain AppCompatActivity and checks that it survives both the back
 * key and a recreate, keeping its title and message.
 */
package com.talletia.storagecleanup.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The alert that the lists show a file's details in. */
@RunWith(RobolectricTestRunner.class)
public class AlertFragmentTest {

    @Test
    public void backLeavesTheAlertOpenAndARotationKeepsItsText() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AlertFragment.show(screen.get(), null, 0, "Junk", 0, "Android/data/a/cache", android.R.string.ok, 0);
        // Idling lets the pending fragment transaction run, which puts the dialog on screen.
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is still showing after back, so back does not cancel this alert.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the recreate, the latest alert is the one rebuilt for the new screen, so its title
        // and message must have been restored.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Android/data/a/cache", shadowOf(alert).getMessage().toString());
        assertEquals("Junk", shadowOf(alert).getTitle().toString());
    }
}
