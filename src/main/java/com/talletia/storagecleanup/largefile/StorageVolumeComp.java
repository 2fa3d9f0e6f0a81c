/*
 * Wraps one StorageVolume and reads its path by reflection. The class is resolved once, when the
 * wrapper class loads.
 */
package com.talletia.storagecleanup.largefile;

import android.os.storage.StorageVolume;
import android.util.Log;

import java.lang.reflect.Method;

public class StorageVolumeComp {

    private static final String CLASS_NAME = "android.os.storage.StorageVolume";
    private static final String TAG = StorageVolumeComp.class.getSimpleName();

    /**
     * Null if the class cannot be found, in which case getPath returns null.
     */
    public static final Class<?> S_CLAZZ = getClass(CLASS_NAME);
    StorageVolume target;

    public StorageVolumeComp(StorageVolume storageVolume) {
        target = storageVolume;
    }

    public static Class<?> getClass(final String className) {
        try {
            Log.i(TAG, "getClass");
            return Class.forName(className);
        }catch (Exception error) {
            Log.i(TAG, error.getMessage());
        }
        return null;
    }

    /**
     * Looks the method up on each call; any failure is logged and yields null.
     */
    public String getPath() {
        Log.i(TAG, "getPath");
        try{
            Method method = S_CLAZZ.getMethod("getPath");
            method.setAccessible(true);
            return (String) (method.invoke(target));
        }catch (Exception e) {
            Log.i(TAG, "addAssetPath", e);
            return null;
        }
    }
}
