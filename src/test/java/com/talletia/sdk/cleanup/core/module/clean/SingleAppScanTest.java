/*
 * Checks that scanForApp on WECHAT_PKG reports the package's cache, its log folder and its picture
 * folder outside Android/data, each with its own description, and skips a plain file of that
 * package and another app's cache. The listener keys items by their first path, so the asserts
 * look items up by file path.
 */
package com.talletia.sdk.cleanup.core.module.clean;

import static org.junit.Assert.assertArrayEquals;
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
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleAppScanTest {

    @Test
    public void scanForAppReportsTheTrashOfThatAppAndItsExtraFolders() throws Exception {
        File cache = TestHost.file("Android/data/com.tencent.mm/cache/a.bin", 100);
        File log = TestHost.file("Android/data/com.tencent.mm/MicroMsg/xlog/1.xlog", 100);
        File image = TestHost.file("Pictures/WeiXin/photo.jpg", 100);
        // Neither this file nor the other app's cache below may be reported; the description map
        // must hold exactly three entries.
        TestHost.file("Android/data/com.tencent.mm/files/notes.txt", 100);
        TestHost.file("Android/data/com.whatsapp/cache/b.bin", 100);
        TestHost.startSdk();

        TestHost.Scan scan = new TestHost.Scan();
        CleanupManager manager = StorageManagerRepo.getInstance().getManager(CleanupManager.class);
        assertTrue(manager.scanForApp(CleanupManager.WECHAT_PKG, scan));
        scan.await();
        Map<String, TrashEntity> found = scan.found;

        // Each expected path maps to the description its rule gives; any extra item found would
        // make the maps differ.
        assertEquals(new TreeMap<>(Map.of(cache.getPath(), "Cache", log.getPath(), "TecentLog",
                image.getPath(), "Saved images")), descriptions(found));
        // The cache item must carry exactly one group id, 1001.
        assertArrayEquals(new Integer[]{1001}, found.get(cache.getPath()).getGroupIds());
        // The file in the picture folder is typed as a picture.
        assertEquals(TrashEntity.FILE_TYPE_PIC, found.get(image.getPath()).getFileType());
    }

    private static Map<String, String> descriptions(Map<String, TrashEntity> entities) {
        Map<String, String> descriptions = new TreeMap<>();
        entities.forEach((path, entity) -> descriptions.put(path, entity.getDescription()));
        return descriptions;
    }
}
