/*
 * Lazily created process-wide singleton that owns one ThreadPoolExecutor and runs submitted
 * Runnables on it. getInstance builds it once under a class lock and the constructor creates the
 * pool. executeRunnable hands tasks over and rebuilds the pool if the field is null.
 */
package com.talletia.storagecleanup.tempcommon;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {

    private static final String TAG = "ThreadPoolUtil";

    private static volatile ThreadPoolUtil sInstance;
    private ExecutorService threadPool;

    private ThreadPoolUtil() {
        threadPool = null;
        initThreadPool();
    }

    public static ThreadPoolUtil getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolUtil.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolUtil();
                }
            }
        }
        return sInstance;
    }

    private void initThreadPool() {
        int corePoolSize = 10;
        int maximumPoolSize = 100;
        int keepAliveTime = 0;
        // Threads beyond the core 10 are added only once the 2048-slot queue is full, up to 100,
        // and idle extras end at once. Past that, AbortPolicy throws, executeRunnable catches and
        // prints it, and the task is dropped.
        threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(2048), sThreadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    public void executeRunnable(Runnable task) {
        try {
            if (threadPool != null) {
                if (!threadPool.isShutdown()) {
                    Log.d(TAG, "execute 1");
                    threadPool.execute(task);
                }
            } else {
                initThreadPool();
                if (!threadPool.isShutdown()) {
                    Log.d(TAG, "execute 2");
                    threadPool.execute(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run before the constructor body, so this factory exists when
     * initThreadPool uses it. Threads are named ThreadPoolTask #1, #2 and so on.
     */
    private ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPoolTask #" + mCount.getAndIncrement());
            Log.d(TAG, "thread:" + thread.getName());
            return thread;
        }
    };
}
