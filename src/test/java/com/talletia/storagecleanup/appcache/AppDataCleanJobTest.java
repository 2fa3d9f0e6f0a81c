/*
 * Checks that the app-data screen, opened from the main screen, lists only installed third-party
 * apps, and that tapping a row opens the system app-info page for that package. The apps are added
 * through the shadow package manager before the main screen starts. The rows are reached by laying
 * the list out by hand and sending raw touch events.
 */
package com.talletia.storagecleanup.appcache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.Runner;
import com.talletia.storagecleanup.mainui.StorageCleanMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppDataCleanJobTest {

    @Test
    public void listsTheThirdPartyAppsAndATapOpensAppInfo() throws Exception {
        install("com.example.maps", "Maps", 0);
        install("com.example.notes", "Notes", 0);
        // FLAG_SYSTEM marks the one app that must stay off the list.
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        ActivityController<StorageCleanMainActivity> main = Robolectric.buildActivity(StorageCleanMainActivity.class).setup();
        main.get().findViewById(R.id.app_cache_file).performClick();
        AppDataActivity screen = Robolectric.buildActivity(AppDataActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // Waits for at least two rows; the exact count of two checked below then shows the system
        // app is not among them.
        Runner.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        // Measured unbounded and then laid out over 1000 by 2000 pixels, the list creates its row
        // views, which getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        View notes = list.getChildAt(1);
        assertEquals("Notes", ((TextView) notes.findViewById(R.id.title)).getText().toString());

        // Sent as touch events through the list rather than performClick, so the tap takes the
        // path a finger's tap takes.
        tap(list, notes);
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.notes", info.getDataString());
    }

    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        // getX and getY are relative to the list, so a point one pixel in from the row's top-left
        // corner lands inside that row.
        float x = row.getX() + 1;
        float y = row.getY() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event comes 50 ms after DOWN, well short of a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Unlike Runner.install, this sets no uid, usage stats or sizes; only the label and flags
     * matter here.
     */
    private static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
