/*
 * Looks up an installed package's label and icon through PackageManager and returns them with the
 * package name, or null if any step fails.
 */
package com.talletia.storagecleanup.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class AppUtils {

    /**
     * Plain holder: appName and appIcon stay null until getAppInfo fills both.
     */
    public static class AppInfo
    {
        public String pkgName;
        public String appName = null;
        public Drawable appIcon = null;
        public AppInfo(String pkg)
        {
            pkgName = pkg;
        }
    }

    /**
     * A null or empty name returns null at once. Any exception, such as the one for a package that
     * isn't installed, is printed and also yields null.
     */
    public static AppInfo getAppInfo(Context context, String pkgName)
    {
        if (TextUtils.isEmpty(pkgName))
        {
            return null;
        }

        try
        {
            AppInfo appInfo = new AppInfo(pkgName);

            final PackageManager pm = context.getPackageManager();

            // get the app info for the package, this throws if the package doesn't exist
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);

            // get the label
            int res = info.labelRes;
            // A zero labelRes means the label is stored as literal text. If nonLocalizedLabel is
            // also null, toString throws and the result is null.
            if (res == 0)
            {
                appInfo.appName = info.nonLocalizedLabel.toString();
            }
            else
            {
                // Reads the label from the target app's own resources, so it follows that app's
                // localization.
                appInfo.appName = pm.getResourcesForApplication(info).getString(res);
            }

            // get the icon
            appInfo.appIcon = context.getPackageManager().getApplicationIcon(pkgName);
            return appInfo;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
