/*
 * Chooses one of three scans from the params' class and the DB-cache flag, sends results to one
 * listener, and turns the outcome into 0, -1 or -2. stop() can come from another thread: it sets
 * the volatile flag each loop polls, cancels the query through the shared CancellationSignal and
 * cancels a published ScanHelper. The signal is never reset, so a stopped instance stays stopped.
 * After onStart, scan() ends with exactly one of onCanceled or onFinish.
 */
package com.talletia.sdk.cleanup.core.framework.scanner;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.SystemClock;

import com.talletia.sdk.cleanup.common.Zlog;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Runs one scan on the caller's thread: a disk walk for DiskScanParam, a provider query for
 * MediaScanParam. Paths matching a filter (a regex, matched from the start) are skipped.
 */
public class FileScanner implements IFileScanner {
    private static final String TAG = "FileScanner";

    public static class BaseScannerParams {
        /**
         * Regex strings; FileScanner compiles them in its constructor, so filters added later
         * don't apply to an existing scanner.
         */
        final Set<String> fileFilters = new HashSet<>();

        public void addFileFilterSet(Set<String> filters) {
            if (filters != null) {
                fileFilters.addAll(filters);
            }
        }
    }

    private final Context mContext;
    private final BaseScannerParams mParams;
    private final Set<Pattern> mFilters = new HashSet<>();
    private final CancellationSignal mCancelSignal = new CancellationSignal();
    private volatile boolean mStopped;
    private volatile ScanHelper mScanHelper;

    FileScanner(Context context, BaseScannerParams params) {
        mContext = context;
        mParams = params;
        // An invalid regex makes Pattern.compile throw here, so construction fails instead of the
        // scan.
        for (String filter : params.fileFilters) {
            mFilters.add(Pattern.compile(filter));
        }
    }

    @Override
    public int scan(IFileScannerListener listener) {
        listener.onStart();
        int result;
        try {
            if (mParams instanceof MediaScanParam) {
                result = scanMedia((MediaScanParam) mParams, listener);
            } else if (((DiskScanParam) mParams).useDbCache) {
                result = scanWithCache((DiskScanParam) mParams, listener);
            } else {
                result = scanDisk((DiskScanParam) mParams, listener);
            }
        } catch (Exception e) {
            Zlog.e(TAG, "scan failed", e);
            // An exception after stop() counts as a cancel, e.g. the OperationCanceledException a
            // cancelled query throws.
            result = mStopped ? -2 : -1;
        }
        // Only -2 becomes onCanceled; both 0 and -1 go to onFinish with the code.
        if (result == -2) {
            listener.onCanceled();
        } else {
            listener.onFinish(result);
        }
        return result;
    }

    @Override
    public void stop() {
        // The flag comes first so each loop exits at its next check; the helper field is read once
        // into a local.
        mStopped = true;
        mCancelSignal.cancel();
        ScanHelper helper = mScanHelper;
        if (helper != null) {
            helper.cancel();
        }
    }

    private boolean isFiltered(String path) {
        for (Pattern filter : mFilters) {
            // lookingAt anchors only at the start: filter /sdcard/Android matches
            // /sdcard/Android/data/x and also /sdcard/Android2.
            if (filter.matcher(path).lookingAt()) {
                return true;
            }
        }
        return false;
    }

    private int scanMedia(MediaScanParam param, IFileScannerListener listener) {
        // Passing the signal lets stop() abort the query itself; try-with-resources closes the
        // cursor on every return, including -2.
        try (Cursor cursor = mContext.getContentResolver().query(param.uri, param.projection, param.selection,
                param.selectArgs, param.sortOrder, mCancelSignal)) {
            if (cursor == null) {
                return -1;
            }
            param.converter.init(cursor);
            while (cursor.moveToNext()) {
                if (mStopped) {
                    return -2;
                }
                ScanResult result = param.converter.convert(cursor);
                // A null from the converter skips the row; the filter is applied to the converted
                // path.
                if (result != null && !isFiltered(result.getPath())) {
                    listener.onFound(result);
                }
            }
        }
        return 0;
    }

