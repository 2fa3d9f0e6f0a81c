/*
 * Collects files that the rules manager accepts as big and that lie under a valid deep path, and
 * sorts each into the audio, video, image or other-big list of one FileScanResult that the task
 * owns. The scan framework drives it through onStart, then onFound once per scanned entry, then
 * onFinish or onCanceled. Each stage forwards to the optional listener, which receives the filled
 * result at the end. Each entry is rebuilt from its path, so only the path, a type code and the
 * size read from disk are set; uri and date are not filled in here.
 */
package com.talletia.sdk.cleanup.core.module.spacemanager.task.bigfile;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.talletia.sdk.cleanup.core.framework.BaseScanTask;
import com.talletia.sdk.cleanup.core.framework.scanner.FileScanner;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanResult;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileInfo;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileScanResult;
import com.talletia.sdk.cleanup.core.module.spacemanager.ISpaceScanListener;
import com.talletia.sdk.cleanup.utils.FileUtils;

/**
 * 精细大文件扫描
 */
public class FineBigFileScanTask extends BaseScanTask {

    private static final String TAG = "FineBigFileScanTask";
    /**
     * Created on the first start and reused afterwards. onStart empties its four lists instead of
     * replacing it, so a listener that kept this object from an earlier onFinish sees it emptied
     * when the task starts again.
     */
    private FileScanResult fileScanResult;
    private final ISpaceScanListener listener;

    public FineBigFileScanTask(Context context, FileScanner.BaseScannerParams params, ISpaceScanListener listener) {
        super(context, TaskType.FineBigFileScan, TAG, params);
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
        // The size and path checks run before classification, so a rejected entry is never stored,
        // counted or reported.
        if (!getRulesManager().judgeBigFile(result)) {
            return;
        }

        if (!getRulesManager().isValidDeepPath(path)) {
            return;
        }

        // The checks run in this order, so an entry that several judges accept lands only in the
        // first matching list. Audio is tagged 1, video 2, images 4 and other big files 3.
        if (getRulesManager().judgeAudio(result)) {
            FileMedia fileMedia = new FileMedia(path);
            fileMedia.type = 1;
            // Size comes from File.length() on the path, not from the scan result, and is 0 if the
            // file no longer exists.
            fileMedia.size = fileMedia.getFile().length();
            fileScanResult.mAudioFiles.add(fileMedia);
        } else if (getRulesManager().judgeVideo(result)) {
            FileMedia fileMedia = new FileMedia(path);
            fileMedia.type = 2;
            fileMedia.size = fileMedia.getFile().length();
            fileScanResult.mVideoFiles.add(fileMedia);
        } else if (getRulesManager().judgeImage(result)) {
            FileInfo fileInfo = new FileInfo(path);
            fileInfo.type = 4;
            fileInfo.size = fileInfo.getFile().length();
            fileScanResult.mImageFiles.add(fileInfo);
        } else {
            // An entry that no judge claims is kept only if Android knows a MIME type for its
            // extension and that type is not image, video or audio. An unknown extension gives a
            // null type and is dropped, while an application/pdf type would be kept.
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
}
