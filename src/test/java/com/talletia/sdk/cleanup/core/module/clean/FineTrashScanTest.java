package com.talletia.sdk.cleanup.core.module.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FineTrashScanTest {

    @Test
    public void fineScanFindsEachKindOfTrashAndNothingElse() throws Exception {
        File cache = TestHost.file("Android/data/com.whatsapp/cache/media.bin", 100);
        File log = TestHost.file("Android/data/com.talletia.storagecleanup/files/debug.log", 100);
        File leftover = TestHost.file("Android/data/com.example.gone/files/data.bin", 100);
        File emptyFolder = new File(Environment.getExternalStorageDirectory(), "Documents/old");
        emptyFolder.mkdirs();
        // this app's own package, which is installed
        File apk = TestHost.file("Download/app.apk", 0);
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        TestHost.file("Android/data/com.talletia.storagecleanup/files/notes.txt", 100);
        TestHost.file("Download/readme.txt", 100);
        TestHost.file("Pictures/photo.jpg", 100);
        TestHost.startSdk();

        TrashHolder holder = scan();

        assertEquals(paths(cache), paths(holder.getInstallRubbishes().values()));
        assertEquals(paths(log, emptyFolder), paths(holder.getSystemRubbishes().values()));
        assertEquals(paths(apk), paths(holder.getApkRubbishes()));
        assertEquals(paths(leftover), paths(holder.getUnInstallRubbishes().values()));
    }

    private static TrashHolder scan() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TrashHolder[] result = new TrashHolder[1];
        CleanupManager manager = StorageManagerRepo.getInstance().getManager(CleanupManager.class);
        assertTrue(manager.fineTrashScan(new IScanTaskListener() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onDirectoryChange(String path, int progress) {
            }

            @Override
            public void onRubbishFound(TrashEntity trashEntity) {
            }

            @Override
            public void onScanFinished(TrashHolder trashHolder) {
                result[0] = trashHolder;
                done.countDown();
            }

            @Override
            public void onScanError(int errorCode, TrashHolder trashHolder) {
                done.countDown();
            }

            @Override
            public void onScanCanceled(TrashHolder trashHolder) {
                done.countDown();
            }
        }, null));
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }

    private static Set<String> paths(File... files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static Set<String> paths(Collection<TrashEntity> entities) {
        Set<String> paths = new HashSet<>();
        for (TrashEntity entity : entities == null ? Arrays.<TrashEntity>asList() : entities) {
            paths.addAll(entity.getRubbishKey());
        }
        return paths;
    }
}