    /**
     * Depth first; every file and folder below the scanning paths is reported. The walk ends early,
     * with what it found so far, once maxScanTime has passed.
     */
    private int scanDisk(DiskScanParam param, IFileScannerListener listener) {
        long deadline = SystemClock.elapsedRealtime() + param.maxScanTime;
        Deque<File> pending = new ArrayDeque<>();
        // Roots themselves are neither reported nor filtered, only their contents; a root that
        // isn't a readable folder gives null and adds nothing.
        for (String path : param.scanningPaths) {
            File[] children = new File(path).listFiles();
            if (children != null) {
                for (File child : children) {
                    // A stack makes the walk depth first, and each folder's entries come off in
                    // reverse listFiles order.
                    pending.push(child);
                }
            }
        }
        while (!pending.isEmpty()) {
            if (mStopped) {
                return -2;
            }
            // The time limit ends the walk as a success (0), not as a cancel.
            if (SystemClock.elapsedRealtime() > deadline) {
                Zlog.i(TAG, "scanDisk time limit reached");
                break;
            }
            File file = pending.pop();
            String path = file.getAbsolutePath();
            // Skipping here prunes the whole subtree, since children are pushed only after this
            // check.
            if (isFiltered(path)) {
                continue;
            }
            listener.onFound(new ScanResult(path));
            File[] children = file.isDirectory() ? file.listFiles() : null;
            if (children != null) {
                for (File child : children) {
                    pending.push(child);
                }
            }
        }
        return 0;
    }

    /**
     * ScanHelper walks the scanning paths against its database, then the public APKs and empty
     * folders that MediaStore lists. It judges the files through the listener itself and reports
     * no start or end, so those come from scan().
     */
    private int scanWithCache(DiskScanParam param, IFileScannerListener listener) {
        ScanHelper helper = new ScanHelper(mContext, param.maxScanTime);
        // Published before the stop check, so a stop() arriving after this line reaches the helper
        // and one arriving before is caught just below.
        mScanHelper = helper;
        if (mStopped) {
            return -2;
        }
        // The helper's own start, finish and cancel calls end here; scan() reports those once.
        IFileScannerListener judge = new CancelReportedOnce(listener);
        helper.startScan();
        for (String root : param.scanningPaths) {
            // A filtered root is skipped whole; stop is checked again before each root.
            if (!mStopped && !isFiltered(root)) {
                helper.scanDirs(root, judge);
            }
        }
        if (!mStopped) {
            helper.scanPublicApks(judge);
        }
        if (!mStopped) {
            helper.scanPublicDirEmptyDir(judge);
        }
        if (mStopped) {
            return -2;
        }
        helper.endScan();
        return 0;
    }

    /**
     * Hands on all but onCanceled, which scan() reports once itself, and files and empty folders
     * that match a filter.
     */
    private class CancelReportedOnce implements IFileScannerListener {
        private final IFileScannerListener mListener;

        CancelReportedOnce(IFileScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFound(ScanResult result) {
            mListener.onFound(result);
        }

        @Override
        public void onFinish(int status) {
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public ScanCacheDatabase.TrashInfo judgeFile(String path, String pkg, int matchFlags) {
            // A filtered path gets null, the same answer as 'no trash'.
            return isFiltered(path) ? null : mListener.judgeFile(path, pkg, matchFlags);
        }

        @Override
        public void onFoundEmptyDirList(List<String> emptyDirList) {
            List<String> kept = emptyDirList;
            // A null list is passed on as null; otherwise a new list without filtered folders goes
            // on: with filter /a, [/a/x, /b/y] becomes [/b/y].
            if (emptyDirList != null) {
                kept = new ArrayList<>();
                for (String dir : emptyDirList) {
                    if (!isFiltered(dir)) {
                        kept.add(dir);
                    }
                }
            }
            mListener.onFoundEmptyDirList(kept);
        }

        @Override
        public List<ScanCacheDatabase.TrashInfo> onFoundCachedTrash(List<ScanCacheDatabase.TrashInfo> cachedTrashList,
                                                                    HashMap<Long, ScanCacheDatabase.AppInfo> cachedAppInfoList) {
            return mListener.onFoundCachedTrash(cachedTrashList, cachedAppInfoList);
        }
    }
}
