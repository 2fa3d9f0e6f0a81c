/*
 * Finds the internal and removable storage roots once per process and turns absolute paths into
 * labels that start with the phone or SD card name. The roots come from listing volumes through
 * StorageManagerComp and reading each path through StorageVolumeComp. The getters, and
 * getPathString through them, call loadSDPath first, which only does work while sReload is true.
 */
package com.talletia.storagecleanup.largefile;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.tempcommon.StringUtils;

import java.io.File;

public class SDUtils {

    private static final String TAG = "SDUtils";
    /**
     * Removable volumes whose path matches these names are not taken as the SD card.
     */
    private final static String[] OTHER_VOLUMES = {"usbotg", "usbcard"};

    public static final int INTERNAL_SD = 0;
    public static final int EXTERNAL_SD = 1;

    /**
     * 内存卡、SD卡的路径
     */
    private static File internalSD = null;
    private static File externalSD = null;
    /**
     * Cleared on the first load and never set again here, so the paths found then are kept for the
     * life of the process.
     */
    private static boolean sReload = true;

    private static int pdSD = -1;


    public static String getJustInternalSDPath() {
        loadSDPath();
        if (internalSD == null) {
            return null;
        }
        return internalSD.getAbsolutePath();
    }

    public static String getJustExternalSDPath() {
        loadSDPath();
        if (externalSD == null) {
            return null;
        }
        return externalSD.getAbsolutePath();
    }

    /**
     * 加载内存卡、SD卡的路径
     */
    private static void loadSDPath() {
        if (sReload) {
            // Cleared before the try, so a failed lookup is not retried and leaves both paths
            // null.
            sReload = false;
            externalSD = null;
            internalSD = null;
            try {
                StorageManagerComp storageMgr = new StorageManagerComp(MainApp.getContext());
                StorageVolume[] sds = storageMgr.getVolumeList();
                // A null volume list throws here and is handled by the catch, which leaves both
                // paths null.
                for (StorageVolume sd : sds) {
                    StorageVolumeComp sdVolumeComp = new StorageVolumeComp(sd);
                    // The last non-removable volume wins, and among the removable ones only the
                    // first accepted volume is kept.
                    if (!sd.isRemovable()) {
                        // 取得内存卡的根路径，不是根路径的子目录
                        internalSD = new File(sdVolumeComp.getPath());
                    } else {
                        if (externalSD == null) {
                            // 精确判定是真实物理SD卡，过滤掉不是真实物理SD卡的情况
                            if (StringUtils.stringContains(sdVolumeComp.getPath(), OTHER_VOLUMES)) {
                                continue;
                            }
                            // 取得SD卡的根路径，不是根路径的子目录
                            externalSD = new File(sdVolumeComp.getPath());
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "getSDPath", e);
            }
        }
    }

    /**
     * 将路径转换为显示字符串
     */
    public static String getPathString(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        String internalPath = getJustInternalSDPath();
        String externalPath = getJustExternalSDPath();

        Context context = MainApp.getApplication();
        Log.d(TAG, "getPathString internalPath = " + internalPath + ", externalPath = " + externalPath);
        if (!TextUtils.isEmpty(internalPath) && path.startsWith(internalPath)) {
            // Handles an SD root nested inside the internal root by stripping the longer external
            // prefix. For example, with internal /mnt/a and external /mnt/a/ext, the path
            // /mnt/a/ext/x becomes the SD card label plus /x.
            if (!TextUtils.isEmpty(externalPath) && path.startsWith(externalPath) && externalPath.length() > internalPath.length()) {
                return context.getString(R.string.sd_card) + path.substring(externalPath.length());
            } else {
                return context.getString(R.string.phone) + path.substring(internalPath.length());
            }
        } else if (!TextUtils.isEmpty(externalPath) && path.startsWith(externalPath)) {
            return context.getString(R.string.sd_card) + path.substring(externalPath.length());
        } else {
            // Paths under neither root are returned unchanged.
            return path;
        }
    }
    /**
     * 将路径转换为显示字符串
     */
    public static String getPathStringV1(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        // Uses only the primary external storage directory, so paths on any other volume come back
        // unchanged.
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        Context context = MainApp.getApplication();
        if (path.startsWith(internalPath)) {
                return context.getString(R.string.phone) + path.substring(internalPath.length());
        }else {
            return path;
        }
    }
}
