/*
 * Holds the count and total size of not-used apps in one lazily created process-wide instance, so
 * separate screens can share the latest numbers. The fields are plain ints and longs with no
 * synchronization, and they stay 0 until a setter runs.
 */
package com.talletia.storagecleanup.notusedapp;

public class NotUsedAppExternal {
    /**
     * Double-checked singleton. Volatile makes the published instance visible to all threads.
     */
    private static volatile NotUsedAppExternal INSTANCE;

    private int notUsedAppCount;

    private long notUsedAppSize;

    private NotUsedAppExternal() {

    }

    public static NotUsedAppExternal getInstance() {
        if (INSTANCE == null) {
            synchronized (NotUsedAppExternal.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NotUsedAppExternal();
                }
            }
        }
        return INSTANCE;
    }

    public int getNotUsedAppCount() {
        return notUsedAppCount;
    }

    public void setNotUsedAppCount(int notUsedAppCount) {
        this.notUsedAppCount = notUsedAppCount;
    }

    public long getNotUsedAppSize() {
        return notUsedAppSize;
    }

    public void setNotUsedAppSize(long notUsedAppSize) {
        this.notUsedAppSize = notUsedAppSize;
    }
}
