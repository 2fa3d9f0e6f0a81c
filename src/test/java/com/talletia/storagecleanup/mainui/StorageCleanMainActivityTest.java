/*
 * Starts the main screen on a faked data volume, waits for its background scans to report back,
 * and then checks three things: the remaining and total storage line, the seven cleanup entries,
 * and the junk entry's summary after a scan of empty storage.
 */
package com.talletia.storagecleanup.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.Runner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageCleanMainActivityTest {

    @Test
    public void startShowsTheStorageFiguresAndEachEntry() throws Exception {
        // 1,024,000,000 bytes, marketed as 2 GB, with 204,800,000 bytes free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 250_000, 60_000, 50_000);
        // setup() takes the activity through create, start and resume, so the layout exists and
        // the scans have begun before the settle below.
        StorageCleanMainActivity activity = Robolectric.buildActivity(StorageCleanMainActivity.class).setup().get();
        // The scans run on background threads and report back through the main looper.
        Runner.settle(40);

        assertTrue(activity.getApplication() instanceof MainApp);
        TextView storage = activity.findViewById(R.id.storage_value);
        assertTrue(storage.isShown());
        // The remaining figure follows the available-block count, not the free one. 50,000 blocks
        // of the shadow's 4,096 bytes give 204,800,000 bytes, shown in decimal units as 204.80MB.
        // The 60,000 free blocks would have given 245.76MB.
        assertEquals(activity.getString(R.string.remain, "204.80MB") + " / " + activity.getString(R.string.total, "2.00GB"),
                storage.getText().toString());
        for (int id : new int[]{R.id.image_clean, R.id.video_clean, R.id.audio_clean, R.id.trash, R.id.unusual_app,
                R.id.app_cache_file, R.id.large_file}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // The junk scan has finished on an empty storage.
        TextView trashSummary = activity.findViewById(R.id.trash).findViewById(R.id.summary);
        assertEquals(activity.getString(R.string.no_file), trashSummary.getText().toString());
    }
}
