/*
 * Decides whether a package may use a permission that is governed both by an install-time grant
 * and by an app-op mode. getPermissionInfo first scans the package's requested permissions through
 * PackageManager for a match. Only when a match is declared does it ask getAppOpMode, which walks
 * the getOpsForPackage result by reflection down to the first entry's mode. The findings go into
 * an AppOpPermissionState, whose isPermissible prefers an explicit op mode and otherwise uses the
 * grant. A lazily created shared instance holds the context and AppOpsManager for the instance
 * methods; getAppOpMode is static and takes the manager as an argument.
 */
package com.talletia.storagecleanup.notusedapp;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talletia.storagecleanup.MainApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendPermissionUtils {

  private static final String TAG =
      "ExtendPermissionUtils";
  /**
   * Passed to getSystemService in the constructor to obtain the AppOpsManager.
   */
  public static final String APP_OPS_SERVICE =
      "appops"; /*Context.APP_OPS_SERVICE*/
  public static final String PM_USAGE_STATS_PERMISSION_NAME =
      Manifest.permission.PACKAGE_USAGE_STATS;
  public static final String PM_SYSTEM_ALERT_WINDOW_PERMISSION_NAME =
      Manifest.permission.SYSTEM_ALERT_WINDOW;
  public static final String REQUEST_INSTALL_PACKAGES_PERMISSION_NAME =
      Manifest.permission.REQUEST_INSTALL_PACKAGES;
  public static final String WRITE_SETTINGS_PERMISSION_NAME =
      Manifest.permission.WRITE_SETTINGS;
  public static final String CHANGE_WIFI_STATE_PERMISSION_NAME =
      Manifest.permission.CHANGE_WIFI_STATE;
  public static final String CAMERA_PERMISSION_NAME =
      Manifest.permission.CAMERA;
  public static final String RECORD_AUDIO_PERMISSION_NAME =
      Manifest.permission.RECORD_AUDIO;
  /**
   * Same numbering as AppOpsManager's public MODE_ constants, which is what OpEntry.getMode
   * reports; the methods below compare against AppOpsManager's own constants.
   */
  public static final int MODE_ALLOWED = 0;
  public static final int MODE_IGNORED = 1;
  public static final int MODE_ERRORED = 2;
  public static final int MODE_DEFAULT = 3;
  /*APPOPS CODES*/
  public static final int OP_GET_USAGE_STATS =
      43; /*AppOpsManager.OP_GET_USAGE_STATS*/
  public static final int OP_SYSTEM_ALERT_WINDOW =
      24; /*AppOpsManager.OP_SYSTEM_ALERT_WINDOW*/
  private static final int APP_OPS_REQUEST_INSTALL_PACKAGES_OP_CODE =
      66; /*AppOpsManager.OP_REQUEST_INSTALL_PACKAGES*/
  public static final int OP_REQUEST_INSTALL_PACKAGES =
      APP_OPS_REQUEST_INSTALL_PACKAGES_OP_CODE;
  private static final int APP_OPS_CHANGE_WIFI_STATE_OP_CODE =
      71;
  public static final int OP_CHANGE_WIFI_STATE =
      APP_OPS_CHANGE_WIFI_STATE_OP_CODE;
  private static final int APP_OPS_WRITE_SETTINGS_OP_CODE =
      23; /*AppOpsManager.OP_WRITE_SETTINGS*/
  public static final int OP_WRITE_SETTINGS =
      APP_OPS_WRITE_SETTINGS_OP_CODE;
  private static final int APP_OPS_USAGE_OP_CODE =
      43;
  private static final int APP_OPS_CAMERA_OP_CODE =
      26;
  private static final int APP_OPS_RECORD_AUDIO_OP_CODE =
      27;
  public static final int OP_CAMERA =
      APP_OPS_CAMERA_OP_CODE;
  public static final int OP_RECORD_AUDIO =
      APP_OPS_RECORD_AUDIO_OP_CODE;

  /**
   * One-element lists used as the PmPermissions argument of getPermissionInfo, which accepts a
   * requested permission matching any entry.
   */
  private static final String[] USAGE_PM_PERMISSION = {
      PM_USAGE_STATS_PERMISSION_NAME};

  private static final String[] PM_OVERLAY_PERMISSION = {
      PM_SYSTEM_ALERT_WINDOW_PERMISSION_NAME};

  private static final String[] REQUEST_INSTALL_PACKAGES_PERMISSION = {
      REQUEST_INSTALL_PACKAGES_PERMISSION_NAME};

  private static final String[] WRITE_SETTINGS_PERMISSION = {
      WRITE_SETTINGS_PERMISSION_NAME};

  private static final String[] CHANGE_WIFI_STATE_PERMISSION = {
      CHANGE_WIFI_STATE_PERMISSION_NAME};
  private static final String[] CAMERA_PERMISSION = {
      CAMERA_PERMISSION_NAME};
  private static final String[] RECORD_AUDIO_PERMISSION = {
      RECORD_AUDIO_PERMISSION_NAME};

  /**
   * Maps an op code to the manifest permission behind it; only the write-settings and
   * install-packages codes have entries, so a lookup for any other code yields null.
   */
  private static final Map<Integer, String> OPS_TO_PERMISSION = new HashMap<Integer, String>() {{
      put(APP_OPS_WRITE_SETTINGS_OP_CODE, WRITE_SETTINGS_PERMISSION_NAME);
      put(APP_OPS_REQUEST_INSTALL_PACKAGES_OP_CODE, REQUEST_INSTALL_PACKAGES_PERMISSION_NAME);

  }};

  private static ExtendPermissionUtils mExtendPermissionUtils = null;
  private final AppOpsManager mAppOpsManager;
  private final Context mContext;
  private static int APP_OP_CHECKED = -100;

  public static synchronized ExtendPermissionUtils getInstance(){
    if(mExtendPermissionUtils == null){
      mExtendPermissionUtils = new ExtendPermissionUtils();
    }
    return mExtendPermissionUtils;
  }

  /**
   * Reads the context once from MainApp.getDefault(); getPermissionInfo uses it for PackageManager
   * and passes mAppOpsManager to getAppOpMode.
   */
  public ExtendPermissionUtils() {
    mContext = MainApp.getDefault();
    mAppOpsManager = (AppOpsManager) mContext.getSystemService(APP_OPS_SERVICE);
  }

  /**
   * A package counts as declaring usage access if PACKAGE_USAGE_STATS is in its requested list;
   * its op mode is then read for OP_GET_USAGE_STATS.
   */
  public AppOpPermissionState getAppOpUsagePermissionState(String packageName, int uid) {
    AppOpPermissionState appOpUsagePermissionState =
        getPermissionInfo(packageName, uid,
            USAGE_PM_PERMISSION,
            new int[]{OP_GET_USAGE_STATS});

    return appOpUsagePermissionState;
  }


  /**
   * Reads an op mode by reflection in three calls: getOpsForPackage(uid, pkgName, code) on the
   * manager, getOps on the first PackageOps, and getMode on that object's first OpEntry. Only that
   * first entry counts, so if code holds several ops the result is whichever entry comes back
   * first. Each exception or empty list returns MODE_DEFAULT, which isPermissible turns into the
   * install-time grant; code needs at least one element because each log line prints code[0].
   */
  public static int getAppOpMode(AppOpsManager appOpsManager,
      String pkgName, int uid, int code[]){
    String AOPClassName = "android.app.AppOpsManager";
    String PackageOpsClassName = "PackageOps";
    String OpEntryClassName = "OpEntry";
    List<?>  packageOpsList = null;
    List<?>  opEntryList = null;
    Object packageOps = null;
    Object opEntry = null;
    try {
      packageOpsList =  (List<?>) LoadMethodEx.Load4Class(null,
          AOPClassName,
          appOpsManager,
          "getOpsForPackage",new Object[]{uid,pkgName,code},new Class[]{int.class,String.class,int[].class});
    } catch (Exception ex) {
      Log.d(TAG, "test debug appOps mode getAppOpMode 000 " + "error !!!," +
          "uid=" + uid + ",pkg" + pkgName+",appOpsManager="+appOpsManager +
          ", code="+code[0]+",exception=" + ex);
      return AppOpsManager.MODE_DEFAULT;
    }
    // A null or empty list, or a null first element, leaves no PackageOps to inspect, so
    // MODE_DEFAULT is reported instead.
    if(packageOpsList == null || packageOpsList.size() ==0 || packageOpsList.get(0) == null){
      Log.d(TAG, "test debug appOps mode getAppOpMode 111 " + "error !!!," +
        "uid=" + uid + ",pkg" + pkgName+",packageOpsList == "
        +packageOpsList + " or size ==0 code="+code[0]);
      return AppOpsManager.MODE_DEFAULT;
    }
    packageOps = packageOpsList.get(0);
    try {
      opEntryList =  (List<?>) LoadMethodEx.Load4ClassInner(null,
          AOPClassName,
          PackageOpsClassName,
          packageOps,
          "getOps",new Object[]{},new Class[]{});
    } catch (Exception ex) {
      Log.d(TAG, "test debug appOps mode getAppOpMode 222 " + "error !!!," +
          "uid=" + uid + ",pkg" + pkgName+", code="+code[0]+",exception=" + ex);
      return AppOpsManager.MODE_DEFAULT;
    }
    if(opEntryList == null || opEntryList.size() ==0 || opEntryList.get(0) == null){
      Log.d(TAG, "test debug appOps mode getAppOpMode 333 " + "error !!!," +
          "uid=" + uid + ",pkg" + pkgName+",opEntryList == "
          +opEntryList + " or size ==0 code="+code[0]);
      return AppOpsManager.MODE_DEFAULT;
    }

    opEntry = opEntryList.get(0);
    int appOpMode = 0;
    try {
      // The reflective call returns an Object, which the cast unboxes to int.
      appOpMode = (int) LoadMethodEx.Load4ClassInner(null,
          AOPClassName,
          OpEntryClassName,
          opEntry,
          "getMode",new Object[]{},new Class[]{});
    } catch (Exception ex) {
      Log.d(TAG, "test debug appOps mode getMode 444 " + "error !!!," +
          "uid=" + uid + ",pkg" + pkgName+", code="+code[0]+",exception=" + ex);
      return AppOpsManager.MODE_DEFAULT;
    }
    Log.d(TAG, "test debug appOps mode getMode 555 " + "success !!!,"
        + "uid=" + uid + ",pkg" + pkgName+",appOpMode="+appOpMode + ", code="+code[0]);
    return appOpMode;
  }

  /**
   * First walks requestedPermissions alongside the parallel requestedPermissionsFlags array: a
   * match sets permissionDeclared, and a match carrying REQUESTED_PERMISSION_GRANTED also sets
   * staticPermissionGranted and stops the loop. The op mode is queried only for a declared
   * permission, so otherwise appOpMode stays MODE_DEFAULT. For example, a package requesting
   * PACKAGE_USAGE_STATS without the grant flag whose mode comes back as MODE_ALLOWED (0) ends with
   * isPermissible true.
   */
  public AppOpPermissionState getPermissionInfo(String packageName,int uid,
      String PmPermissions[],
      int appOpCodes[]) {
    AppOpPermissionState permissionState = new AppOpPermissionState(packageName);
    try {
      permissionState.packageInfo = mContext.getPackageManager()
          .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
      String[] requestedPermissions = permissionState.packageInfo.requestedPermissions;
      int[] requestedPermissionsFlags = permissionState.packageInfo.requestedPermissionsFlags;
      // requestedPermissions is null for a package that requests nothing; the loop is skipped and
      // the state stays undeclared.
      if (requestedPermissions != null) {
        for (int i = 0; i < requestedPermissions.length; i++) {
          if (doesAnyPermissionMatch(requestedPermissions[i], PmPermissions)) {
            permissionState.permissionDeclared = true;
            if ((requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
              permissionState.staticPermissionGranted = true;
              break;
            }
          }
        }

      }
      if (permissionState.permissionDeclared) {
        permissionState.appOpMode = getAppOpMode(mAppOpsManager, packageName,uid,appOpCodes);
        // MODE_ERRORED is only logged; it stays in appOpMode and isPermissible reports false for
        // it.
        if(permissionState.appOpMode == AppOpsManager.MODE_ERRORED){
          Log.d(TAG, "test debug appOps mode getPermissionInfo" + " error !!!," +
              "uid=" + uid + ",pkg" + packageName+"," +
              "permissionState.appOpMode == AppOpsManager.MODE_ERRORED!!!");
        }
      }
    } catch (Exception e) {
      // For an unknown package getPackageInfo throws before any field is set, so the returned
      // state has packageInfo null and isPermissible false.
      Log.w(TAG, "PackageManager is dead. Can't get package info "
          + packageName, e);
    }
    return permissionState;
  }

  private boolean doesAnyPermissionMatch(String permission, String[] permissionsToMatch) {
    for (String curPermissionToMatch : permissionsToMatch) {
      if (permission.equals(curPermissionToMatch)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Holds the public mutable fields that getPermissionInfo fills in; appOpMode starts at
   * MODE_DEFAULT, so a package whose op was never read falls back to staticPermissionGranted.
   */
  public static class AppOpPermissionState {
    public final String packageName;
    public boolean permissionDeclared;
    public boolean staticPermissionGranted;
    public int appOpMode;
    public PackageInfo packageInfo;

    public AppOpPermissionState(String packageName) {
      this.packageName = packageName;
      appOpMode = AppOpsManager.MODE_DEFAULT;
    }

    // With no app op mode set, fall back to the install-time grant.
    public boolean isPermissible() {
      if (appOpMode == AppOpsManager.MODE_DEFAULT) {
        return staticPermissionGranted;
      } else {
        return appOpMode == AppOpsManager.MODE_ALLOWED;
      }
    }

    @Override
    public String toString() {
      return "packageName=" + packageName + ",permissionDeclared=" + permissionDeclared
          + ",appOpMode=" + appOpMode + ",isPermissible()=" + isPermissible()
          + ",staticPermissionGranted=" + staticPermissionGranted;

    }
  }
}
