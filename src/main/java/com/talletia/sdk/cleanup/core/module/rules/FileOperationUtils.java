/*
 * Copies rule files in 1 KB chunks. preloadAssetFile places an asset into the app's private files
 * folder under the same name, and copyFile copies one path to another. Errors are printed rather
 * than thrown.
 */
package com.talletia.sdk.cleanup.core.module.rules;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 规则文件操作工具类
 */
public class FileOperationUtils {

    private static final String TAG = "FileOperationUtils";

    public static void preloadAssetFile(Context context, String fileName) {
        Log.i(TAG, "preloadAssetFile");
        // Any old copy is deleted first. If the asset then cannot be opened, the destination
        // stream is never created, so no new copy is written.
        File destinationFile = new File(context.getFilesDir(), fileName);
        try {
            if (destinationFile.exists()) {
                destinationFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AssetManager assetManager = context.getAssets();
        try (InputStream in = assetManager.open(fileName);
             FileOutputStream fos = new FileOutputStream(destinationFile);) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.i(TAG, "preloadAssetFile done");
        }
    }

    /**
     * The destination comes first and the source second. Returns false when the source is missing
     * or a read or write fails. An existing destination file is overwritten.
     */
    public static boolean copyFile(String newFile, String baseFile) {
        File sFile = new File(baseFile);
        if (!sFile.exists()) {
            Log.i(TAG, "src file does not exist.");
            return false;
        }

        try (InputStream in = new FileInputStream(baseFile);
             FileOutputStream fos = new FileOutputStream(newFile);) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Log.i(TAG, "copyFile done");
        }
        return true;
    }

}
