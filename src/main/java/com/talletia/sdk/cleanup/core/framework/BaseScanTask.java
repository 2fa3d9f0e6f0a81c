/*
 * Builds and runs one file scan on its own thread. The nested Builder turns the collected options
 * into disk-walk or media-provider scanner parameters, picks the concrete task subclass for the
 * TaskType, and registers it with TaskManager, which assigns its id. When the thread runs, it
 * hands itself to the scanner as listener, and the onStart, onFound and onFinish callbacks fill a
 * CleanupStats record that is logged at the end. Whether the scan succeeds, throws or is
 * cancelled, run removes the task from TaskManager by its id.
 */
package com.talletia.sdk.cleanup.core.framework;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talletia.sdk.cleanup.common.CleanupSdkContext;
import com.talletia.sdk.cleanup.common.SdkConfig;
import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.framework.scanner.Converter;
import com.talletia.sdk.cleanup.core.framework.scanner.DiskScanParam;
import com.talletia.sdk.cleanup.core.framework.scanner.FileScanner;
import com.talletia.sdk.cleanup.core.framework.scanner.FileScannerFactory;
import com.talletia.sdk.cleanup.core.framework.scanner.IFileScanner;
import com.talletia.sdk.cleanup.core.framework.scanner.IFileScannerListener;
import com.talletia.sdk.cleanup.core.framework.scanner.MediaScanParam;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanResult;
import com.talletia.sdk.cleanup.core.module.clean.IScanTaskListener;
import com.talletia.sdk.cleanup.core.module.clean.task.FineTrashScanTask;
import com.talletia.sdk.cleanup.core.module.clean.task.SingleAppScanTask;
import com.talletia.sdk.cleanup.core.module.rules.RulesManager;
import com.talletia.sdk.cleanup.core.module.spacemanager.ISpaceScanListener;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.bigfile.FineBigFileScanTask;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.bigfile.QuickBigFileScanTask;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.media.AudioScanTask;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.media.PhotoScanTask;
import com.talletia.sdk.cleanup.core.module.spacemanager.task.media.VideoScanTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseScanTask extends Thread implements IFileScannerListener {

    public static final String TAG = "BaseScanTask";

    /**
     * Shared by every instance and thread-safe, starting at 1; it only numbers thread names and is
     * separate from the task id that TaskManager hands out.
     */
    private static final AtomicInteger COUNT;

    static {
        COUNT = new AtomicInteger(1);
    }

    private final TaskType mTaskType;
    /**
     * Holds 0 until TaskManager.addTask assigns the real id through the package-private setTaskId.
     */
    private int mTaskId;
    protected RulesManager rulesManager;
    private final Context mContext;
    private final IFileScanner mFileScanner;
    /**
     * Protected so subclasses can read and update the counters; the found count is raised through
     * countFoundFilesOnce.
     */
    protected CleanupStats mScanStats;

    /**
     * For a name "Scan", the first task built gets the thread name "Scan-1" and the next "Scan-2".
     * The scanner is created here from params, so the params must be complete before construction.
     */
    public BaseScanTask(Context context, TaskType taskType, String name, FileScanner.BaseScannerParams params) {
        mContext = context;
        mTaskType = taskType;
        setName(name + '-' + COUNT.getAndIncrement());
        rulesManager = StorageManagerRepo.getInstance().getManager(RulesManager.class);
        mFileScanner = FileScannerFactory.create(context, params);
        mScanStats = new CleanupStats();
    }

    protected RulesManager getRulesManager() {
        return rulesManager;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public TaskType getTaskType() {
        return mTaskType;
    }

    void setTaskId(int id) {
        mTaskId = id;
    }

    public Context getContext() {
        return mContext;
    }

    public enum TaskType {
        FineBigFileScan, QuickBigFileScan,
        PhotoScan, AudioScan, VideoScan,
        FineTrashScan, SingleAppScan
    }

    /**
     * Uses Thread.start, so each task can be started once; a second call throws
     * IllegalThreadStateException.
     */
    public void startWorks() {
        start();
    }

    /**
     * The scanner is told to stop before the thread is interrupted, because an interrupt alone
     * only wakes blocking calls or sets the flag.
     */
    public void stopWorks() {
        mFileScanner.stop();
        interrupt();
    }

    @Override
    public void run() {
        try {
            // Without an initialised SDK, the subclass is told it was cancelled and the thrown
            // exception is caught below; the finally block still deregisters the task.
            if (!CleanupSdkContext.isInitialized()) {
                onCanceled();
                throw new IllegalArgumentException("not init");
            }
            Zlog.i(TAG, "run starts");
            // Blocks this thread while the scanner reports back through this object's listener
            // callbacks; the returned status is only logged.
            int result = mFileScanner.scan(BaseScanTask.this);
            Zlog.i(TAG, "run ends result=" + result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success, failure and cancellation alike, so a finished task never stays in
            // the registry and hasTaskTypeOf stops reporting it.
            TaskManager.getDefault().removeTask(getTaskId());
        }
    }

    @Override
    public void onStart() {
        // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
        // changes.
        mScanStats.startTimeMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public void onFound(ScanResult result) {
        // Counts every result the scanner reports; matches are counted separately through
        // countFoundFilesOnce, giving the found/total pair in the dump.
        mScanStats.fileScannedTotal++;
    }

    @Override
    public void onFinish(int status) {
        // If onStart was never called, startTimeMillis stays 0 and the logged duration equals the
        // whole time since boot.
        mScanStats.endTimeMillis = SystemClock.elapsedRealtime();
        mScanStats.dump(getTaskType().name());
    }

    protected void countFoundFilesOnce() {
        mScanStats.fileScannedFoundCount += 1;
    }

    /**
     * Redeclared abstract so every subclass must handle cancellation; run also calls it directly
     * when the SDK is not initialised.
     */
    @Override
    public abstract void onCanceled();

    /**
     * Collects options through chained setters; create must come last, and each call to create
     * builds and registers a new, unstarted task.
     */
    public static class Builder {

        private final Context context;
        /**
         * 1 selects a disk walk, any other value a media-provider query.
         */
        private final int scanMethod;
        private TaskType taskType;

        private String uri;
        private String[] projection;
        private String selection;
        private String[] selectArgs;
        private String sortOrder;
        private Converter<Cursor, ScanResult> converter;
        private ISpaceScanListener spaceScanListener;
        private IScanTaskListener cleanScanTaskCallBack;
        private Set<String> fileFilters;
        private String pkg;
        private long maxScanTime;
        private boolean useDbCache;

        protected FileScanner.BaseScannerParams scanParam;

        /**
         * A set, so repeated paths collapse into one entry.
         */
        private Set<String> scanningPaths = new HashSet<>();

        public Builder(final Context context, TaskType taskType, int scanMethod) {
            this.context = context;
            this.taskType = taskType;
            this.scanMethod = scanMethod;
        }

        public Builder addScanningPath(String path) {
            // Null or empty paths are ignored rather than rejected.
            if (!TextUtils.isEmpty(path)) {
                this.scanningPaths.add(path);
            }
            return this;
        }

        public Builder addScanningPath(Set<String> paths) {
            if (paths != null) {
                this.scanningPaths.addAll(paths);
            }
            return this;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setProjection(String[] projection) {
            this.projection = projection;
            return this;
        }

        public Builder setSelection(String selection) {
            this.selection = selection;
            return this;
        }

        public Builder setSelectArgs(String[] selectArgs) {
            this.selectArgs = selectArgs;
            return this;
        }

        public Builder setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Builder setConverter(Converter<Cursor, ScanResult> converter) {
            this.converter = converter;
            return this;
        }

        public Builder setSpaceScanListener(ISpaceScanListener spaceScanListener) {
            this.spaceScanListener = spaceScanListener;
            return this;
        }

        public Builder setCleanScanTaskCallBack(IScanTaskListener cleanScanTaskCallBack) {
            this.cleanScanTaskCallBack = cleanScanTaskCallBack;
            return this;
        }

        /**
         * The set is kept as given, and buildScanParam adds entries to it, so the caller's set
         * changes when the white directories are added.
         */
        public Builder setFileFilterSet(Set<String> fileFilterSet) {
            this.fileFilters = fileFilterSet;
            return this;
        }
        public Builder setPkg(String pkg) {
            this.pkg = pkg;
            return this;
        }

        /**
         * Only used for disk scans and only when above 0; the default 0 leaves the scanner's own
         * limit in place.
         */
        public Builder setMaxScanTime(long maxScanTime) {
            this.maxScanTime = maxScanTime;
            return this;
        }

        /**
         * Can only switch caching on, and it affects disk scans only.
         */
        public Builder setUseDbCache() {
            this.useDbCache = true;
            return this;
        }

        private FileScanner.BaseScannerParams buildScanParam() {
            FileScanner.BaseScannerParams params;

            Zlog.i(TAG, "buildScanParam scanMethod=" + scanMethod + " scanningPaths=" + scanningPaths);
            if (fileFilters == null) {
                fileFilters = new HashSet<>();
            }

            // The rules' white directories join the filters only when the configuration is not
            // marked abroad.
            if (!SdkConfig.get().isAbroad()) {
                fileFilters.addAll(Arrays.asList(RulesManager.WHITE_DIRS));
            }

            // scan method 1 walks the disk, anything else queries the media provider
            if (scanMethod == 1) {
                DiskScanParam tempParam = new DiskScanParam();
                params = tempParam;
                // With no paths added, the scan defaults to the root of external storage.
                if ((scanningPaths == null) || (scanningPaths.size() == 0)) {
                    scanningPaths = new HashSet<>();
                    scanningPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
                }
                tempParam.scanningPaths = scanningPaths;
                if (maxScanTime > 0L) {
                    tempParam.setMaxScanTime(maxScanTime);
                }
                tempParam.setUseDbCache(useDbCache);
                String ext = StorageManagerRepo.getInstance().getManager(RulesManager.class).getExt();
                Set<String> realFilter = new HashSet<>();
                for (String filter : fileFilters) {
                    if (TextUtils.isEmpty(filter)) {
                        continue;
                    }

                    // With an extension "abc", a filter "x/{EXT}/y" becomes "x/abc/y"; filters
                    // that are empty before or after the replacement are skipped.
                    String tempFilter = filter.replace("{EXT}", ext);
                    if (!TextUtils.isEmpty(tempFilter)) {
                        realFilter.add(tempFilter);
                    }
                }
                Zlog.d(TAG, "buildScanParam realFilter=" + realFilter);
                tempParam.addFileFilterSet(realFilter);
            } else {
                // A media scan cannot run without a content URI and a cursor converter;
                // projection, selection, arguments and sort order may stay null and are passed
                // through as they are.
                if (TextUtils.isEmpty(uri) || converter == null) {
                    throw new IllegalArgumentException("wrong param, media provider scan must set uri and converter");
                }
                params = new MediaScanParam(Uri.parse(uri), projection, selection, selectArgs, sortOrder, converter);
            }

            // replace the {EXT} placeholder in each filter with the rules' extension
            String ext = StorageManagerRepo.getInstance().getManager(RulesManager.class).getExt();
            Set<String> realFilter = new HashSet<>();
            for (String filter : fileFilters) {
                if (TextUtils.isEmpty(filter)) {
                    continue;
                }

                String tempFilter = filter.replace("{EXT}", ext);
                if (!TextUtils.isEmpty(tempFilter)) {
                    realFilter.add(tempFilter);
                }
            }
            Zlog.d(TAG, "buildScanParam realFilter=" + realFilter);
            // Runs after both branches, so media-provider scans receive the same expanded filters
            // as disk scans.
            params.addFileFilterSet(realFilter);
            return params;
        }

        /**
         * The params are rebuilt on every call. Each task type checks its own required listener
         * first, and SingleAppScan also needs a package, so a missing value throws before anything
         * is registered.
         */
        public BaseScanTask create() {
            BaseScanTask scanTask;
            scanParam = buildScanParam();
            switch (taskType) {
                case FineBigFileScan:
                    if (spaceScanListener == null) {
                        throw new IllegalArgumentException("Null spaceScanListener taskType=" + taskType);
                    }
                    scanTask = new FineBigFileScanTask(context, scanParam, spaceScanListener);
                    break;
                case QuickBigFileScan:
                    if (spaceScanListener == null) {
                        throw new IllegalArgumentException("Null spaceScanListener taskType=" + taskType);
                    }
                    scanTask = new QuickBigFileScanTask(context, scanParam, spaceScanListener);
                    break;
                case VideoScan:
                    if (spaceScanListener == null) {
                        throw new IllegalArgumentException("Null spaceScanListener taskType=" + taskType);
                    }
                    scanTask = new VideoScanTask(context, scanParam, spaceScanListener);
                    break;
                case PhotoScan:
                    if (spaceScanListener == null) {
                        throw new IllegalArgumentException("Null spaceScanListener taskType=" + taskType);
                    }
                    scanTask = new PhotoScanTask(context, scanParam, spaceScanListener);
                    break;
                case AudioScan:
                    if (spaceScanListener == null) {
                        throw new IllegalArgumentException("Null spaceScanListener taskType=" + taskType);
                    }
                    scanTask = new AudioScanTask(context, scanParam, spaceScanListener);
                    break;
                case FineTrashScan:
                    if (cleanScanTaskCallBack == null) {
                        throw new IllegalArgumentException("Null cleanScanTaskCallBack taskType=" + taskType);
                    }
                    scanTask = new FineTrashScanTask(context, scanParam, cleanScanTaskCallBack);
                    break;
                case SingleAppScan:
                    if (cleanScanTaskCallBack == null) {
                        throw new IllegalArgumentException("Null cleanScanTaskCallBack taskType=" + taskType);
                    }
                    if (TextUtils.isEmpty(pkg)) {
                        throw new IllegalArgumentException("empty package for SingleAppScan");
                    }
                    scanTask = new SingleAppScanTask(context, scanParam, cleanScanTaskCallBack, pkg);
                    break;
                // Reached only by a constant added to TaskType without a matching case, since
                // every current constant is handled above.
                default:
                    throw new IllegalArgumentException("invalid scan task " + taskType);
            }
            // Registration assigns the task id but does not start the thread; the caller still has
            // to call startWorks.
            TaskManager.getDefault().addTask(scanTask);
            return scanTask;
        }
    }

}
