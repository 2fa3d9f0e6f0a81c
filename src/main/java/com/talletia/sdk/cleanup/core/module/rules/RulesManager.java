/*
 * Decides which files and folders on external storage count as cleanable trash by passing each
 * path to the rules library, and keeps that rules file loaded, located and up to date. loadRules
 * copies the bundled asset into filesDir when the copy there is missing or older, starts the
 * library on it, and reads the settings that later checks depend on: the storage-root regex, the
 * big-file threshold and the version fields. The judge methods wrap library calls and add local
 * checks: installed-package lookups backed by a scan cache, empty-folder checks and
 * reserved-directory checks. Updates run either through the deprecated upgradeRule path (check,
 * download, verify, swap, reload on a worker thread) or through upgradeRule2, which hands the same
 * swap to an UpgradeSdkController processor. Library calls and rule reloads synchronize on this
 * manager, so checks wait while a reload swaps the rules.
 */
package com.talletia.sdk.cleanup.core.module.rules;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Pair;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.talletia.sdk.cleanup.R;
import com.talletia.sdk.cleanup.common.KeyStoreUtils;
import com.talletia.sdk.cleanup.common.NotNull;
import com.talletia.sdk.cleanup.common.SdkConfig;
import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.framework.BaseStorageManager;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanCacheDatabase;
import com.talletia.sdk.cleanup.core.framework.scanner.ScanResult;
import com.talletia.sdk.cleanup.utils.FileUtils;
import com.talletia.sdk.cleanup.utils.HttpFetcher;
import com.talletia.sdk.cleanup.utils.NetworkUtils;
import com.talletia.sdk.heartyservice.dataupgrade.BaseUpgradeProcessor;
import com.talletia.sdk.heartyservice.dataupgrade.SdkFileType;
import com.talletia.sdk.heartyservice.dataupgrade.UpgradeSdkController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 规则管理器
 */
public class RulesManager extends BaseStorageManager {
    public static final String TAG = "RulesManager";

    /**
     * Each RULE_CLEANUP_* value is passed as the trash type to the library's trash check, and the
     * TrashInfo results built in this class carry one of them. Package results use
     * RULE_CLEANUP_APK, empty folders use RULE_CLEANUP_SYSTEM, and the chat-app file results use
     * RULE_CLEANUP_SOFTWARE_CACHE.
     */
    public static final int RULE_CLEANUP_SOFTWARE_CACHE = 0;
    public static final int RULE_CLEANUP_SYSTEM = 1;
    public static final int RULE_CLEANUP_APK = 2;
    public static final int RULE_CLEANUP_UNINSTALL_RETAIL = 4;

    //微信：1001（缓存分类），1002（文件分类）
    //| 腾讯QQ | 2001 | 2002
    public static final int WECHAT_CACHE_GROUPID = 1001;
    public static final int WECHAT_CHAT_FILE_GROUPID = 1002;

    public static final int QQ_CACHE_GROUPID = 2001;
    public static final int QQ_CHAT_FILE_GROUPID = 2002;


    /**
     * getIdFormCategory maps every chat-app media category to one of these ids, and both apps
     * share the same id for image, audio, video and download. judgeSpecAppFiles collects the ids
     * into a result's group list, and getGroupId turns that list into a string.
     */
    public static final int WECHAT_QQ_PIC_GROUPID = 1;
    public static final int WECHAT_QQ_AUDIO_GROUPID = 2;
    public static final int WECHAT_QQ_VIDEO_GROUPID = 3;
    public static final int WECHAT_QQ_DOWNLOAD_GROUPID = 10;

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 0;
    /**
     * doUpgrade reports this value to the deprecated listener when no network is connected, before
     * any request is made.
     */
    public static final int RESULT_FAILURE_NO_NETWORK = -1;

    /**
     * These size the upgrade executor built in onCreate; KEEP_ALIVE is in seconds.
     */
    private static final int KEEP_ALIVE = 30;
    private static final int POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 10;
    /**
     * getAppScanMaxDepth returns this value for every path. It is separate from the
     * storage-root-relative limit used by isValidDeepPath.
     */
    private static final int MAX_DEPTH = 6;

    /**
     * These are keys for the library's settings that loadRules reads. VERSION_CODE is also used as
     * the field name for the current version in the JSON body of the version check.
     */
    private static final String VERSION_CODE = "versionCode";
    private static final String VERSION_NAME = "versionName";
    private static final String UPDATE_TIMESTAMPS = "updateTimestamps";
    private static final String FORMAT_VERSION = "formatVersion";
    private static final String SPACE_MIN_FILE_SIZE_BYTES = "spaceMinFileSizeBytes";

    /**
     * The field is volatile so that the executor written in onCreate is visible to other threads
     * that later call upgradeRule. It stays null until onCreate has run.
     */
    private volatile ExecutorService mUpgradeRulesThreadExecutor = null;
    /**
     * This lock lets only one deprecated upgrade task run at a time. It is separate from the
     * monitor on this manager that the judge methods and loadRules share.
     */
    private final Object mUpgradeLock = new Object();
    /**
     * Both patterns are rebuilt only after a successful load. Until then
     * getAppExternalPackageFromPath returns null and matchAppExternalRootPath returns false.
     */
    private Pattern mAppExternalPattern = null;
    private Pattern mAppExternalRootPattern = null;
    /**
     * Selects, through AuthenticateConfig, both the version-check URL and whether the download
     * goes through the OSS client or a plain HTTP GET.
     */
    private int mServerType = 0;

