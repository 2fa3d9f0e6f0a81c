/*
 * Places one file or folder of each kind of junk on the emulated storage, beside files that must
 * be left alone, starts the SDK, runs a fine trash scan and checks that each of the holder's four
 * groups holds exactly the expected paths. The scan helper waits on TestHost.Scan for the finished
 * holder, and the paths helper flattens the entities' rubbish keys into one set.
 */
package com.talletia.sdk.cleanup.core.module.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FineTrashScanTest {

    @Test
    public void fineScanFindsEachKindOfTrashAndNothingElse() throws Exception {
        File cache = TestHost.file("Android/data/com.whatsapp/cache/media.bin", 100);
        File log = TestHost.file("Android/data/com.talletia.storagecleanup/files/debug.log", 100);
        File leftover = TestHost.file("Android/data/com.example.gone/files/data.bin", 100);
        File emptyFolder = TestHost.folder("Documents/old");
        // this app's own package, which is installed
        File apk = TestHost.apk("Download/app.apk");
        // These three files sit next to the junk but must land in no group; a rule that matched
        // them would show up as an extra path in one of the asserts.
        TestHost.file("Android/data/com.talletia.storagecleanup/files/notes.txt", 100);
        TestHost.file("Download/readme.txt", 100);
        TestHost.file("Pictures/photo.jpg", 100);
        // The SDK starts only after the files exist, since starting it loads the rules that judge
        // this storage.
        TestHost.startSdk();

        TrashHolder holder = scan();

        assertEquals(TestHost.paths(cache), paths(holder.getInstallRubbishes().values()));
        // The log under the app's own files folder and the empty folder both count as system
        // rubbish.
        assertEquals(TestHost.paths(log, emptyFolder), paths(holder.getSystemRubbishes().values()));
        assertEquals(TestHost.paths(apk), paths(holder.getApkRubbishes()));
        // Files under a package that is not installed are expected in the uninstall group.
        assertEquals(TestHost.paths(leftover), paths(holder.getUnInstallRubbishes().values()));
    }

    private static TrashHolder scan() throws InterruptedException {
        TestHost.Scan scan = new TestHost.Scan();
        CleanupManager manager = StorageManagerRepo.getInstance().getManager(CleanupManager.class);
        // The test requires fineTrashScan to return true before it waits for the scan's end.
        assertTrue(manager.fineTrashScan(scan, null));
        return scan.await();
    }

    private static Set<String> paths(Collection<TrashEntity> entities) {
        Set<String> paths = new HashSet<>();
        // A null group is read as empty, so it compares equal to an expected empty set.
        for (TrashEntity entity : entities == null ? Arrays.<TrashEntity>asList() : entities) {
            paths.addAll(entity.getRubbishKey());
        }
        return paths;
    }
}
