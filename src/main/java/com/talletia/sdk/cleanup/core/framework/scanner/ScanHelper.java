/*
 * Finds cleanup candidates on external storage in three ways: two MediaStore queries (APK files,
 * and rows with no media or MIME type) and an incremental, level-by-level directory walk whose
 * results are cached in ScanCacheDatabase. The walk resumes directories not marked scan_success,
 * or else rechecks successful ones older than six hours whose modification time changed. It passes
 * each regular file to the listener's judgeFile and reconciles cached trash and child-directory
 * rows with what is on disk. Every loop checks the shared volatile cancel and timeout flags.
 * startScan, endScan, cancel and the timeout all record a status through setScanState, and only
 * the first move out of idle or scanning is kept.
 */
package com.talletia.sdk.cleanup.core.framework.scanner;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.sdk.cleanup.common.NotNull;
import com.talletia.sdk.cleanup.common.SdkConfig;
import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;
import com.talletia.sdk.cleanup.core.module.rules.RulesManager;
import com.talletia.sdk.cleanup.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ScanHelper {

    private static final String TAG = "ScanHelper";
    /**
     * A successfully scanned directory is rechecked for a changed modification time only after
     * this age: 6 hours = 21,600,000 ms.
     */
    private static final long DIR_SCAN_TIME = TimeUnit.HOURS.toMillis(6);

    private final Context mContext;
    private final ScanCacheDatabase mDatabase;
    /**
     * Prefix-matched with lookingAt: "<ext>/Android/data/com.foo.bar/files" captures "com.foo.bar"
     * in group 1. The first package segment must be all lowercase letters, and at least one dotted
     * segment must follow it.
     */
    private final Pattern appPkgPattern = Pattern.compile(Environment.getExternalStorageDirectory()
            + File.separator + "Android/data/([a-z]+(\\.[a-zA-Z][a-zA-Z0-9]*)+)");
    /**
     * Each MediaStore scan replaces this signal, so cancel() can abort the query that is currently
     * running.
     */
    private volatile CancellationSignal mCancelSignal;
    /**
     * Set by cancel() and not cleared anywhere in this class, so later scans on the same instance
     * stop at their first cancel check.
     */
    private volatile boolean mCanceled;
    /**
     * Latched by timeLimited once the budget is exceeded and not cleared in this class.
     */
    private volatile boolean timeLimit;
    /**
     * Absolute paths with {EXT} expanded. noNeedSkip drops any path that starts with one of them,
     * and the walk does not enter a directory whose path equals one.
     */
    private final Set<String> whiteDirs = new HashSet<>();
    /**
     * Base time for timeLimited. Only scanDirs sets it, so the MediaStore scans measure against
     * the last scanDirs start.
     */
    private long startTime;
    private String scanState = "idle";
    private final long maxScanTime;
    public ScanHelper(Context context, long maxScanTime) {
        // The budget has a floor of 6000 ms: 2000 becomes 6000, while 30000 stays 30000.
        this.maxScanTime = Math.max(maxScanTime, 6 * 1000);
        // The application context is kept so the helper does not hold on to a shorter-lived caller
        // context.
        this.mContext = context.getApplicationContext();
        mDatabase = ScanCacheDatabase.getInstance(mContext);
        String externalDirString = Environment.getExternalStorageDirectory().getAbsolutePath();
        // In the isAbroad case the set stays empty, so noNeedSkip accepts every non-empty
        // path and no directory is dropped as white-listed.
        if (!SdkConfig.get().isAbroad()) {
            for (String whiteDir : RulesManager.WHITE_DIRS) {
                // For example, "{EXT}/foo" becomes "/storage/emulated/0/foo" when that is the
                // external storage path.
                whiteDirs.add(whiteDir.replace("{EXT}", externalDirString));
            }
        }
    }

    /**
     * Changes state only from idle or scanning, and only to a different value, and persists it
     * under last_scan_status. After scan_canceled, scan_time_outed or scan_success, later calls
     * are ignored. Example: idle → scanning → scan_time_outed, and a later endScan leaves
     * scan_time_outed.
     */
    private void setScanState(String state) {
        Zlog.d(TAG, "setScanState:state:" + state + " curState:" + scanState);
        if ((TextUtils.equals(scanState, "idle") || TextUtils.equals(scanState, "scanning"))
                && !TextUtils.equals(scanState, state)) {
            scanState = state;
            mDatabase.writeSetting("last_scan_status", state);
        }
    }

    public void cancel() {
        // The flag is set first so that loops between query rows and directory entries see it even
        // when no query is in flight.
        mCanceled = true;
        setScanState("scan_canceled");
        try {
            if (mCancelSignal != null && !mCancelSignal.isCanceled()) {
                mCancelSignal.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with maxScanTime 6000 and startTime 10000, a call at elapsed 16001 latches
     * timeLimit, records scan_time_outed, and returns true from then on without reading the clock.
     */
    private boolean timeLimited() {
        if (timeLimit) {
            return true;
        } else {
            if ((SystemClock.elapsedRealtime() - startTime) > maxScanTime) {
                Zlog.d(TAG, "timeLimited");
                setScanState("scan_time_outed");
                timeLimit = true;
                return true;
            }
            return false;
        }
    }

    /**
     * Returns null when the attributes cannot be read, for example a vanished or unreadable entry.
     * Callers skip the entry or queue the directory for deletion.
     */
    private BasicFileAttributes getFileAttributes(Path f) {
        try {
            return Files.readAttributes(f, BasicFileAttributes.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 on failure. Compared against the cached value, a failed read counts as changed
     * whenever the cache holds a nonzero time.
     */
    private long getDirModifiedTime(String path) {
        Path source = Paths.get(path);
        try {
            BasicFileAttributes basicFileAttributes = Files.readAttributes(source, BasicFileAttributes.class);
            return basicFileAttributes.lastModifiedTime().toMillis();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only scan_success entries are candidates, and the disk is touched only for those never timed
     * (-1) or last scanned more than 6 h ago. Example: scanned 7 h ago with a different on-disk
     * mtime → returned; scanned 2 h ago → skipped without any disk read.
     */
    private HashMap<String, ScanCacheDatabase.DirScanInfo> getChangedDirList(List<ScanCacheDatabase.DirScanInfo> list) {
        HashMap<String, ScanCacheDatabase.DirScanInfo> changed = new HashMap<>();
        long curTime = System.currentTimeMillis();
        for (ScanCacheDatabase.DirScanInfo dirScanInfo : list) {
            if (!"scan_success".equals(dirScanInfo.state)) {
                continue;
            }
            boolean needCheck = false;
            if (dirScanInfo.lastScanTime == -1
                    || (curTime - dirScanInfo.lastScanTime) > DIR_SCAN_TIME) {
                needCheck = true;
            }
            if (!needCheck) {
                continue;
            }
            long lastModifiedTime = getDirModifiedTime(dirScanInfo.path);
            boolean modified = dirScanInfo.lastModifiedTime != lastModifiedTime;
            if (modified) {
                changed.put(dirScanInfo.path, dirScanInfo);
            }
        }
        return changed;
    }

    /**
     * Returns the cached root row, or inserts a fresh one in idle state so that scanDirs picks it
     * up as a start directory. Returns null unless the insert yields exactly one id other than -1,
     * and scanDirs then aborts.
     */
    private ScanCacheDatabase.DirScanInfo getRootDirScanInfo(@NotNull String rootPath) {
        ScanCacheDatabase.DirScanInfo rootDirScanInfo = mDatabase.getDirInfoByPath(rootPath);
        if (rootDirScanInfo != null) {
            return rootDirScanInfo;
        }
        rootDirScanInfo = new ScanCacheDatabase.DirScanInfo();
        rootDirScanInfo.lastScanTime = -1;
        rootDirScanInfo.state = "idle";
        rootDirScanInfo.path = rootPath;
        rootDirScanInfo.lastModifiedTime = getDirModifiedTime(rootPath);
        rootDirScanInfo.childCount = 0;
        rootDirScanInfo.appId = -1;
        rootDirScanInfo.parentId = 0L;

        List<ScanCacheDatabase.DirScanInfo> dirScanInfoList = new ArrayList<>();
        dirScanInfoList.add(rootDirScanInfo);
        long[] ids = mDatabase.insertDirInfoList(dirScanInfoList);
        if (ids != null && ids.length == 1 && ids[0] != -1) {
            rootDirScanInfo.id = ids[0];
            return rootDirScanInfo;
        }
        return null;
    }

    private boolean rootDirExist(String rootPath) {
        Path p = Paths.get(rootPath);
        return Files.exists(p);
    }

    /**
     * Returns -2 on cancel, after notifying the listener. Returns -1 when the query returns null
     * or throws. Otherwise returns 0, including when the timeout ends the loop early. Each
     * accepted path goes to judgeFile with an empty package and 1, and the return value is
     * ignored.
     */
    public synchronized int scanPublicApks(IFileScannerListener scannerListener) {
        Zlog.d(TAG, "scanPublicApks start");
        mCancelSignal = new CancellationSignal();
        Uri uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE
        };
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        String[] selectionArgs = new String[]{
                "application/vnd.android.package-archive"
        };

        int result = -1;
        try (Cursor cursor = mContext.getContentResolver()
                .query(uri, projection, selection, selectionArgs, null, mCancelSignal)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                do {
                    // Cancellation is checked before each row. The early return bypasses
                    // clearApkCache at the end.
                    if (mCanceled) {
                        if (scannerListener != null) {
                            scannerListener.onCanceled();
                        }
                        return -2;
                    }
                    // A timeout stops reading rows but still yields a result of 0.
                    if (timeLimited()) {
                        break;
                    }
                    String data = cursor.getString(dataColumn);
                    if (FileUtils.isFilePathManipulation(data)) {
                        continue;
                    }
                    if (scannerListener != null && noNeedSkip(data)) {
                        scannerListener.judgeFile(data, "", 1);
                    }
                } while (cursor.moveToNext());
            } else {
                Zlog.i(TAG, "cursor size:" + ((cursor == null) ? 0 : cursor.getCount()));
            }
            // A null cursor also reaches this line, because the else branch only logs.
            result = (cursor == null) ? -1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a normal finish or a caught exception, but not after the -2 return inside the
        // try.
        StorageManagerRepo.getInstance().getManager(RulesManager.class).clearApkCache();
        Zlog.d(TAG, "scanPublicApks finished");
        return result;
    }

    /**
     * Collects the paths of rows that have no media type (NONE or NULL) and no MIME type, filters
     * them through noNeedSkip, and delivers them once through onFoundEmptyDirList, even when the
     * list is empty. On cancel nothing is delivered and -2 is returned.
     */
    public synchronized int scanPublicDirEmptyDir(IFileScannerListener scannerListener) {
        Zlog.d(TAG, "scanPublicDirEmptyDir start");
        mCancelSignal = new CancellationSignal();
        Uri uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " IS NULL)"
                + " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " IS NULL";

        List<String> allEmptyDirList = new ArrayList<>();
        int result = -1;
        try (Cursor cursor = mContext.getContentResolver()
                .query(uri, projection, selection, null, null, mCancelSignal)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                do {
                    if (mCanceled) {
                        if (scannerListener != null) {
                            scannerListener.onCanceled();
                        }
                        return -2;
                    }
                    // On timeout the paths gathered so far are still delivered below.
                    if (timeLimited()) {
                        break;
                    }
                    String data = cursor.getString(dataColumn);
                    if (FileUtils.isFilePathManipulation(data)) {
                        continue;
                    }
                    if (noNeedSkip(data)) {
                        allEmptyDirList.add(data);
                    }
                } while (cursor.moveToNext());
            } else {
                Zlog.i(TAG, "cursor size:" + ((cursor == null) ? 0 : cursor.getCount()));
            }
            if (scannerListener != null) {
                scannerListener.onFoundEmptyDirList(allEmptyDirList);
            }
            result = (cursor == null) ? -1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Zlog.d(TAG, "scanPublicDirEmptyDir finished");
        return result;
    }

    /**
     * Child rows are inserted in batches of this size: 1234 new children become batches of 500,
     * 500 and 234.
     */
    private static final int MAX_DB_PROCESS_COUNT = 500;

    /**
     * Call before a scan so that a later endScan, cancel or timeout can move the status off
     * scanning.
     */
    public void startScan() {
        setScanState("scanning");
    }
    /**
     * Has no effect if cancel or the timeout already recorded a final state.
     */
    public void endScan(){
        setScanState("scan_success");
    }

    /**
     * Returns false for null or empty paths and for any path that starts with a white-listed
     * prefix. This is a plain string prefix test.
     */
    private boolean noNeedSkip(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        for (String whiteDir : whiteDirs) {
            if (filePath.startsWith(whiteDir)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Restarts the time budget, then returns early if the root is missing or its cache row cannot
     * be created. After the walk it reports cached trash and zero-child directories from the whole
     * database, not just from under rootPath.
     */
    public synchronized void scanDirs(String rootPath, IFileScannerListener scannerListener) {
        Zlog.d(TAG, "scanDirs:" + rootPath + " start");
        startTime = SystemClock.elapsedRealtime();
        if(!rootDirExist(rootPath)){
            Zlog.d(TAG, "rootDir:" + rootPath + " not exits");
            return;
        }
        ScanCacheDatabase.DirScanInfo rootDirScanInfo = getRootDirScanInfo(rootPath);
        if (rootDirScanInfo == null) {
            Zlog.d(TAG, "getRootDirScanInfo is null");
            return;
        }
        // With rootPath "/storage/emulated/0" the argument is "/storage/emulated/0%", which
        // matches every cached path beginning with that string.
        String selection = "path LIKE ?";
        List<ScanCacheDatabase.DirScanInfo> allDirScanInfo = mDatabase.getDirInfoByState(selection,
                new String[]{rootPath + "%"});
        Zlog.d(TAG, "get allDirScanInfo:cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
        HashMap<String, ScanCacheDatabase.DirScanInfo> scanStartDirList = new HashMap<>();
        // Directories left idle or scanning, whether new or interrupted by an earlier timeout or
        // error, become the first level to scan.
        for (ScanCacheDatabase.DirScanInfo dirScanInfo : allDirScanInfo) {
            if ("scan_success".equals(dirScanInfo.state)) {
                continue;
            }
            scanStartDirList.put(dirScanInfo.path, dirScanInfo);
        }

        HashMap<String, ScanCacheDatabase.AppInfo> appInfos = mDatabase.getAppInfos();

        // Index by id for appId lookups. Both maps are extended together when a new package is
        // inserted below.
        HashMap<Long, ScanCacheDatabase.AppInfo> appInfosById = new HashMap<>();
        for (ScanCacheDatabase.AppInfo appInfo : appInfos.values()){
            appInfosById.put(appInfo.id, appInfo);
        }
        // The time-based recheck is used only when nothing is pending, so an interrupted walk is
        // finished before changes are looked for.
        if (scanStartDirList.isEmpty()) {
            long startTime = SystemClock.elapsedRealtime();
            scanStartDirList.putAll(getChangedDirList(allDirScanInfo));
            Log.d(TAG, "get getChangedDirList:cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
        }

        long startTime0 = SystemClock.elapsedRealtime();
        // The whole trash table keyed by path. Stale rows are removed from it as they are deleted,
        // and the remainder is reported at the end.
        HashMap<String, ScanCacheDatabase.TrashInfo> allTrashInfo = mDatabase.getTrashInfo(null, null);
        Log.d(TAG, "get getTrashInfo:cost:" + (SystemClock.elapsedRealtime() - startTime0) + "ms");
        if (mCanceled) {
            if (scannerListener != null) {
                scannerListener.onCanceled();
            }
            return;
        }
        List<ScanCacheDatabase.DirScanInfo> scanStartDirList1 = new ArrayList<>();
        int scanFileCount = 0;
        long scanStartTime = SystemClock.elapsedRealtime();
        // Each pass scans the directories found in the previous pass, level by level
        while (!scanStartDirList.isEmpty()) {
            // Paths are sorted for a stable order, and white-listed directories themselves are
            // dropped from the level.
            List<ScanCacheDatabase.DirScanInfo> curScanDirInfoList = new ArrayList<>(scanStartDirList.values());
            curScanDirInfoList.sort(Comparator.comparing(dirScanInfo -> dirScanInfo.path));
            curScanDirInfoList.removeIf(dirScanInfo -> whiteDirs.contains(dirScanInfo.path));
            List<ScanCacheDatabase.DirScanInfo> deleteDirList = new ArrayList<>();
            for (int i = 0; i < curScanDirInfoList.size(); i++) {
                ScanCacheDatabase.DirScanInfo scanInfo = curScanDirInfoList.get(i);
                Path rootDir = Paths.get(scanInfo.path);
                BasicFileAttributes rootDirAttr = getFileAttributes(rootDir);
                // Unreadable directories are deleted from the cache after the level finishes.
                if (rootDirAttr == null) {
                    Zlog.i(TAG, "dirAttr is null:" + scanInfo);
                    deleteDirList.add(scanInfo);
                    continue;
                }
                // On timeout the level stops. Directories not reached keep their stored state, so
                // the next call resumes them.
                if (timeLimited()) {
                    break;
                }
                // Marked scanning before listing, so an interruption leaves a non-success state
                // that the next call picks up.
                scanInfo.state = "scanning";
                mDatabase.updateDirScanInfo(scanInfo);
                String appPkg = "";
                scanFileCount++;
                ScanCacheDatabase.AppInfo appInfo = appInfosById.get(scanInfo.appId);
                if(appInfo!=null){
                    appPkg = appInfo.pkg;
                }
                // Cached children of this directory from the snapshot loaded at the start; a row
                // with id 0 or less has none. Children found on disk are removed from the map, and
                // whatever remains has vanished and is deleted.
                Map<String, ScanCacheDatabase.DirScanInfo> oldChild = allDirScanInfo.stream()
                        .filter(obj -> scanInfo.id > 0 && obj.parentId == scanInfo.id)
                        .collect(Collectors.toMap(obj -> obj.path, obj -> obj));
                // Trash rows recorded for this directory. The same removal scheme leaves only
                // stale entries.
                Map<String, ScanCacheDatabase.TrashInfo> oldTrashInfo = mDatabase.getTrashInfoByDirId(scanInfo.id);
                List<ScanCacheDatabase.TrashInfo> notInDBTrashList = new ArrayList<>();
                List<ScanCacheDatabase.DirScanInfo> allDirList = new ArrayList<>();
                int childCount = 0;
                try (DirectoryStream<Path> rootDirStream = Files.newDirectoryStream(rootDir)) {
                    for (Path file : rootDirStream) {
                        // Counted before any check, so entries with unreadable attributes still
                        // count toward childCount.
                        childCount++;
                        // A timeout mid-listing breaks here and then at the check after the loop,
                        // so none of this directory's partial results are written and it stays
                        // scanning.
                        if (timeLimited()) {
                            break;
                        }
                        if (mCanceled) {
                            if (scannerListener != null) {
                                scannerListener.onCanceled();
                            }
                            // Cancellation returns at once, skipping the database writes for this
                            // directory, clearApkCache and the final reports.
                            return;
                        }
                        String path = file.toString();
                        BasicFileAttributes fileAttributes = getFileAttributes(file);
                        scanFileCount++;
                        if (fileAttributes == null) {
                            continue;
                        }
                        if (fileAttributes.isDirectory()) {
                            ScanCacheDatabase.DirScanInfo childScanInfo;
                            // An already cached child is neither reinserted nor queued. It is
                            // walked again only if it was pending or changed itself, which keeps
                            // the walk incremental.
                            if (oldChild.containsKey(path)) {
                                oldChild.remove(path);
                                continue;
                            } else if (whiteDirs.contains(path)) {
                                continue;
                            } else {
                                childScanInfo = new ScanCacheDatabase.DirScanInfo();
                                childScanInfo.path = path;
                            }
                            childScanInfo.parentId = scanInfo.id;
                            childScanInfo.lastModifiedTime = fileAttributes.lastModifiedTime().toMillis();
                            childScanInfo.state = "idle";
                            // Children inherit the parent's app id, so everything under
                            // "Android/data/<pkg>" keeps that package.
                            if (scanInfo.appId != -1) {
                                childScanInfo.appId = scanInfo.appId;
                            } else {
                                // Otherwise the package comes from the path. An unknown package is
                                // inserted and added to both maps so that later siblings reuse its
                                // id.
                                String pkg = getAppPkg(path);
                                if (TextUtils.isEmpty(pkg)) {
                                    childScanInfo.appId = -1;
                                } else {
                                    ScanCacheDatabase.AppInfo appInfo1 = appInfos.get(pkg);
                                    if(appInfo1!=null){
                                        childScanInfo.appId = appInfo1.id;
                                    }else {
                                        long id = mDatabase.insertAppInfo(pkg);
                                        childScanInfo.appId = id;
                                        appInfo1 = new ScanCacheDatabase.AppInfo();
                                        appInfo1.id = id;
                                        appInfo1.pkg = pkg;
                                        appInfos.put(pkg, appInfo1);
                                        appInfosById.put(id, appInfo1);
                                    }
                                }
                            }
                            allDirList.add(childScanInfo);
                            continue;
                        }
                        if (scannerListener == null) {
                            continue;
                        }
                        // A null result means the file is not trash. Files here get the
                        // directory's package and -1.
                        ScanCacheDatabase.TrashInfo trashInfo = scannerListener.judgeFile(path, appPkg, -1);
                        if (trashInfo == null) {
                            continue;
                        }
                        // New trash gets this directory's id and app id and is queued for
                        // insertion. Trash already known is only removed from oldTrashInfo.
                        if (!oldTrashInfo.containsKey(trashInfo.path)) {
                            trashInfo.dirId = scanInfo.id;
                            trashInfo.appId = scanInfo.appId;
                            notInDBTrashList.add(trashInfo);
                        } else {
                            oldTrashInfo.remove(trashInfo.path);
                        }
                    }
                    // The time budget ran out during listing, so nothing is persisted for this
                    // directory.
                    if (timeLimited()) {
                        break;
                    }
                    if (!notInDBTrashList.isEmpty()) {
                        mDatabase.insertTrashInfo(notInDBTrashList);
                        notInDBTrashList.clear();
                    }
                    if (!oldTrashInfo.isEmpty()) {
                        Collection<ScanCacheDatabase.TrashInfo> values = oldTrashInfo.values();
                        // Trash no longer found is deleted and also dropped from allTrashInfo, so
                        // it is not reported at the end.
                        mDatabase.deleteTrashListById(values);
                        for (ScanCacheDatabase.TrashInfo trashInfo : values) {
                            allTrashInfo.remove(trashInfo.path);
                        }
                    }
                    int allDirListSize = allDirList.size();
                    for (int k = 0; k < allDirListSize; k += MAX_DB_PROCESS_COUNT) {
                        List<ScanCacheDatabase.DirScanInfo> subDirList = allDirList.subList(k, Math.min(k + MAX_DB_PROCESS_COUNT, allDirListSize));
                        // Ids are assigned by position in the batch, so queued children carry real
                        // ids that become their own children's parentId in the next pass. If the
                        // result is null, the ids are left unset.
                        long[] insertDirIds = mDatabase.insertDirInfoList(subDirList);
                        if (insertDirIds != null) {
                            for (int k1 = 0; k1 < subDirList.size(); k1++) {
                                subDirList.get(k1).id = insertDirIds[k1];
                            }
                        }
                    }
                    // Newly found children form the next level.
                    scanStartDirList1.addAll(allDirList);
                    allDirList.clear();
                    if (!oldChild.isEmpty()) {
                        // Cached children not seen on disk are removed from the database.
                        ScanCacheDatabase.DirScanInfo[] deleteAllDirList = oldChild.values().toArray(new ScanCacheDatabase.DirScanInfo[0]);
                        mDatabase.deleteDirs(deleteAllDirList);
                        for (ScanCacheDatabase.DirScanInfo dirScanInfo : deleteAllDirList) {
                            Zlog.d(TAG, "deleteDirs:scanInfo:" + dirScanInfo);
                            scanStartDirList.remove(dirScanInfo.path);
                        }
                    }
                    // The modification time read before listing is stored, so getChangedDirList
                    // later compares against the directory's state at scan time.
                    scanInfo.lastScanTime = System.currentTimeMillis();
                    scanInfo.state = "scan_success";
                    scanInfo.childCount = childCount;
                    scanInfo.lastModifiedTime = rootDirAttr.lastModifiedTime().toMillis();
                    mDatabase.updateDirScanInfo(scanInfo);
                } catch (IOException | SecurityException e) {
                    // An access-denied directory is dropped from the cache. Other I/O errors only
                    // log, so the directory stays scanning and is resumed on the next call.
                    if (e instanceof AccessDeniedException) {
                        Zlog.d(TAG, "can't access path:" + rootDir);
                        deleteDirList.add(scanInfo);
                    } else {
                        Zlog.e(TAG, "scanDir occurred exception", e);
                    }
                }

            }
            if (!deleteDirList.isEmpty()) {
                mDatabase.deleteDirs(deleteDirList.toArray(new ScanCacheDatabase.DirScanInfo[0]));
                deleteDirList.clear();
            }
            // Replaces the finished level with the children collected during it.
            scanStartDirList.clear();
            for (ScanCacheDatabase.DirScanInfo dirScanInfo : scanStartDirList1) {
                scanStartDirList.put(dirScanInfo.path, dirScanInfo);
            }
            scanStartDirList1.clear();
        }
        StorageManagerRepo.getInstance().getManager(RulesManager.class).clearApkCache();
        Zlog.d(TAG, "scan " + scanFileCount + " files cost:" + (SystemClock.elapsedRealtime() - scanStartTime) + "ms");
        // The guard is false only when both the time limit and cancellation hold.
        if (scannerListener != null && !allTrashInfo.isEmpty() && (!timeLimited() || !mCanceled)) {
            scannerListener.onFoundCachedTrash(new ArrayList<>(allTrashInfo.values()), appInfosById);
        }
        long startTime1 = SystemClock.elapsedRealtime();
        // Zero-child success rows from the whole table, including those outside rootPath.
        List<ScanCacheDatabase.DirScanInfo> emptyDirList = mDatabase.getDirInfoByState("state = ? AND child_count = ?", new String[]{"scan_success", String.valueOf(0)});
        Zlog.d(TAG, "get emptyDirList cost:" + (SystemClock.elapsedRealtime() - startTime1) + "ms");
        startTime1 = SystemClock.elapsedRealtime();
        if (scannerListener != null && !emptyDirList.isEmpty() && (!timeLimited() || !mCanceled)) {
            List<String> dirList = new ArrayList<>();
            for (ScanCacheDatabase.DirScanInfo dirScanInfo : emptyDirList) {
                dirList.add(dirScanInfo.path);
            }
            scannerListener.onFoundEmptyDirList(dirList);
        }
        Zlog.d(TAG, "onFoundEmptyDirList cost:" + (SystemClock.elapsedRealtime() - startTime1) + "ms");
        Zlog.i(TAG, "scanDirs finished");
    }

    private String getAppPkg(String filePath) {
        Matcher matcher = appPkgPattern.matcher(filePath);
        // The pattern has two groups, so groupCount is always 2. Paths that do not match give
        // null, which callers treat as having no package.
        if (matcher.lookingAt() && matcher.groupCount() > 1) {
            return matcher.group(1);
        }
        return null;
    }
}
