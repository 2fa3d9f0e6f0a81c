package com.talletia.sdk.cleanup.core.framework;

import android.content.Context;

/**
 * 所有管理者的基类
 */
public abstract class BaseStorageManager {

    /**
     * Set by StorageManagerRepo through initial() before onCreate(), so subclasses may use
     * getContext() inside onCreate().
     */
    private Context mContext;
    /**
     * Filled only in eng and userdebug builds. Otherwise it stays 0.
     */
    private long mInitDurationTimeMills;

    /**
     * Gets The same context of Application.
     * @return the Application Context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Called when the repo instantiates this manager.
     * @param context the Application context.
     */
    void initial(Context context) {
        mContext = context;
    }

    /**
     * Gets the initialization time consuming time.
     * @return time in MS unit.
     */
    public long getInitDurationTimeMills() {
        return mInitDurationTimeMills;
    }

    /**
     * set the initialization time consuming time.
     * @param initDurationTimeMills time in MS unit.
     */
    public void setInitDurationTimeMills(long initDurationTimeMills) {
        this.mInitDurationTimeMills = initDurationTimeMills;
    }

    /**
     * Called when the manager start work.
     */
    public void onCreate() {
    }

    /**
     * Called when the manager destroy.
     */
    public void onDestroy() {
    }
}
