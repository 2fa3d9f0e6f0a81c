package com.talletia.sdk.cleanup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.talletia.sdk.cleanup.common.CleanupSdkContext;
import com.talletia.sdk.cleanup.core.module.clean.IScanTaskListener;
import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.sdk.cleanup.core.module.clean.TrashHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mediastore.MediaStoreProvider;

/**
 * What the host does for the SDK's tests: the MediaStore stand-in, the SDK's start, files on the
 * emulated storage.
 */
public final class TestHost {
    private TestHost() {
    }

    /**
     * Loads the rules anew, so that they judge this test's storage.
     */
    public static Context startSdk() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        CleanupSdkContext.setInitialized(false);
        CleanupSdkContext.init(context, null, configs -> null);
        for (int i = 0; i < 200 && !CleanupSdkContext.isInitialized(); i++) {
            Thread.sleep(50);
        }
        assertTrue("rules loaded", CleanupSdkContext.isInitialized());
        shadowOf(Looper.getMainLooper()).idle();
        return context;
    }

    /**
     * A file of the given length (sparse) below the external storage root.
     */
    public static File file(String path, long length) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }

    /**
     * An empty folder below the external storage root.
     */
    public static File folder(String path) {
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        folder.mkdirs();
        return folder;
    }

    /**
     * A copy of this app's own APK (an installed package) below the external storage root.
     */
    public static File apk(String path) throws IOException {
        File apk = file(path, 0);
        Properties config = new Properties();
        try (InputStream in = TestHost.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    public static Set<String> paths(File... files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * A junk scan's listener: the items found by their first path, and the holder it finished with.
     */
    public static class Scan implements IScanTaskListener {
        public final Map<String, TrashEntity> found = new TreeMap<>();
        private final CountDownLatch done = new CountDownLatch(1);
        private TrashHolder holder;
        private boolean finished;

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
            holder = trashHolder;
            finished = true;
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

        /**
         * Waits for the end of the scan, which must have finished.
         */
        public TrashHolder await() throws InterruptedException {
            assertTrue(done.await(30, TimeUnit.SECONDS));
            assertTrue("scan finished", finished);
            return holder;
        }
    }
}
