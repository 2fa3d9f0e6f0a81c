/*
 * Static helpers for reading text from assets or streams, emptying a directory, writing bytes to a
 * file, taking the text after a path's last dot, and screening a path against a set of allowed
 * prefixes. readAssetsFile passes its stream to readStream, and the other methods stand alone with
 * no shared state. Most failures are printed and reported as null or false instead of being
 * thrown.
 */
package com.talletia.sdk.cleanup.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * File operation tool class
 */
public class FileUtils {

    /**
     * Returns null if the asset cannot be opened or read; readStream already closes the stream,
     * and the finally block closes it again.
     */
    public static String readAssetsFile(Context context, String assetsFile) {
        InputStream ins = null;
        try {
            ins = context.getAssets().open(assetsFile);
            return readStream(ins);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (InputStream is = inputStream) {
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
            // readLine drops line terminators, so lines are joined with nothing between them:
            // "a\nb" becomes "ab". The try-with-resources above closes the caller's stream even
            // when reading fails.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /**
     * Empties dir depth-first but keeps dir itself, since each subdirectory must be empty before
     * its own delete can work. Returns false if any delete failed, and true when listFiles gives
     * null.
     */
    public static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean success = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    success &= deleteContents(file);
                }
                if (!file.delete()) {
                    success = false;
                }
            }
        }
        return success;
    }

    public static String getFileSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            // For "a/b.tar.gz" the last dot is at 7, giving "gz"; a trailing dot gives an empty
            // string.
            int pos = path.lastIndexOf(".");
            if (pos == -1) {
                return null;
            } else {
                ++pos;
                return path.substring(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates or overwrites file with content, and returns false if opening, writing or flushing
     * throws.
     */
    public static boolean writeFile(File file, byte[] content) {
        try (FileOutputStream outs = new FileOutputStream(file)) {
            outs.write(content);
            outs.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Determine whether the file path is manipulated
     */
    public static boolean isFilePathManipulation(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        //"../, ./, ~/" cannot appear in the path
        if ((path.contains("../")) || (path.contains("./")) || (path.contains("~/"))) {
            return true;
        }

        // Only paths starting with one of these prefixes return false; a relative name such as
        // "cache/x" returns true.
        String[] pathPrefixes = {Environment.getExternalStorageDirectory().getPath(),
                "/storage/emulated/0", "/storage/emulated/999","/system/vendor", "/vendor","/data", "file:///", "content://"};

        for (String pathPrefix : pathPrefixes) {
            if (path.startsWith(pathPrefix)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get file extension from path
     *
     * @param path Full path of file
     * @return File extension, return null if not found
     */
    public static String getExtensionFromPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('.');
        // For "dir.v2/file" the dot at 3 comes before the slash at 6, so null is returned rather
        // than "v2/file".
        if (index == -1 || index < path.lastIndexOf('/')) {
            return null;
        }
        return path.substring(index + 1);
    }
}
