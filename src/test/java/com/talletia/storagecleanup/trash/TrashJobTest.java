/*
 * Runs the junk flow from the app's start. Files are created through TestHost, then the main
 * screen's scan total is read. On the junk screen the checks cover the group summaries, a partial
 * clean, the uninstalled-app prompt and white-listing a cache entry. A final rescan from the main
 * screen shows the white-listed item staying off the junk screen. Results arrive in the
 * background, so each step waits with waitFor or settle before reading the views.
 */
package com.talletia.storagecleanup.trash;

import static com.talletia.storagecleanup.Runner.find;
import static com.talletia.storagecleanup.Runner.settle;
import static com.talletia.storagecleanup.Runner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.mainui.StorageCleanMainActivity;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.tempcommon.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Junk files from the start: the main screen's scan, the junk screen's list, clean and white list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TrashJobTest {

    @Test
    public void scanListsTheJunkCleanDeletesTheSelectionAndTheWhiteListHolds() throws Exception {
        // Seven items: two app caches, a log and a temp file of this app, an empty folder, an APK
        // and a leftover of an app that isn't installed.
        File whatsapp = TestHost.file("Android/data/com.whatsapp/cache/media.bin", 3000);
        File chrome = TestHost.file("Android/data/com.android.chrome/cache/page.bin", 2000);
        File log = TestHost.file("Android/data/com.talletia.storagecleanup/files/debug.log", 500);
        File temp = TestHost.file("Android/data/com.talletia.storagecleanup/files/upload.tmp", 700);
        File empty = TestHost.folder("Documents/old");
        File apk = TestHost.apk("Download/app.apk");
        File leftover = TestHost.file("Android/data/com.example.gone/files/data.bin", 400);
        // Fixed sizes add up to 6,600 bytes; the folder's and the APK's lengths are taken from the
        // files because they aren't set here.
        long all = 3000 + 2000 + 500 + 700 + empty.length() + apk.length() + 400;
        Context context = TestHost.startSdk();
        // a first start: no scan yet
        GlobalSettings.getInstance().setLastFineTrashScanTimestamps(0);

        ActivityController<StorageCleanMainActivity> main = Robolectric.buildActivity(StorageCleanMainActivity.class).setup();
        TextView trashSummary = main.get().findViewById(R.id.trash).findViewById(R.id.summary);
        // The main screen's summary has to show exactly the formatted total of every created item.
        waitFor(() -> StringUtils.byteConverse2GMK(all).equals(trashSummary.getText().toString()));
        settle(1);

        ActivityController<?> junk = open(main);
        ExpandableListView list = junk.get().findViewById(R.id.recycler_view_common_expand);
        // Four groups are expected, and each is expanded so its rows exist for the lookups below.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        for (int i = 0; i < 4; i++) {
            list.expandGroup(i);
        }
        settle(1);
        TextView scanSize = junk.get().findViewById(R.id.scan_size);
        TextView unit = junk.get().findViewById(R.id.size_unit);
        assertEquals(StringUtils.byteConverse2GMK(all), scanSize.getText() + unit.getText().toString());
        // Two app caches total 5,000; the log, temp file and folder make three items; the leftover
        // is one item of 400.
        assertShown(list, context.getResources().getQuantityString(R.plurals.trash_group_size_summary, 2, 2,
                StringUtils.byteConverse2GMK(5000)));
        assertShown(list, context.getResources().getQuantityString(R.plurals.trash_group_size_summary, 3, 3,
                StringUtils.byteConverse2GMK(500 + 700 + empty.length())));
        assertShown(list, context.getResources().getQuantityString(R.plurals.trash_group_size_summary, 1, 1,
                StringUtils.byteConverse2GMK(400)));

        // Keep chrome's cache, the leftover and the APK, clean the rest.
        row(list, "com.android.chrome").findViewById(R.id.checkbox).performClick();
        // The leftover's row is found by the category_cache label and unchecked, and the APK's row
        // is unchecked too.
        row(list, context.getString(R.string.category_cache)).findViewById(R.id.checkbox).performClick();
        row(list, context.getString(R.string.apk_files)).findViewById(R.id.checkbox).performClick();
        settle(1);
        TextView selected = junk.get().findViewById(R.id.selected_size);
        // The selection left is WhatsApp's 3,000, the log's 500, the temp file's 700 and the
        // folder.
        assertEquals(context.getString(R.string.selected_item, StringUtils.byteConverse2GMK(3000 + 500 + 700 + empty.length())),
                selected.getText().toString());
        junk.get().findViewById(R.id.cleanup).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The system group is cleaned entirely and disappears, which leaves three groups.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        for (File gone : new File[]{whatsapp, log, temp, empty}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        for (File kept : new File[]{chrome, leftover, apk}) {
            assertTrue(kept.getPath(), kept.exists());
        }
        // What remains is Chrome's 2,000 and the leftover's 400, plus the APK.
        assertEquals(StringUtils.byteConverse2GMK(2400 + apk.length()), scanSize.getText() + unit.getText().toString());

        // A leftover's app is not installed: the white-list prompt names its package.
        row(list, context.getString(R.string.category_cache)).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("com.example.gone "));
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // White-list chrome's cache.
        ExpandableListView chromeRows = (ExpandableListView) row(list, "com.android.chrome").getParent();
        chromeRows.expandGroup(0);
        settle(1);
        // Tapping Chrome's Cache item and confirming puts it on the white list.
        row(chromeRows, "Cache").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Chrome was the app cache group's last package, so the group goes away and two remain.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertNull(find(list, context.getString(R.string.app_cache)));

        // A new scan from the main screen finds chrome's cache again; the junk screen leaves it out.
        junk.pause().stop().destroy();
        main.restart().start().resume();
        // The timestamp was set to 0 at the start, so a positive value shows the rescan has
        // finished.
        waitFor(() -> GlobalSettings.getInstance().getLastFineTrashScanTimestamps() > 0);
        settle(1);
        junk = open(main);
        ExpandableListView again = junk.get().findViewById(R.id.recycler_view_common_expand);
        waitFor(() -> again.getExpandableListAdapter().getGroupCount() > 0);
        // The rescan still finds Chrome's cache, but the junk screen filters it out by the white
        // list and the file stays on disk.
        assertNull(find(again, context.getString(R.string.app_cache)));
        assertTrue(chrome.exists());
    }

    /**
     * Taps the trash tile, pauses and stops the main screen, builds the junk activity from the
     * intent it started and lets it settle.
     */
    private static ActivityController<?> open(ActivityController<StorageCleanMainActivity> main) throws Exception {
        main.get().findViewById(R.id.trash).performClick();
        main.pause().stop();
        ActivityController<?> junk = Robolectric.buildActivity(TrashCleanupActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        settle(1);
        return junk;
    }

    private static void assertShown(View root, String text) {
        // The expected text doubles as the failure message.
        assertTrue(text, find(root, text) != null);
    }

    /**
     * The list row that shows the text.
     */
    private static View row(View list, String text) {
        // If the text isn't found, find gives null and the walk below fails with a
        // NullPointerException.
        View view = find(list, text);
        // The walk stops at the nearest ExpandableListView, so for an item inside a nested list it
        // returns the nested row, not the outer one.
        while (!(view.getParent() instanceof ExpandableListView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
