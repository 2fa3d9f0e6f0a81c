/*
 * Tests the space manager's scans on the emulated storage: the big-file scan sorting large files
 * by kind, the photo, video and audio scans, and the grouping of similar photos. The test images
 * are grey PNGs, drawn either from a shade function or from a 64-bit fingerprint laid out in
 * cells. The scan helper turns each listener-based call into a blocking one that returns its
 * onFinish data. Each test places its files before starting the SDK and then takes SpaceManager
 * from the repo.
 */
package com.talletia.sdk.cleanup.core.module.spacemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpaceManagerTest {
    /**
     * 1024 * 1024 = 1048576 is computed in int, where it fits, and then widened to long.
     */
    private static final long MIB = 1024 * 1024;

    @Test
    public void bigFileScanSortsFilesAboveTheRuleSizeByKind() throws Exception {
        // Four files of 11 MiB, one of each kind, against two of 1 MiB that must not be listed;
        // the asserts hold only if the rule's size threshold lies between these two sizes.
        File audio = TestHost.file("Music/song.mp3", 11 * MIB);
        File video = TestHost.file("Movies/clip.mp4", 11 * MIB);
        File image = TestHost.file("Pictures/poster.jpg", 11 * MIB);
        File other = TestHost.file("Download/archive.zip", 11 * MIB);
        TestHost.file("Download/small.zip", MIB);
        TestHost.file("Music/short.mp3", MIB);
        TestHost.startSdk();
        SpaceManager manager = StorageManagerRepo.getInstance().getManager(SpaceManager.class);

        // On a non-zero code scan returns null, and reading the result's lists would then throw.
        FileScanResult result = (FileScanResult) scan(manager::quickBigFileScan);

        assertEquals(TestHost.paths(audio), paths(result.mAudioFiles));
        assertEquals(TestHost.paths(video), paths(result.mVideoFiles));
        assertEquals(TestHost.paths(image), paths(result.mImageFiles));
        assertEquals(TestHost.paths(other), paths(result.mBigFiles));
        // The audio size is that of the one song, 11 MiB.
        assertEquals(11 * MIB, result.getAudioSize());
    }

    @Test
    public void photoVideoAndAudioScansListThePlacedFiles() throws Exception {
        File photo = TestHost.file("DCIM/Camera/photo.png", 100);
        File video = TestHost.file("DCIM/Camera/video.mp4", 100);
        File audio = TestHost.file("Recordings/voice.mp3", 100);
        // A text file must appear in none of the three lists.
        TestHost.file("Documents/notes.txt", 100);
        TestHost.startSdk();
        SpaceManager manager = StorageManagerRepo.getInstance().getManager(SpaceManager.class);

        assertEquals(TestHost.paths(photo), paths((List<FileMedia>) scan(manager::photoScan)));
        assertEquals(TestHost.paths(video), paths((List<FileMedia>) scan(manager::videoScan)));
        assertEquals(TestHost.paths(audio), paths((List<FileMedia>) scan(manager::audioScan)));
    }

    @Test
    public void similarPhotosGroupAlikeImagesAndKeepADifferentOneApart() throws Exception {
        // a picture, the same scene a little moved and brighter, and another picture
        File photo = image("Pictures/a.png", 160, 120, (u, v) -> Math.sin(4 * u) * Math.cos(3 * v), 0);
        // Shifted by 0.1 in the sine and 20 levels brighter, this grey spans 30 to 230, still
        // within 0 to 255.
        File alike = image("Pictures/a-burst.png", 160, 120, (u, v) -> Math.sin(4 * u + 0.1) * Math.cos(3 * v), 20);
        image("Pictures/b.png", 160, 120, (u, v) -> Math.sin(9 * v + 6 * u), 0);
        TestHost.startSdk();
        SpaceManager manager = StorageManagerRepo.getInstance().getManager(SpaceManager.class);
        List<FileMedia> photos = (List<FileMedia>) scan(manager::photoScan);
        assertEquals(3, photos.size());

        // The grouping call gets the listener and the photos the photo scan returned, and hands
        // back a list of groups.
        List<List<FileMedia>> groups = (List<List<FileMedia>>) scan(l -> manager.photoSimilarCategorise(l, photos));

        // b forms no group of its own, so a photo with no similar peer is not returned as a group.
        assertEquals(1, groups.size());
        assertEquals(TestHost.paths(photo, alike), paths(groups.get(0)));
    }

    @Test
    public void similarPhotosLinkedInAChainFormOneGroup() throws Exception {
        // newest first: a ~ c, b ~ d and c ~ d, while a, b and b, c differ
        long time = System.currentTimeMillis();
        // a and b differ directly yet end up in one group through c and d, so a group follows
        // similarity through a chain and not only between every pair.
        File a = image("Pictures/a.png", 0L, time);
        File b = image("Pictures/b.png", 0x33FFC0L, time - 1000);
        File c = image("Pictures/c.png", 0x3FFL, time - 2000);
        File d = image("Pictures/d.png", 0x3FFFFL, time - 3000);
        TestHost.startSdk();
        SpaceManager manager = StorageManagerRepo.getInstance().getManager(SpaceManager.class);
        List<FileMedia> photos = (List<FileMedia>) scan(manager::photoScan);

        List<List<FileMedia>> groups = (List<List<FileMedia>>) scan(l -> manager.photoSimilarCategorise(l, photos));

        assertEquals(1, groups.size());
        assertEquals(TestHost.paths(a, b, c, d), paths(groups.get(0)));
    }

    /**
     * Brightness from -1 to 1 at a point given in fractions of the width and the height.
     */
    private interface Shade {
        double at(double u, double v);
    }

    private static File image(String path, int width, int height, Shade shade, int brighter) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Shade -1 to 1 gives a grey of 10 to 210 before brightening; nothing clamps it,
                // so the caller must keep it within 0 to 255.
                int grey = (int) (110 + 100 * shade.at((double) x / width, (double) y / height)) + brighter;
                // The same grey goes into the red, green and blue bytes: 110 becomes 0x6E6E6E.
                image.setRGB(x, y, grey << 16 | grey << 8 | grey);
            }
        }
        // TestHost.file creates the empty file and its parent folders on the storage, and ImageIO
        // then writes the PNG over it.
        File file = TestHost.file(path, 0);
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Grey cells of 10 x 10 pixels, 9 by 8, whose difference hash is the given fingerprint.
     */
    private static File image(String path, long finger, long time) throws Exception {
        File file = image(path, 90, 80, (u, v) -> {
            // v * 80 is the pixel row; rounding undoes float error before dividing by 10, giving
            // cell rows 0 to 7, and columns likewise 0 to 8.
            int row = (int) Math.round(v * 80) / 10;
            int col = (int) Math.round(u * 90) / 10;
            int level = 0;
            for (int c = 0; c < col; c++) {
                // Row r's eight steps read bits 63 - 8r down to 56 - 8r; a set bit makes the cell
                // right of step c one level darker, otherwise one lighter. With finger 0 each row
                // climbs from grey 110 to 190.
                level += (finger >>> (63 - row * 8 - c) & 1) == 1 ? -1 : 1;
            }
            // Levels range from -8 to 8, so the shade stays within -0.8 to 0.8 and the grey within
            // 30 to 190.
            return level / 10.0;
        }, 0);
        // The modified times give the newest-first order the test depends on.
        file.setLastModified(time);
        return file;
    }

    /**
     * Starts a scan and waits for the data of its onFinish.
     */
    private static Object scan(Consumer<ISpaceScanListener> start) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand back data, since captured locals
        // must be effectively final.
        Object[] data = new Object[1];
        start.accept(new ISpaceScanListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onFound(Object userData) {
            }

            @Override
            public void onFinish(int code, Object userData) {
                // A non-zero code yields null, so callers fail on their first use of the data.
                data[0] = code == 0 ? userData : null;
                done.countDown();
            }

            @Override
            public void onCancelFinished() {
                // A cancel also releases the wait, leaving the data null.
                done.countDown();
            }
        });
        // Fails unless onFinish or onCancelFinished arrives within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return data[0];
    }

    private static Set<String> paths(List<? extends FileInfo> files) {
        // A set ignores the order in which a scan lists its files.
        Set<String> paths = new HashSet<>();
        for (FileInfo file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }
}
