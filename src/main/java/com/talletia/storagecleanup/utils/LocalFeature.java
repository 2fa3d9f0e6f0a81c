/*
 * Reads string, int and boolean feature values from a static API that is resolved by reflection.
 * Each getter returns the caller's default when the class or method is missing, the call throws,
 * or the result has the wrong type. The three getters share one Method cache keyed by target
 * method name, so the reflective lookup is normally paid only on first use.
 */
package com.talletia.storagecleanup.utils;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/*
* Invokes the APIs in <b>com.talletia.feature.Feature</b> by reflection, caching the looked-up methods.
 */
public class LocalFeature {
    private static final String TAG = "LocalFeature";
    /**
     * Keys are METHOD_GET, METHOD_GET_INT and METHOD_GET_BOOL. Two threads racing on first use may
     * both look up and store the same method, and either entry works.
     */
    private static final ConcurrentHashMap<String, Method> METHOD = new ConcurrentHashMap<>();
    private static final String CLASS_FEATURE = "com.talletia.feature.Feature";
    private static final String METHOD_GET = "get";
    private static final String METHOD_GET_INT = "getInt";
    private static final String METHOD_GET_BOOL = "getBoolean";

    public static String get(String name, String defaultValue){
        String result = defaultValue;
        try {
            Method method = METHOD.get(METHOD_GET);
            if(method==null) {
                // The lookup includes parameter types, so the target must take (String, String). A
                // mismatch throws NoSuchMethodException and the default is returned.
                method = Class.forName(CLASS_FEATURE).getDeclaredMethod(
                        METHOD_GET, String.class, String.class);
                method.setAccessible(true);
                METHOD.put(METHOD_GET, method);
            }
            // The null receiver means the target must be static.
            Object object = method.invoke(null, name, defaultValue);
            // A null or non-String result leaves the default in place.
            if(object instanceof String){
                result = (String) object;
            }
        }catch (Exception e){
            Log.e(TAG, "get - error: "+e.toString());
        }
        return result;
    }

    public static int getInt(String name, int defaultValue){
        int result = defaultValue;
        try {
            Method method = METHOD.get(METHOD_GET_INT);
            if(method==null) {
                method = Class.forName(CLASS_FEATURE).getDeclaredMethod(
                        METHOD_GET_INT, String.class, int.class);
                method.setAccessible(true);
                METHOD.put(METHOD_GET_INT, method);
            }
            Object object = method.invoke(null, name, defaultValue);
            // Only an Integer result replaces the default; the cast then unboxes it.
            if(object instanceof Integer){
                result = (Integer) object;
            }
        }catch (Exception e){
            Log.e(TAG, "getInt - error: "+e.toString());
        }
        return result;
    }

    public static boolean getBoolean(String name, boolean defaultValue){
        boolean result = defaultValue;
        try {
            Method method = METHOD.get(METHOD_GET_BOOL);
            if(method==null) {
                method = Class.forName(CLASS_FEATURE).getDeclaredMethod(
                        METHOD_GET_BOOL, String.class, boolean.class);
                method.setAccessible(true);
                METHOD.put(METHOD_GET_BOOL, method);
            }
            Object object = method.invoke(null, name, defaultValue);
            if(object instanceof Boolean){
                result = (Boolean) object;
            }
        }catch (Exception e){
            Log.e(TAG, "getInt - error: "+e.toString());
        }
        return result;
    }
}
