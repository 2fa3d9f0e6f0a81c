/*
 * Supplies one lazily built, process-wide thread pool for background cleanup work, with threads
 * named "Cleanup Worker #n" by a shared counter.
 */
package com.talletia.sdk.cleanup.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @explain 后台工作任务的线程管理器
 */
public class BackgroundExecutors {

    /**
     * The counter starts at 1 and is atomic, so threads created at the same time still get
     * distinct numbers.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Cleanup Worker #" + mCount.getAndIncrement());
        }
    };

    private static ExecutorService sExecutor;

    public static synchronized ExecutorService getExecutor() {
        if (sExecutor == null) {
            // The queue is unbounded, so once 30 threads are busy, further tasks wait in the queue
            // rather than being rejected. Allowing core threads to time out lets idle workers end
            // after 30 seconds.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(30, 128, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), THREAD_FACTORY);
            executor.allowCoreThreadTimeOut(true);
            sExecutor = executor;
        }
        return sExecutor;
    }

    private BackgroundExecutors() {
    }
}
