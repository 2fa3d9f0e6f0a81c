package com.zendalia.ssp.base.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Files of the SDK: its folders (each path ends with '/'), stream helpers and an MD5 of a file.
 */
public class FileUtils {

    /** A piece of the cuid key (see CuidUtils): a placeholder. */
    public static final String KEY_UTIL_IV_CUID_KEY_ARRAY1 = "xx";

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtils.w(e);
        }
    }

    /** True when the folder exists afterwards. */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The stream's bytes, read to its end; what was read before an error. */
    public static byte[] getByteFromStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtils.w(e);
        }
        return out.toByteArray();
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Downloaded videos; the app's FileProvider shares them from here. */
    public static String getDownloadDir() {
        return getDir(Utils.getContext().getFilesDir(), "download");
    }

    /** The image disk cache. */
    public static String getIconDir() {
        return getDir(Utils.getContext().getCacheDir(), "icon");
    }

    /** Lock-screen images, kept between runs. */
    public static String getImgPath() {
        return getDir(Utils.getContext().getFilesDir(), "img");
    }

    private static String getDir(File parent, String name) {
        String path = new File(parent, "ssp/" + name).getAbsolutePath() + "/";
        createDirs(path);
        return path;
    }

    /** Upper-case hex MD5 of the file's content, or null when it can't be read. */
    public static String getFileMD5String(File file) {
        FileInputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            return KeyUtil.bytesToHexString(md5.digest());
        } catch (Exception e) {
            LogUtils.w(e);
            return null;
        } finally {
            close(in);
        }
    }
}
