/*
 * Keeps a process-wide snapshot of installed packages, split into a system map and a third-party
 * map keyed by package name, and keeps it current from package broadcasts. The singleton is
 * created on the first getInstance call. Its constructor registers one callback with
 * SystemActionReceiver for the package, external-storage and locale actions, then fills both maps.
 * Every read or write of the maps happens under mLock. Add and remove build a modified copy and
 * swap the reference in, so a map already returned by a getter is not changed afterwards.
 * resetPackages only nulls both maps, and the next getter call rebuilds them from PackageManager.
 */
package com.talletia.storagecleanup.notusedapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.tempcommon.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:缓存安装的系统包和第三方包,并监听包安装/卸载更新缓存。
 */
public class InstalledPackages
{
    private static final String TAG = "InstalledPackages";

    private HashMap<String, PackageInfo> mSystemPackages = null;

    private HashMap<String, PackageInfo> mThirdPartPackages = null;

    private HashMap<String, Drawable> mAllAppsIcon = null;

    private final Object mLock = new Object();

    private final Object mReleaseLock = new Object();

    /**
     * Names that stringEquals matches against this list are left out of both maps, in the full
     * rebuild and in addPackage alike; getPackageInfo can still find them through PackageManager.
     */
    public static final String[] BUILT_IN_PACKAGE = new String[]
    {
        "com.neusoft.phone.xinhua", "com.xdja.video.xypolice", "com.xdja.jxpush", "com.xdja.jwt.portal",
        "com.xdja.uaac", "com.xdja.mdm", "com.justsafe.push.msgbox", "com.zd.vpn", "com.fri.sonicom.sectoken",
        "hsic.com.skfcertservice", "com.justsafe.pushsdk", "com.talletia.halo.app", "com.talletia.halo", "com.talletia.heartyservice",
        "com.talletia.backup.mmi", "com.talletia.retrieve", "com.talletia.heartyservice.encrypt", "com.talletia.heartyservice.installer",
        "com.oupeng.max.sdk", "com.justsy.mdmsys", "com.justsy.prepare", "com.justsy.mdm", "com.justsafe.seed",
        "com.uusafe.emm.android", "com.ctsi.emm", "com.uusafe.frame.nut", "com.roam2free.esim", "com.justsy.portal",
        "com.justsy.launcher", "com.haiyisoft.villagepolice", "com.android.providers.downloads", "com.datatom.gy",
        "ac.cn.iscas.inspector", "net.we_time.evidencecenter", "com.ups.service", "com.xc.ptt_chart_android",
        "com.nq.mdm", "com.gwchina.lssw.child", "com.nq.mdm.admin", "com.xdja.emm", "com.xdja.emm.framework",
        "com.talletia.mdm", "com.ansec.mdm", "com.ansec.kernel", "com.talletia.mdmguard", "com.talletia.mdmalarm"};

    private static String sMyVersionName;

