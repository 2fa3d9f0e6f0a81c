/*
 * Scans the files of one target app and tags each cleanable file with a media type. For each
 * scanned file, onFound picks one rule: the software-cache rule when the path's own package is the
 * target, otherwise the WeChat or QQ file rule when the target is one of those two packages. Other
 * targets get no match for files outside their own area. Matches are reported to the listener and
 * gathered in one TrashHolder, which onFinish delivers; onCanceled reports null.
 */
package com.talletia.sdk.cleanup.core.module.clean.task;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.framework.BaseScanTask;
import com.talletia.sdk.cleanup.core.framework.scanner.FileScanner;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanResult;
import com.talletia.sdk.cleanup.core.module.clean.IScanTaskListener;
import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.sdk.cleanup.core.module.clean.TrashHolder;
import com.talletia.sdk.cleanup.core.module.rules.RulesManager;
import com.talletia.sdk.cleanup.core.module.rules.TrashInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描指定应用和对应目录文件下冗余，例如：QQ扫描音视频等可清理文件
 * 可扫描出多种类型冗余
 */
public class SingleAppScanTask extends BaseScanTask {
    public static final String TAG = "SingleAppScanTask";
    private final IScanTaskListener cleanScanTaskCallBack;
    private final TrashHolder trashHolder;
    /**
     * Target package, fixed at construction; every scanned result is stamped with it.
     */
    private final String pkg;

    public SingleAppScanTask(Context context, FileScanner.BaseScannerParams invokerParams, IScanTaskListener taskListener, String pkg) {
        super(context, BaseScanTask.TaskType.SingleAppScan, TAG, invokerParams);

        this.cleanScanTaskCallBack = taskListener;
        this.trashHolder = new TrashHolder();
        this.pkg = pkg;
    }

    @Override
    public void onStart() {
        super.onStart();

        Zlog.d(TAG, "onStart");

        if (this.cleanScanTaskCallBack != null) {
            this.cleanScanTaskCallBack.onScanStarted();
        }
    }

    @Override
    public void onFound(ScanResult scanResult) {
        super.onFound(scanResult);
        // This local holds the owner package derived from the path, while the field is the target.
        // The result always gets the target, even when the path belongs to another package or to
        // none.
        String pkg = getRulesManager().getAppExternalPackageFromPath(scanResult.getPath());
        scanResult.setPkg(this.pkg);

        TrashInfo trashInfo = null;
        boolean isWeChat = TextUtils.equals("com.tencent.mm", this.pkg);
        boolean isQQ = TextUtils.equals("com.tencent.mobileqq", this.pkg);

        if (TextUtils.equals(pkg, this.pkg)) {
            trashInfo = getRulesManager().judgeForSoftwareCache(scanResult);
            // For WeChat or QQ entries whose description is exactly "Cache", the rule's group ids
            // are replaced by one id: 1001 for WeChat and 2001 for QQ.
            if ((trashInfo != null) && (isWeChat || isQQ) && TextUtils.equals("Cache", trashInfo.getDescription())) {
                List<Integer> groupIdlist = new ArrayList<>();
                groupIdlist.add(isWeChat ? 1001 : 2001);
                trashInfo.setGroupIds(groupIdlist);
            }
        } else if (TextUtils.equals("com.tencent.mm", this.pkg)) {
            trashInfo = getRulesManager().judgeWeChatAppFiles(scanResult);
        } else if (TextUtils.equals("com.tencent.mobileqq", this.pkg)) {
            trashInfo = getRulesManager().judgeQQAppFiles(scanResult);
        }

        boolean isFound = (trashInfo != null);

        if (isFound) {
            countFoundFilesOnce();

            trashInfo.setPath(scanResult.getPath());

            // The MIME type comes from the text after the last dot in the path. Example:
            // "/x/clip.mp4" gives "mp4", which maps to "video/mp4" and so to media type 2. A type
            // outside image, video and audio leaves -1.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionFromPath(scanResult.getPath()));
            // media type: 1 image, 2 video, 0 audio, -1 unknown
            int mediaType = -1;

            if (!TextUtils.isEmpty(mimeType)) {
                if (mimeType.startsWith("image/")) {
                    mediaType = 1;
                } else if (mimeType.startsWith("video/")) {
                    mediaType = 2;
                } else if (mimeType.startsWith("audio/")) {
                    mediaType = 0;
                }
            }

            TrashEntity trashEntity = ConvertUtil.baseScanResultToTrashEntity(scanResult, trashInfo, mediaType);

            if (trashEntity != null) {
                if (this.cleanScanTaskCallBack != null) {
                    this.cleanScanTaskCallBack.onRubbishFound(trashEntity);
                }

                trashHolder.addRubbish(trashEntity.getKey(), trashEntity);
            }
        }
    }

    @Override
    public void onFinish(int reason) {
        super.onFinish(reason);

        Zlog.d(TAG, "onFinish trashHolder=" + trashHolder);

        if (this.cleanScanTaskCallBack != null) {
            this.cleanScanTaskCallBack.onScanFinished(trashHolder);
        }
    }

    @Override
    public void onCanceled() {
        Zlog.d(TAG, "onCanceled");
        if (this.cleanScanTaskCallBack != null) {
            this.cleanScanTaskCallBack.onScanCanceled(null);
        }
    }

    /**
     * Returns the text after the last dot, or null when the path is null or has no dot; a trailing
     * dot gives "".
     */
    private String getExtensionFromPath(String filePath) {
        if (filePath == null) {
            return null;
        }

        int dotPos = filePath.lastIndexOf('.');
        if (dotPos == -1) {
            return null;
        }

        return filePath.substring(dotPos + 1);
    }

    /**
     * Does the same conversion as the fine scan, except that the package comes from the
     * ScanResult, so it is the target package. The media type and the rule's group ids are
     * attached as extended data, with an empty string between them.
     */
    static class ConvertUtil {
        public static TrashEntity baseScanResultToTrashEntity(ScanResult scanResult, TrashInfo trashInfo, int mediaType) {
            if (scanResult == null || trashInfo == null) {
                return null;
            }

            String containName = "";

            if (RulesManager.RULE_CLEANUP_APK == trashInfo.getRuleCleanupType()) {
                File scanFile = scanResult.getFile();
                containName = scanFile.getName();
            }

            TrashEntity trashEntity = new TrashEntity(trashInfo.getRuleCleanupType(), scanResult.getPath(), true, scanResult.getFile().length(), containName, scanResult.getPkg(), trashInfo.getDescription());

            trashEntity.setExtendData(mediaType, "", trashInfo.getGroupIds());

            return trashEntity;
        }
    }
}
