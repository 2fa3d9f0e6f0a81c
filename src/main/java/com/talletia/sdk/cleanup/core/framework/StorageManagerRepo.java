package com.talletia.sdk.cleanup.core.framework;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.WeakHashMap;

/**
 * StorageManagerRepo is responsible for managing managers.
 */
public final class StorageManagerRepo {

    /**
     * Init timing is recorded and logged only on eng and userdebug builds.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE)
            || "userdebug".equals(Build.TYPE);

    private static final String TAG = "StorageGlue";

    private static final Object LOCK = new Object();
    private static StorageManagerRepo sInstance = null;

    /**
     * One manager per class. An entry is dropped once its Class key is no longer strongly
     * reachable.
     */
    private final WeakHashMap<Class<? extends BaseStorageManager>, BaseStorageManager> managerCache =
            new WeakHashMap<>();
    /**
     * Null until init(). Managers created before that receive a null context through initial().
     */
    private Context mAppContext;
    /* Initialization time above which a slow manager is logged */
    private static final long MAX_DURATION_MILLS = 10L;

    private StorageManagerRepo() {
        Log.i(TAG, "constructed");
    }

    /**
     * Created lazily under LOCK, so concurrent first calls share one instance.
     */
    public static StorageManagerRepo getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new StorageManagerRepo();
            }
            return sInstance;
        }
    }

    /**
     * Init the StorageManagerRepo.
     * @param context Application context.
     */
    public void init(Context context) {
        Log.i(TAG, "init");
        // Only the first init takes effect. Later contexts are ignored.
        if (mAppContext == null) {
            // In case we init with activityContext, we do init based on application.
            // Make sure the Manager is Application-based.
            mAppContext = context.getApplicationContext();
        }
    }

    /**
     * get BaseStorageManager instance.
     * @param clazz the Manager Class type.
     * @param <T> the manager which extend BaseStorageManager.
     * @return the Manager instance.
     */
    public synchronized <T extends BaseStorageManager> T getManager(Class<T> clazz) {
        if (clazz == null) {
            throw new RuntimeException("Empty Class Exception!!");
        }

        T manager = (T) managerCache.get(clazz);
        if (manager != null) {
            return manager;
        }

        long timeBefore = SystemClock.elapsedRealtime();
        manager = instanceClass(clazz);

        // A failed instantiation returns null to the caller and is not cached, so the next call
        // tries again.
        if (manager != null) {
            // onCreate runs before caching. If it throws, nothing is cached and the exception
            // reaches the caller.
            manager.onCreate();
            managerCache.put(clazz, manager);
            if (DBG) {
                // Only process debug info in eng and userdebug builds.
                final long timeToInit = SystemClock.elapsedRealtime() - timeBefore;
                manager.setInitDurationTimeMills(timeToInit);
                if (timeToInit >= MAX_DURATION_MILLS) {
                    Log.e(TAG, "The manager runs too long time: " + timeToInit + "MS "
                              + clazz + "=>" + Log.getStackTraceString(new Throwable()));
                }
            }
        }
        return manager;
    }

    /**
     * Needs a no-argument constructor, which may be private because of setAccessible. Constructor
     * failures are printed and yield null.
     */
    private <T extends BaseStorageManager> T instanceClass(Class<T> clazz) {
        T manager = null;
        try {
            Constructor<T> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            manager = c.newInstance();
            manager.initial(mAppContext);
        } catch (InvocationTargetException ie) {
            ie.printStackTrace();
        } catch (NoSuchMethodException ne) {
            ne.printStackTrace();
        } catch (IllegalAccessException le) {
            le.printStackTrace();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        }
        return manager;
    }

    /**
     * Get Cached manager statistic information.
     * @return statistic information about cached managers' name and initialization time.
     */
    public synchronized String getStatisticInfo() {
        // Format is "SIZE:n", then one line per cached manager with its init duration.
        StringBuilder info = new StringBuilder();
        info.append("SIZE:").append(managerCache.size());

        for (Class<? extends BaseStorageManager> clazz : managerCache.keySet()) {
            if (clazz != null) {
                BaseStorageManager manager = managerCache.get(clazz);
                if (manager != null) {
                    info.append("\n");
                    info.append(manager.toString())
                            .append(" Duration:")
                            .append(manager.getInitDurationTimeMills());
                }
            }
        }

        return info.toString();
    }
}
