package com.talletia.storagecleanup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.talletia.storagecleanup.notusedapp.ExtendPermissionUtils;

public class PermissionsUtil {

    /**
     * Whether this app may read usage stats (the usage-access app-op, or its install-time grant).
     */
    public static boolean hasPackageUsagePermission(Context context) {
        return context != null && ExtendPermissionUtils.getInstance()
                .getAppOpUsagePermissionState(context.getPackageName(), Process.myUid()).isPermissible();
    }

    /**
     * Opens the system's usage-access settings; the result comes back to the activity under
     * requestCode.
     */
    public static void requestPackageUsageStats(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
    }
}
