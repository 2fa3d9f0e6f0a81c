/*
 * Collects big files from scan results, sorts them into the audio, video, image or other-big list
 * of one reusable FileScanResult, and reports progress and the final result to an optional
 * listener. The framework calls onStart, then onFound once per entry, then onFinish or onCanceled.
 * Entries come from the nested BigFileConvert, which turns each MediaStore Files cursor row into a
 * FileMedia carrying a content uri and a millisecond date. onFound builds a fresh object from the
 * path and, when the result is a FileInfo, copies that uri and date across.
 */
package com.talletia.sdk.cleanup.core.module.spacemanager.task.bigfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.talletia.sdk.cleanup.core.framework.BaseScanTask;
import com.talletia.sdk.cleanup.core.framework.scanner.Converter;
import com.talletia.sdk.cleanup.core.framework.scanner.FileScanner;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanResult;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileInfo;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileScanResult;
import com.talletia.sdk.cleanup.core.module.spacemanager.ISpaceScanListener;
import com.talletia.sdk.cleanup.utils.FileUtils;

import java.util.concurrent.TimeUnit;

/**
 * 大文件扫描
 */
public class QuickBigFileScanTask extends BaseScanTask {

    private static final String TAG = "QuickBigFileScanTask";
    /**
     * Created on the first start and reused afterwards. onStart clears its four lists rather than
     * replacing it, so an object handed out by an earlier onFinish is emptied when the task
     * restarts.
     */
    private FileScanResult fileScanResult;
    private final ISpaceScanListener listener;

    public QuickBigFileScanTask(Context context, FileScanner.BaseScannerParams params, ISpaceScanListener listener) {
        super(context, TaskType.QuickBigFileScan, TAG, params);
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fileScanResult == null) {
            fileScanResult = new FileScanResult();
        } else {
            fileScanResult.mAudioFiles.clear();
            fileScanResult.mVideoFiles.clear();
            fileScanResult.mBigFiles.clear();
            fileScanResult.mImageFiles.clear();
        }
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onFound(ScanResult result) {
        super.onFound(result);
        if (result == null) {
            return;
        }
        String path = result.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Entries that fail either filter return before anything is stored, counted or passed to
        // the listener.
        if (!getRulesManager().judgeBigFile(result)) {
            return;
        }
        if (!getRulesManager().isValidDeepPath(path)) {
            return;
        }

        // The order decides the list: an entry accepted by several judges goes only to the first
        // one. Audio is tagged 1, video 2, images 4 and other big files 3.
        if (getRulesManager().judgeAudio(result)) {
            FileMedia fileMedia = new FileMedia(path);
            fileMedia.type = 1;
            // The size is read again from disk with File.length(), not taken from the cursor, so a
            // file deleted since the query records 0.
            fileMedia.size = fileMedia.getFile().length();
            // Only results that are FileInfo objects, such as those from BigFileConvert, carry a
            // uri and date to copy; any other ScanResult gets neither here.
            if (result instanceof FileInfo) {
                FileInfo fileInfo = (FileInfo) result;
                fileMedia.uri = fileInfo.uri;
                fileMedia.date = fileInfo.date;
            }
            fileScanResult.mAudioFiles.add(fileMedia);
        } else if (getRulesManager().judgeVideo(result)) {
            FileMedia fileMedia = new FileMedia(path);
            fileMedia.type = 2;
            fileMedia.size = fileMedia.getFile().length();
            if (result instanceof FileInfo) {
                FileInfo fileInfo = (FileInfo) result;
                fileMedia.uri = fileInfo.uri;
                fileMedia.date = fileInfo.date;
            }
            fileScanResult.mVideoFiles.add(fileMedia);
        } else if (getRulesManager().judgeImage(result)) {
            FileInfo fileInfo = new FileInfo(path);
            fileInfo.type = 4;
            fileInfo.size = fileInfo.getFile().length();
            if (result instanceof FileInfo) {
                fileInfo.uri = ((FileInfo) result).uri;
                fileInfo.date = ((FileInfo) result).date;
            }
            fileScanResult.mImageFiles.add(fileInfo);
        } else {
            // Unclaimed files are kept only when Android maps their extension to a MIME type
            // outside image, video and audio. A null type from an unknown extension drops the
            // file.
            String extension = FileUtils.getExtensionFromPath(path);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(mimeType)) {
                return;
            }

            if (mimeType.startsWith("image/") || mimeType.startsWith("video/") || mimeType.startsWith("audio/")) {
                return;
            }

            FileInfo fileInfo = new FileInfo(path);
            fileInfo.type = 3;
            fileInfo.size = fileInfo.getFile().length();
            if (result instanceof FileInfo) {
                fileInfo.uri = ((FileInfo) result).uri;
                fileInfo.date = ((FileInfo) result).date;
            }
            fileScanResult.mBigFiles.add(fileInfo);
        }

        countFoundFilesOnce();

        if (listener != null) {
            listener.onFound(path);
        }
    }

    @Override
    public void onFinish(int code) {
        super.onFinish(code);
        if (listener != null) {
            listener.onFinish(code, fileScanResult);
        }
    }

    @Override
    public void onCanceled() {
        if (listener != null) {
            listener.onCancelFinished();
        }
    }

    /**
     * Maps MediaStore Files rows to FileMedia scan results. init must run on the cursor before
     * convert so that the column indexes are resolved, and it throws if any of the five columns is
     * missing from the projection.
     */
    public static class BigFileConvert implements Converter<Cursor, ScanResult> {
        private int idIndex;
        private int dataIndex;
        private int dateModifiedIndex;
        private int sizeIndex;
        private int titleIndex;

        @Override
        public void init(Cursor cursor) {
            idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
            sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
            titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);
        }

        @Override
        public FileInfo convert(Cursor cursor) {
            long id = cursor.getLong(idIndex);
            String path = cursor.getString(dataIndex);
            // A row whose path FileUtils.isFilePathManipulation flags yields null instead of a
            // result.
            if (FileUtils.isFilePathManipulation(path)) {
                return null;
            }
            // The content uri is the external Files collection with the row id appended as the
            // last path segment.
            Uri rawUri = MediaStore.Files.getContentUri("external");
            Uri uri = rawUri.buildUpon().appendPath(String.valueOf(id)).build();
            String srcFileName = cursor.getString(titleIndex);
            long date = cursor.getLong(dateModifiedIndex);
            long fileSize = cursor.getLong(sizeIndex);

            FileMedia fileMedia = new FileMedia(path);
            fileMedia.size = fileSize;
            // The title column goes into mSrcName here, not into title.
            fileMedia.mSrcName = srcFileName;
            fileMedia.uri = uri.toString();
            // DATE_MODIFIED is in seconds and is multiplied by 1000, so 1,700 s becomes 1,700,000
            // ms.
            fileMedia.date = date * TimeUnit.SECONDS.toMillis(1L);

            return fileMedia;
        }
    }
}
