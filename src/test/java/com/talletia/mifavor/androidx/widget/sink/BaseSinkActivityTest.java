/*
 * Robolectric tests of BaseSinkActivity through a small subclass that sets both titles. One test
 * checks the titles' text, visibility and vertical order, and that updateTitleText changes them.
 * The other drives multi-window changes by hand and checks getDisableSinkingStatus after the main
 * looper's delayed work runs.
 */
package com.talletia.mifavor.androidx.widget.sink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.talletia.extres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseSinkActivityTest {

    public static class TitledActivity extends BaseSinkActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate because views inflated before setTheme would
            // not use it.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            initTitleView("Settings", "Cleanup");
        }
    }

    @Test
    public void sinkPageShowsItsTitlesAndUpdatesThem() {
        // The activity is taken to resumed and visible, so its views are attached to a window and
        // laid out before they are measured.
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().visible().get();
        TextView primary = activity.findViewById(R.id.base_sink_page_primary_title);
        TextView secondary = activity.findViewById(R.id.base_sink_page_secondary_title);
        assertEquals("Settings", primary.getText().toString());
        assertEquals("Cleanup", secondary.getText().toString());
        assertTrue(primary.isShown() && secondary.isShown() && primary.getHeight() > 0);
        // The expanded bar holds the primary title with the secondary one right under it.
        assertTrue(primary.getY() > 0 && secondary.getY() >= primary.getY() + primary.getHeight());

        // The same TextView references are checked afterwards, so the update must change the
        // existing views, not replace them.
        activity.updateTitleText("About", "Version");
        assertEquals("About", primary.getText().toString());
        assertEquals("Version", secondary.getText().toString());
    }

    @Test
    public void leavingMultiWindowBeforeTheDelayedLockLeavesThePageUnlocked() {
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().visible().get();
        ShadowActivity shadow = shadowOf(activity);
        // The shadow's mode is set before each callback because the callback is called directly.
        // This keeps isInMultiWindowMode in step with what the callback is told.
        shadow.setInMultiWindowMode(true);
        activity.onMultiWindowModeChanged(true, activity.getResources().getConfiguration());
        // Idling 200 ms passes the 100 ms delay, so the lock has had its chance to apply before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.getDisableSinkingStatus());
        shadow.setInMultiWindowMode(false);
        activity.onMultiWindowModeChanged(false, activity.getResources().getConfiguration());
        assertFalse(activity.getDisableSinkingStatus());

        // in and out again within the 100 ms the lock waits
        shadow.setInMultiWindowMode(true);
        activity.onMultiWindowModeChanged(true, activity.getResources().getConfiguration());
        shadow.setInMultiWindowMode(false);
        activity.onMultiWindowModeChanged(false, activity.getResources().getConfiguration());
        // Leaving before the delay ran, then idling past it, checks that the pending lock does not
        // fire afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(activity.getDisableSinkingStatus());
    }
}
