/*
 * Calls StorageManager methods by reflection on the system storage service. The constructor
 * resolves the class and the service once. Each method looks up its target method by name on every
 * call. Any failure, including an unresolved class, is logged and turned into a default return
 * value.
 */
package com.talletia.storagecleanup.largefile;

import android.content.Context;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class StorageManagerComp {

    //基类反射实体
    private Class<?> IClass;
    private Object target;
    private final Context mContext;
    private static final String TAG = StorageManagerComp.class.getSimpleName();

    public StorageManagerComp(Context context) {
        mContext = context;
        try {
            IClass = Class.forName("android.os.storage.StorageManager");
            // If either lookup throws, both fields are null and every later call falls into its
            // catch block.
            target = context.getSystemService(Context.STORAGE_SERVICE);
        }catch (Exception e) {
            IClass = null;
            target = null;
        }
    }

    public long getStorageBytesUntilLow(File file){
        Log.i(TAG, "getStorageBytesUntilLow");
        try{
            Method method = IClass.getMethod("getStorageBytesUntilLow", File.class);
            method.setAccessible(true);
            Object[] args = new Object[1];
            args[0] = file;
            // Returns 0 on any failure, so callers cannot tell a failure apart from zero bytes.
            return (long) method.invoke(target, args);
        }catch (Exception e) {
            Log.i(TAG, "getStorageBytesUntilLow", e);
            return 0;
        }
    }

    public StorageVolume[] getVolumeList() {
        Log.i(TAG, "getVolumeList");
        try {
            Method method = IClass.getMethod("getVolumeList");
            method.setAccessible(true);
            // Returns null when the lookup or the call fails.
            return (StorageVolume[]) (method.invoke(target));
        }catch (Exception e) {
            Log.i(TAG, "getVolumeList", e);
            return null;
        }
    }

    public String getVolumeState(String mountPoint) {
        Log.i(TAG, "getVolumeState");
        try {
            Method method = IClass.getMethod("getVolumeState", String.class);
            method.setAccessible(true);
            Object[] args = new Object[1];
            args[0] = mountPoint;
            // Returns null when the call fails.
            return (String) (method.invoke(target, args));
        }catch (Exception e) {
            Log.i(TAG, "getVolumeState", e);
            return null;
        }
    }
}
