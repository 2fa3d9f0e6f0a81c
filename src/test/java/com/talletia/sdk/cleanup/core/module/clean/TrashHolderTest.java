/*
 * Exercises TrashHolder directly, without starting the SDK. Entities added under keys are sorted
 * into groups by their index constant, entities under the same key merge, sizes are totalled by
 * the boolean each entity is built with, and cleaning a real file updates the deleted total. Only
 * the system entity points at a real file, a 300-byte temporary one, so only its clean can be
 * checked on disk.
 */
package com.talletia.sdk.cleanup.core.module.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrashHolderTest {

    @Test
    public void junkIsSortedByKindTotalledBySelectionAndCleaned() throws Exception {
        File dir = Files.createTempDirectory("trash").toFile();
        File log = new File(dir, "a.log");
        Files.write(log.toPath(), new byte[300]);

        TrashHolder holder = new TrashHolder();
        // Two entities under the same key "cache" merge into one group entry whose size is 100 +
        // 50 = 150.
        holder.addRubbish("cache", new TrashEntity(TrashEntity.INDEX_SOFTWARE_CACHE, "/c1", true, 100, "A", "com.a", "cache"));
        holder.addRubbish("cache", new TrashEntity(TrashEntity.INDEX_SOFTWARE_CACHE, "/c2", true, 50, "A", "com.a", "cache"));
        TrashEntity system = new TrashEntity(TrashEntity.INDEX_SYSTEM_RUBBISH, log.getPath(), true, 300, null, null, "log");
        holder.addRubbish("log", system);
        // The only entity built with false, its 1000 bytes make up the whole unselected total.
        holder.addRubbish("apk", new TrashEntity(TrashEntity.INDEX_APK, "/x.apk", false, 1000, null, null, "apk"));
        holder.addRubbish("left", new TrashEntity(TrashEntity.INDEX_UNINSTALL_RETAIL, "/left", true, 7, null, "gone", "left"));

        assertEquals(1, holder.getInstallRubbishes().size());
        assertEquals(150, holder.getInstallRubbishes().get("cache").getFileSize());
        assertEquals(1, holder.getSystemRubbishes().size());
        assertEquals(1, holder.getApkRubbishes().size());
        assertEquals(1, holder.getUnInstallRubbishes().size());
        // The selected total is 100 + 50 + 300 + 7 = 457.
        assertEquals(457, holder.getSelectedRubbishFileSize());
        assertEquals(1000, holder.getUnSelectedRubbishFileSize());

        // clean returns the bytes it removed, the 300 of the log, and deletes the file.
        assertEquals(300, system.clean());
        assertFalse(log.exists());
        // The holder's deleted total counts this clean, although clean was called on the entity
        // and not on the holder.
        assertEquals(300, holder.getDeletedRubbishFileSize());
        // The merged cache entry is listed once under its package name com.a.
        assertTrue(holder.getInstallRubbishesByPackage().get("com.a").size() == 1);
    }
}