    /**
     * The counter is static, so thread names keep rising across every executor this factory
     * serves, for example "Cleanup Rules Mgr #1" and then "#2".
     */
    private static final ThreadFactory S_THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Cleanup Rules Mgr #" + mCount.getAndIncrement());
        }
    };

    /**
     * This is read once, when the class loads, so the depth limit below is fixed for the life of
     * the process.
     */
    private static final String EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getPath();
    /**
     * The limit is the depth of the storage root plus six levels. For a root of
     * "/storage/emulated/0" the split gives four parts, counting the leading empty string, so
     * paths up to ten parts pass isValidDeepPath.
     */
    private static final int MAX_DEPTH_FROM_EXTERNAL_STORAGE_DIRECTORY = getPathDepth(EXTERNAL_STORAGE_DIRECTORY) + 6;

    /**
     * DISK_ROOT_SYMBOL and EXT hold the same text. EXT is used as the settings key whose value
     * replaces ext, while DISK_ROOT_SYMBOL is the placeholder prefix in WHITE_DIRS and in
     * getSystemReservedDirs.
     */
    public static final String DISK_ROOT_SYMBOL = "{EXT}";
    private static final String EXT = "{EXT}";
    /**
     * DEFAULT_EXT is a regular expression, not a real path; it matches any numbered emulated
     * storage root. It becomes the start of the app-external patterns, and getPathFromPattern
     * strips it from rule patterns by its literal length.
     */
    private static final String DEFAULT_EXT = "/storage/emulated/[0-9]+";
    public static final String APP_EXTERNAL_STORAGE_DIR = "{EXT}/Android";
    private static final String ANDROID_APP_EXTERNAL_ROOT = "Android";
    public static final String APP_EXTERNAL_STORAGE_DIR_OBB = "obb";
    public static final String APP_EXTERNAL_STORAGE_DIR_MEDIA = "media";
    /**
     * The first segment must be lowercase letters, followed by one or more dot segments that each
     * start with a letter. "com.example.app" matches, while a single segment such as "example"
     * does not. Group 1 of the compiled pattern is this whole package name.
     */
    private static final String PATTERN_EXTRACT_PACKAGE = "([a-z]+(\\.[a-zA-Z][a-zA-Z0-9]*)+)";

    private static final String ANDROID_APP_EXTERNAL_DATA = "Android/data";

    /**
     * The array order decides the order of descriptions and group ids in judgeSpecAppFiles
     * results. Here a match yields video first, then image, audio and download.
     */
    static final SpaceRuleCategory[] WECHAT_TYPES = new SpaceRuleCategory[]{
            SpaceRuleCategory.WeChat_Video,
            SpaceRuleCategory.WeChat_Image,
            SpaceRuleCategory.WeChat_Audio,
            SpaceRuleCategory.WeChat_Download
    };

    /**
     * The order differs from WECHAT_TYPES: audio, image, video, then download. QQ results
     * therefore list their descriptions and ids in that order.
     */
    static final SpaceRuleCategory[] QQ_TYPES = new SpaceRuleCategory[]{
            SpaceRuleCategory.QQ_Audio,
            SpaceRuleCategory.QQ_Image,
            SpaceRuleCategory.QQ_Video,
            SpaceRuleCategory.QQ_Download
    };

    /**
     * This holds the raw settings string. getUpdateTime reads it as milliseconds since the epoch.
     */
    private String updateTimestamps;

    /**
     * These defaults stay until the first successful load. After that, a version code that fails
     * to parse leaves the previous value in place.
     */
    private int versionCode = 0;
    private String versionName = "1.0.0";

    /**
     * ext is the storage-root regex taken from the rules settings. It falls back to DEFAULT_EXT
     * when the setting is missing or empty.
     */
    private String ext = DEFAULT_EXT;

    private String formatVersion;
    /**
     * The default is 10 MiB. A rules setting replaces it only when it is strictly greater than
     * BIG_FILE_MIN_BYTES_MIN, which is 10 KiB.
     */
    private long mBigFileMinBytes = 10 * 1024 * 1024;
    private static final long BIG_FILE_MIN_BYTES_MIN = 10 * 1024;
    /**
     * The map is keyed by APK path. getAppCache loads it lazily from ScanCacheDatabase, and
     * clearApkCache writes it back and sets it to null, so it lives only for one scan.
     */
    private HashMap<String, ScanCacheDatabase.ApkCache> mApkCache = null;
    /**
     * Only package names found to be installed are stored here. The set is cleared together with
     * the APK cache at the end of a scan.
     */
    private final HashSet<String> mInstalledApps = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue is unbounded, so once all five core threads are busy, further tasks wait in
        // the queue and the pool does not grow toward MAXIMUM_POOL_SIZE.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), S_THREAD_FACTORY);
        // Core threads may also end after KEEP_ALIVE seconds of idleness, so an idle manager holds
        // no worker threads.
        executor.allowCoreThreadTimeOut(true);
        mUpgradeRulesThreadExecutor = executor;
    }

    public synchronized boolean loadRules() {
        int result = 0;
        try {
            // The configured asset name is also the file name of the working copy in filesDir,
            // which getRulesFilePath and the upgrade swap also use.
            String assetRuleFileName = SdkConfig.get().getAssetsOfRulesFilePath();
            if (TextUtils.isEmpty(assetRuleFileName)) {
                throw new IllegalArgumentException("empty assert rules file");
            }
            // The rules load from the file in filesDir, which a rules upgrade replaces.
            boolean needToPreloadRuleFile = false;
            File targetRuleFile = new File(getContext().getFilesDir(), assetRuleFileName);
            Zlog.d(TAG, "loadRulesWithReason targetRuleFile=" + targetRuleFile);
            // The asset is copied over the working copy when that copy is missing, or when the
            // library reports the bundled asset's rules version as newer. A bundled update
            // therefore replaces an older downloaded file.
            if (!targetRuleFile.exists()) {
                needToPreloadRuleFile = true;
            } else {
                boolean assertHigher = ZteCleanupSdkLib.isAssetRuleVersionNewer(getContext().getAssets(), assetRuleFileName, targetRuleFile.getAbsolutePath());
                Zlog.d(TAG, "loadRulesWithReason assertHigher=" + assertHigher);
                if (assertHigher) {
                    needToPreloadRuleFile = true;
                }
            }
            Zlog.d(TAG, "loadRulesWithReason needToPreloadRuleFile=" + needToPreloadRuleFile);
            if (needToPreloadRuleFile) {
                //preload assets contents to file
                FileOperationUtils.preloadAssetFile(getContext(), assetRuleFileName);
            }
            // Existence is checked again after the preload. If the copy did not produce a file,
            // result stays 0 and the method returns false without starting the library.
            File ruleFile = new File(getContext().getFilesDir(), assetRuleFileName);
            if (ruleFile.exists()) {
                // The MD5 is computed only for the log line; it does not affect whether the file
                // is loaded.
                String ruleFileMd5 = KeyStoreUtils.getMD5(ruleFile.getAbsolutePath());
                Zlog.i(TAG, "loadRules md5=" + ruleFileMd5);
                // The library returns 1 for success. Any other value skips the settings block, so
                // the previous version fields, ext and patterns stay as they were.
                result = ZteCleanupSdkLib.init(ruleFile.getAbsolutePath());
            } else {
                result = 0;
                Zlog.i(TAG, "loadRulesWithReason rule file does not exist.");
            }
            Zlog.i(TAG, "load isAbroad=" + SdkConfig.get().isAbroad() + " result: " + result);
            boolean loadResult = result == 1;
            if (loadResult) {
                try {
                    // A missing or non-numeric version setting throws inside this try, and the
                    // earlier versionCode is kept.
                    versionCode = Integer.parseInt(ZteCleanupSdkLib.getSettings(VERSION_CODE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                versionName = ZteCleanupSdkLib.getSettings(VERSION_NAME);
                updateTimestamps = ZteCleanupSdkLib.getSettings(UPDATE_TIMESTAMPS);
                // The settings key is the literal "{EXT}". An empty value keeps the current ext
                // rather than clearing it.
                String defaultExt = ZteCleanupSdkLib.getSettings(EXT);
                if (!TextUtils.isEmpty(defaultExt)) {
                    ext = defaultExt;
                }
                // Both patterns are compiled from getExt(), so a new ext from upgraded rules takes
                // effect here. With the default ext the first pattern matches
                // "/storage/emulated/0/Android/data/com.example.app/", trailing slash included.
                mAppExternalPattern = Pattern.compile(getExt() + "/" + ANDROID_APP_EXTERNAL_DATA + "/" + PATTERN_EXTRACT_PACKAGE + "/");
                mAppExternalRootPattern = Pattern.compile(getExt() + "/" + ANDROID_APP_EXTERNAL_ROOT + "/");

                // Long.parseLong throws on a null or non-numeric value, and that is caught here. A
                // value of "5120" does not pass the 10 KiB floor, so the threshold stays as it
                // was, while "20971520" sets it to 20 MiB.
                String minFileMinBytes = ZteCleanupSdkLib.getSettings(SPACE_MIN_FILE_SIZE_BYTES);
                try {
                    long size = Long.parseLong(minFileMinBytes);
                    if (size > BIG_FILE_MIN_BYTES_MIN) {
                        mBigFileMinBytes = size;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                formatVersion = ZteCleanupSdkLib.getSettings(FORMAT_VERSION);
                Zlog.i(TAG, "appsSupported=" + Arrays.toString(ZteCleanupSdkLib.getSupportedListToCheck(ZteCleanupSdkLib.CHECK_TYPE_APPS)));
                Zlog.i(TAG, "externalStorageRootDirScanSupported=" + Arrays.toString(ZteCleanupSdkLib.getSupportedListToCheck(ZteCleanupSdkLib.CHECK_TYPE_EXTERNAL_STORAGE)));
                Zlog.i(TAG, "load versionCode=" + versionCode + " versionName=" + versionName + " updateTime=" + getUpdateTime() + " forVer=" + formatVersion);
                Zlog.i(TAG, "load ext=" + ext);
                Zlog.i(TAG, "load bigFileMinSize=" + Formatter.formatFileSize(getContext(), mBigFileMinBytes));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getNativeSdkVersionName() {
        return ZteCleanupSdkLib.getSdkVersionName();
    }

    /**
     * The timestamp is read as epoch milliseconds and printed with Date.toString in the default
     * time zone. A null or non-numeric setting makes the parse throw, and the method returns an
     * empty string.
     */
    public String getUpdateTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(updateTimestamps));
            return calendar.getTime().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The library is released when the manager is destroyed.
        ZteCleanupSdkLib.release();
    }

    public String getExt() {
        // This falls back to DEFAULT_EXT whenever ext is empty, so the patterns built from it
        // always have a storage-root part.
        return TextUtils.isEmpty(ext) ? DEFAULT_EXT : ext;
    }

    /**
     * The method is synchronized and reentrant. applyNewRulesFile calls it while already holding
     * the monitor, and UpgradeCleanupProcessor calls it from outside, which makes it wait for any
     * running judge call.
     */
    private synchronized boolean reloadRules(String reason) {
        boolean result = loadRules();
        Zlog.i(TAG, "reloadRules " + reason + " result=" + result);
        return result;
    }

    /**
     * This builds the same filesDir path that loadRules reads, so the upgrade swap replaces
     * exactly the file that is loaded next.
     */
    private String getRulesFilePath() {
        String assetRuleFileName = SdkConfig.get().getAssetsOfRulesFilePath();
        return new File(getContext().getFilesDir(), assetRuleFileName).getAbsolutePath();
    }

    /**
     * 判断路径是否在最大扫描深度内
     *
     * @return true-在最大路径内，false-不在最大路径内
     */
    public boolean isValidDeepPath(String path) {
        // The depth is the number of split parts. With a root of "/storage/emulated/0",
        // "/storage/emulated/0/a/b/c/d/e/f" has ten parts and passes, and one more level fails.
        Zlog.d(TAG, "isValidDeepPath path = " + path);
        int currentDpeth = getPathDepth(path);
        return currentDpeth <= MAX_DEPTH_FROM_EXTERNAL_STORAGE_DIRECTORY;
    }

    /**
     * String.split keeps the leading empty part of an absolute path but drops trailing empty
     * parts. "/a/b" therefore gives 3, "/a/b/" also gives 3, and "/" gives an empty array and
     * returns 0. Separators other than slash and backslash return 0.
     */
    private static int getPathDepth(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        String separator = File.separator;
        // compatible for Windows
        String[] pathParts = null;
        if ("/".equals(separator)) {
            pathParts = path.split(File.separator);
        } else if ("\\".equals(separator)) {
            pathParts = path.split("\\\\");
        }

        if (pathParts == null) {
            return 0;
        }
        int depth = pathParts.length;
        // An empty array means the path held only separators. The bare separator counts as depth
        // 0, and a string such as "//" counts as depth 1.
        if (pathParts.length == 0) {
            if (!String.valueOf(separator).equals(path)) {
                depth = 1;
            } else {
                depth = 0;
            }
        }
        return depth;
    }

    public synchronized boolean judgeBigFile(ScanResult result) {
        // Directories never count as big files. The size comparison includes the limit, so a file
        // of exactly 10,485,760 bytes matches under the default threshold.
        if (result.getFile().isDirectory()) {
            return false;
        }
        return result.getFile().length() >= mBigFileMinBytes;
    }

    public boolean judgeAudio(ScanResult result) {
        // The audio, video and image checks ask the library by category name only and pass no APK
        // argument.
        return judgeFor(result, SpaceRuleCategory.Audio, null);
    }

    public boolean judgeVideo(ScanResult result) {
        return judgeFor(result, SpaceRuleCategory.Video, null);
    }

    public boolean judgeImage(ScanResult result) {
        return judgeFor(result, SpaceRuleCategory.Image, null);
    }

    public TrashInfo judgePackage(ScanResult result) {
        // This overload relies only on the library's category match and does no installed-app
        // check, unlike the String overload below.
        if (judgeFor(result, SpaceRuleCategory.Package, null)) {
            return new TrashInfo(RULE_CLEANUP_APK, TrashType.InstallationPackage.name());
        }
        return null;
    }

    /**
     * Returns null for a missing or zero-length file, or for an archive the package manager cannot
     * parse. The modification time is recorded along with the package name and version.
     */
    private ScanCacheDatabase.ApkCache fillApkCache(String path) {
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        ScanCacheDatabase.ApkCache cache = new ScanCacheDatabase.ApkCache();
        cache.path = path;
        cache.modifiedTime = file.lastModified();
        PackageInfo info = getPackageInfo(path);
        Zlog.d(TAG, "fillApkCache:path:" + path + " info:" + info);
        if (info == null) {
            return null;
        }
        cache.version = info.versionName;
        cache.pkg = info.packageName;
        return cache;
    }

    /**
     * The database is read once per scan. Later calls return the same map until clearApkCache sets
     * it back to null.
     */
    private synchronized HashMap<String, ScanCacheDatabase.ApkCache> getAppCache() {
        if (mApkCache != null) {
            return mApkCache;
        }
        ScanCacheDatabase database = ScanCacheDatabase.getInstance(getContext());
        List<ScanCacheDatabase.ApkCache> list = database.getApkCache();
        mApkCache = convertIntoSet(list);
        Zlog.d(TAG, "getAppCache:size:" + mApkCache.size());
        return mApkCache;
    }

    /**
     * 本次完整扫描结束释放缓存
     */
    public synchronized void clearApkCache() {
        // All in-memory entries, including the state set by judgePackage, are written back in one
        // replaceApkCache call before the map is dropped. An empty or never-loaded map writes
        // nothing, but the installed-app memo is always cleared.
        Zlog.d(TAG, "clearApkCache");
        ScanCacheDatabase database = ScanCacheDatabase.getInstance(getContext());
        if (mApkCache != null && mApkCache.size() > 0) {
            database.replaceApkCache(new ArrayList<>(mApkCache.values()));
            mApkCache.clear();
            mApkCache = null;
        }
        mInstalledApps.clear();
    }

    /**
     * Entries are keyed by path, so when two rows share a path, the later one in the list wins.
     */
    private HashMap<String, ScanCacheDatabase.ApkCache> convertIntoSet(List<ScanCacheDatabase.ApkCache> cacheList) {
        HashMap<String, ScanCacheDatabase.ApkCache> result = new HashMap<>();
        if (cacheList == null || cacheList.isEmpty()) {
            return result;
        }
        for (ScanCacheDatabase.ApkCache cache : cacheList) {
            result.put(cache.path, cache);
        }
        return result;
    }

    /**
     * A path must first match the library's Package category. Its package name then comes from the
     * cache, or from parsing the archive on a miss, and the APK is reported as trash only when
     * that package is installed on the device.
     */
    public TrashInfo judgePackage(String path) {
        if (!judgeFor(path, SpaceRuleCategory.Package, null)) {
            return null;
        }
        ScanCacheDatabase.ApkCache cache = getAppCache().get(path);
        //缓存未命中
        if (cache == null) {
            cache = fillApkCache(path);
            if (cache != null) {
                // getAppCache has just created mApkCache, so writing to the field directly adds
                // the entry to the same map that clearApkCache will save.
                mApkCache.put(cache.path, cache);
            }
        }
        if (cache == null || !cache.isValid()) {
            return null;
        }
        // state 1 marks an APK of an installed app, which is reported as trash. state 0 marks an
        // uninstalled one, which is kept, and clearApkCache stores the state with the entry.
        if (isAppInstalled(getContext(), cache.pkg)) {
            cache.state = 1;
            return new TrashInfo(RULE_CLEANUP_APK, TrashType.InstallationPackage.name());
        } else {
            cache.state = 0;
        }
        return null;
    }

    /**
     * Only successful lookups are remembered. A package that is not installed is asked of the
     * package manager again on every call, and each lookup's cost is logged.
     */
    private boolean isAppInstalled(Context context, String pkg) {
        if (mInstalledApps.contains(pkg)) {
            return true;
        }
        boolean installed = true;
        long start = System.currentTimeMillis();
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(pkg, 0);
            mInstalledApps.add(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            mInstalledApps.remove(pkg);
            installed = false;
        }
        Zlog.d(TAG, "isAppInstalled:pkg:" + pkg + " cost " + (System.currentTimeMillis() - start) + "ms");
        return installed;
    }

    private PackageInfo getPackageInfo(String path) {
        PackageInfo info = null;
        try {
            PackageManager manager = getContext().getPackageManager();
            // From API 33 the flags overload is used. Any exception from either call leaves info
            // null, which makes fillApkCache return null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                info = manager.getPackageArchiveInfo(path,  PackageManager.PackageInfoFlags.of(0));
            } else {
                info = manager.getPackageArchiveInfo(path, 0);
            }
        } catch (Exception e) {
        }
        return info;
    }


    public TrashInfo judgeWeChatAppFiles(ScanResult result) {
        return judgeSpecAppFiles(WECHAT_TYPES, result);
    }

    public TrashInfo judgeQQAppFiles(ScanResult result) {
        return judgeSpecAppFiles(QQ_TYPES, result);
    }

    /**
     * Any category outside the eight chat-app media categories maps to -1, which judgeSpecAppFiles
     * leaves out of the group list.
     */
    private int getIdFormCategory(SpaceRuleCategory category) {
        switch (category) {
            case WeChat_Audio:
            case QQ_Audio:
                return WECHAT_QQ_AUDIO_GROUPID;
            case WeChat_Image:
            case QQ_Image:
                return WECHAT_QQ_PIC_GROUPID;
            case WeChat_Video:
            case QQ_Video:
                return WECHAT_QQ_VIDEO_GROUPID;
            case WeChat_Download:
            case QQ_Download:
                return WECHAT_QQ_DOWNLOAD_GROUPID;
            default:
                return -1;
        }
    }

    /**
     * Categories without a string resource fall back to the enum constant's name.
     */
    private String getDescFromCategory(SpaceRuleCategory category) {
        Context context = getContext();
        switch (category) {
            case WeChat_Audio:
            case QQ_Audio:
                return context.getString(R.string.category_saved_audio);
            case WeChat_Image:
            case QQ_Image:
                return context.getString(R.string.category_saved_iamge);
            case WeChat_Video:
            case QQ_Video:
                return context.getString(R.string.category_saved_videos);
            case WeChat_Download:
            case QQ_Download:
                return context.getString(R.string.category_saved_download);
            default:
                return category.name();
        }
    }

    private static final String[] APK_SEARCH_PKG_LIST = new String[]{
            "zte.com.market", //应用商店
            "cn.nubia.neostore", //应用商店
            "com.ume.browser", //浏览器
            "cn.nubia.browser", //nubia浏览器
            "com.microsoft.emmx", //浏览器edge
            "com.UCMobile", //浏览器UC
            "com.android.chrome", //浏览器chrome
            "com.qiku.browser", //qiku浏览器
            "com.tencent.mtt", //QQ浏览器
    };

    /**
     * Returns true for an empty argument, or when it equals one of the listed package names
     * exactly. Case and substrings are not considered.
     */
    public boolean allowJudgeApk(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        for (String pkg : APK_SEARCH_PKG_LIST) {
            if (TextUtils.equals(path, pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every category in the array is checked, and each match adds its description and group id.
     * For example, if only video and image match in WECHAT_TYPES, the description is
     * "<video>,<image>" and the group ids are [3, 1]; if nothing matches, the result is null.
     */
    private TrashInfo judgeSpecAppFiles(SpaceRuleCategory[] types, ScanResult result) {
        List<Integer> groupIds = new ArrayList<>();
        int id;
        StringBuilder trashName = new StringBuilder();
        for (SpaceRuleCategory type : types) {
            if (judgeFor(result, type, null)) {
                trashName.append(getDescFromCategory(type)).append(',');
                id = getIdFormCategory(type);
                if (id != -1) {
                    groupIds.add(id);
                }
            }
        }

        // Only the final trailing comma is removed; the separators between entries stay.
        if (trashName.length() > 1) {
            trashName.deleteCharAt(trashName.length() - 1);
        }
        String description = trashName.toString();
        if (TextUtils.isEmpty(description)) {
            return null;
        }
        TrashInfo info = new TrashInfo(RULE_CLEANUP_SOFTWARE_CACHE, description);
        info.setGroupIds(groupIds);
        return info;
    }

    /**
     * This is the NIO variant of the empty-folder check. Anything that is not a directory returns
     * null, and so does an IOException while opening the directory.
     */
    public TrashInfo judgeEmpty(String path) {
        Path dir = Paths.get(path);
        if (!Files.isDirectory(dir)) {
            return null;
        }
        // Only the first entry is looked for, so a large directory is not listed in full.
        // Try-with-resources closes the stream on every path out.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            if (!stream.iterator().hasNext()) {
                File dirPath = dir.toFile();
                // A public standard directory such as Music is never reported, even when it is
                // empty.
                if (isSystemReservedDir(dirPath)) {
                    return null;
                }
                // Empty folders whose path contains the storage root followed by "/Android/" are
                // not reported. Before rules load, the pattern is null and this check does not
                // exclude anything.
                if (!matchAppExternalRootPath(path)) {
                    return new TrashInfo(RULE_CLEANUP_SYSTEM, TrashType.EmptyFolder.name());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断路径是否是空文件夹
     */
    public TrashInfo judgeEmptyDirectory(ScanResult result) {
        // The File variant of the empty-folder check treats a directory whose listing is null or
        // empty as empty, then applies the same reserved-directory and app-root exclusions as
        // judgeEmpty.
        if (result.getFile().isDirectory()) {
            String[] childList = result.getFile().list();
            if (childList != null && childList.length > 0) {
                return null;
            }
            if (isSystemReservedDir(result.getFile())) {
                return null;
            }
            if (!matchAppExternalRootPath(result.getPath())) {
                return new TrashInfo(RULE_CLEANUP_SYSTEM, TrashType.EmptyFolder.name());
            }
        }
        return null;
    }

    /**
     * Matching is exact equality of absolute paths against each public standard directory. A
     * subfolder such as Music/x is not treated as reserved.
     */
    public static boolean isSystemReservedDir(@NotNull File dirPath) {
        String sysDir;
        for (String subPath : STANDARD_DIRECTORIES) {
            sysDir = Environment.getExternalStoragePublicDirectory(subPath).getAbsolutePath();
            if (dirPath.getAbsolutePath().equals(sysDir)) {
                return true;
            }
        }
        return false;
    }

    private String getSystemReserveDirPath(String path) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
    }

    /**
     * Being synchronized, this waits while loadRules or a reload swaps the rules. Any exception
     * from the library is swallowed and reported as no match, and a null APK argument is sent as
     * an empty string.
     */
    private synchronized boolean judgeFor(ScanResult result, SpaceRuleCategory category, String apk) {
        boolean result_ = false;
        try {
            result_ = ZteCleanupSdkLib.judgeSpaceFile(result.getPath(), category.name(), TextUtils.isEmpty(apk) ? "" : apk);
        } catch (Exception e) {
        }
        return result_;
    }

    private synchronized boolean judgeFor(String result, SpaceRuleCategory category, String apk) {
        boolean result_ = false;
        try {
            result_ = ZteCleanupSdkLib.judgeSpaceFile(result, category.name(), TextUtils.isEmpty(apk) ? "" : apk);
        } catch (Exception e) {

        }
        return result_;
    }

    /**
     * Turns each WECHAT_TYPES rule pattern that starts with the default storage-root regex into a
     * concrete path on this device. The set drops duplicates, and patterns without that prefix are
     * skipped.
     */
    public Set<String> getWeiXinExtraRootPaths() {
        HashSet<String> result = new HashSet<>();
        for (SpaceRuleCategory category : WECHAT_TYPES) {
            String[] patterns = getSpacePatternsByCategory(category.name());
            if (patterns == null || patterns.length <= 0) {
                continue;
            }
            for (String p : patterns) {
                String path = getPathFromPattern(p);
                if (path != null) {
                    result.add(path);
                }
            }
        }
        return result;
    }

    /**
     * This assumes the regex prefix sits at the start of the pattern. For example,
     * "/storage/emulated/[0-9]+/Foo/cache" becomes the external storage directory followed by
     * "/Foo/cache".
     */
    private String getPathFromPattern(String p) {
        if (p == null) {
            return null;
        }
        if (p.indexOf(DEFAULT_EXT) == -1) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + p.substring(DEFAULT_EXT.length());
    }

    /**
     * This applies the same pattern-to-path conversion to the QQ_TYPES categories.
     */
    public Set<String> getQQExtraRootPaths() {
        HashSet<String> result = new HashSet<>();
        for (SpaceRuleCategory category : QQ_TYPES) {
            String[] patterns = getSpacePatternsByCategory(category.name());
            if (patterns == null || patterns.length <= 0) {
                continue;
            }
            for (String p : patterns) {
                String path = getPathFromPattern(p);
                if (path != null) {
                    result.add(path);
                }
            }
        }
        return result;
    }

    /**
     * A null or empty category returns null without asking the library, and callers skip it.
     */
    private String[] getSpacePatternsByCategory(String category) {
        String[] patterns = null;
        if (!TextUtils.isEmpty(category)) {
            patterns = ZteCleanupSdkLib.getSpacePatternsByCategory(category);
        }
        return patterns;
    }

    /**
     * The system and uninstall-residue checks pass no package. The software-cache checks pass one,
     * taken from the scan result or given by the caller.
     */
    public TrashInfo judgeForSystemTrash(ScanResult result) {
        return judgeTrashFor(result, RULE_CLEANUP_SYSTEM, null);
    }

    public TrashInfo judgeForSystemTrash(String result) {
        return judgeTrashFor(result, RULE_CLEANUP_SYSTEM, null);
    }

    public TrashInfo judgeForUninstallRetail(ScanResult result) {
        return judgeTrashFor(result, RULE_CLEANUP_UNINSTALL_RETAIL, null);
    }

    public TrashInfo judgeForUninstallRetail(String result) {
        return judgeTrashFor(result, RULE_CLEANUP_UNINSTALL_RETAIL, null);
    }

    public TrashInfo judgeForSoftwareCache(ScanResult result) {
        return judgeTrashFor(result, RULE_CLEANUP_SOFTWARE_CACHE, result.getPkg());
    }

    public TrashInfo judgeForSoftwareCache(String result, String pkg) {
        return judgeTrashFor(result, RULE_CLEANUP_SOFTWARE_CACHE, pkg);
    }

    /**
     * 从应用外部存储路径提取包名
     *
     * @param path /Android/data/com.xx.xx/cache
     * @return com.xx.xx
     */
    public String getAppExternalPackageFromPath(String path) {
        // lookingAt anchors the match at the start of the path but allows more after it.
        // "/storage/emulated/0/Android/data/com.example.app/cache" gives "com.example.app", while
        // the path with no slash after the package gives null.
        if (mAppExternalPattern != null) {
            Matcher matcher = mAppExternalPattern.matcher(path);
            if (matcher.lookingAt()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * find matches anywhere in the path, not only at its start. Before rules load, the pattern is
     * null and the method returns false.
     */
    private boolean matchAppExternalRootPath(String path) {
        if (mAppExternalRootPattern != null) {
            Matcher matcher = mAppExternalRootPattern.matcher(path);
            return matcher.find();
        }
        return false;
    }

    /**
     * Returns the library's TrashInfo for the given type, or null when the library throws. A null
     * package is sent as an empty string.
     */
    private synchronized TrashInfo judgeTrashFor(ScanResult result, int type, String pkg) {
        TrashInfo info = null;
        try {
            info = ZteCleanupSdkLib.judgeTrashFor(result.getPath(), type, TextUtils.isEmpty(pkg) ? "" : pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private synchronized TrashInfo judgeTrashFor(String result, int type, String pkg) {
        TrashInfo info = null;
        try {
            info = ZteCleanupSdkLib.judgeTrashFor(result, type, TextUtils.isEmpty(pkg) ? "" : pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    @Deprecated
    public boolean upgradeRule(final IUpgradeListener callBack, long cleanupSize) {
        Zlog.i(TAG, "upgradeRule");
        if (callBack == null) {
            return false;
        }
        if (mUpgradeRulesThreadExecutor != null) {
            mUpgradeRulesThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // one upgrade at a time, without holding the lock that the rule checks take
                    synchronized (mUpgradeLock) {
                        doUpgrade(callBack);
                    }
                }
            });
        }
        return true;
    }

    /**
     * This path wraps the rules swap in a single UpgradeCleanupProcessor run by
     * UpgradeSdkController. Processor outcomes are turned into UpgradeResult entries for the
     * caller's listener, and the controller is released on success, on failure, or here when the
     * upgrade does not start.
     */
    public synchronized boolean upgradeRule2(final ICleanupSdkUpgradeListener callBack, long cleanupSize) {
        if (callBack == null) {
            Zlog.i(TAG, "upgrade null listener");
            return false;
        }
        ArrayList<BaseUpgradeProcessor> upgradeProcessors = new ArrayList<>();
        upgradeProcessors.add(new UpgradeCleanupProcessor(getContext()));
        final UpgradeSdkController upgradeSdkController = new UpgradeSdkController(getContext(), upgradeProcessors);
        boolean result = false;
        try {
            upgradeSdkController.init();
            result = upgradeSdkController.upgradeFile(new com.talletia.sdk.heartyservice.dataupgrade.IUpgradeListener() {
                @Override
                public void onSuccess(ArrayList<BaseUpgradeProcessor> upgradeProcessors) {
                    Zlog.i(TAG, "onUpgradeResult upgradeProcessors=" + upgradeProcessors);
                    upgradeSdkController.release();
                    ArrayList<UpgradeResult> upgradeResults = new ArrayList<>();
                    for (BaseUpgradeProcessor processor : upgradeProcessors) {
                        UpgradeResult result = new UpgradeResult();
                        result.success = processor.success;
                        result.fileType = processor.sdkFileType.name();
                        // newVersionCode is filled only for a processor that succeeded and has
                        // download info. Otherwise it keeps the UpgradeResult default.
                        if (processor.success && processor.downloadFileInfo != null) {
                            result.newVersionCode = processor.downloadFileInfo.getVersionCode();
                        }
                        upgradeResults.add(result);
                    }
                    callBack.onSuccess(upgradeResults);
                }

                @Override
                public void onProgressChanged(int progress) {
                    Zlog.i(TAG, "onProgressChanged progress=" + progress);
                    callBack.onProgressChanged(progress);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Zlog.i(TAG, "onFailure errorCode=" + errorCode + " msg=" + msg);
                    upgradeSdkController.release();
                    callBack.onFailure(errorCode, msg);
                }
            });
            Zlog.i(TAG, "upgradeFile result=" + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Zlog.i(TAG, "upgrade error=" + e.getMessage());
            return false;
        } finally {
            // the listener releases the controller once an upgrade has started
            if (!result) {
                upgradeSdkController.release();
            }
        }
    }

    /**
     * Each run calls onResult exactly once: no network, no new version, download failure, or apply
     * success or failure. Each call carries the version fields as they are at that moment, which
     * after a successful apply are the reloaded ones.
     */
    private void doUpgrade(IUpgradeListener callBack) {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            Zlog.i(TAG, "doUpgrade checkNewVersion no network");
            callBack.onResult(RESULT_FAILURE_NO_NETWORK, "No network", getVersionCode(), getVersionName());
            return;
        }
        Zlog.i(TAG, "doUpgrade checkNewVersion");
        CheckNewRulesVersionResult result = checkNewVersion();
        Zlog.i(TAG, "doUpgrade checkNewVersion result=" + result);
        if (result.hasNewRulesVersion) {
            Zlog.i(TAG, "doUpgrade downloadRulesFile");
            // The cache directory is created and files older than two days are pruned before a new
            // timestamped file name is chosen, so repeated upgrades do not pile up downloads.
            ensureRulesCacheDirectory(getContext());
            clearExpiredRulesCacheFiles(getContext());
            File downloadCacheFile = getRulesCacheFile(getContext());
            boolean downloaded = downloadRulesFile(downloadCacheFile, result);
            Zlog.i(TAG, "doUpgrade downloadRulesFile result=" + downloaded);
            if (downloaded) {
                // The MD5 from the version check is passed along, and the file is applied only if
                // its digest matches.
                boolean applyResult = applyNewRulesFile(downloadCacheFile.getAbsolutePath(), result.md5);
                Zlog.i(TAG, "doUpgrade applyResult=" + applyResult + " versionCode=" + getVersionCode() + " versionName=" + getVersionName());
                if (callBack != null) {
                    if (applyResult) {
                        callBack.onResult(IUpgradeListener.UPGRADE_SUCCESS, "", getVersionCode(), getVersionName());
                    } else {
                        callBack.onResult(IUpgradeListener.UPGRADE_GENERIC_FAILURE, "", getVersionCode(), getVersionName());
                    }
                }
            } else {
                if (callBack != null) {
                    Zlog.i(TAG, "doUpgrade download failure");
                    callBack.onResult(IUpgradeListener.UPGRADE_DOWNLOAD_FAILURE, "", getVersionCode(), getVersionName());
                }
            }
        } else {
            if (callBack != null) {
                Zlog.i(TAG, "doUpgrade no new version");
                callBack.onResult(IUpgradeListener.UPGRADE_NO_NEW_VERSION, "", getVersionCode(), getVersionName());
            }
        }
    }

    /**
     * The signature is the SHA-256 of the API key followed directly by the secret, with no
     * separator.
     */
    private String getSign(String apiKey, String apiSecret) {
        String temp = apiKey + apiSecret;
        return KeyStoreUtils.getSHA256(temp);
    }

    /**
     * Starts from a result whose hasNewRulesVersion is false and returns it unchanged at every
     * failure point: missing key, secret or signature, a null response, a non-zero code, a missing
     * URL or MD5, or an invalid credential. Only a full positive answer sets the fields.
     */
    private CheckNewRulesVersionResult checkNewVersion() {
        CheckNewRulesVersionResult result = new CheckNewRulesVersionResult();
        String apiKey = ZteCleanupSdkLib.getApiKey();
        if (TextUtils.isEmpty(apiKey)) {
            return result;
        }
        String apiSecret = ZteCleanupSdkLib.getApiSecret();
        if (TextUtils.isEmpty(apiSecret)) {
            return result;
        }
        String sign = getSign(apiKey, apiSecret);
        if (TextUtils.isEmpty(sign)) {
            return result;
        }
        byte[] requestParams = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(VERSION_CODE, getVersionCode());
            jsonObject.put("apiKey", apiKey);
            jsonObject.put("sign", sign);
            String request = jsonObject.toString();
            requestParams = request.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair<>("Content-Type", "application/json; charset=UTF-8"));
            headers.add(new Pair<>("Charset", "UTF-8"));
            headers.add(new Pair<>("Accept", "application/json"));
            // The URL comes from AuthenticateConfig according to mServerType. The body carries the
            // current versionCode, the API key and the signature.
            String url = AuthenticateConfig.getUrlForRulesUpgrade(mServerType);
            Zlog.i(TAG, "check new version url=" + url);
            byte[] response = HttpFetcher.sendRequestAsByteArray(url, "POST", headers, requestParams);
            if (response == null) {
                Zlog.i(TAG, "check new version failure");
                return result;
            }
            String sResponse = new String(response, StandardCharsets.UTF_8);
            Zlog.i(TAG, "check new version response length=" + response.length);
            try {
                RulesUpgradeInfo rulesUpgradeInfo = RulesUpgradeInfo.parse(sResponse);
                Zlog.i(TAG, "check new version response rulesUpgradeInfo=" + rulesUpgradeInfo);
                // A response code of 0 means the request succeeded; only then is the data block
                // checked for a new version.
                if (rulesUpgradeInfo != null && rulesUpgradeInfo.getCode() == 0) {
                    RulesUpgradeInfo.DataBean dataBean = rulesUpgradeInfo.getData();
                    if (dataBean != null && dataBean.isHasNewVersion()) {
                        String downloadUrlString = dataBean.getDownloadUrl();
                        String md5 = dataBean.getMd5();
                        Zlog.i(TAG, "download file downloadUrl=" + downloadUrlString + " md5=" + md5);
                        if (!TextUtils.isEmpty(downloadUrlString) && !TextUtils.isEmpty(md5)) {
                            // A valid credential is required before an update is accepted,
                            // whichever download strategy is used afterwards.
                            if (dataBean.getCredential() != null && dataBean.getCredential().isValid()) {
                                result.hasNewRulesVersion = true;
                                result.downloadUrlString = downloadUrlString;
                                result.md5 = md5;
                                result.credential = rulesUpgradeInfo.getData().getCredential();
                                return result;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 下载服务端的规则文件
     *
     * @return true-下载成功，false-下载失败
     */
    private boolean downloadRulesFile(File fileDownloaded, @NotNull CheckNewRulesVersionResult result) {
        // The same strategy flag that chose the check URL chooses between the OSS client and a
        // plain HTTP GET of the download URL.
        if (AuthenticateConfig.isOssStrategy(mServerType)) {
            return downloadRulesFileFromAliYunOss(fileDownloaded, result);
        } else {
            return downloadRulesFileWithTestServer(fileDownloaded, result);
        }
    }

    /**
     * The whole body is read into memory, and any earlier file at the target is deleted before
     * writing. Success requires both a successful write and that the file exists afterwards.
     */
    private boolean downloadRulesFileWithTestServer(File fileDownloaded, @NotNull CheckNewRulesVersionResult result) {
        if (TextUtils.isEmpty(result.downloadUrlString)) {
            Zlog.i(TAG, "downloadRulesFile empty url");
            return false;
        }
        byte[] data = null;
        try {
            Zlog.i(TAG, "downloadRulesFile start");
            data = HttpFetcher.sendRequestAsByteArray(result.downloadUrlString, "GET", null, null);
        } catch (IOException e) {
            e.printStackTrace();

            Zlog.e(TAG, "downloadRulesFile failure", null);
            return false;
        }
        if (data != null) {
            Zlog.i(TAG, "downloadRulesFile write download file");
            if (fileDownloaded.exists()) {
                fileDownloaded.delete();
            }
            boolean writeResult = FileUtils.writeFile(fileDownloaded, data);
            Zlog.i(TAG, "downloadRulesFile writeFile download file result=" + writeResult);
            if (writeResult) {
                return fileDownloaded.exists();
            }
        }
        return false;
    }

    /**
     * The credential from the version check provides the endpoint, the bucket and a temporary STS
     * key, secret and token for an OSS client built for this one download.
     */
    private boolean downloadRulesFileFromAliYunOss(File fileDownloaded, @NotNull CheckNewRulesVersionResult result) {
        if (result.credential == null || !result.credential.isValid()) {
            Zlog.i(TAG, "download Rules File From Aliyun Oss patam failure");
            return false;
        }
        String endpoint = result.credential.getEndPoint();
        ClientConfiguration conf = new ClientConfiguration();
        // 连接超时15秒
        conf.setConnectionTimeout(15000);
        // socket超时15秒
        conf.setSocketTimeout(15000);
        // 设置全局最大并发请求数
        conf.setMaxConcurrentRequest(5);
        // 失败后最大重试次数
        conf.setMaxErrorRetry(2);
        OSSLog.enableLog();

        final OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(result.credential.getAccessKeyId(),result.credential.getAccessKeySecret(),result.credential.getToken());
        OSS oss = new OSSClient(getContext().getApplicationContext(), endpoint, provider, conf);

        // The download string from the version check is used as the object key inside the
        // credential's bucket, not as a URL.
        GetObjectRequest get = new GetObjectRequest(result.credential.getBucketName(), result.downloadUrlString);

        final OssDownloadResult ossDownloadResult = new OssDownloadResult();
        OSSAsyncTask task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                ossDownloadResult.result = true;
                Zlog.d(TAG, "asyncGetObject + Download Success");

                Zlog.d(TAG, "Content-Length:" + result.getContentLength());

                InputStream inputStream = result.getObjectContent();
                if (inputStream != null) {
                    Zlog.i(TAG, "downloadRulesFile write download file");
                    if (fileDownloaded.exists()) {
                        fileDownloaded.delete();
                    }
                    // The body is copied in 1 KiB chunks. Try-with-resources closes the output
                    // file, and the input stream is closed separately after the copy.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(fileDownloaded)) {
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        while ((count = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ossDownloadResult.result = false;
                    }

                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                ossDownloadResult.result = false;
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Zlog.e(TAG, "ErrorCode " + serviceException.getErrorCode());
                    Zlog.e(TAG, "RequestId " + serviceException.getRequestId());
                    Zlog.e(TAG, "HostId " + serviceException.getHostId());
                    Zlog.e(TAG, "RawMessage " + serviceException.getRawMessage());
                }
            }
        }
        );

        // The worker thread blocks here until a callback has run, so the flag read below reflects
        // the finished request.
        task.waitUntilFinished(); // 等待任务完成
        Zlog.i(TAG, "downloadRulesFile writeFile download file result=" + ossDownloadResult.result);
        if (ossDownloadResult.result) {
            return fileDownloaded.exists();
        }
        return false;
    }

    /**
     * Applies a file only when its MD5 matches the expected digest, a rules file is already in
     * place, and the library reports the download as newer. Otherwise it returns false, and
     * doUpgrade reports that as a generic failure.
     */
    private synchronized boolean applyNewRulesFile(String downloadFilePath, String downloadFileMd5) {
        String downloadMd5 = KeyStoreUtils.getMD5(downloadFilePath);
        Zlog.d(TAG, "download file downloadMd5 " + downloadMd5);
        if (downloadMd5 == null || !downloadMd5.equals(downloadFileMd5)) {
            Zlog.i(TAG, "download file md5 is not equal, return");
            return false;
        }

        boolean applyResult = false;
        String currentRuleFilePath = getRulesFilePath();
        File currentRuleFile = new File(currentRuleFilePath);
        if (!currentRuleFile.exists()) {
            return false;
        }
        boolean isNewerVersion = ZteCleanupSdkLib.isRuleVersionNewer(downloadFilePath, currentRuleFilePath);
        if (isNewerVersion) {
            // The current file is renamed to a .bak beside it. If the rename fails, nothing is
            // replaced and the result stays false.
            File bakFile = new File(currentRuleFile.getAbsolutePath() + ".bak");
            boolean backupResult = currentRuleFile.renameTo(bakFile);
            Zlog.i(TAG, "copyFile backupResult=" + backupResult);
            if (backupResult) {
                if (currentRuleFile.exists()) {
                    Zlog.i(TAG, "rule file exist, delete firstly");
                    currentRuleFile.delete();
                }
                Zlog.i(TAG, "rule file exist, copy");
                // copyFile is called with the rules path first and the downloaded path second. The
                // reload that follows, done only if the copy succeeded, decides the result.
                boolean copyResult = FileOperationUtils.copyFile(currentRuleFilePath, downloadFilePath);
                Zlog.i(TAG, "rule file exist, copyResult=" + copyResult);
                if (copyResult) {
                    applyResult = reloadRules("upgrade success by normal");
                }
                if (applyResult) {
                    Zlog.i(TAG, "rule file reload success, delete bak file");
                    if (bakFile.exists()) {
                        boolean deleteResult = bakFile.delete();
                        Zlog.i(TAG, "delete bak file result=" + deleteResult);
                    }
                } else {
                    // When the copy or reload fails, the backup is renamed back and the rules are
                    // reloaded from it. This recovery still returns false to the caller.
                    Zlog.i(TAG, "rule file upgrade failure");
                    if (bakFile.exists()) {
                        boolean recoverResult = bakFile.renameTo(currentRuleFile);
                        Zlog.i(TAG, "rule file recover recoverResult=" + recoverResult);
                        if (recoverResult) {
                            reloadRules("upgrade success by recover");
                        }
                    }
                }
            }
        }
        return applyResult;
    }

    /**
     * The default instance, with hasNewRulesVersion false, stands for "no update". The URL, MD5
     * and credential are filled together, and only when an update is accepted.
     */
    private static class CheckNewRulesVersionResult {
        public boolean hasNewRulesVersion = false;
        public String downloadUrlString;
        public String md5;
        public RulesUpgradeInfo.DataBean.CredentialBean credential;

        @Override
        public String toString() {
            return "CheckNewRulesVersionResult{" +
                    "hasNewRulesVersion=" + hasNewRulesVersion +
                    ", downloadUrlString='" + downloadUrlString + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", credential=" + credential +
                    '}';
        }
    }

    /**
     * This is the controller-driven version of applyNewRulesFile, with the same MD5 check,
     * newer-version check, backup, copy, reload and rollback. It does not hold the manager's
     * monitor around the file swap; only reloadRules takes it.
     */
    class UpgradeCleanupProcessor extends BaseUpgradeProcessor {
        private static final String TAG = "UpgradeDA";

        public UpgradeCleanupProcessor(Context context) {
            super(context, "garbageRule", SdkFileType.Cleanup);
        }

        public void init() {
            // Records the version that is loaded now as the processor's old version code before
            // the controller starts.
            oldVersionCode = RulesManager.this.getVersionCode();
        }

        public boolean handleUpgradeFlow(String downloadFilePath, String downloadFileMd5) {
            String downloadMd5 = KeyStoreUtils.getMD5(downloadFilePath);
            Zlog.d(TAG, "download file downloadMd5 " + downloadMd5);
            if (downloadMd5 == null || !downloadMd5.equals(downloadFileMd5)) {
                Zlog.i(TAG, "download file md5 is not equal, return");
                return false;
            }

            boolean applyResult = false;
            String currentRuleFilePath = RulesManager.this.getRulesFilePath();
            File currentRuleFile = new File(currentRuleFilePath);
            if (!currentRuleFile.exists()) {
                return false;
            }
            boolean isNewerVersion = ZteCleanupSdkLib.isRuleVersionNewer(downloadFilePath, currentRuleFilePath);
            if (isNewerVersion) {
                File bakFile = new File(currentRuleFile.getAbsolutePath() + ".bak");
                boolean backupResult = currentRuleFile.renameTo(bakFile);
                Zlog.i(TAG, "copyFile backupResult=" + backupResult);
                if (backupResult) {
                    if (currentRuleFile.exists()) {
                        Zlog.i(TAG, "rule file exist, delete firstly");
                        currentRuleFile.delete();
                    }
                    Zlog.i(TAG, "rule file exist, copy");
                    boolean copyResult = FileOperationUtils.copyFile(currentRuleFilePath, downloadFilePath);
                    Zlog.i(TAG, "rule file exist, copyResult=" + copyResult);
                    if (copyResult) {
                        applyResult = RulesManager.this.reloadRules("upgrade success by normal");
                    }
                    if (applyResult) {
                        Zlog.i(TAG, "rule file reload success, delete bak file");
                        if (bakFile.exists()) {
                            boolean deleteResult = bakFile.delete();
                            Zlog.i(TAG, "delete bak file result=" + deleteResult);
                        }
                    } else {
                        Zlog.i(TAG, "rule file upgrade failure");
                        if (bakFile.exists()) {
                            boolean recoverResult = bakFile.renameTo(currentRuleFile);
                            Zlog.i(TAG, "rule file recover recoverResult=" + recoverResult);
                            if (recoverResult) {
                                RulesManager.this.reloadRules("upgrade success by recover");
                            }
                        }
                    }
                }
            }
            return applyResult;
        }
    }

    /**
     * Each constant's name is passed as the category string to the library's file check and
     * pattern lookup, so renaming a constant changes what the library receives.
     */
    enum SpaceRuleCategory {
        Audio,// 音频
        Video,// 视频
        Image,// 图片
        BigFiles,//大文件
        Package,// 安装包
        WeChat_Image,// 微信中的图片
        WeChat_Video,// 微信中的视频文件
        WeChat_Audio,// 微信中的音频文件
        WeChat_Download, // 微信中下载
        QQ_Image,// qq中的图片
        QQ_Video,// qq中的视频文件
        QQ_Audio,// qq中的音频文件
        QQ_Download, // qq中下载
    }

    /**
     * Both isSystemReservedDir and getSystemReservedDirs use this list, the first as absolute
     * public directories and the second as "{EXT}/" placeholder paths.
     */
    public static final String[] STANDARD_DIRECTORIES = new String[]{
            Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_PODCASTS,
            Environment.DIRECTORY_RINGTONES,
            Environment.DIRECTORY_ALARMS,
            Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_DOCUMENTS,
            Environment.DIRECTORY_AUDIOBOOKS,
            Environment.DIRECTORY_RECORDINGS,
    };

    /**
     * These entries use the storage-root placeholder rather than a concrete path.
     */
    public static final String[] WHITE_DIRS = new String[]{
            DISK_ROOT_SYMBOL + "/WeShare/backup",
            DISK_ROOT_SYMBOL + "/backup",
    };

    public static final String[] LARGE_FILE_WHITE_DIRS = new String[]{
            APP_EXTERNAL_STORAGE_DIR,
    };

    /**
     * Downloaded rules go to cacheDir/rules as "upgrade_file_" plus a date and time stamp in
     * yyyyMMdd_HHmmss form, with a ".dat" suffix.
     */
    private static final String EXPORT_FILE_PREFIX = "upgrade_file_";
    private static final String RULES_CACHE_DIR = "rules";
    /**
     * This is two days, compared against each cache file's last-modified time.
     */
    private static final long EXPIRED_DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(2);


    /**
     * Only the path is built here; ensureRulesCacheDirectory creates the directory.
     */
    public static File getRulesCacheDir(Context context) {
        File parent = context.getCacheDir();
        return new File(parent, RULES_CACHE_DIR);
    }

    /**
     * The name has one-second precision, so two calls in the same second give the same file. Both
     * download paths delete an existing file before writing.
     */
    public static File getRulesCacheFile(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String date = sdf.format(new Date()).toString();
        final String inputPrefix = EXPORT_FILE_PREFIX + date;
        String fullName = inputPrefix + ".dat";
        File standardCacheDir = getRulesCacheDir(context);
        return new File(standardCacheDir, fullName);
    }

    public static void ensureRulesCacheDirectory(Context context) {
        File cacheDir = getRulesCacheDir(context);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Deletes every entry in the rules cache directory that was modified more than two days ago. A
     * missing or unreadable directory makes listFiles return null, and nothing is done.
     */
    public static void clearExpiredRulesCacheFiles(Context context) {
        File cacheDir = getRulesCacheDir(context);
        File[] cacheFiles = cacheDir.listFiles();
        if (cacheFiles == null) {
            return;
        }
        for (File file : cacheFiles) {
            if (file == null) {
                continue;
            }
            if ((System.currentTimeMillis() - file.lastModified()) > EXPIRED_DAY_IN_MILLIS) {
                file.delete();
            }
        }
    }

    /**
     * Builds placeholder paths such as "{EXT}/Music", one for each standard directory.
     */
    public static Set<String> getSystemReservedDirs() {
        Set<String> dirs = new HashSet<>();
        for (int i = 0; i < STANDARD_DIRECTORIES.length; i++) {
            dirs.add(DISK_ROOT_SYMBOL + "/" + STANDARD_DIRECTORIES[i]);
        }
        return dirs;
    }

    /**
     * True only for an existing directory whose listing is empty. A null listing counts as not
     * empty here, unlike judgeEmptyDirectory.
     */
    public static boolean isEmptyDir(String path) {
        boolean result = false;
        if (TextUtils.isEmpty(path)) {
            result = false;
        } else {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null && children.length == 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Each supported package becomes "<external storage>/Android/data/<package>", and empty
     * entries are skipped. A null list from the library gives an empty set.
     */
    public static Set<String> getScanningPathForAppTrash() {
        Set<String> pathSet = new HashSet<>();
        String[] supported = ZteCleanupSdkLib.getSupportedListToCheck(ZteCleanupSdkLib.CHECK_TYPE_APPS);
        if (supported != null) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + RulesManager.ANDROID_APP_EXTERNAL_DATA + File.separator;
            for (int i = 0; i < supported.length; i++) {
                if (!TextUtils.isEmpty(supported[i])) {
                    pathSet.add(root + supported[i]);
                }
            }
        }
        return pathSet;
    }

    /**
     * This returns the supported packages themselves, with duplicates removed and no path prefix
     * added.
     */
    public static Set<String> getSupportedApp() {
        Set<String> pathSet = new HashSet<>();
        String[] supported = ZteCleanupSdkLib.getSupportedListToCheck(ZteCleanupSdkLib.CHECK_TYPE_APPS);
        if (supported != null) {
            pathSet.addAll(Arrays.asList(supported));
        }
        return pathSet;
    }

    /**
     * Each id is followed by a semicolon, so [3, 1] becomes "3;1;". A null or empty list gives "".
     */
    public static String getGroupId(List<Integer> groupIdList) {
        if (groupIdList == null || groupIdList.isEmpty()) {
            return "";
        }
        StringBuilder groupIdStr = new StringBuilder();
        for (Integer groupId : groupIdList) {
            groupIdStr.append(groupId).append(";");
        }
        return groupIdStr.toString();
    }

    /**
     * Entries are appended to the storage root with no separator added, so an entry of "/Foo"
     * gives "<root>/Foo".
     */
    public static Set<String> getScanningPathForExternalStorage() {
        Set<String> pathSet = new HashSet<>();
        String[] supported = ZteCleanupSdkLib.getSupportedListToCheck(ZteCleanupSdkLib.CHECK_TYPE_EXTERNAL_STORAGE);
        if (supported != null) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            for (int i = 0; i < supported.length; i++) {
                if (!TextUtils.isEmpty(supported[i])) {
                    pathSet.add(root + supported[i]);
                }
            }
        }
        return pathSet;
    }

    /**
     * The path argument does not change the result; every path gets MAX_DEPTH.
     */
    public int getAppScanMaxDepth(final String path) {
        return MAX_DEPTH;
    }
}
