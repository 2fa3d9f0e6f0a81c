/*
 * Starts MediaStore scans and the similar-photo task. The four public scan methods differ only in
 * task type, content URI, projection and converter, and all go through mediaScan, which builds a
 * BaseScanTask sorted newest first and starts it. TaskManager tracks running scans, so
 * stopMediaScan finds a scan by its type. The similar-photo task is instead kept in
 * mPhotoSimilarTask under this object's lock, so stopPhotoSimilarCategorise can cancel it.
 */
package com.talletia.sdk.cleanup.core.module.spacemanager;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.framework.BaseScanTask;
import com.talletia.sdk.cleanup.core.framework.BaseStorageManager;
import com.talletia.sdk.cleanup.core.framework.TaskManager;
import com.talletia.sdk.cleanup.core.framework.scanner.Converter;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanResult;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.bigfile.QuickBigFileScanTask;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.media.AudioScanTask;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.media.PhotoScanTask;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.media.PhotoSimilarTask;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.media.VideoScanTask;

import java.util.List;

/**
 * Space manager: photo, video, audio and big-file scans over MediaStore, and similar-photo grouping.
 * Each scan runs on its own thread and reports to its listener there.
 */
public class SpaceManager extends BaseStorageManager {
    private static final String TAG = "SpaceManager";

    /**
     * Columns for audio and the file table, which are read without DATE_TAKEN.
     */
    private static final String[] MEDIA_PROJECTION = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.TITLE,
    };
    /**
     * Photos and videos also read DATE_TAKEN, on top of the columns in MEDIA_PROJECTION.
     */
    private static final String[] DATED_MEDIA_PROJECTION = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.TITLE,
    };
    /**
     * Rows arrive most recently modified first, so a converter sees the newest files first.
     */
    private static final String NEWEST_FIRST = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    /**
     * The task started last by photoSimilarCategorise; it is read and written only in the
     * synchronized methods and is null after a stop.
     */
    private PhotoSimilarTask mPhotoSimilarTask;

    private SpaceManager() {
    }

    public boolean photoScan(ISpaceScanListener listener) {
        return mediaScan(BaseScanTask.TaskType.PhotoScan, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                DATED_MEDIA_PROJECTION, new PhotoScanTask.PhotoConvert(), listener);
    }

    public boolean videoScan(ISpaceScanListener listener) {
        return mediaScan(BaseScanTask.TaskType.VideoScan, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                DATED_MEDIA_PROJECTION, new VideoScanTask.VideoConvert(), listener);
    }

    public boolean audioScan(ISpaceScanListener listener) {
        return mediaScan(BaseScanTask.TaskType.AudioScan, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MEDIA_PROJECTION, new AudioScanTask.AudioConvert(), listener);
    }

    /**
     * Big files from MediaStore's file table; the task keeps those of the rules' minimum size.
     */
    public boolean quickBigFileScan(ISpaceScanListener listener) {
        return mediaScan(BaseScanTask.TaskType.QuickBigFileScan, MediaStore.Files.getContentUri("external"),
                MEDIA_PROJECTION, new QuickBigFileScanTask.BigFileConvert(), listener);
    }

    /**
     * Returns false when no scan of that type runs.
     */
    public boolean stopMediaScan(BaseScanTask.TaskType taskType) {
        BaseScanTask task = TaskManager.getDefault().getTaskWithType(taskType);
        if (task == null) {
            return false;
        }
        // True here only means stopWorks was called on the task; whether the scan has ended by
        // then depends on the task.
        task.stopWorks();
        return true;
    }

    /**
     * Groups alike photos among the given ones, on a new thread.
     */
    public synchronized void photoSimilarCategorise(ISpaceScanListener listener, List<FileMedia> photos) {
        PhotoSimilarTask task = new PhotoSimilarTask(getContext());
        // An earlier task is not cancelled here; from now on only this one can be reached by
        // stopPhotoSimilarCategorise.
        mPhotoSimilarTask = task;
        // The lambda captures the local task, so a later stop or restart that changes
        // mPhotoSimilarTask does not change which task this thread runs.
        new Thread(() -> task.photoSimilar(photos, listener), "PhotoSimilar").start();
    }

    public synchronized void stopPhotoSimilarCategorise() {
        if (mPhotoSimilarTask != null) {
            mPhotoSimilarTask.cancel();
            // Cleared so that a second stop call does nothing.
            mPhotoSimilarTask = null;
        }
    }

    /**
     * Starts no second scan of a type that runs already, and then returns false.
     */
    private boolean mediaScan(BaseScanTask.TaskType taskType, Uri uri, String[] projection,
                              Converter<Cursor, ScanResult> converter, ISpaceScanListener listener) {
        // A null listener is refused the same way as a duplicate scan; for example, calling
        // photoScan twice returns true and then false while TaskManager still holds the first
        // scan.
        if (listener == null || TaskManager.getDefault().hasTaskTypeOf(taskType)) {
            Zlog.i(TAG, "mediaScan not started taskType=" + taskType);
            return false;
        }
        // The builder gets the Uri as a string; the projection, sort order and converter decide
        // which columns each row carries and how each row becomes a ScanResult.
        new BaseScanTask.Builder(getContext(), taskType, 0)
                .setUri(uri.toString())
                .setProjection(projection)
                .setSortOrder(NEWEST_FIRST)
                .setConverter(converter)
                .setSpaceScanListener(listener)
                .create()
                .startWorks();
        return true;
    }
}
