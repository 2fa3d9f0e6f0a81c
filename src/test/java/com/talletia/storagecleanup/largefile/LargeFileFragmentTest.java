/*
 * Covers the large-file screen end to end and its view model on its own. The end-to-end test puts
 * four files on storage, starts the SDK and opens the screen. It then checks which files are
 * listed and how they are grouped, selects all, confirms the delete, and reopens the screen to see
 * the empty state again. The other two tests feed a FileScanResult and checked items straight into
 * LargeFileViewModel to check the folder grouping and the selection summary.
 */
package com.talletia.storagecleanup.largefile;

import static com.talletia.storagecleanup.Runner.waitFor;
import static com.talletia.storagecleanup.media_clean.MediaHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileInfo;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileScanResult;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter.CheckedItem;
import com.talletia.storagecleanup.tempcommon.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class LargeFileFragmentTest {
    /**
     * 1024 * 1024 is 1,048,576, computed in int and then widened to long; int has room for it.
     */
    private static final long MIB = 1024 * 1024;

    @Test
    public void largeFilesGroupedByFolderAreDeletedAfterConfirmationAndStayGone() throws Exception {
        // Three files of 12, 20 and 15 MiB are expected in the list; notes.zip, at 1 MiB, is
        // expected to stay below the size cut-off.
        File movie = TestHost.file("Movies/trip.mp4", 12 * MIB);
        File backup = TestHost.file("Download/backup.zip", 20 * MIB);
        File photos = TestHost.file("Download/photos.zip", 15 * MIB);
        File notes = TestHost.file("Download/notes.zip", MIB);
        TestHost.startSdk();
        Activity screen = open();
        Application app = RuntimeEnvironment.getApplication();

        List<String> texts = texts(screen);
        // The Download group sums backup.zip and photos.zip: 20 + 15 = 35 MiB over 2 files.
        assertTrue(texts.containsAll(Arrays.asList("trip.mp4", "backup.zip", "photos.zip",
                app.getString(R.string.not_used_app_group_size_tips, StringUtils.byteConverse2GMK(35 * MIB), 2))));
        // titled by folder (with the phone's name for the storage root the view model first saw)
        assertEquals(2, texts.stream().filter(t -> t.endsWith("/Movies") || t.endsWith("/Download")).count());
        assertFalse(texts.contains("notes.zip"));

        shadowOf(screen).clickMenuItem(R.id.check_all);
        // Select-all covers the three listed files: 12 + 20 + 15 = 47 MiB.
        waitFor(() -> texts(screen).contains(app.getString(R.string.not_used_app_select_title_tips, 3,
                StringUtils.byteConverse2GMK(47 * MIB))));
        View delete = screen.findViewById(com.talletia.extres.R.id.container2);
        int[] at = new int[2];
        delete.getLocationInWindow(at);
        // in the window, where a finger reaches it
        assertTrue(at[1] + delete.getHeight() <= screen.getWindow().getDecorView().getHeight());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work that shows the progress dialog, whose maximum matches the
        // three selected files.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, progress.getMax());
        waitFor(() -> !progress.isShowing());

        String none = app.getString(R.string.not_found, app.getString(R.string.large_file));
        waitFor(() -> texts(screen).contains(none));
        // Only the confirmed files are removed; the unlisted notes.zip stays on disk.
        assertFalse(movie.exists() || backup.exists() || photos.exists());
        assertTrue(notes.exists());
        screen.finish();
        // A fresh screen also shows the empty state, so the deletion holds in what the new screen
        // loads.
        assertTrue(texts(open()).contains(none));
    }

    @Test
    public void filesGroupUnderTheirFolderWithItsSizeAndCount() {
        LargeFileViewModel model = new LargeFileViewModel(RuntimeEnvironment.getApplication());
        FileScanResult result = new FileScanResult();
        // a.zip (5) and b.mp4 (7) share /mnt/usb/Download, while c.zip (3) sits in /mnt/usb, so
        // two groups are expected, with the video file grouped alongside the big files.
        result.mBigFiles.add(file("/mnt/usb/Download/a.zip", 5));
        result.mVideoFiles.add((FileMedia) file("/mnt/usb/Download/b.mp4", 7));
        result.mBigFiles.add(file("/mnt/usb/c.zip", 3));

        List<LargeFileGroup<LargeFileChild>> groups = model.transformTrashInfo(result);

        assertEquals(2, groups.size());
        // The test does not fix the group order, so it picks the Download group by the other
        // group's title.
        LargeFileGroup<LargeFileChild> download = groups.get(groups.get(0).getTitle().equals("/mnt/usb") ? 1 : 0);
        assertEquals("/mnt/usb/Download", download.getTitle());
        // 5 + 7 = 12 bytes over two children.
        assertEquals(12, download.getRawSize());
        assertEquals(2, download.getChildCount());
        // Only the first group in the list carries the first flag.
        assertTrue(groups.get(0).isFirst() && !groups.get(1).isFirst());
    }

    @Test
    public void selectionTotalsCountTheCheckedFilesAndSumTheirSizes() {
        LargeFileViewModel model = new LargeFileViewModel(RuntimeEnvironment.getApplication());
        LargeFileChild a = new LargeFileChild("/a", "a", 2000, "", 0, true, null, null, 3);
        LargeFileChild b = new LargeFileChild("/b", "b", 3000, "", 0, true, null, null, 3);
        LargeFileChild empty = new LargeFileChild("/c", "c", 0, "", 0, true, null, null, 3);

        // Two checked files of 2000 and 3000 bytes give a count of 2 and a total of 5000.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_used_app_select_title_tips, 2,
                StringUtils.byteConverse2GMK(5000)), model.calculateSelectContent(Arrays.asList(checked(a), checked(b))));
        // A selection whose total size is zero yields empty text rather than a zero summary.
        assertEquals("", model.calculateSelectContent(Collections.singletonList(checked(empty))));
    }

    private static CheckedItem<LargeFileGroup<LargeFileChild>, LargeFileChild> checked(LargeFileChild child) {
        // A checked item with a null group, which is enough for the totals tested here.
        return new CheckedItem<>(null, child);
    }

    private static FileInfo file(String path, long size) {
        // Every file is made a FileMedia, so the same helper can also fill mVideoFiles through a
        // cast.
        FileInfo file = new FileMedia(path);
        file.size = size;
        return file;
    }

    /**
     * Opens the screen and waits until its list has come.
     */
    private static Activity open() throws InterruptedException {
        // The progress view goes GONE once the list has loaded; waitFor fails the test after 600
        // rounds.
        Activity screen = Robolectric.buildActivity(LargeFileActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.progress_common_expand).getVisibility() == View.GONE);
        return screen;
    }
}
