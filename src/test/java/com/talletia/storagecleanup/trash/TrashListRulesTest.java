/*
 * Exercises TrashCleanupViewModel and GroupExpandableListAdapter on hand-built TrashHolder
 * contents. It checks the group order and totals, one row per package, the group checkbox, and
 * white-listing an item out of both the shown groups and the scan cached by ClearDBHelper.
 * handleScanFinished delivers through the main looper, so each check idles it or polls before
 * reading the LiveData value.
 */
package com.talletia.storagecleanup.trash;

import static com.talletia.storagecleanup.Runner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.sdk.cleanup.core.module.clean.TrashHolder;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.provider.clear.ClearDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrashListRulesTest {

    @Test
    public void groupsTotalTheirItemsAndAnAppCacheRowHoldsItsOwnItems() throws Exception {
        TrashHolder holder = new TrashHolder();
        holder.addRubbish("a", entity(TrashEntity.INDEX_SOFTWARE_CACHE, "/a/cache/1", 300, "com.a", "Cache"));
        holder.addRubbish("a2", entity(TrashEntity.INDEX_SOFTWARE_CACHE, "/a/files/images/2", 100, "com.a", "Image"));
        holder.addRubbish("b", entity(TrashEntity.INDEX_SOFTWARE_CACHE, "/b/cache/1", 200, "com.b", "Cache"));
        holder.addRubbish("Log", entity(TrashEntity.INDEX_SYSTEM_RUBBISH, TestHost.file("x.log", 50).getPath(), 50, "", "Log"));
        // The log and leftover paths are real files made by TestHost; the other paths don't exist.
        holder.addRubbish("Cache", entity(TrashEntity.INDEX_UNINSTALL_RETAIL, TestHost.file("gone/1", 70).getPath(), 70, "com.gone", "Cache"));
        holder.addRubbish("apk", entity(TrashEntity.INDEX_APK, "/x.apk", 1000, "", "InstallationPackage"));
        TrashCleanupViewModel viewModel = new TrashCleanupViewModel();

        // The groups are delivered through the main looper, so it is idled before getValue is
        // read.
        viewModel.handleScanFinished(holder);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<GroupInfo> groups = viewModel.getGroupInfo().getValue();
        List<Integer> types = new ArrayList<>();
        List<Long> totals = new ArrayList<>();
        for (GroupInfo group : groups) {
            types.add(group.getType());
            totals.add(group.getTotalSize());
        }
        // Groups come out as system, app cache, uninstalled leftovers, then APKs, whatever order
        // the items were added in.
        assertEquals(Arrays.asList(1, 0, 4, 2), types);
        // The app cache total is 300 + 100 + 200 = 600, covering both packages.
        assertEquals(Arrays.asList(50L, 600L, 70L, 1000L), totals);
        GroupInfo appCache = groups.get(1);
        // The package rows aren't in a fixed order, so package a's row is picked by its user data.
        ChildInfo packageA = appCache.getChildren().get(0).getUserData().equals("com.a")
                ? appCache.getChildren().get(0) : appCache.getChildren().get(1);
        // Package a's row totals its own two items: 300 + 100 = 400.
        assertEquals(400, packageA.getTotalSize());

        // Each package row shows its own items only, and the group's box selects them all.
        Context context = RuntimeEnvironment.getApplication();
        // The adapter is given a callback that does nothing, so only its views and data are
        // checked.
        GroupExpandableListAdapter adapter = new GroupExpandableListAdapter(context, checked -> { });
        adapter.setData(groups);
        FrameLayout parent = new FrameLayout(context);
        // The app cache child view is itself an ExpandableListView holding one group, the
        // package's own items.
        ExpandableListView row = (ExpandableListView) adapter.getChildView(1, 0, false, null, parent);
        assertEquals(1, row.getExpandableListAdapter().getGroupCount());
        View groupRow = adapter.getGroupView(1, true, null, parent);
        ((CheckBox) groupRow.findViewById(R.id.checkbox)).performClick();
        // All entities were created checked, so one click on the group box leaves every item in
        // both packages unchecked.
        for (ChildInfo child : appCache.getChildren()) {
            for (GrandChildInfo item : child.getGrandChildren()) {
                assertFalse(item.isChecked());
            }
        }
    }

    @Test
    public void whiteListedAppCacheItemLeavesTheListAndTheCachedScan() throws Exception {
        File a = TestHost.file("Android/data/com.a/cache/1", 300);
        File b = TestHost.file("Android/data/com.b/cache/1", 200);
        TrashHolder holder = new TrashHolder();
        holder.addRubbish("a", entity(TrashEntity.INDEX_SOFTWARE_CACHE, a.getPath(), 300, "com.a", "Cache"));
        holder.addRubbish("b", entity(TrashEntity.INDEX_SOFTWARE_CACHE, b.getPath(), 200, "com.b", "Cache"));
        // The scan is stored through ClearDBHelper and read back, so the view model works on the
        // cached copy.
        ClearDBHelper.cacheTrashes(holder);
        TrashCleanupViewModel viewModel = new TrashCleanupViewModel();

        // Two packages whose items share a description stay apart in the cache.
        viewModel.handleScanFinished(ClearDBHelper.getTrashHolder());
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<GroupInfo> groups = viewModel.getGroupInfo().getValue();
        GroupInfo appCache = groups.get(0);
        // Both items are described "Cache", yet the cached scan keeps them as two package rows.
        assertEquals(2, appCache.getChildren().size());

        ChildInfo packageA = appCache.getChildren().get(0).getUserData().equals("com.a")
                ? appCache.getChildren().get(0) : appCache.getChildren().get(1);
        viewModel.addTrashEntryToWhiteList((TrashEntity) packageA.getGrandChildren().get(0).getUserData());
        // Polls up to 100 times, about five seconds, idling the main looper each time, until a new
        // list replaces the one read above.
        for (int i = 0; i < 100 && viewModel.getGroupInfo().getValue() == groups; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotSame(groups, viewModel.getGroupInfo().getValue());
        // The GroupInfo object read before the change is itself updated: only package b is left
        // and the total drops to its 200.
        assertEquals(1, appCache.getChildren().size());
        assertEquals("com.b", appCache.getChildren().get(0).getUserData());
        assertEquals(200, appCache.getTotalSize());
        // The white-listed package is also gone from the cached scan, keyed by package.
        assertEquals(new HashSet<>(Collections.singletonList("com.b")),
                ClearDBHelper.getTrashHolder().getInstallRubbishesByPackage().keySet());
    }

    @Test
    public void whiteListedSystemItemTakesTheSizeItShowedOffItsGroup() throws Exception {
        // the log has grown since the scan measured it
        TrashEntity log = entity(TrashEntity.INDEX_SYSTEM_RUBBISH, TestHost.file("grown.log", 50).getPath(), 40, "", "Log");
        TrashHolder holder = new TrashHolder();
        holder.addRubbish("Log", log);
        holder.addRubbish("Temp", entity(TrashEntity.INDEX_SYSTEM_RUBBISH, TestHost.file("upload.tmp", 700).getPath(), 700, "", "Temp"));
        TrashCleanupViewModel viewModel = new TrashCleanupViewModel();
        viewModel.handleScanFinished(holder);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<GroupInfo> groups = viewModel.getGroupInfo().getValue();
        GroupInfo system = groups.get(0);
        // The group total adds the recorded sizes, 40 + 700, not the 50 bytes on disk.
        assertEquals(750, system.getTotalSize());

        viewModel.addTrashEntryToWhiteList(log);
        waitFor(() -> viewModel.getGroupInfo().getValue() != groups);

        assertEquals(1, system.getChildren().size());
        // Only the temp item is left, so the group total is its 700.
        assertEquals(700, system.getTotalSize());
    }

    /**
     * Builds an entity that starts checked, with an empty string in the slot between size and
     * package.
     */
    private static TrashEntity entity(int type, String path, long size, String pkg, String description) {
        return new TrashEntity(type, path, true, size, "", pkg, description);
    }
}
