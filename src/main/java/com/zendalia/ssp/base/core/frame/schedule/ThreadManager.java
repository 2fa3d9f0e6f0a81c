/*
 * Hands out shared, lazily built task pools: fixed-purpose pools from synchronized static getters,
 * and single-thread pools kept per name in a map guarded by mSingleLock. Each pool is a
 * ThreadPoolProxy that builds its ThreadPoolExecutor only on the first execute and rebuilds it
 * after a shutdown, so a proxy kept across onDestroy still works. onDestroy shuts down and forgets
 * the named single pools and stops the check-view pool, while the other fixed pools keep running.
 */
package com.zendalia.ssp.base.core.frame.schedule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {

    private static final String DEFAULT_SINGLE_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";

    private static ThreadPoolProxy mRequestAdPool;
    private static ThreadPoolProxy mDownloadPool;
    private static ThreadPoolProxy mCheckViewPool;
    private static ThreadPoolProxy mLongPool;
    private static ThreadPoolProxy mShortPool;
    /**
     * Name-to-pool registry for single-thread pools; touched only under mSingleLock because
     * HashMap is not thread-safe.
     */
    private static Map<String, ThreadPoolProxy> mMap = new HashMap<String, ThreadPoolProxy>();
    private static final Object mSingleLock = new Object();

    /** 请求广告线程池 5 */
    public synchronized static ThreadPoolProxy getRequestAdPool() {
        if (mRequestAdPool == null) {
            // Three core threads, up to five, extra idle threads kept five seconds; every getter
            // passes arguments in this order.
            mRequestAdPool = new ThreadPoolProxy(3, 5, 5L);
        }
        return mRequestAdPool;
    }

    /** 下载线程池 3 */
    public synchronized static ThreadPoolProxy getDownloadPool() {
        if (mDownloadPool == null) {
            mDownloadPool = new ThreadPoolProxy(3, 3, 5L);
        }
        return mDownloadPool;
    }

    /** 检查view的线程池 */
    public synchronized static ThreadPoolProxy getCheckViewPool() {
        if (mCheckViewPool == null) {
            mCheckViewPool = new ThreadPoolProxy(3, 3, 5L);
        }
        return mCheckViewPool;
    }

    /** 长任务线程池 5 */
    public synchronized static ThreadPoolProxy getLongPool() {
        if (mLongPool == null) {
            mLongPool = new ThreadPoolProxy(3, 5, 5L);
        }
        return mLongPool;
    }

    public synchronized static ThreadPoolProxy getShortPool() {
        if (mShortPool == null) {
            mShortPool = new ThreadPoolProxy(2, 2, 5L);
        }
        return mShortPool;
    }

    /** 单线程池，可按名称设置多个单线程池 */
    public static ThreadPoolProxy getSinglePool() {
        return getSinglePool(DEFAULT_SINGLE_POOL_NAME);
    }

    /**
     * The first call with a name creates and stores a one-thread pool; later calls with that name
     * get the same proxy, so its tasks run one at a time in submission order.
     */
    public static ThreadPoolProxy getSinglePool(String threadId) {
        synchronized (mSingleLock) {
            ThreadPoolProxy read = mMap.get(threadId);
            if (read == null) {
                ThreadPoolProxy mPool = new ThreadPoolProxy(1, 1, 1L);
                mMap.put(threadId, mPool);
                return mPool;
            }
            return read;
        }
    }

    /** 线程池代理，按需创建线程池 */
    public static class ThreadPoolProxy {
        private ThreadPoolExecutor mPool;
        private int mCorePoolSize;
        private int mMaximumPoolSize;
        private long mKeepAliveTime;

        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize,
                long keepAliveTime) {
            this.mCorePoolSize = corePoolSize;
            this.mMaximumPoolSize = maximumPoolSize;
            this.mKeepAliveTime = keepAliveTime;
        }

        public synchronized void execute(Runnable runnable) {
            if (runnable == null) {
                return;
            }
            // A shut-down executor is replaced here, so a proxy stopped by onDestroy runs tasks
            // again on its next execute.
            if (mPool == null || mPool.isShutdown()) {
                // Keep-alive is in seconds; the queue has no capacity limit, so tasks wait in it
                // once the core threads are busy.
                mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize,
                        mKeepAliveTime, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.AbortPolicy());
            }
            mPool.execute(runnable);
        }

        public synchronized boolean cancel(Runnable runnable) {
            boolean result = false;
            // Only queued tasks can be removed; a task already running is untouched and the result
            // is false. Because isTerminating implies isShutdown, the check passes for a running
            // pool or one still draining.
            if (mPool != null && (!mPool.isShutdown() || mPool.isTerminating())) {
                result = mPool.getQueue().remove(runnable);
            }
            return result;
        }

        public synchronized boolean contains(Runnable runnable) {
            boolean result = false;
            if (mPool != null && (!mPool.isShutdown() || mPool.isTerminating())) {
                result = mPool.getQueue().contains(runnable);
            }
            return result;
        }

        /**
         * shutdownNow interrupts running tasks and drops queued ones, whereas shutdown below lets
         * queued tasks finish.
         */
        synchronized void stop() {
            if (mPool != null
                    && (!mPool.isShutdown() || mPool.isTerminating())) {
                mPool.shutdownNow();
            }
        }

        synchronized void shutdown() {
            if (mPool != null
                    && (!mPool.isShutdown() || mPool.isTerminating())) {
                mPool.shutdown();
            }
        }

    }

    /**
     * Named pools are shut down gracefully and removed, so a later getSinglePool with the same
     * name builds a fresh proxy.
     */
    public static void onDestroy() {
        synchronized (mSingleLock) {
            Iterator<Entry<String, ThreadPoolProxy>> it = mMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, ThreadPoolProxy> entry = it.next();
                entry.getValue().shutdown();
            }
            mMap.clear();
        }
        getCheckViewPool().stop();
    }

}
