/*
 * Calls a method by reflection from a class name and a method name. Load4Class loads the class
 * through the given Context's class loader, or Class.forName when the context is null. It then
 * resolves the method, public first and then declared in the class itself, makes it accessible and
 * invokes it on clsObj with params. Load4ClassInner does the same on a nested class chosen by name
 * suffix, and getParamTypes supplies parameter types when the caller passes none. Failures are
 * logged and rethrown, and an InvocationTargetException wraps whatever the invoked method threw.
 */
package com.talletia.storagecleanup.notusedapp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @功能描述 : 反射通用类
 */

public class LoadMethodEx
{
    private static final String TAG = "LoadMethodEx";

    public static Object Load4Class(Context context, String clsName, Object clsObj, String MethodName,Object[] params,Class[] classTypes) throws Exception
    {
        Method method = null;
        Object object = null;
        try
        {
            Class<?> cls = null;
            if (context == null)
            {
                cls = Class.forName(clsName);
            }
            else
            {
                ClassLoader loader = context.getClassLoader();
                cls = loader.loadClass(clsName); 
            }

            // With classTypes null, the types of the first method with that name are used, so for
            // overloaded methods the overload called depends on reflection's ordering; pass
            // classTypes to pick one. If no method has that name, getParamTypes returns null,
            // which both lookups below treat as an empty type list.
            if (classTypes == null)
            {
                Class[] targetClasss = getParamTypes(cls, MethodName); 
                classTypes = targetClasss;
            }                          
            try
            {
                // getMethod finds public methods, including inherited ones. When it fails, the
                // trace is printed and getDeclaredMethod is tried, which reaches non-public
                // methods declared in this class only. If that also fails, its
                // NoSuchMethodException goes to the catch below.
                method = cls.getMethod(MethodName,classTypes);
            }
            catch(NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            if (method == null)
            {
                method = cls.getDeclaredMethod(MethodName, classTypes);
            }
            method.setAccessible(true);
            // invoke ignores clsObj for static methods, so null works there; for instance methods
            // clsObj must be an instance of cls.
            object = method.invoke(clsObj, params);
        }
        catch (InvocationTargetException e)
        {
            Log.i(TAG, String.valueOf(e.getMessage()));
            throw e;
        }
        catch (Exception e)
        {
            Log.i(TAG, String.valueOf(e.getMessage()));
            throw e;
        }
        return object;
    }
    public static Object Load4ClassInner(Context context, String clsName,String innerClassName, Object clsObj, String MethodName,Object[] params,Class[] classTypes) throws Exception
    {
        Method method = null;
        Object object = null;
        try
        {
            Class<?> outerClass = null;
            if (context == null)
            {
                outerClass = Class.forName(clsName);
            }
            else
            {
                ClassLoader loader = context.getClassLoader();
                outerClass = loader.loadClass(clsName); 
            }
            Class<?> cls = null;
            // Only direct member classes are searched. Example: inner name Inner matches
            // Outer$Inner but not Outer$MyInner, because the suffix includes the $.
            Class c[]= outerClass.getDeclaredClasses();
            for(Class classa :c)
            {
                Log.d(TAG,"test debug appOps mode Load4ClassInner 000 begin innerClass.getName()="+classa.getName() +",cInnerName="+innerClassName);
                // The declared class whose name ends with "$" + innerClassName is chosen.
                if(classa.getName().endsWith("$"+innerClassName))
                {
                    cls = classa;
                    Log.d(TAG,"test debug appOps mode Load4ClassInner 111 sucess innerClass.getName()="+classa.getName() +",cInnerName="+innerClassName +",cls="+cls);
                    break;
                }                        
            }
            // No matching nested class gives a null return rather than an exception, so a null
            // result can mean either this case or a method that returned null.
            if(cls == null)
            {
                 Log.d(TAG,"test debug appOps mode Load4ClassInner cls == null"+",cInnerName="+innerClassName);
                 return object;
            }
            if (classTypes == null)
            {
                Class[] targetClasss = getParamTypes(cls, MethodName); 
                classTypes = targetClasss;
            }                          
            try
            {
                method = cls.getMethod(MethodName,classTypes);
            }
            catch(NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            if (method == null)
            {
                method = cls.getDeclaredMethod(MethodName, classTypes);
            }
            method.setAccessible(true);
            object = method.invoke(clsObj, params);
        }
        catch (InvocationTargetException e)
        {
            Log.i(TAG, String.valueOf(e.getMessage()));
            throw e;
        }
        catch (Exception e)
        {
            Log.i(TAG, String.valueOf(e.getMessage()));
            throw e;
        }
        return object;
    }
    public static Class[] getParamTypes(Class cls, String mName)
    {
        Class[] cs = null;
        // Public methods, including inherited ones, are searched first; only when none has the
        // name is ms switched to the declared methods. When the first pass already matched, the
        // second loop walks the same public array and picks the same method again, so cs does not
        // change. Null means no method of that name was found.
        Method[] ms = cls.getMethods();
        for (int i = 0; i < ms.length; i++)
        {
            if (!ms[i].getName().equals(mName))
            {
                continue;
            }
            cs = ms[i].getParameterTypes();
            break;
        }
        if (cs == null)
        {
            ms = cls.getDeclaredMethods();
        }
        for (int i = 0; i < ms.length; i++)
        {
            if (!ms[i].getName().equals(mName))
            {
                continue;
            }
           
            cs = ms[i].getParameterTypes();
            break;
        }
        return cs;
    }
}
