/*
 * Exercises the video and audio cleanup screen in both modes, which open() chooses through the
 * is_video_clean extra. It checks video listing, check-all and delete down to the empty text;
 * audio rows toggled one at a time and a row tap that asks the system to play; and an open list
 * that follows files scanned in or deleted. Files are written before MediaHost.start so the first
 * scan finds them, and waitFor polls the visible texts while the list loads.
 */
package com.talletia.storagecleanup.media_clean;

import static com.talletia.storagecleanup.Runner.waitFor;
import static com.talletia.storagecleanup.media_clean.MediaHost.row;
import static com.talletia.storagecleanup.media_clean.MediaHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.utils.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoAudioCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videosAreListedAllSelectedAndDeleted() throws Exception {
        // Videos from two folders must both be listed, while the mp3 written beside them is left
        // out of video mode.
        File trip = TestHost.file("Movies/trip.mp4", 3000);
        File party = TestHost.file("DCIM/Camera/party.mp4", 4000);
        TestHost.file("Music/song.mp3", 5000);
        MediaHost.start();
        Activity screen = open(true);
        waitFor(() -> texts(screen).containsAll(Arrays.asList("trip.mp4", "party.mp4")));
        assertFalse(texts(screen).contains("song.mp3"));

        shadowOf(screen).clickMenuItem(R.id.check_all);
        shadowOf(Looper.getMainLooper()).idle();
        // Check-all selects both videos, so the summary reads 2 files and 3000 + 4000 = 7000
        // bytes.
        assertTrue(texts(screen).contains(selected(2, 7000)));
        screen.findViewById(com.talletia.extres.R.id.container2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The not_found text filled with the video label is what shows once the list is empty, so
        // waiting for it waits for the delete.
        waitFor(() -> texts(screen).contains(app.getString(R.string.not_found, app.getString(R.string.video_file))));
        assertFalse(trip.exists() || party.exists());
    }

    @Test
    public void audioRowsAreCheckedOneByOneAndATapPlaysTheFile() throws Exception {
        TestHost.file("Music/song.mp3", 5000);
        TestHost.file("Recordings/voice.mp3", 2000);
        MediaHost.start();
        Activity screen = open(false);
        waitFor(() -> texts(screen).containsAll(Arrays.asList("song.mp3", "voice.mp3")));
        RecyclerView list = screen.findViewById(R.id.recycler_view_common_expand);

        // song is checked, voice is checked, then song is unchecked. That leaves one selection of
        // voice's 2000 bytes, which the next assertion reads.
        row(list, "song.mp3").findViewById(R.id.checkbox).performClick();
        row(list, "voice.mp3").findViewById(R.id.checkbox).performClick();
        row(list, "song.mp3").findViewById(R.id.checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(screen).contains(selected(1, 2000)));

        // A tap on the row body, not its checkbox, sends a view intent. Robolectric records it
        // instead of starting a player.
        row(list, "song.mp3").performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // The intent's data is a content URI under the primary external audio collection, not the
        // file's path.
        assertTrue(play.getData().toString().startsWith(MediaStore.Audio.Media.getContentUri("external_primary").toString()));
    }

    @Test
    public void filesAddedOrDeletedOnTheStorageShowUpInOrLeaveTheOpenList() throws Exception {
        File song = TestHost.file("Music/song.mp3", 5000);
        MediaHost.start();
        Activity screen = open(false);
        waitFor(() -> texts(screen).contains("song.mp3"));

        File voice = TestHost.file("Recordings/voice.mp3", 2000);
        // Reporting the new file to the media store is enough for the open list to show it,
        // without reopening the screen.
        MediaStore.scanFile(app.getContentResolver(), voice);
        waitFor(() -> texts(screen).containsAll(Arrays.asList("song.mp3", "voice.mp3")));
        // The file is deleted first and its path then scanned, so the media store drops the entry
        // and the list loses the row while voice stays.
        song.delete();
        MediaStore.scanFile(app.getContentResolver(), song);
        waitFor(() -> !texts(screen).contains("song.mp3"));
        assertTrue(texts(screen).contains("voice.mp3"));
    }

    /**
     * Builds the selection summary exactly as the screen formats it, from a count and a byte
     * total.
     */
    private String selected(int count, long size) {
        return app.getString(R.string.selected_count_and_occupied_space, count, FormatUtil.INSTANCE.formatDiskSpace(size));
    }

    /**
     * true opens the video mode and false the audio mode of the same activity.
     */
    private Activity open(boolean video) {
        return Robolectric.buildActivity(VideoAudioCleanActivity.class,
                new Intent(app, VideoAudioCleanActivity.class).putExtra("is_video_clean", video)).setup().get();
    }
}
