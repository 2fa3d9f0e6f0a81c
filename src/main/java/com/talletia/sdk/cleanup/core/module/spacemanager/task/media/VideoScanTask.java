/*
 * Finds video files during a media scan and turns MediaStore rows into video records. VideoConvert
 * reads each cursor row into a FileMedia carrying its path, size, title, content URI and a date in
 * milliseconds. VideoScanTask receives each scan result, keeps only those the rules manager judges
 * to be video, passes them to the listener and collects the FileMedia ones. The list built up in
 * onFound goes to the listener in onFinish, so accepted media reach the listener twice: one by
 * one, then all together.
 */
package com.talletia.sdk.cleanup.core.module.spacemanager.task.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.talletia.sdk.cleanup.core.framework.BaseScanTask;
import com.talletia.sdk.cleanup.core.framework.scanner.Converter;
import com.talletia.sdk.cleanup.core.framework.scanner.FileScanner;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanResult;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileInfo;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia;
import com.talletia.sdk.cleanup.core.module.spacemanager.ISpaceScanListener;
import com.talletia.sdk.cleanup.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoScanTask extends BaseScanTask {
    private static final String TAG = "VideoScanTask";

    /**
     * Gets the start notice, each accepted result, the final list and the cancel notice; every
     * callback uses it without a null check, so it must not be null.
     */
    private final ISpaceScanListener listener;

    /**
     * Collects accepted video records across onFound calls; it is never cleared, so the list given
     * to onFinish holds everything this task instance accepted.
     */
    private final List<FileMedia> mResult;

    public VideoScanTask(Context context, FileScanner.BaseScannerParams params,
                         ISpaceScanListener listener) {
        super(context, TaskType.VideoScan, TAG, params);
        this.listener = listener;
        mResult = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        listener.onStart();
    }

    @Override
    public void onFound(ScanResult file) {
        super.onFound(file);
        // The base bookkeeping runs before the filter, so it sees every result; only results that
        // pass judgeVideo are counted and reported.
        if (getRulesManager().judgeVideo(file)) {
            countFoundFilesOnce();
            listener.onFound(file);
            // The listener has already been told about any non-FileMedia result, but only
            // FileMedia results go into the final list.
            if (file instanceof FileMedia) {
                FileMedia media = (FileMedia) file;
                media.type = 2;
                mResult.add(media);
            }
        }
    }

    @Override
    public void onFinish(int resultCode) {
        super.onFinish(resultCode);
        listener.onFinish(resultCode, mResult);
    }

    @Override
    public void onCanceled() {
        // A cancel reports only onCancelFinished; the collected list is not delivered.
        listener.onCancelFinished();
    }


    /**
     * Column indexes are looked up once in init and reused for every row, so init must run on the
     * cursor before any call to convert.
     */
    public static class VideoConvert implements Converter<Cursor, ScanResult> {
        private int idIndex;
        private int dataIndex;
        private int dateTokenIndex;
        private int dateModifiedIndex;
        private int sizeIndex;
        private int titleIndex;

        @Override
        public void init(Cursor cursor) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the
            // query projection must include all six columns.
            idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            dataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            dateTokenIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN);
            dateModifiedIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            titleIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
        }

        @Override
        public FileInfo convert(Cursor source) {
            final long id = source.getLong(idIndex);
            final String data = source.getString(dataIndex);
            // A row whose path fails this check gives null instead of a record.
            if (FileUtils.isFilePathManipulation(data)) {
                return null;
            }
            final Uri uri;
            // All three branches end with the row id as the last path segment, so id 42 gives a
            // URI ending in video/media/42; before Q the standard external video URI is the base.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                uri = MediaStore.Video.Media.getContentUri("external_primary", id);
            } else {
                uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? Uri.parse("content://media/external_primary/video/media")
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                        .buildUpon()
                        .appendPath(String.valueOf(id)).build();
            }
            final String title = source.getString(titleIndex);
            long date = source.getLong(dateTokenIndex);
            // fall back to the modification time (seconds) when no capture date is known
            if (date <= 0) {
                // For example, a DATE_MODIFIED of 1,000 seconds becomes 1,000,000 milliseconds,
                // the same unit as DATE_TAKEN.
                date = source.getLong(dateModifiedIndex) * 1000;
            }
            final long size = source.getLong(sizeIndex);
            FileMedia media = new FileMedia(data);
            media.size = size;
            media.title = title;
            media.uri = uri.toString();
            media.date = date;
            return media;
        }
    }
}
