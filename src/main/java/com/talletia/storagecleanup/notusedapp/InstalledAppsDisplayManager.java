/*
 * Builds the list of installed packages shown to the user by walking the third-party map and then
 * the system map from InstalledPackages, dropping whatever PkgDisplayFilter rejects. The result is
 * held in a static ExpireCache for 1000 ms through a weak reference. Repeated calls inside that
 * window return the very same list object. The list may be rebuilt sooner if the garbage collector
 * clears the reference. A filter result of true means the package is hidden.
 */
package com.talletia.storagecleanup.notusedapp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talletia.storagecleanup.tempcommon.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

/**
 * 筛选可展示的已安装应用、因为存在缓存、更新可能不会实时，但不影响功能。
 */
public class InstalledAppsDisplayManager
{
    private static final String TAG = "InstalledAppsDisplayManager";

    private static final long TIME_DELTA_15_DAYS = TimeUnit.DAYS.toMillis(15);

    private static final String[] FILTER_PACKAGE = {
        "com.appwoo.txtw.activity",
        "com.android.contacts", "com.android.mms",
        "com.android.settings", "com.talletia.input",
        "com.talletia.heartyservice",
        "com.android.providers.downloads",
        "com.talletia.backup.mmi",
        "com.android.gallery3d",
        "talletia.com.cn.camera",
        "talletia.com.cn.filer",
        "com.android.quicksearchbox",
        "com.android.stk",
        "talletia.com.cn.taskmanager",
        "com.android.mipop",
        "com.talletia.videoplayer",
        "talletia.com.cn.gallery3d",
        "com.android.screen",
        "com.talletia.lqsoft.launcher",
        "talletia.com.cn.alarmclock",
        "com.talletia.storagecleanup"
    };

    /**
     * Expiry is compared against System.currentTimeMillis, so 1000 means one second;
     * lastUpdateTime starts at 0, so the very first get always misses.
     */
    private static ExpireCache<List<PackageInfo>> unInstallablePkgCache = new ExpireCache<List<PackageInfo>>(1000);

    /**
     * 返回第三方应用和系统应用中未被过滤的应用
     *
     */
    public static List<PackageInfo> getDisplayPkg()
    {
        return getUnInstallablePkg();
    }

    /**
     * A cache miss or expiry rebuilds the list from scratch, so a package installed inside the
     * one-second window only appears after the next rebuild. The returned list is the cached
     * instance itself, so changes a caller makes to it are visible to other callers until it
     * expires.
     */
    private static List<PackageInfo> getUnInstallablePkg()
    {
        List<PackageInfo> cached = unInstallablePkgCache.get();
        if (cached != null)
        {
            // 不实时，但不影响功能
            return cached;
        }

        List<PackageInfo> infoList = new ArrayList<PackageInfo>();
        PkgDisplayFilter filter = new PkgDisplayFilter();

        // Third-party packages come first and system ones after; within each group the order is
        // the HashMap iteration order.
        loadFromMap(InstalledPackages.getInstance().getThirdPartPackages(), infoList, filter);
        loadFromMap(InstalledPackages.getInstance().getSystemPackages(), infoList, filter);

        unInstallablePkgCache.set(infoList);

        return infoList;
    }

    /**
     * A null map adds nothing; every value the filter does not reject is appended to res.
     */
    private static void loadFromMap(Map<String, PackageInfo> map, List<PackageInfo> res, PkgDisplayFilter filter)
    {
        if (map != null)
        {
            Iterator<Entry<String, PackageInfo>> entry = map.entrySet().iterator();
            while (entry.hasNext())
            {
                PackageInfo p = entry.next().getValue();
                if (!filter.filter(p))
                {
                    res.add(p);
                }
            }
        }
    }

    public static class PkgDisplayFilter
    {
        /**
         * Example: a preinstalled app with FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear
         * returns true and is hidden. The same app after an update has FLAG_UPDATED_SYSTEM_APP set
         * and returns false, as does any app without FLAG_SYSTEM.
         */
        public boolean filter(PackageInfo info)
        {
            boolean filter = false;
            // Null entries and names that stringEquals matches against FILTER_PACKAGE are hidden
            // before any flags are read, so a null info never reaches applicationInfo.
            if (info == null
                    || StringUtils.stringEquals(info.packageName, FILTER_PACKAGE))
            {
                return true;
            }
        
            // 未更新过的出厂系统应用
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
            {
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                {
                    filter = true;
                }
            }

            return filter;
        }
    }

    private static class ExpireCache<E>
    {
        private WeakReference<E> cache;

        private long lastUpdateTime;

        private long expiredTime;

        ExpireCache(long expiredTime)
        {
            this.expiredTime = expiredTime;
        }

        E get()
        {
            // Once more than expiredTime ms have passed since set, the reference is dropped. Even
            // inside the window, cache.get can return null if the referent was already collected.
            if (System.currentTimeMillis() - lastUpdateTime > expiredTime)
            {
                cache = null;
            }

            if (cache == null)
            {
                return null;
            }

            return cache.get();
        }

        void set(E e)
        {
            // Only a weak reference is held, so the list stays reachable here only while some
            // caller still holds it strongly or the collector has not run.
            cache = new WeakReference<E>(e);
            lastUpdateTime = System.currentTimeMillis();
        }
    }
}
