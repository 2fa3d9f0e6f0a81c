/*
 * Picks audio files out of scan results and reports them to a listener that must be non-null,
 * because every callback calls it without a check. In onFound the rules manager decides; each
 * accepted entry is counted and passed to the listener, and those that are FileMedia are tagged 1
 * and kept in a list handed over in onFinish. The nested AudioConvert builds those FileMedia
 * objects from MediaStore rows, giving each a per-item audio content uri and a millisecond date.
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
 * 音频扫描
 */
public class AudioScanTask extends BaseScanTask {
    private static final String TAG = "AudioScanTask";

    /**
     * Filled only by onFound and not cleared by this class, so it holds every accepted FileMedia
     * since the task was built. onFinish passes this same list instance to the listener.
     */
    private final List<FileMedia> mResult;

    private final ISpaceScanListener listener;

    public AudioScanTask(Context context, FileScanner.BaseScannerParams params, ISpaceScanListener listener) {
        super(context, TaskType.AudioScan, TAG, params);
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
        if (getRulesManager().judgeAudio(result)) {
            countFoundFilesOnce();
            // The listener hears about every accepted result, including any that is not a
            // FileMedia and so is not stored.
            listener.onFound(result);
            if (result instanceof FileMedia) {
                FileMedia fileMedia = (FileMedia) result;
                fileMedia.type = 1;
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

    public static class AudioConvert implements Converter<Cursor, ScanResult> {
        private int idIndex;
        private int dataIndex;
        private int dateModifiedIndex;
        private int sizeIndex;
        private int titleIndex;

        /**
         * Must run before convert. It resolves each column once and throws if the cursor lacks any
         * of them.
         */
        @Override
        public void init(Cursor cursor) {
            idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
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
            // On Android 11 (R) and later the uri is built on the primary external volume with the
            // id. Earlier releases append the id to the external audio collection uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                uri = MediaStore.Audio.Media.getContentUri("external_primary", id);
            } else {
                Uri rawUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                uri = rawUri.buildUpon().appendPath(String.valueOf(id)).build();
            }
            String srcFileName = cursor.getString(titleIndex);
            // DATE_MODIFIED is in seconds, so a value of 90 becomes 90,000 ms.
            long date = cursor.getLong(dateModifiedIndex) * 1000L;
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
