/*
 * Runs one callback on a new thread that is set to the minimum Java priority and, once running, to
 * the lowest Android thread priority.
 */
package com.talletia.storagecleanup.utils;

import android.os.Process;

class LowestThread extends Thread {

    public interface Callback {
        void run();
    }

    private final Callback mCallback;

    LowestThread(Callback callback) {
        mCallback = callback;
        setPriority(Thread.MIN_PRIORITY);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        if (null != mCallback) {
            mCallback.run();
        }
    }
}
