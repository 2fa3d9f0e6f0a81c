/*
 * Runs submitted tasks off the caller's thread on one shared worker that starts when needed. The
 * queue has no bound, so tasks run one at a time in the order they were submitted.
 */
package com.talletia.storagecleanup.utils;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtilsForDeleteStats {

    /**
     * Numbers threads from 1, so a worker recreated after an idle timeout gets the next name, e.g.
     * "DebugWorker #2".
     */
    private static final ThreadFactory S_THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "DebugWorker #" + mCount.getAndIncrement());
        }
    };
    private static final int POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final int KEEP_ALIVE = 30;
    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), S_THREAD_FACTORY);
    static {
        // Lets the single core thread exit after 30 idle seconds instead of living for the whole
        // process.
        THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * An exception thrown by the task is held in the returned Future instead of reaching the
     * worker thread.
     */
    public static Future postOnBackgroundThread(Runnable runnable) {
        return THREAD_POOL_EXECUTOR.submit(runnable);
    }
}
