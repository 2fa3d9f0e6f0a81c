/*
 * Covers the unused-apps screen and its grouping. The first part runs without usage access: the
 * prompt shows, and its don't-remind checkbox stops it on the next launch. The second part grants
 * usage access, then checks that installed apps fall into idle-time groups with their sizes and
 * that tapping a row starts an uninstall. A second test calls groupChild directly to pin the group
 * bounds and the summed sizes. The config gives a tall screen and adds the shadows it names.
 */
package com.talletia.storagecleanup.notusedapp;

import static com.talletia.storagecleanup.Runner.find;
import static com.talletia.storagecleanup.Runner.install;
import static com.talletia.storagecleanup.Runner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.Runner;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.tempcommon.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp", shadows = {Runner.UidStorageStats.class, Runner.DataVolume.class})
public class NotUsedAppsJobTest {
    // One day in milliseconds, the unit for the idle times below.
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Test
    public void promptsForUsageAccessThenGroupsAppsByIdleTimeAndUninstalls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ((Map<?, ?>) ReflectionHelpers.getField(GlobalSettings.getInstance(), "mCache")).clear();
        // Without usage access: the prompt, and "don't remind" keeps it away next time.
        ActivityController<NotUsedAppsActivity> screen = Robolectric.buildActivity(NotUsedAppsActivity.class).setup();
        // The prompt is the latest dialog just after setup. The AppCompat cast reaches its
        // checkbox and buttons.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((CheckBox) prompt.findViewById(R.id.checkbox)).setChecked(true);
        // The negative button is pressed with don't-remind checked. Idling runs the click's work
        // before the activity is torn down.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        // Clearing the dialog record means a null result below can only come from the second
        // launch showing nothing.
        ShadowDialog.reset();
        Robolectric.buildActivity(NotUsedAppsActivity.class).setup().pause().stop().destroy();
        assertNull(ShadowDialog.getLatestDialog());

        long now = System.currentTimeMillis();
        // Three apps are given idle times of 10 days, 100 days and one day. Their sizes come back
        // later in the row summaries.
        install("com.example.idle", "Idle", 10 * DAY, 30_000_000L, now);
        install("com.example.old", "Old", 100 * DAY, 70_000_000L, now);
        install("com.example.fresh", "Fresh", DAY, 5_000_000L, now);
        // Called after the installs, so the screen's next load works from a package list that
        // includes them.
        InstalledPackages.getInstance().resetPackages();
        // Usage access on: the app-op allowed, as the system's settings page leaves it.
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // The op is allowed for this app's own uid and package, then noted once.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        appOps.noteOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());

        // A new activity is built after the grant, and waitFor polls until its background load
        // shows the row for Old.
        screen = Robolectric.buildActivity(NotUsedAppsActivity.class).setup();
        ViewGroup list = screen.get().findViewById(R.id.recycler_view_common_expand);
        waitFor(() -> find(list, "Old") != null);
        // Group titles come from this array. The order by vertical position must be groups[0],
        // Idle, groups[5], Old, so each app sits under its own group header.
        String[] groups = context.getResources().getStringArray(R.array.not_used_app_frquencies);
        // 10 days idle: 1 to 2 weeks; 100 days: 3 to 6 months; a day: not listed.
        assertTrue(row(list, groups[0]).getY() < row(list, "Idle").getY());
        assertTrue(row(list, "Idle").getY() < row(list, groups[5]).getY());
        assertTrue(row(list, groups[5]).getY() < row(list, "Old").getY());
        // Each summary shows the app's size through byteConverse2GMK, the same formatter used here
        // for the expected text.
        assertEquals(StringUtils.byteConverse2GMK(30_000_000L), summary(list, "Idle"));
        assertEquals(StringUtils.byteConverse2GMK(70_000_000L), summary(list, "Old"));
        // Fresh has been idle only a day, so it gets no row at all.
        assertNull(find(list, "Fresh"));

        // Tapping Old's row starts ACTION_DELETE with a package URI naming that app.
        row(list, "Old").performClick();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.old", uninstall.getDataString());
    }

    @Test
    public void idleTimeGroupsTakeTheirLowerBoundAndSumTheirSizes() {
        // Eight groups, g0 to g7, indexed the way groupChild places children.
        List<NotUsedAppsGroup<NotUsedAppsChild>> groups = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            groups.add(new NotUsedAppsGroup<>("g" + i));
        }
        // a week or less: no group; 14 days: 2 to 3 weeks; 30 and 59 days: 1 to 2 months; 360 days: over a year
        long[] idle = {7 * DAY, 7 * DAY + 1, 14 * DAY, 30 * DAY - 1, 30 * DAY, 59 * DAY, 360 * DAY};
        NotUsedAppsRepository repository = new NotUsedAppsRepository();
        for (long time : idle) {
            NotUsedAppsChild child = new NotUsedAppsChild();
            // The raw size is the whole days idle, so a group's size shows which children it
            // summed. For g3 that is 30 + 59 = 89, while 30 days minus 1 ms counts as 29 in g2.
            child.setRawSize(time / DAY);
            repository.groupChild(time, groups, child);
        }
        int[] counts = new int[8];
        for (int i = 0; i < 8; i++) {
            counts[i] = groups.get(i).getChildCount();
        }
        // The counts per group are g0 through g3 at 1, 1, 1, 2, none for g4 to g6, and one for g7
        // from 360 days.
        assertArrayEquals(new int[]{1, 1, 1, 2, 0, 0, 0, 1}, counts);
        assertEquals(30 + 59, groups.get(3).getRawSize());
    }

    // Climbs from the view showing the text up through its parents to the list's direct child, so
    // positions and clicks apply to the whole row.
    private static View row(ViewGroup list, String text) {
        View row = find(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    // Reads the child summary text inside the row found by its title.
    private static String summary(ViewGroup list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.tv_summary_child_expand_list)).getText().toString();
    }
}