    private InstalledPackages()
    {
        SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_ADDED, "package", mCallBack);
        SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REMOVED, "package", mCallBack);
        SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_CHANGED, "package", mCallBack);
        SystemActionReceiver.addCallBack(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, "package", mCallBack);
        SystemActionReceiver.addCallBack(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE, "package", mCallBack);
        SystemActionReceiver.addCallBack(Intent.ACTION_LOCALE_CHANGED, null, mCallBack);

        cachePackages();
    }

    /**
     * Holder idiom: S_INSTANCE, and with it the receiver registration and the first full scan, is
     * created only when getInstance first runs, and JVM class initialisation makes that happen
     * once.
     */
    private static class SingletonHolder
    {
        private static final InstalledPackages S_INSTANCE = new InstalledPackages();
    }

    public static InstalledPackages getInstance()
    {
        return SingletonHolder.S_INSTANCE;
    }

    public void resetPackages()
    {
        // Nulling the fields instead of clearing the maps leaves maps already handed to callers
        // intact. It also turns addPackage and removePackage into no-ops until a getter rebuilds.
        synchronized (mLock)
        {
            // 仅重置HashMap指针，而不进行清除
            mSystemPackages = null;
            mThirdPartPackages = null;
        }
    }

    /**
     * Rebuilds only when at least one map is null. Both maps are filled as locals and assigned
     * together at the end, so a reader under mLock sees either the old pair or the complete new
     * pair. The getters call this while already holding mLock; Java monitors are reentrant, so the
     * nested synchronized does not block.
     */
    private void cachePackages()
    {
        synchronized (mLock)
        {
            if (mSystemPackages == null || mThirdPartPackages == null)
            {
                Log.i(TAG, "cachePackages start");
                // Flag 0 asks for basic PackageInfo only. A null list leaves both maps empty
                // rather than null, so no further rebuild happens until the next reset.
                List<PackageInfo> Packages = MainApp.getPackageManagerInstance().getInstalledPackages(0);

                HashMap<String, PackageInfo> systemPackages = new HashMap<String, PackageInfo>();
                HashMap<String, PackageInfo> thirdPartPackages = new HashMap<String, PackageInfo>();

                if (Packages != null)
                {
                    for (PackageInfo packageInfo : Packages)
                    {
                        // Entries without applicationInfo or with an empty name are skipped, since
                        // the uid and flags below come from applicationInfo and the name is the
                        // map key.
                        if (packageInfo != null && null != packageInfo.applicationInfo)
                        {
                            if (!TextUtils.isEmpty(packageInfo.packageName)
                                    && !StringUtils.stringEquals(packageInfo.packageName, BUILT_IN_PACKAGE))
                            {
                                if (1000 == packageInfo.applicationInfo.uid)
                                {
                                    continue;// 过滤 system uid 的包
                                }
                                // FLAG_SYSTEM alone picks the map, so an updated preinstalled app
                                // still lands in the system map.
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                                {
                                    systemPackages.put(packageInfo.packageName, packageInfo);
                                }
                                else
                                {
                                    thirdPartPackages.put(packageInfo.packageName, packageInfo);
                                }
                            }
                        }
                    }
                }

                mSystemPackages = systemPackages;
                mThirdPartPackages = thirdPartPackages;
                Log.i(TAG, "cachePackages end");
            }
        }
    }

    /**
     * Returns the live map reference, rebuilding first if a reset left it null. Callers should
     * treat it as read-only, because later updates replace the field rather than changing this
     * object.
     */
    public Map<String, PackageInfo> getSystemPackages()
    {
        synchronized (mLock)
        {
            cachePackages();
            return mSystemPackages;
        }
    }

    public Map<String, PackageInfo> getThirdPartPackages()
    {
        synchronized (mLock)
        {
            cachePackages();
            return mThirdPartPackages;
        }
    }

    /**
     * Refreshes one entry after an install or an enable. If the maps are not built yet, it does
     * nothing, because the next getter's full rebuild will include the package anyway. put
     * replaces an existing entry with the same name, so a repeated broadcast leaves a single
     * entry.
     */
    private void addPackage(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return;
        }

        if (StringUtils.stringEquals(packageName, BUILT_IN_PACKAGE))
        {
            return;
        }

        synchronized (mLock)
        {
            if (mThirdPartPackages == null || mSystemPackages == null)
            {
                return;
            }
            try
            {
                PackageManager pm = MainApp.getPackageManagerInstance();
                // PackageManager throws for unknown names; the outer catch logs that and leaves
                // both maps as they were.
                PackageInfo pi = pm.getPackageInfo(packageName, 0);

                if (pi == null || null == pi.applicationInfo)
                {
                    return;
                }
                if (1000 == pi.applicationInfo.uid)
                {
                    return;// 过滤 system uid 的包
                }
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                {
                    HashMap<String, PackageInfo> map = new HashMap<String, PackageInfo>(mThirdPartPackages);
                    map.put(pi.packageName, pi);
                    mThirdPartPackages = map;
                }
                else
                {
                    HashMap<String, PackageInfo> map = new HashMap<String, PackageInfo>(mSystemPackages);
                    map.put(pi.packageName, pi);
                    mSystemPackages = map;
                }

                // Icon loading has its own try, so a failure there cannot undo the map update made
                // just above.
                try
                {
                    Drawable drawable = pm.getApplicationIcon(pm.getApplicationInfo(pi.packageName, 1));
                    Log.d(TAG, "installed pi.packageName = " + pi.packageName + ", Drawable icon = " + drawable);
                    if (drawable != null && mAllAppsIcon != null)
                    {
                        mAllAppsIcon.put(pi.packageName, drawable);
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Exception ex=", e);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * The third-party map is checked first. A name present in neither map only loses its icon
     * entry, if it has one. As in addPackage, the changed map is a copy swapped into the field.
     */
    private void removePackage(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return;
        }

        synchronized (mLock)
        {
            if (mThirdPartPackages == null || mSystemPackages == null)
            {
                return;
            }

            if (mThirdPartPackages.containsKey(packageName))
            {
                HashMap<String, PackageInfo> map = new HashMap<String, PackageInfo>(mThirdPartPackages);
                map.remove(packageName);
                mThirdPartPackages = map;
            }
            else if (mSystemPackages.containsKey(packageName))
            {
                HashMap<String, PackageInfo> map = new HashMap<String, PackageInfo>(mSystemPackages);
                map.remove(packageName);
                mSystemPackages = map;
            }

            if (mAllAppsIcon != null && mAllAppsIcon.containsKey(packageName))
            {
                mAllAppsIcon.remove(packageName);
            }
        }
    }

    private SystemActionReceiver.CallBack mCallBack = new SystemActionReceiver.CallBack()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.i(TAG, "onReceive_____action=" + action);
            // For the added, removed and changed actions, the package name is the scheme-specific
            // part of the intent data; for example, package:com.example.app yields
            // com.example.app.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action))
            {
                String packageName = intent.getData().getSchemeSpecificPart();
                addPackage(packageName);
            }
            else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
            {
                String packageName = intent.getData().getSchemeSpecificPart();
                removePackage(packageName);
            }
            else if (Intent.ACTION_PACKAGE_CHANGED.equals(action))
            {
                String packageName = intent.getData().getSchemeSpecificPart();
                // A package that is now disabled is not removed here; only the default or enabled
                // state refreshes its entry. An unknown name makes getApplicationEnabledSetting
                // throw IllegalArgumentException, which is only logged.
                PackageManager pm = context.getPackageManager();
                try
                {
                    Log.i(TAG, "packageName=" + packageName + "___status=" + pm.getApplicationEnabledSetting(packageName));
                    if (pm.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        || pm.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                    {
                        addPackage(packageName);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    Log.e(TAG, "handlePackageChangeEvent IllegalArgumentException! " + e.getMessage());
                }
            }
            else if ((Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action))
                    || (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)))
            {
                String[] changedPackageList = intent
                        .getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
                // External-storage events rebuild everything instead of patching single packages,
                // and only when the extra lists at least one package.
                if (changedPackageList != null && changedPackageList.length > 0)
                {
                    resetPackages();
                }
            }
            else if (Intent.ACTION_LOCALE_CHANGED.equals(action))
            {
                // After a locale change both maps are dropped, so the next getter call rebuilds
                // them from PackageManager.
                resetPackages();
            }
        }
    };

    /**
     * Looks in the system map, then the third-party map, then asks PackageManager directly, so
     * packages kept out of the cache are still found. This covers the built-in list, uid 1000, and
     * packages added while the maps were null. Returns null for an empty name or when
     * PackageManager has no such package; that exception is expected and logged at info level.
     */
    public static PackageInfo getPackageInfo(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return null;
        }
        PackageInfo pi = null;

        try
        {
            if (getInstance() != null)
            {
                synchronized (getInstance().mLock)
                {
                    if (getInstance().mSystemPackages != null)
                    {
                        pi = getInstance().mSystemPackages.get(packageName);
                    }

                    if (pi == null && getInstance().mThirdPartPackages != null)
                    {
                        pi = getInstance().mThirdPartPackages.get(packageName);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        if (null == pi)
        {
            try
            {
                pi = MainApp.getPackageManagerInstance().getPackageInfo(packageName, 0);
            }
            catch (Exception e)
            {
                // 只记录找不到对应的信息，这个异常在找不到对应包时属于正常情况.
                Log.i(TAG, "getPackageInfo not found : " + packageName);
            }
        }
        return pi;
    }

    /**
     * When the package is unknown, getPackageInfo returns null and the dereference throws inside
     * the try, so appName stays the package name. An empty label also falls back to the name.
     * Either way the result passes through trimHead.
     */
    public static String getAppName(String packageName)
    {
        String appName = packageName;
        try
        {
            PackageInfo packageinfo = getPackageInfo(packageName);
            appName = (String) packageinfo.applicationInfo.loadLabel(MainApp
                    .getPackageManagerInstance());
            if (TextUtils.isEmpty(appName))
            {
                appName = packageName;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }

        return StringUtils.trimHead(appName);
    }

    /**
     * Returns null when the package is unknown or loading the icon fails; both paths are caught
     * and logged.
     */
    public static Drawable getIcon(String packageName)
    {
        Drawable drawable = null;
        try
        {
            PackageInfo packageinfo = getPackageInfo(packageName);
            drawable = packageinfo.applicationInfo.loadIcon(MainApp
                    .getPackageManagerInstance());
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        return drawable;
    }

    /**
     * True exactly when getPackageInfo finds the package in either map or in PackageManager.
     */
    public static boolean isPackageExist(String packageName)
    {
        boolean isExists = false;
        try
        {
            PackageInfo packageinfo = getPackageInfo(packageName);
            if (null != packageinfo)
            {
                isExists = true;
            }
        }
        catch (Exception e)
        {
            Log.i(TAG, "", e);
        }
        return isExists;
    }
}
