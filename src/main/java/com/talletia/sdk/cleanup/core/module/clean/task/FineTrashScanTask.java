/*
 * Scans storage for cleanable files and reports each hit to a listener, as a BaseScanTask whose
 * hooks the scan framework calls. Hits come from four places: the live scan (onFound), cached
 * records replayed in onFoundCachedTrash, cached paths rechecked in judgeFile, and lists of empty
 * directories. Each hit is matched against RulesManager rules, turned into a TrashEntity by
 * ConvertUtil, passed to onRubbishFound and stored in one shared TrashHolder under the entity's
 * key. onStart announces the scan. onFinish and onCanceled close the last per-package timing
 * record, and only onFinish hands the holder to the listener.
 */
package com.talletia.sdk.cleanup.core.module.clean.task;

import android.content.Context;
import android.text.TextUtils;

import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.framework.BaseScanTask;
import com.talletia.sdk.cleanup.core.framework.CleanupStats;
import com.talletia.sdk.cleanup.core.framework.scanner.FileScanner;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanCacheDatabase;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanResult;
import com.talletia.sdk.cleanup.core.module.clean.IScanTaskListener;
import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.sdk.cleanup.core.module.clean.TrashHolder;
import com.talletia.sdk.cleanup.core.module.rules.RulesManager;
import com.talletia.sdk.cleanup.core.module.rules.TrashInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FineTrashScanTask extends BaseScanTask {
    public static final String TAG = "FineTrashScanTask";
    /**
     * Package of the file last counted by addFoundAppScanCount; when the next package differs, the
     * earlier package's timing record is closed. It starts empty, so the first real package
     * switches over without any record to close.
     */
    private String lastScanPkg = "";
    private IScanTaskListener cleanScanTaskCallBack;
    private TrashHolder trashHolder;
    /**
     * Packages that have software-cache rules, loaded once at construction; judgeFile tries the
     * software-cache rule only for packages in this set.
     */
    private final Set<String> supportedApps;
    /**
     * Per-package file counts and start/end times, keyed by package name and filled only by
     * addFoundAppScanCount.
     */
    private final HashMap<String, CleanupStats> mAppTrashScanStatus = new HashMap<>();

    public FineTrashScanTask(Context context, FileScanner.BaseScannerParams invokerParams, IScanTaskListener cleanScanTaskCallBack) {
        super(context, BaseScanTask.TaskType.FineTrashScan, TAG, invokerParams);
        this.cleanScanTaskCallBack = cleanScanTaskCallBack;
        trashHolder = new TrashHolder();
        supportedApps = RulesManager.getSupportedApp();
    }

    @Override
    public void onStart() {
        super.onStart();

        Zlog.d(TAG, "onStart");

        if (this.cleanScanTaskCallBack != null) {
            this.cleanScanTaskCallBack.onScanStarted();
        }
    }

    /**
     * Counts one scanned file for appPkg and closes the previous package's record when the package
     * changes. Example: calls for "a", "a", "b" create a's record and count two files; then, on
     * "b", they stamp a's end time, dump it and start b's record. Passing null only closes the
     * current record, which is how finish and cancel use it.
     */
    private void addFoundAppScanCount(String appPkg, boolean isFound) {

        if(!TextUtils.equals(this.lastScanPkg, appPkg)) {
            if(this.lastScanPkg != null) {
                CleanupStats cs = this.mAppTrashScanStatus.get(this.lastScanPkg);

                if (cs != null) {
                    // The end time is stamped only on a package switch. A package seen again later
                    // reuses its record, so it keeps the first start time and gets a new end time.
                    cs.endTimeMillis = System.currentTimeMillis();
                    cs.dump("ScanAppTrash:pkg:" + this.lastScanPkg);
                }

                this.lastScanPkg = appPkg;

            }
        }

        // A null package only closes a record; no counts are kept for it.
        if(appPkg == null) {
            return;
        }

        CleanupStats cs = this.mAppTrashScanStatus.get(appPkg);

        if(cs == null) {
            cs = new CleanupStats();
            cs.startTimeMillis = System.currentTimeMillis();
            this.mAppTrashScanStatus.put(appPkg, cs);
        }

        cs.fileScannedTotal ++;

        if (isFound) {
            cs.fileScannedFoundCount ++;
        }

    }

    /**
     * Replays scan-cache records without rescanning them. Each entry is rebuilt into a TrashInfo
     * with its type, description, path and the package found through its appId, then reported like
     * a fresh hit. A null or empty list returns an empty list. cachedAppInfoList must be non-null
     * whenever there are entries.
     */
    @Override
    public List<ScanCacheDatabase.TrashInfo> onFoundCachedTrash(List<ScanCacheDatabase.TrashInfo> cachedTrashList, HashMap<Long, ScanCacheDatabase.AppInfo> cachedAppInfoList) {
        List<ScanCacheDatabase.TrashInfo> needCheckTrashList = new ArrayList<>();

        if(cachedTrashList != null && !cachedTrashList.isEmpty()) {
            for(ScanCacheDatabase.TrashInfo ti : cachedTrashList) {
                // cached entries whose file is no longer valid are handed back for rechecking
                ScanResult baseScanResult = new ScanResult(ti.path);
                if(!baseScanResult.isValid()) {
                    needCheckTrashList.add(ti);
                }else {
                    TrashInfo assumeTi = new TrashInfo(ti.type, ti.desc);

                    assumeTi.setPath(ti.path);
                    // An appId with no entry in the map just leaves the package name unset.
                    ScanCacheDatabase.AppInfo appInfo = cachedAppInfoList.get(ti.appId);

                    if(appInfo != null) {
                        assumeTi.setPackageName(appInfo.pkg);
                    }

                    TrashEntity trashEntity = ConvertUtil.baseScanResultToTrashEntity(baseScanResult, assumeTi);

                    if(trashEntity != null) {
                        if (this.cleanScanTaskCallBack != null) {
                            this.cleanScanTaskCallBack.onRubbishFound(trashEntity);
                        }

                        trashHolder.addRubbish(trashEntity.getKey(), trashEntity);
                    }

                }
            }
        }

        return needCheckTrashList;
    }

    /**
     * Tries the rules in a fixed order and stops at the first match. Each rule is gated by one bit
     * of matchFlags: 4 for the software-cache rule (supported packages only), 1 for judgePackage
     * (if allowJudgeApk passes), 0x10 for judgeForUninstallRetail, and 8 for judgeForSystemTrash.
     * Example: matchFlags 0x18 for an unsupported package skips the first two rules and tries
     * judgeForUninstallRetail, then judgeForSystemTrash. A match is reported and returned as a
     * cache record; otherwise the method returns null.
     */
    @Override
    public ScanCacheDatabase.TrashInfo judgeFile(String path, String pkg, int matchFlags) {
        if(pkg == null) {
            // A null package becomes "" so the set lookup and the rule calls get a string; "" is
            // also what is stored as the entity's package.
            pkg = "";
        }
        boolean isKnownApp = supportedApps.contains(pkg);
        boolean isFound = false;
        TrashInfo trashInfo = null;
        // The record carries only the path until a rule fills in its type, description and group.
        ScanCacheDatabase.TrashInfo cacheInfo = new ScanCacheDatabase.TrashInfo();
        cacheInfo.path = path;

        if(isKnownApp && ((matchFlags & 4) != 0)) {
            trashInfo = getRulesManager().judgeForSoftwareCache(path, pkg);

            if(trashInfo != null) {
                isFound = true;
                cacheInfo.suggested = 0;
                cacheInfo.type = trashInfo.getRuleCleanupType();
                cacheInfo.desc = trashInfo.getDescription();
                // The rule's list of group ids is reduced to a single id by
                // RulesManager.getGroupId for the cache record.
                cacheInfo.group = RulesManager.getGroupId(trashInfo.getGroupIds());
            }
        }

        if((!isFound) && ((matchFlags & 1) != 0) && getRulesManager().allowJudgeApk(pkg)) {
            trashInfo = getRulesManager().judgePackage(path);

            if(trashInfo != null) {
                isFound = true;
                // suggested is 1 only for a judgePackage match; the other three rule kinds set 0.
                cacheInfo.suggested = 1;
                cacheInfo.type = trashInfo.getRuleCleanupType();
                cacheInfo.desc = trashInfo.getDescription();
                cacheInfo.group = RulesManager.getGroupId(trashInfo.getGroupIds());
            }
        }

        if((!isFound) && ((matchFlags & 0x10) != 0)) {
            trashInfo = getRulesManager().judgeForUninstallRetail(path);

            if(trashInfo != null) {
                isFound = true;
                cacheInfo.suggested = 0;
                cacheInfo.type = trashInfo.getRuleCleanupType();
                cacheInfo.desc = trashInfo.getDescription();
                cacheInfo.group = RulesManager.getGroupId(trashInfo.getGroupIds());
            }
        }

        if((!isFound) && ((matchFlags & 8) != 0)) {
            trashInfo = getRulesManager().judgeForSystemTrash(path);

            if(trashInfo != null) {
                isFound = true;
                cacheInfo.suggested = 0;
                cacheInfo.type = trashInfo.getRuleCleanupType();
                cacheInfo.desc = trashInfo.getDescription();
                cacheInfo.group = RulesManager.getGroupId(trashInfo.getGroupIds());
            }
        }

        if(isFound) {
            // trashInfo is non-null here because isFound is set only next to a non-null match.
            trashInfo.setPath(path);
            trashInfo.setPackageName(pkg);

            TrashEntity trashEntity = ConvertUtil.baseScanResultToTrashEntity(new ScanResult(path), trashInfo);

            if(trashEntity != null) {

                if (this.cleanScanTaskCallBack != null) {
                    this.cleanScanTaskCallBack.onRubbishFound(trashEntity);
                }

                trashHolder.addRubbish(trashEntity.getKey(), trashEntity);
            }

            return cacheInfo;
        }

        return null;
    }

    @Override
    public void onFoundEmptyDirList(List<String> emptyDirList) {
        if(emptyDirList == null || emptyDirList.isEmpty()) {
            return;
        }

        for(String path : emptyDirList) {
            TrashInfo trashInfo = getRulesManager().judgeEmpty(path);

            if(trashInfo != null) {
                trashInfo.setPath(path);

                trashInfo.setPackageName(getRulesManager().getAppExternalPackageFromPath(path));

                ScanResult baseScanResult = new ScanResult(path);

                if(baseScanResult.isValid()) {
                    TrashEntity trashEntity = ConvertUtil.baseScanResultToTrashEntity(baseScanResult, trashInfo);

                    if(trashEntity != null) {
                        if (this.cleanScanTaskCallBack != null) {
                            this.cleanScanTaskCallBack.onRubbishFound(trashEntity);
                        }

                        trashHolder.addRubbish(trashEntity.getKey(), trashEntity);
                    }
                }
            }
        }
    }

    @Override
    public void onFound(ScanResult scanResult) {
        super.onFound(scanResult);

        boolean isFound = false;
        TrashInfo trashInfo = null;

        if (!scanResult.getFile().isDirectory()) {
            String pkg = getRulesManager().getAppExternalPackageFromPath(scanResult.getPath());
            if (!TextUtils.isEmpty(pkg)) {
                // The package is stored on the result before the rule call, so that call receives
                // it.
                scanResult.setPkg(pkg);
                trashInfo = getRulesManager().judgeForSoftwareCache(scanResult);
                if(trashInfo != null) {
                    isFound = true;
                }

                this.addFoundAppScanCount(pkg, isFound);

            }else {
                // apk
                trashInfo = getRulesManager().judgePackage(scanResult);
                if(trashInfo != null) {
                    isFound = true;
                }

                if(!isFound) {
                    trashInfo = getRulesManager().judgeForUninstallRetail(scanResult);
                    if(trashInfo != null) {
                        isFound = true;
                    }
                }

                if(!isFound) {
                    trashInfo = getRulesManager().judgeForSystemTrash(scanResult);
                    if(trashInfo != null) {
                        isFound = true;
                    }
                }
            }
        } else {
            trashInfo = getRulesManager().judgeEmptyDirectory(scanResult);
            if (trashInfo != null) {
                isFound = true;
            }
        }

        if(isFound) {
            // Counts one match in the base task, separately from the per-package stats.
            countFoundFilesOnce();

            // Only the path is set here; the entity's package is whatever trashInfo already holds.
            trashInfo.setPath(scanResult.getPath());

            TrashEntity trashEntity = ConvertUtil.baseScanResultToTrashEntity(scanResult, trashInfo);

            if(trashEntity != null) {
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
        // Null closes the last package's timing record, so its stats are dumped before the holder
        // is delivered.
        this.addFoundAppScanCount(null, false);

        Zlog.d(TAG, "onFinish trashHolder=" + trashHolder);

        if (this.cleanScanTaskCallBack != null) {
            this.cleanScanTaskCallBack.onScanFinished(trashHolder);
        }
    }

    @Override
    public void onCanceled() {
        Zlog.d(TAG, "onCanceled");

        this.addFoundAppScanCount(null, false);

        if (this.cleanScanTaskCallBack != null) {
            // Cancellation passes null instead of the holder, so entities gathered so far are not
            // handed over in this call.
            this.cleanScanTaskCallBack.onScanCanceled(null);
        }
    }

    /**
     * Builds a TrashEntity from the file and the matched rule: the rule type, path, a true flag,
     * the file's current length, a containName, the package and the description. containName is
     * the file name only for RULE_CLEANUP_APK rules and is empty otherwise. Returns null if either
     * input is null. The length is read at conversion time, so a file that no longer exists gives
     * 0.
     */
    static class ConvertUtil {
        public static TrashEntity baseScanResultToTrashEntity(ScanResult scanResult, TrashInfo trashInfo) {
            if(scanResult == null || trashInfo == null) {
                return null;
            }

            String containName = "";

            if(RulesManager.RULE_CLEANUP_APK == trashInfo.getRuleCleanupType()) {
                File scanFile = scanResult.getFile();
                containName = scanFile.getName();
            }

            return new TrashEntity(trashInfo.getRuleCleanupType(), scanResult.getPath(), true, scanResult.getFile().length(), containName, trashInfo.getPackageName(), trashInfo.getDescription());
        }
    }
}
