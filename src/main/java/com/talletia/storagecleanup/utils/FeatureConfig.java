/*
 * Fixed feature switches: the recycle bin is off, while the settings menu and the trash white list
 * are on.
 */
package com.talletia.storagecleanup.utils;

public class FeatureConfig {
    public static boolean supportRecycleBin(){
        return false;
    }

    public static boolean supportSettingsMenu() {
        return true;
    }

    public static boolean supportTrashWhiteList(){
        return true;
    }

}
