/*
 * Application entry point that keeps a static handle to itself for global access to the context
 * and package manager. On creation it sets up the local platform config, then starts the cleanup
 * SDK with logging turned off. It then logs package build details on a pool thread and starts an
 * update check. The thread that built the instance is recorded so callers can assert they run on
 * it, and the SDK is released in onTerminate.
 */
package com.talletia.storagecleanup;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.talletia.sdk.cleanup.common.CleanupSdkContext;
import com.talletia.sdk.cleanup.common.ICleanupSdkCallback;
import com.talletia.storagecleanup.utils.LocalPlatformConfig;
import com.talletia.storagecleanup.utils.UpdateUtil;

import java.util.HashMap;
import java.util.Map;

public class MainApp extends Application {

    public static final String TAG = "MainApp";
    /**
     * Set in the constructor, so every static getter returns null until the framework has built
     * the application.
     */
    public static MainApp sInstance;
    /**
     * Captured at construction; the main-thread checks compare the calling thread against this
     * one.
     */
    private Thread mThread = Thread.currentThread();
    private PackageManager mPackageManager = null;

    public MainApp() {
        sInstance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The package manager is read only after the base context is attached, since the wrapper
        // has nothing to delegate to before that.
        mPackageManager = getPackageManager();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // The platform config is set up before the SDK starts and before the update check runs.
        LocalPlatformConfig.initEnum();
        initCleanupSdk(this);
        dumpApkBuildInfo(this);
        checkUpdate();
    }

    public static void initCleanupSdk(Context context) {
        // Logging is switched off before init, so init runs with logging already disabled.
        CleanupSdkContext.setLogEnabled(false);
        CleanupSdkContext.init(context, null, new ICleanupSdkCallback() {
            @Override
            public HashMap<String, String> config(Map<String, String> configs) {
                // Returns null for every config request and ignores the given map.
                return null;
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i(TAG, "onTerminate");
        CleanupSdkContext.release();
    }

    public static void dumpApkBuildInfo(final Context context) {
        // A null context skips the dump without logging anything.
        if (context != null) {
            // getPackageInfo is a cross-process call, so it runs on a pool thread. A logged line
            // looks like "com.talletia.storagecleanup<1.0.1.2410121632,6,user,33>".
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        if (packageManager != null) {
                            StringBuilder builder = new StringBuilder();
                            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                            if (info != null) {
                                builder.append(info.packageName).append("<").
                                        append(info.versionName).append(",").
                                        append(info.versionCode).append(",").
                                        append(Build.TYPE).append(",").
                                        append(Build.VERSION.SDK_INT).append(">");
                                Log.i(TAG, "cleanup app info " + builder);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static boolean isInMainThread() {
        return sInstance.mThread == Thread.currentThread();
    }

    /**
     * 线程检测
     */
    public static void checkThreadValid() {
        // Throws when the caller is not on the construction thread, and the message names both
        // threads.
        if (!isInMainThread()) {
            throw new AndroidRuntimeException("Please call this method in ui thread " + sInstance.mThread + ", current thread:" + Thread.currentThread());
        }
    }

    /**
     * 获取MainApp实例
     *
     * @return MainApp实例
     */
    public static MainApp getApplication() {
        return sInstance;
    }

    public static PackageManager getPackageManagerInstance() {
        // Null-safe, unlike the other getters: it returns null before the instance exists or
        // before the base context is attached.
        return sInstance != null ? sInstance.mPackageManager : null;
    }

    /**
     * 获取应用程序全局上下文
     *
     * @return 上下文对象
     */
    public static Context getContext() {
        return sInstance;
    }

    public static MainApp getDefault() {
        return sInstance;
    }

    private void checkUpdate() {
        UpdateUtil.INSTANCE.checkHasNewVersion(this);
    }
}
