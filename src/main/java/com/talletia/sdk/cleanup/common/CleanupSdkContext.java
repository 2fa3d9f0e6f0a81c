/*
 * Holds the SDK's global state: the application context, the initialized flag and the init
 * listeners. init stores the context, sets up StorageManagerRepo, then loads rules on a single
 * background thread. Only a successful load sets the flag and posts onSdkInitSuccess to each
 * listener on the UI thread. Listeners added after success are called at once. init returns true
 * before the rules finish loading, so callers must wait for the listener or isInitialized.
 */
package com.talletia.sdk.cleanup.common;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;
import com.talletia.sdk.cleanup.core.module.rules.RulesManager;
import com.talletia.sdk.cleanup.utils.ThreadUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CleanupSdkContext {
    /**
     * Set only by init. It stays null until then, so getContext throws NullPointerException if
     * called before init.
     */
    private static Context sApplication;

    /**
     * Copy-on-write lets the UI-thread notify loop iterate while other threads add or remove
     * listeners.
     */
    private static final CopyOnWriteArrayList<OnSdkInitListener> SDK_INIT_LISTENERS = new CopyOnWriteArrayList<>();

    private static final ThreadFactory S_THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "SDK Init #" + mCount.getAndIncrement());
        }
    };

    /**
     * Volatile because the background load writes it while other threads read it without a lock.
     */
    private static volatile boolean sInitialized;

    private static final String VERSION_NAME = "v1.0.6";
    public static final boolean ENABLED = true;


    private static final String TAG = "CleanupSdkContext";

    private CleanupSdkContext() {
    }

    private static final int POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final int KEEP_ALIVE = 30;
    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;


    static {
        // One core thread and one maximum thread, so init jobs run one at a time in submission
        // order. The idle thread ends after 30 seconds.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
                POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                S_THREAD_FACTORY);
        THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(true);

    }

    /**
     * 初始化SDK
     *
     * @param context                application
     * @param cleanupServiceClass 空壳Service
     * @param listener               配置信息的回调
     * @return init success
     */
    public static synchronized <T extends CleanupService> boolean
    init(Context context, Class<T> cleanupServiceClass, ICleanupSdkCallback listener) {
        // Only a finished, successful load short-circuits here. While a load is pending or after
        // it failed, a new call repeats setup and queues another load.
        if (isInitialized()) {
            return true;
        }

        if (context == null) {
            throw new RuntimeException("context is null for ZMSDK init");
        }

        if (listener == null) {
            throw new IllegalArgumentException("ICleanupSdkCallback must not be null");
        }

        // Storing the application context, not the given one, keeps a short-lived Activity from
        // being held by this static field.
        sApplication = context.getApplicationContext();

        // The repo must be set up on the caller's thread before the rules job runs, because
        // initRules looks up RulesManager from it.
        StorageManagerRepo.getInstance().init(sApplication.getApplicationContext());

        THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                initRules();
            }
        });

        return true;
    }

    private static void initRules() {
        long startTimeMills = SystemClock.elapsedRealtime();
        // The elapsed time around this call is what the log line reports.
        boolean loadResult =StorageManagerRepo.getInstance().getManager(RulesManager.class).loadRules();
        long endTimeMills = SystemClock.elapsedRealtime();
        Zlog.i(TAG, "init completed, loadResult="+loadResult+" Time consumed: " + (endTimeMills - startTimeMills) + "ms");
        showSdkInfo();
        // Listeners are notified only on success. A failed load resets the flag to false.
        if (loadResult) {
            setInitialized(true);
            notifySdkInitListener();
        } else {
            setInitialized(false);
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * 设置SDK初始化状态
     *
     * @param initialized 是否已经初始化
     */
    public static synchronized void setInitialized(boolean initialized) {
        CleanupSdkContext.sInitialized = initialized;
    }


    /**
     * 获取App上下文
     *
     * @return App实例
     */
    public static Context getContext() {
        return sApplication.getApplicationContext();
    }

    /**
     * Fetches RulesManager from the repo, so it needs StorageManagerRepo to have been set up by
     * init.
     */
    public static void showSdkInfo() {
        RulesManager rulesManager = StorageManagerRepo.getInstance().getManager(RulesManager.class);
        Zlog.i(TAG, "showSdkInfo "
                + " sdkVersion=" + getSdkVersionName()
                + " nativeSdkVersion=" + rulesManager.getNativeSdkVersionName()
                + " rulesVersion=" + rulesManager.getVersionName()
                +" Android API: "+ Build.VERSION.SDK_INT);
    }

    /**
     * 设置自动搜索连接开关
     *
     * @param enable 自动搜索连接开关
     */
    public static void setAutoConnectionSwitch(boolean enable) {
        RuntimeConfig.setAutoConnectionSwitch(enable);
    }

    public static String getSdkVersionName() {
        // The suffix comes from SdkConfig.isAbroad, which always returns true, so the name always
        // ends in ".abroad".
        return VERSION_NAME+ (SdkConfig.get().isAbroad()? ".abroad":".home");
    }

    public static void setLogEnabled(boolean enabled) {
        RuntimeConfig.setLogEnabled(enabled);
    }

    public static boolean isLogEnabled() {
        return RuntimeConfig.isLogEnabled();
    }

    /**
     * 添加SDK初始化结果监听
     *
     * @param listener SDK初始化结果监听
     */
    public static void addSdkInitListener(OnSdkInitListener listener) {
        if (listener != null) {
            SDK_INIT_LISTENERS.add(listener);

            // A listener that registers after success would never see the one-off notify, so it is
            // called here on the caller's thread. A listener added during the load may be called
            // twice, once here and once by the posted notify.
            if (isInitialized()) {
                listener.onSdkInitSuccess();
            }
        }
    }

    /**
     * 移除SDK初始化结果监听
     *
     * @param listener SDK初始化结果监听
     */
    public static void removeSdkInitListener(OnSdkInitListener listener) {
        if (listener != null) {
            SDK_INIT_LISTENERS.remove(listener);
        }
    }

    /**
     * 遍历通知监听了”SDK初始化结果“的监听者
     */
    public static void notifySdkInitListener() {
        // Posting to the UI-thread handler means listeners run on the main thread, not on the init
        // worker.
        ThreadUtils.getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                for (OnSdkInitListener listener : SDK_INIT_LISTENERS) {
                    if (listener != null) {
                        listener.onSdkInitSuccess();
                    }
                }
            }
        });
    }

    /**
     * 释放
     */
    public static void release() {
        // Only the listeners are cleared; the context and the initialized flag keep their values.
        SDK_INIT_LISTENERS.clear();
    }

    /**
     * SDK初始化结果监听
     */
    public interface OnSdkInitListener {
        void onSdkInitSuccess();
    }
}
