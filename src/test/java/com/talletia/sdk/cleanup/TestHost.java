package com.talletia.sdk.cleanup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.talletia.sdk.cleanup.common.CleanupSdkContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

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
}
