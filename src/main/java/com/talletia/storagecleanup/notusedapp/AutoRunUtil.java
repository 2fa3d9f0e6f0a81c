/*
 * Reports whether PackageManager can find a package by that name, answering false whenever the
 * lookup throws.
 */
package com.talletia.storagecleanup.notusedapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AutoRunUtil {

  public static boolean isInstalledPkg(Context context,String pkgName){
    boolean bRet = false;
    try {
      final PackageManager packageManager = context.getPackageManager();
      ApplicationInfo appInfo = packageManager.getApplicationInfo(
          pkgName,PackageManager.GET_META_DATA);
      if(appInfo != null){
        bRet = true;
      }
    } catch (Exception e) {
      // getApplicationInfo throws NameNotFoundException for an unknown package, and every other
      // exception is mapped to false as well.
      bRet = false;
    }
    return bRet;
  }
}
