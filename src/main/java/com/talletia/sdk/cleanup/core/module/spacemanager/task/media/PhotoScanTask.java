/*
 * Picks images out of scan results and reports them to a listener that must be non-null, because
 * every callback calls it unguarded. In onFound the rules manager's image judge decides; each
 * accepted entry is counted and passed to the listener, and those that are FileMedia are tagged 4
 * and kept in a list handed over in onFinish. The nested PhotoConvert builds those FileMedia
 * objects from MediaStore rows, giving each a per-item image content uri and a millisecond date
 * that prefers the time taken.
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

/**
 * 图片扫描
 */
public class PhotoScanTask extends BaseScanTask {
    private static final String TAG = "PhotoScanTask";

    /**
     * Only onFound adds to it and this class never clears it, so it keeps every accepted FileMedia
     * for the task's life. onFinish hands this same list to the listener.
     */
    private final List<FileMedia> mResult;

    private final ISpaceScanListener listener;

    public PhotoScanTask(Context context, FileScanner.BaseScannerParams params, ISpaceScanListener listener) {
        super(context, TaskType.PhotoScan, TAG, params);
        this.listener = listener;
        mResult = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        listener.onStart();
    }

    @Override
    public void onFound(ScanResult result) {
        super.onFound(result);
        if (getRulesManager().judgeImage(result)) {
            countFoundFilesOnce();
            // Every accepted result is reported, even one that is not a FileMedia and is therefore
            // not stored.
            listener.onFound(result);
            if (result instanceof FileMedia) {
                FileMedia fileMedia = (FileMedia) result;
                fileMedia.type = 4;
                mResult.add(fileMedia);
            }
        }
    }

    @Override
    public void onFinish(int code) {
        super.onFinish(code);
        listener.onFinish(code, mResult);
    }

    @Override
    public void onCanceled() {
        listener.onCancelFinished();
    }

    public static class PhotoConvert implements Converter<Cursor, ScanResult> {

        private int idIndex;
        private int dataIndex;
        private int dateTokenIndex;
        private int dateModifiedIndex;
        private int sizeIndex;
        private int titleIndex;

        /**
         * Must be called before convert. getColumnIndexOrThrow fails if any of the six columns is
         * absent from the cursor.
         */
        @Override
        public void init(Cursor cursor) {
            idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            dateTokenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
            dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
            sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            titleIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
        }

        @Override
        public FileInfo convert(Cursor cursor) {

            long id = cursor.getLong(idIndex);
            String path = cursor.getString(dataIndex);
            if (FileUtils.isFilePathManipulation(path)) {
                return null;
            }
            Uri uri;
            // On Android 11 (R) and later the uri is built on the primary external volume. Older
            // releases append the id to the external images collection uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                uri = MediaStore.Images.Media.getContentUri("external_primary", id);
            } else {
                Uri rawUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                uri = rawUri.buildUpon().appendPath(String.valueOf(id)).build();
            }
            String srcFileName = cursor.getString(titleIndex);
            long dateTaken = cursor.getLong(dateTokenIndex);
            // DATE_TAKEN is already in milliseconds and wins when positive. Otherwise
            // DATE_MODIFIED seconds are scaled, so a row with 0 taken and 120 modified gets
            // 120,000 ms.
            long date = dateTaken > 0 ? dateTaken : cursor.getLong(dateModifiedIndex) * 1000L;
            long fileSize = cursor.getLong(sizeIndex);

            FileMedia fileMedia = new FileMedia(path);
            fileMedia.size = fileSize;
            fileMedia.title = srcFileName;
            fileMedia.uri = uri.toString();
            fileMedia.date = date;
            return fileMedia;
        }
    }

}
