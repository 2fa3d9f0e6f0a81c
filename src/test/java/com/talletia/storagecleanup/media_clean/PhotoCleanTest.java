/*
 * Drives the photo cleanup screens over picture files written to the test storage. It covers the
 * type list with its size totals, the day-grouped grid with group select and delete, check-all, a
 * rotation with the delete dialog open, and the similar-photo groups. Each test writes its files
 * before MediaHost.start, so the first scan sees them. It then opens a screen with Robolectric and
 * polls the visible texts with waitFor, because scans finish off the main thread. The @After
 * method ends scans so none leaks into the next test.
 */
package com.talletia.storagecleanup.media_clean;

import static com.talletia.storagecleanup.Runner.waitFor;
import static com.talletia.storagecleanup.media_clean.MediaHost.row;
import static com.talletia.storagecleanup.media_clean.MediaHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.utils.FormatUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoCleanTest {
    /**
     * Used only to resolve the string resources the screens are expected to show.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, passed or failed, so a photo scan still going is finished and the
     * looper drained before the next test starts.
     */
    @After
    public void stop() throws InterruptedException {
        MediaHost.stop();
    }

    /**
     * Screenshots are told by their path, and the storage lies in a folder named after the test.
     */
    @Test
    public void photoTypesShowTheirSizes() throws Exception {
        // Two screenshots are given stripe kinds 1 and 2, so their pictures differ from each other
        // and from the camera files.
        File[] shots = {photo("Pictures/Screenshots/shot1.png", 1, 0), photo("Pictures/Screenshots/shot2.png", 2, 0)};
        // The kind-0 pattern appears twice, once as drawn and once 20 grey levels lighter. This is
        // the pair the screen is expected to count as similar photos.
        File[] alike = {photo("DCIM/Camera/a.png", 0, 0), photo("DCIM/Camera/a-burst.png", 0, 20)};
        // A kind-3 picture belongs to neither group above but still adds to the all-photos total.
        File other = photo("DCIM/Camera/b.png", 3, 0);
        MediaHost.start();

        Activity screen = Robolectric.buildActivity(PhotoCleanTypeActivity.class).setup().get();

        // PNG lengths are known only after encoding. So each expected size string is built from
        // the real file lengths with the same formatter the screen uses.
        String shotSize = FormatUtil.INSTANCE.formatDiskSpace(shots[0].length() + shots[1].length());
        String alikeSize = FormatUtil.INSTANCE.formatDiskSpace(alike[0].length() + alike[1].length());
        String allSize = FormatUtil.INSTANCE.formatDiskSpace(shots[0].length() + shots[1].length()
                + alike[0].length() + alike[1].length() + other.length());
        // containsAll ignores order. The check proves each label and each size appears somewhere
        // visible, not that a size sits beside its own label.
        waitFor(() -> texts(screen).containsAll(Arrays.asList(app.getString(R.string.screen_shot), shotSize,
                app.getString(R.string.similar_photo), alikeSize, app.getString(R.string.all_photo), allSize)));
    }

    @Test
    public void allPhotosShowInAGridByDayAndTheSelectedDayIsDeleted() throws Exception {
        // The sizes are distinct, so each day's selection has its own total; Tuesday's two files
        // give 4000 + 5000 = 9000.
        File lateOnMonday = TestHost.file("DCIM/Camera/late.jpg", 3000);
        File earlyOnTuesday = TestHost.file("DCIM/Camera/early.jpg", 4000);
        File noonOnTuesday = TestHost.file("Pictures/noon.jpg", 5000);
        // The times fall one minute before and one minute after midnight between March 4 and 5,
        // 2024. This checks that grouping splits on the calendar day, not on a 24-hour window.
        lateOnMonday.setLastModified(time(4, 23, 59));
        earlyOnTuesday.setLastModified(time(5, 0, 1));
        noonOnTuesday.setLastModified(time(5, 12, 0));
        MediaHost.start();
        Activity screen = Robolectric.buildActivity(PhotoCleanActivity.class,
                new Intent(app, PhotoCleanActivity.class).putExtra("clean_type", 3)).setup().get();
        // Group titles appear as the day in yyyy-MM-dd form. Waiting for both also waits for the
        // scan to fill the grid.
        waitFor(() -> texts(screen).containsAll(Arrays.asList("2024-03-04", "2024-03-05")));
        RecyclerView list = screen.findViewById(R.id.recycler_view_common_expand);
        PhotoCheckExpandListAdapter grid = (PhotoCheckExpandListAdapter) list.getAdapter();
        // paths() sorts, so the comparison holds in whatever order the grid keeps a day's photos.
        // day() gives -1 for a missing title, and get(-1) then throws rather than matching the
        // wrong group.
        assertEquals(Arrays.asList(lateOnMonday.getPath()), paths(grid.getGroups().get(day(grid, "2024-03-04"))));
        assertEquals(Arrays.asList(earlyOnTuesday.getPath(), noonOnTuesday.getPath()),
                paths(grid.getGroups().get(day(grid, "2024-03-05"))));

        // The group's select icon picks both Tuesday photos at once. The summary must then read 2
        // photos and the formatted 9000 bytes.
        row(list, "2024-03-05").findViewById(R.id.iv_select_group_expand_list).performClick();
        waitFor(() -> texts(screen).contains(app.getString(R.string.selected_count_and_occupied_space, 2,
                FormatUtil.INSTANCE.formatDiskSpace(9000))));
        // container2 opens the delete confirmation. Idling the main looper lets that dialog show
        // before the latest one is fetched and confirmed.
        screen.findViewById(com.talletia.extres.R.id.container2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The Tuesday title leaving the screen signals that the delete ran and the grid was
        // rebuilt. Only then are the files checked.
        waitFor(() -> !texts(screen).contains("2024-03-05"));
        assertFalse(earlyOnTuesday.exists() || noonOnTuesday.exists());
        // Monday's photo was never selected, so both the file and its day group must remain.
        assertTrue(lateOnMonday.exists() && texts(screen).contains("2024-03-04"));
    }

    @Test
    public void checkAllLeavesTheTitleBarWithTheLastPhotoDeleted() throws Exception {
        // With a single photo, check-all selects everything there is: 1 photo of 3000 bytes.
        File only = TestHost.file("DCIM/Camera/only.jpg", 3000);
        only.setLastModified(time(4, 12, 0));
        MediaHost.start();
        Activity screen = Robolectric.buildActivity(PhotoCleanActivity.class,
                new Intent(app, PhotoCleanActivity.class).putExtra("clean_type", 3)).setup().get();
        // a list that the scan hands on later would drop the selection
        MediaDataRepository repository = MediaDataRepository.Companion.getSInstance();
        // The title can show before the scan job ends, so both conditions are polled before
        // check-all is pressed.
        waitFor(() -> texts(screen).contains("2024-03-04") && repository.getScanPhotoJob$storagecleanup().isCompleted());
        // The menu item is kept so that its visibility can be read again once the grid is empty.
        MenuItem checkAll = ((Toolbar) screen.findViewById(com.talletia.extres.R.id.base_sink_toolbar)).getMenu().findItem(R.id.check_all);
        assertTrue(checkAll.isVisible());

        shadowOf(screen).clickMenuItem(R.id.check_all);
        waitFor(() -> texts(screen).contains(app.getString(R.string.selected_count_and_occupied_space, 1,
                FormatUtil.INSTANCE.formatDiskSpace(3000))));
        screen.findViewById(com.talletia.extres.R.id.container2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !only.exists() && !texts(screen).contains("2024-03-04"));
        // The same item, read after the last photo and its day group are gone, must now be hidden.
        assertFalse(checkAll.isVisible());
    }

    @Test
    public void aRotationWithTheDeleteDialogOpenKeepsTheScreenAndItsDelete() throws Exception {
        File only = TestHost.file("DCIM/Camera/only.jpg", 3000);
        only.setLastModified(time(4, 12, 0));
        MediaHost.start();
        ActivityController<PhotoCleanActivity> screen = Robolectric.buildActivity(PhotoCleanActivity.class,
                new Intent(app, PhotoCleanActivity.class).putExtra("clean_type", 3)).setup();
        MediaDataRepository repository = MediaDataRepository.Companion.getSInstance();
        waitFor(() -> texts(screen.get()).contains("2024-03-04") && repository.getScanPhotoJob$storagecleanup().isCompleted());
        // Check-all and container2 leave the confirmation dialog open, so the recreation below
        // happens with the dialog showing.
        shadowOf(screen.get()).clickMenuItem(R.id.check_all);
        screen.get().findViewById(com.talletia.extres.R.id.container2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The recreated dialog has lost its delete, so it closes; the selection stays for a new one.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The controller keeps driving the recreated activity, so screen.get() now returns the new
        // one. Its container2 opens a fresh dialog, whose positive button deletes the photo that
        // is still selected.
        screen.get().findViewById(com.talletia.extres.R.id.container2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !only.exists());
        assertFalse(only.exists());
    }

    @Test
    public void similarPhotosOpenFromTheirTypeWithTheAlikePairInOneGroup() throws Exception {
        File[] alike = {photo("DCIM/Camera/a.png", 0, 0), photo("DCIM/Camera/a-burst.png", 0, 20)};
        // b.png uses another stripe kind, so it must stay out of the similar group.
        photo("DCIM/Camera/b.png", 3, 0);
        MediaHost.start();
        Activity types = Robolectric.buildActivity(PhotoCleanTypeActivity.class).setup().get();
        RecyclerView typeList = types.findViewById(R.id.list);
        // Three rows means the list of photo types is bound, so the similar-photo row exists to be
        // tapped.
        waitFor(() -> typeList.getChildCount() == 3);

        View row = row(typeList, app.getString(R.string.similar_photo));
        // The tap point is the row's centre, in the list's own coordinates, from the row's left,
        // top, width and height.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The tap goes through the RecyclerView's touch handling as a down, then an up 50 ms later
        // at the same point, instead of calling performClick on the row.
        typeList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        typeList.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric only records started activities. The intent from the tap, with whatever
        // extras the type screen put in it, is taken and used to build the next screen.
        Activity screen = Robolectric.buildActivity(PhotoCleanActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // The tip filled with 1 reports one group of alike photos.
        waitFor(() -> texts(screen).contains(app.getString(R.string.found_similar_photo_tip, 1)));
        PhotoCheckExpandListAdapter groups = (PhotoCheckExpandListAdapter)
                ((RecyclerView) screen.findViewById(R.id.recycler_view_common_expand)).getAdapter();
        // The sorted order puts a-burst.png before a.png, because at the second character '-' (45)
        // comes before '.' (46). Equal lists show the pair shares group 0 with no other photo.
        assertEquals(Arrays.asList(alike[1].getPath(), alike[0].getPath()), paths(groups.getGroups().get(0)));
    }

    /**
     * The Calendar uses the default time zone, so times are local, matching the day titles. set()
     * leaves the milliseconds of the current time in place, an offset under one second.
     */
    private static long time(int dayOfMarch, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, dayOfMarch, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A linear search by title, returning the first matching index, or -1 when no group has that
     * title.
     */
    private static int day(PhotoCheckExpandListAdapter grid, String title) {
        for (int i = 0; i < grid.getGroups().size(); i++) {
            if (grid.getGroups().get(i).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the group's file paths and sorts them, so callers compare contents without depending
     * on the adapter's order.
     */
    private static List<String> paths(PhotoGroup group) {
        List<String> paths = new ArrayList<>();
        for (PhotoFile file : group.getFileChildren()) {
            paths.add(file.getPath());
        }
        Collections.sort(paths);
        return paths;
    }

    /**
     * A picture of stripes in one of a few directions, made lighter by the given amount.
     */
    private static File photo(String path, int kind, int lighter) throws Exception {
        // Each picture is 160 by 120 pixels, with coordinates scaled to u and v between 0 and 1
        // for the pattern below.
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                double u = x / 160.0;
                double v = y / 120.0;
                // Kind 0 gives one smooth product of sine and cosine. Other kinds give sloped
                // stripes that tighten as kind grows; kind 2, for example, gives sin(9v + 12u).
                // The shade stays within -1 to 1.
                double shade = kind == 0 ? Math.sin(4 * u) * Math.cos(3 * v) : Math.sin(9 * v + 6 * u * kind);
                // Grey runs from 110 - 100 = 10 to 110 + 100 = 210, plus the lightening. With 20
                // it tops out at 230, still within 0 to 255, so the shifts below never spill into
                // a neighbouring colour channel.
                int grey = (int) (110 + 100 * shade) + lighter;
                // The same value goes into red, green and blue, giving a grey pixel.
                image.setRGB(x, y, grey << 16 | grey << 8 | grey);
            }
        }
        // The file is asked for with size 0, then ImageIO.write replaces its contents with the
        // PNG. That is why sizes are read back with length().
        File file = TestHost.file(path, 0);
        ImageIO.write(image, "png", file);
        return file;
    }
}
