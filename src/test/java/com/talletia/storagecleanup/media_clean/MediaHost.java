package com.talletia.storagecleanup.media_clean;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.storagecleanup.Runner;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the host does for the media screens' tests: the SDK and the MediaStore stand-in, the read
 * permissions; and what a user sees of a screen.
 */
public final class MediaHost {
    private MediaHost() {
    }

    /**
     * The repository lives as long as the process, which here outlasts a test: its lists and
     * observers start afresh.
     */
    public static void start() throws InterruptedException {
        TestHost.startSdk();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        MediaDataRepository.Companion.getSInstance().cleanAllData();
    }

    /**
     * Ends the repository's scans before Robolectric clears the main looper between tests: a flow
     * collector that a scan thread resumed then would wait for good (the process-wide
     * {@code screenshots} state among them).
     */
    public static void stop() throws InterruptedException {
        MediaDataRepository repository = MediaDataRepository.Companion.getSInstance();
        repository.cleanAllData();
        Runner.waitFor(() -> repository.getScanPhotoJob$storagecleanup() == null
                || repository.getScanPhotoJob$storagecleanup().isCompleted());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The visible texts of the screen.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The list's row that shows the text.
     */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
