/*
 * Loads the photo list once, wipes the repository's memory and adds a second photo. It then loads
 * and saves the audio list, and loads photos again. The check is that the second photo load holds
 * both pictures, not the list saved before the second one was written.
 */
package com.talletia.storagecleanup.media_clean;

import static com.talletia.storagecleanup.Runner.waitFor;
import static org.junit.Assert.assertEquals;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.storagecleanup.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaDataRepositoryTest {

    @Test
    public void cachedPhotosAreScannedAgainWhenMediaStoreChangedSinceTheirSaveEvenAfterAnAudioSave() throws Exception {
        TestHost.file("DCIM/Camera/first.jpg", 100);
        TestHost.file("Music/song.mp3", 100);
        MediaHost.start();
        MediaDataRepository repository = MediaDataRepository.Companion.getSInstance();
        repository.loadImages(false);
        // The same wait closes the rescan below. Passing it here means the first photo list, with
        // only first.jpg, has been produced before cleanAllData runs.
        waitFor(() -> repository.getPhotos().getValue().getFirst() == 1);
        // the app ends; a photo is taken; the app starts again and lists (and saves) audio first
        repository.cleanAllData();
        TestHost.file("DCIM/Camera/second.jpg", 100);
        repository.loadAudio(false);
        // The next image load is held back until the audio load has written its cache time key
        // into the clear_info preferences. That way the audio save really comes between the two
        // photo loads.
        waitFor(() -> SettingUtils.getSharedPreferences("clear_info").contains("cache_time_type_1"));

        repository.loadImages(false);

        waitFor(() -> repository.getPhotos().getValue().getFirst() == 1);
        // Two entries means second.jpg was found. A reply taken from the list saved before it was
        // written would hold one.
        assertEquals(2, repository.getPhotos().getValue().getSecond().size());
    }
}
