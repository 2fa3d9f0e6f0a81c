/*
 * A list child that also carries the package name of the app it shows. The no-arg constructor
 * fills the base fields with empty text, zero size and no icon. pkgName stays null until
 * setPkgName is called.
 */
package com.talletia.storagecleanup.notusedapp;

import android.graphics.drawable.Drawable;

import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;

public class NotUsedAppsChild extends TempCommonFileChild {
    private String pkgName;

    public NotUsedAppsChild(String name, String summary, long size, String formatSize, Integer poi, boolean
            checked, Object objectInfo, Drawable iconDrawable) {
        super(name, summary, size, formatSize, poi, checked, objectInfo, iconDrawable);
    }

    public NotUsedAppsChild() {
        this("", "", 0, "", null, false, null, null);
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
