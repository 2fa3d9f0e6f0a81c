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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleAppScanTest {

    @Test
    public void scanForAppReportsTheTrashOfThatAppAndItsExtraFolders() throws Exception {
        File cache = TestHost.file("Android/data/com.tencent.mm/cache/a.bin", 100);
        File log = TestHost.file("Android/data/com.tencent.mm/MicroMsg/xlog/1.xlog", 100);
        File image = TestHost.file("Pictures/WeiXin/photo.jpg", 100);
        TestHost.file("Android/data/com.tencent.mm/files/notes.txt", 100);
        TestHost.file("Android/data/com.whatsapp/cache/b.bin", 100);
        TestHost.startSdk();

        Map<String, TrashEntity> found = new TreeMap<>();
        CountDownLatch done = new CountDownLatch(1);
        CleanupManager manager = StorageManagerRepo.getInstance().getManager(CleanupManager.class);
        assertTrue(manager.scanForApp(CleanupManager.WECHAT_PKG, new IScanTaskListener() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onDirectoryChange(String path, int progress) {
            }

            @Override
            public void onRubbishFound(TrashEntity trashEntity) {
                found.put(trashEntity.getRubbishKey().get(0), trashEntity);
            }

            @Override
            public void onScanFinished(TrashHolder trashHolder) {
                done.countDown();
            }

            @Override
            public void onScanError(int errorCode, TrashHolder trashHolder) {
            }

            @Override
            public void onScanCanceled(TrashHolder trashHolder) {
            }
        }));
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertEquals(new TreeMap<>(Map.of(cache.getPath(), "Cache", log.getPath(), "TecentLog",
                image.getPath(), "Saved images")), descriptions(found));
        assertArrayEquals(new Integer[]{1001}, found.get(cache.getPath()).getGroupIds());
        assertEquals(TrashEntity.FILE_TYPE_PIC, found.get(image.getPath()).getFileType());
    }

    private static Map<String, String> descriptions(Map<String, TrashEntity> entities) {
        Map<String, String> descriptions = new TreeMap<>();
        entities.forEach((path, entity) -> descriptions.put(path, entity.getDescription()));
        return descriptions;
    }
}
