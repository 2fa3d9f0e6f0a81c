/*
 * Estimates which installed apps have gone unused and how much storage they take. It combines
 * usage statistics aggregated over the past year with last-used times kept in a local database.
 * The constructor obtains system services, resolves the storage volume id on a background thread,
 * and on a first run seeds the database through initDbFirst. getAppLastUsedTime computes each
 * app's last-used time, anchored on the base time from getBaseLastUsdTime. initNotUsedAppData
 * totals the count and size of apps idle for over a week, and groupChild sorts one app into one of
 * eight age buckets. requireAppSize reports 0 until the background lookup has set the volume id.
 */
package com.talletia.storagecleanup.notusedapp;

import android.Manifest;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.tempcommon.StringUtils;
import com.talletia.storagecleanup.tempcommon.ThreadPoolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NotUsedAppsRepository {
    public static final String TAG = "NotUsedAppsRepository";
    public static final String PACKAGE_SETUP_WIZARD = "com.talletia.setupwizard";
    /**
     * Bucket thresholds used by groupChild. A month is fixed at 30 days, so the one-year threshold
     * is 6 × 30 × 2 = 360 days rather than a calendar year.
     */
    private static final long TIME_DELTA_ONE_WEEK = TimeUnit.DAYS.toMillis(7);
    private static final long TIME_DELTA_TWO_WEEK = TIME_DELTA_ONE_WEEK * 2;
    private static final long TIME_DELTA_THREE_WEEK = TIME_DELTA_ONE_WEEK * 3;
    private static final long TIME_DELTA_ONE_MONTH = TimeUnit.DAYS.toMillis(30);
    private static final long TIME_DELTA_TWO_MONTH = TIME_DELTA_ONE_MONTH * 2;
    private static final long TIME_DELTA_THREE_MONTH = TIME_DELTA_ONE_MONTH * 3;
    private static final long TIME_DELTA_HALF_YEAR = TIME_DELTA_ONE_MONTH * 6;
    private static final long TIME_DELAT_ONE_YEAR = TIME_DELTA_HALF_YEAR * 2;
    /**
     * Bounds for the wait loop in deletePackage. With 10-second slices and a one-minute cap, the
     * loop waits at accumulated times 0, 10, 20, 30, 40 and 50 seconds, so there are at most six
     * waits.
     */
    public static final long MAX_WAIT_TIME = TimeUnit.MINUTES.toMillis(1);
    public static final long WAIT_TIME_INCR = TimeUnit.SECONDS.toMillis(10);

    /**
     * Set once in the constructor from a package-manager check against this app's own package
     * name, and read by callers through the getter.
     */
    private boolean mHasDeletePackagePermission = false;

    private UsageStatsManager mUsageStatsManager;

    private PackageManager mPackageManager = null;
    private StorageManager mStorageManager = null;

    private StorageStatsManager mStorageStatsManager = null;
    /**
     * Storage volume id for the app's files directory. It stays null until the reflective lookup
     * in the constructor succeeds, and it remains null if that lookup throws.
     */
    private UUID uuid = null;

    /**
     * Taken from MainApp.getApplication() when the instance is created; every service and string
     * lookup below goes through it.
     */
    private Context mContext = MainApp.getApplication();

    private NotUsedAppDbHelper mNotUsedAppDbHelper;

    public boolean ismHasDeletePackagePermission() {
        return mHasDeletePackagePermission;
    }

    public NotUsedAppsRepository() {
        mPackageManager = mContext.getPackageManager();
        mStorageManager = ((StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE));
        mStorageStatsManager = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
        // The flag becomes true only on PERMISSION_GRANTED; any other result leaves it false.
        int state = mPackageManager.checkPermission(Manifest.permission.DELETE_PACKAGES, mContext.getPackageName());
        if (state == PackageManager.PERMISSION_GRANTED) {
            mHasDeletePackagePermission = true;
        }
        mUsageStatsManager = ((UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE));
        mNotUsedAppDbHelper = NotUsedAppDbHelper.getInstance();
        // The volume id is fetched reflectively through StorageManager.getUuidForPath on the
        // thread pool. Because this runs asynchronously, a size query made right after
        // construction can still see a null uuid and get 0.
        ThreadPoolUtil.getInstance().executeRunnable(() -> {
            try {
                File file = mContext.getFilesDir();
                uuid = (UUID) StorageManager.class.getMethod("getUuidForPath", File.class).invoke(mStorageManager, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // First-run seeding also runs on the pool. The settings flag is set only after initDbFirst
        // returns normally, so exceptions caught inside initDbFirst still mark the database as
        // initialised.
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                if (!GlobalSettings.getInstance().isInitUnusualAppDb()) {
                    initDbFirst();
                    GlobalSettings.getInstance().setInitUnusualAppDb(true);
                }

            }
        });


    }

    /**
     * Recomputes the summary held in NotUsedAppExternal. Each displayed package that is not an
     * input method and whose last-used time is more than one week ago adds 1 to the count and its
     * requireAppSize bytes to the total. When the display list is null or empty, nothing is
     * written and the previous summary stays.
     */
    public void initNotUsedAppData() {
        List<PackageInfo> installedPkg = InstalledAppsDisplayManager.getDisplayPkg();
        if (installedPkg != null && !installedPkg.isEmpty()) {
            long notUsedAppSize = 0;
            int notUsedAppCount = 0;

            // The usage window runs from one calendar year before now up to now.
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.YEAR, -1);

            long startTime = calendar.getTimeInMillis();
            long endTime = System.currentTimeMillis();
            Map<String, UsageStats> usageStatsMap = mUsageStatsManager.queryAndAggregateUsageStats(startTime, endTime);
            // When the stats contain the setup wizard package, this call also stores its time in
            // the database as a side effect.
            long baseTime = getBaseLastUsdTime(usageStatsMap);

            List<String> installedInputMethodList = InputMethodUtils.getInputMethodList();

            for (PackageInfo packageInfo : installedPkg) {
                // Input methods are skipped, so they are never counted as unused.
                if (!installedInputMethodList.isEmpty() && installedInputMethodList.contains(packageInfo.packageName)) {
                    continue;
                }
                long lastUsedTime = getAppLastUsedTime(usageStatsMap, packageInfo, baseTime);
                // Example: an app last used 8 days ago exceeds 7 days and is counted. An app idle
                // exactly 7 days is not counted, because the comparison is strict.
                boolean timeLimit = (System.currentTimeMillis() - lastUsedTime) > TIME_DELTA_ONE_WEEK;
                //上次使用时间距离当前时间已满一周显示
                if (timeLimit) {
                    notUsedAppCount++;
                    notUsedAppSize = notUsedAppSize + requireAppSize(packageInfo.packageName, packageInfo.applicationInfo.uid);
                }
            }

            NotUsedAppExternal external = NotUsedAppExternal.getInstance();
            external.setNotUsedAppCount(notUsedAppCount);
            external.setNotUsedAppSize(notUsedAppSize);
        }


    }

    /**
     * Delegates to the database helper, and does nothing if the helper singleton was null at
     * construction.
     */
    public void saveItems(List<NotUsedAppDbHelper.NotUsedAppDbItem> items) {
        if (mNotUsedAppDbHelper != null) {
            mNotUsedAppDbHelper.insert(items);
        }
    }

    /**
     * Places a child in one of eight groups by its idle time excludeTime in milliseconds, and adds
     * the child's raw size to that group's total. The groups list must already hold at least eight
     * entries in ascending age order. Index 0 covers more than 1 week and under 2 weeks. Indexes 1
     * to 6 end before 3 weeks, 30, 60, 90, 180 and 360 days. Index 7 takes 360 days and above.
     * Idle times of one week or less are dropped. Example: 45 days is at least 30 but under 60, so
     * it goes to index 3.
     */
    public void groupChild(long excludeTime, List<NotUsedAppsGroup<NotUsedAppsChild>> groups,
                           NotUsedAppsChild notUsedAppsChild) {
        Log.d(TAG, "groupChild TIME_DELTA_ONE_WEEK = " + TIME_DELTA_ONE_WEEK);
        if (excludeTime > TIME_DELTA_ONE_WEEK) {
            if (excludeTime < TIME_DELTA_TWO_WEEK) {
                groups.get(0).addChild(notUsedAppsChild);
                groups.get(0).addRawSize(notUsedAppsChild.getRawSize());
            } else if (excludeTime < TIME_DELTA_THREE_WEEK) {
                groups.get(1).addChild(notUsedAppsChild);
                groups.get(1).addRawSize(notUsedAppsChild.getRawSize());
            } else if (excludeTime < TIME_DELTA_ONE_MONTH) {
                groups.get(2).addChild(notUsedAppsChild);
                groups.get(2).addRawSize(notUsedAppsChild.getRawSize());
            } else if (excludeTime < TIME_DELTA_TWO_MONTH) {
                groups.get(3).addChild(notUsedAppsChild);
                groups.get(3).addRawSize(notUsedAppsChild.getRawSize());
            } else if (excludeTime < TIME_DELTA_THREE_MONTH) {
                groups.get(4).addChild(notUsedAppsChild);
                groups.get(4).addRawSize(notUsedAppsChild.getRawSize());
            } else if (excludeTime < TIME_DELTA_HALF_YEAR) {
                groups.get(5).addChild(notUsedAppsChild);
                groups.get(5).addRawSize(notUsedAppsChild.getRawSize());
            } else if (excludeTime < TIME_DELAT_ONE_YEAR) {
                groups.get(6).addChild(notUsedAppsChild);
                groups.get(6).addRawSize(notUsedAppsChild.getRawSize());
            } else {
                groups.get(7).addChild(notUsedAppsChild);
                groups.get(7).addRawSize(notUsedAppsChild.getRawSize());
            }
        }
    }

    /**
     * Sums app code, cache and non-cache data bytes from StorageStats for the uid on the volume in
     * uuid. Data bytes already include the cache, so subtracting the cache and adding it back
     * leaves app bytes plus data bytes. Returns 0 for an empty package name, a null uuid or any
     * exception from the query. pkgName is only tested for emptiness; the query itself uses uid.
     */
    public long requireAppSize(String pkgName, int uid) {
        if (!TextUtils.isEmpty(pkgName) && uuid != null) {
            try {
                StorageStats stats = this.mStorageStatsManager.queryStatsForUid(this.uuid, uid);
                long appCodeSize = stats.getAppBytes();
                long cacheSize = stats.getCacheBytes();
                long dataSize = stats.getDataBytes() - cacheSize;
                return appCodeSize + cacheSize + dataSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Resolves a package's uid and returns -1 when the package is not found. initDbFirst passes
     * the result to the usage-permission check.
     */
    private int getUid(String pkgName) {
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            return appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Builds the selection summary from the number of checked children and their summed raw sizes,
     * formatted by byteConverse2GMK. An empty list gives a count of 0 and a size of 0 bytes.
     */
    public String calculateSelectContent(List<BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<NotUsedAppsGroup<NotUsedAppsChild>, NotUsedAppsChild>> checkedItems) {
        long checkedSize = 0;
        for (BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<NotUsedAppsGroup<NotUsedAppsChild>, NotUsedAppsChild> item : checkedItems) {
            checkedSize += item.getChildItem().getRawSize();
        }

        return mContext.getString(R.string.not_used_app_select_title_tips, checkedItems.size(), StringUtils.byteConverse2GMK(checkedSize));
    }


    /**
     * Completion callback for a package deletion. packageDeleted sets doneFlag and wakes every
     * thread waiting on this observer's monitor, which deletePackage holds while it waits.
     */
    private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        /**
         * Written under the observer's monitor; deletePackage reads it through isDone while
         * holding the same monitor.
         */
        private boolean doneFlag = false;

        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {

            Log.d(TAG, "packageDeleted" + packageName);
            synchronized (this) {
                doneFlag = true;
                notifyAll();
            }

        }

        public boolean isDone() {
            return doneFlag;
        }

    }

    private static class PackageDeleteTimeoutException extends Exception {
        PackageDeleteTimeoutException(String message) {
            super(message);
        }
    }

    /**
     * Returns the stored last-used time for a package, or 0 when there is no helper. Callers treat
     * a 0 result as no stored time.
     */
    private long requireUseTimeFromDatabase(String pkgName) {
        if (mNotUsedAppDbHelper != null) {
            return mNotUsedAppDbHelper.queryUsedTimeByPkg(pkgName);
        }

        return 0;

    }

    /**
     * 等待指定pkg的卸载完成回调，超时则抛出异常
     */
    public void deletePackage(String pkgName) {
        // Waits on the observer's monitor in WAIT_TIME_INCR slices until packageDeleted sets the
        // flag or the accumulated wait reaches MAX_WAIT_TIME. curWaitTime counts requested slices
        // rather than elapsed time, so an early wake-up still uses up a full slice. The timeout
        // exception is only logged by the catch below and does not reach the caller.
        try {
            PackageDeleteObserver packageDeleteObserver = new PackageDeleteObserver();
            synchronized (packageDeleteObserver) {
                Log.d(TAG, "deletePackage pkg = " + pkgName);
                long curWaitTime = 0;
                while (!packageDeleteObserver.isDone() &&
                        (curWaitTime < MAX_WAIT_TIME)) {
                    packageDeleteObserver.wait(WAIT_TIME_INCR);
                    curWaitTime += WAIT_TIME_INCR;
                }
                if (!packageDeleteObserver.isDone()) {
                    throw new PackageDeleteTimeoutException("Timed out waiting " +
                            "for PackageDeleteObserver.packageDeleted");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands the uninstall to the system ACTION_DELETE screen through a package: URI.
     * FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a context that is not an
     * activity.
     */
    private void uninstallAppBySystemUI(String packageName) {

        Log.d(TAG, "uninstallAppBySystemUI pkg = " + packageName);
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApp.getContext().startActivity(uninstallIntent);
    }


    /**
     * 删除当个pkg对应数据库中data
     */
    public void deleteDb(String pkgName) {
        // Wraps the single name in a list so both overloads share one database call.
        List<String> pkgNameList = new ArrayList<>();
        pkgNameList.add(pkgName);
        deleteDb(pkgNameList);
    }

    /**
     * 删除pkgNameList对应数据库中data
     */
    public void deleteDb(List<String> pkgNameList) {
        if (mNotUsedAppDbHelper != null) {
            mNotUsedAppDbHelper.delete(pkgNameList);
        }

    }

    /**
     * Returns null rather than an empty map when the usage service is unavailable.
     * getBaseLastUsdTime and getAppLastUsedTime both accept a null map.
     */
    public Map<String, UsageStats> queryUsageStats(long startTime, long endTime) {
        if (mUsageStatsManager == null) {
            return null;
        }
        return mUsageStatsManager.queryAndAggregateUsageStats(startTime, endTime);
    }


    /**
     * 以com.zte.setupwizard为基准的时间,如果最新的usage中存在com.zte.setupwizard包，则返回usage中的时间，否则返回数据库中的时间
     */
    public long getBaseLastUsdTime(Map<String, UsageStats> usageStatsMap) {
        // When the current stats contain the setup wizard package, its last-used time is taken and
        // written to the database, so later calls without that entry can fall back to it.
        // Otherwise the stored value is read, which is 0 when the helper is null. A present key
        // with a null value returns 0 without consulting the database.
        long lastUsedTime = 0;
        if (usageStatsMap != null && usageStatsMap.containsKey(PACKAGE_SETUP_WIZARD)) {
            UsageStats usageStats = usageStatsMap.get(PACKAGE_SETUP_WIZARD);
            if (usageStats != null) {
                lastUsedTime = usageStats.getLastTimeUsed();
                NotUsedAppDbHelper.NotUsedAppDbItem item = new NotUsedAppDbHelper.NotUsedAppDbItem(PACKAGE_SETUP_WIZARD, lastUsedTime);
                if (mNotUsedAppDbHelper != null) {
                    mNotUsedAppDbHelper.insert(item);
                    Log.i(TAG, "getBaseTimeInterval: save setupWizard time => " + lastUsedTime);
                }
            }
        } else {
            lastUsedTime = requireUseTimeFromDatabase(PACKAGE_SETUP_WIZARD);
        }
        Log.i(TAG, "getBaseTimeInterval: , setupWizard = " + lastUsedTime);
        return lastUsedTime;
    }

    /**
     * 获取上次使用时间
     */
    public long getAppLastUsedTime(Map<String, UsageStats> usageStatsMap, PackageInfo packageInfo, long baseTime) {
        // Resolution order: a non-zero last-used time from the stats wins. Otherwise the stored
        // time is used, or the base time when nothing is stored, and the later of that value and
        // the package's lastUpdateTime is returned. Example: with no stats entry, nothing stored
        // and base time 1000, lastUpdateTime 5000 gives 5000, while lastUpdateTime 500 gives 1000.
        long lastUsedTime;
        // A base time of 0 (no setup wizard record) falls back to now. An app with no history then
        // looks just used, and initNotUsedAppData does not count it as idle.
        if (baseTime == 0) {
            baseTime = System.currentTimeMillis();
        }
        if (usageStatsMap != null && usageStatsMap.containsKey(packageInfo.packageName)) {
            UsageStats usageStats = usageStatsMap.get(packageInfo.packageName);

            if (usageStats == null || usageStats.getLastTimeUsed() == 0) {
                long timeFromDatabase = requireUseTimeFromDatabase(packageInfo.packageName);
                if (timeFromDatabase == 0) {
                    //如果数据库中不存在，则将基准时间作为起始时间
                    timeFromDatabase = Math.max(timeFromDatabase, baseTime);
                }
                // Taking the later of the two means an app update also restarts the idle clock.
                lastUsedTime = Math.max(timeFromDatabase, packageInfo.lastUpdateTime);
                Log.d(TAG, "getAppLastUsedTime lastUsedTime 1 = " + lastUsedTime + ", info.packageName = " + packageInfo.packageName);
            } else {
                lastUsedTime = usageStats.getLastTimeUsed();
                Log.d(TAG, "getAppLastUsedTime lastUsedTime 0 = " + lastUsedTime + ", info.packageName = " + packageInfo.packageName);
            }
        } else {
            long timeFromDatabase = requireUseTimeFromDatabase(packageInfo.packageName);
            Log.d(TAG, "getAppLastUsedTime lastUsedTime 2 0 = " + timeFromDatabase +
                    ", info.packageName = " + packageInfo.packageName +
                    ", info.lastUpdateTime = " + packageInfo.lastUpdateTime);
            if (timeFromDatabase == 0) {
                timeFromDatabase = Math.max(timeFromDatabase, baseTime);
            }

            lastUsedTime = Math.max(timeFromDatabase, packageInfo.lastUpdateTime);
            Log.d(TAG, "getAppLastUsedTime lastUsedTime 2 = " + lastUsedTime + ", info.packageName = " + packageInfo.packageName);
        }

        return lastUsedTime;
    }


    /**
     * 首次开启的时候，更新 数据库中的所有tuples，
     */
    public void initDbFirst() {
        // Seeds the database with a last-used time for each displayed package that is installed
        // and is not an input method. Usage stats are queried only when the usage-access app op is
        // permitted for this app. Otherwise an empty map is used, and each time comes from the
        // database, the base time or lastUpdateTime. Exceptions inside the try are logged, and the
        // batch insert is skipped.
        Log.i(TAG, "initDbFirst: ");
        List<PackageInfo> installedPkg = InstalledAppsDisplayManager.getDisplayPkg();
        List<NotUsedAppDbHelper.NotUsedAppDbItem> items = new ArrayList<>(installedPkg.size());
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.YEAR, -1);
        long startTime = calendar.getTimeInMillis();
        long endTime = System.currentTimeMillis();
        try {
            String packageName = mContext.getPackageName();
            Map<String, UsageStats> usageStatsMap = new HashMap<>();
            if (mUsageStatsManager != null) {
                ExtendPermissionUtils.AppOpPermissionState appOpPermissionState =
                        ExtendPermissionUtils.getInstance().getAppOpUsagePermissionState(packageName, getUid(packageName));
                if (appOpPermissionState != null && appOpPermissionState.isPermissible()) {
                    usageStatsMap = mUsageStatsManager.queryAndAggregateUsageStats(startTime, endTime);
                }
            }
            long baseTime = getBaseLastUsdTime(usageStatsMap);
            List<String> installedInputMethodList = InputMethodUtils.getInputMethodList();

            for (PackageInfo packageInfo : installedPkg) {
                if (packageInfo == null) {
                    continue;
                }
                if (!installedInputMethodList.isEmpty() && installedInputMethodList.contains(packageInfo.packageName)) {
                    continue;
                }

                // Packages that fail the installed check are skipped as well, a filter that
                // initNotUsedAppData does not apply.
                if (!AutoRunUtil.isInstalledPkg(mContext, packageInfo.packageName)) {
                    continue;
                }
                long lastUsedTime = getAppLastUsedTime(usageStatsMap, packageInfo, baseTime);
                items.add(new NotUsedAppDbHelper.NotUsedAppDbItem(packageInfo.packageName, lastUsedTime));
            }
            // All collected items are written in one batch after the loop.
            if (mNotUsedAppDbHelper != null) {
                mNotUsedAppDbHelper.insert(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
