/*
 * Turns a FileInfo's path into display strings and an icon, fetches MediaStore thumbnails by row
 * id, and deletes a file both from disk and from the matching MediaStore collection. Deletion runs
 * removeDir on the path first, then removes the MediaStore row whose _data equals that path,
 * picking the collection by the type code (1 audio, 2 video, 3 other, 4 image). getPath and
 * getVedioFilePath resolve a directory entry to the first large regular file inside it.
 */
package com.talletia.storagecleanup.largefile;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileInfo;
import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.R;

import java.io.File;

public class LargeFileInfoTool {
    /**
     * Byte threshold used by isVideoFile: only regular files strictly longer than this value
     * count.
     */
    private static final long VEDIO_FILE_SIZE = 3148800L;
    private static final String TAG = "LargeFileInfoTool";

    /**
     * Returns the parent directory of the path, passed through SDUtils.getPathStringV1; e.g.
     * "/a/b/c.mp4" gives the rewrite of "/a/b". A null info or empty path yields "", as does an
     * empty rewrite.
     */
    public static String getDescription(FileInfo info){
        if (info == null){
            return "";
        }
        String path = null;
        String ret = "";
        if (!TextUtils.isEmpty(info.getPath())){
            path = info.getPath();
            path =  path.substring(0, path.lastIndexOf(File.separatorChar));
            path = SDUtils.getPathStringV1(path);
        }
        if (!TextUtils.isEmpty(path)) {
            ret += path;
        }
        return ret;
    }

    /**
     * Returns the last segment of the parent directory: "/a/b/c.mp4" gives parent "/a/b", split
     * gives ["", "a", "b"], result "b". Null info or an empty path falls back to getDescription,
     * which returns "" in both cases.
     */
    public static String getSourceName(FileInfo info){
        if (info == null || TextUtils.isEmpty(info.getPath())){
            return getDescription(info);
        } else {
            String path = info.getPath();
            path =  path.substring(0, path.lastIndexOf(File.separatorChar));
            Log.d(TAG, "getSourceName parent = " + path + ", getPathString = " + SDUtils.getPathString(path));
            String[] split = path.split("/");
            int index = 0;
            if (split.length > 0){
                index = split.length - 1;
            }
            return split[index];
        }
    }

    public static String getName(FileInfo info){
        if (info != null){
            if(TextUtils.isEmpty("")) {
                return info.getFileName();
            }
            return "";
        }
        return "";
    }

    // type: 1 = audio, 2 = video, 3 = other, 4 = image
    public static int getIconResId(FileInfo info){
        // Images (4) and others (3) share the generic large-file icon; only audio and video get
        // their own.
        switch (info.type){
            case 1:
                return R.drawable.ic_audio;
            case 2:
                return R.drawable.ic_video;
            default:
                return R.drawable.ic_large_file;
        }
    }

    /**
     * Looks up the mini thumbnail through the application's content resolver; the id is a
     * MediaStore Images row id, not a file path.
     */
    public static Bitmap getImageThumbnail(long id) {
        return MediaStore.Images.Thumbnails.getThumbnail(MainApp.getApplication().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    public static Bitmap getVideoThumbnail(long id) {
        return MediaStore.Video.Thumbnails.getThumbnail(MainApp.getApplication().getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    /**
     * Deletes rows in the given collection whose _data column equals the path and returns how many
     * were removed; runs on the calling thread, and any exception is logged and reported as 0,
     * which deleteFile uses to decide on a retry.
     */
    public static int deleteFileAsync(Uri base, String path){
        Zlog.d(TAG, "deleteFileAsync enter");
        int i = 0;
        try {
            String[] args = {path};
            i = MainApp.getApplication().getContentResolver().delete(base, "_data=?", args);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return i;
    }

    /**
     * Removes the path from disk first (recursively for a directory), then drops its MediaStore
     * row so the media index stops listing it; the disk result is only logged and the row delete
     * runs either way.
     */
    public static void deleteFile(FileInfo fileInfo) {
        String filePath = fileInfo.getPath();
        Zlog.i(TAG, "deleteFile enter");
        File file  = new File(filePath);
        Zlog.i(TAG, "deleteFile, exists = " + file.exists());
        Zlog.i(TAG, "deleteFile, success = " + removeDir(file));
        // type: 1 = audio, 2 = video, 3 = other, 4 = image
        switch (fileInfo.type){
            case 1:
                deleteFileAsync(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, filePath);
                break;
            case 2:
            {
                int rows = deleteFileAsync(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, filePath);
                // A video delete that matched no row is retried against the audio collection when
                // the resolved path ends in ".wmv".
                if (rows <=0 && getPath(fileInfo).endsWith(".wmv")){
                    deleteFileAsync(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, filePath);
                }
                break;
            }
            case 4:
                deleteFileAsync(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePath);
                break;
            case 3:
                deleteFileAsync(MediaStore.Files.getContentUri("external"), filePath);
                break;
            default:
                break;

        }

    }

    /**
     * Deletes depth-first: children go before the directory itself, whose delete() result is
     * returned; failures on children are ignored and only surface as a false from the parent's
     * delete. A path that does not exist counts as success.
     */
    public static boolean removeDir(final File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) { // 判断是否是目录
                final File[] files = dir.listFiles(); // 声明目录下所有的文件 files[];
                if (files != null && files.length > 0) {
                    for (File file : files) { // 遍历目录下所有的文件
                        removeDir(file); // 把每个文件用这个方法进行迭代
                    }
                }
            }
            return dir.delete();
        }else {
            return true;
        }
    }

    /**
     * Returns the absolute path of the first entry, in listFiles order, that passes isVideoFile;
     * null when the path is empty, not a directory, has no such entry, or listing throws.
     */
    public static String getVedioFilePath(FileInfo fileInfo){
        String path = fileInfo.getPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isDirectory()) {
                try {
                    final File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (File f : files) {
                            if (isVideoFile(f)) {
                                return f.getAbsolutePath();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
        return null;
    }

    public static boolean isVideoFile(File file){
        return file.isFile()
                && file.length() > VEDIO_FILE_SIZE;
    }

    /**
     * Prefers the large file found inside a directory entry, otherwise the FileInfo's own path.
     */
    public static String getPath(FileInfo fileInfo){
        String vedioFilePath = LargeFileInfoTool.getVedioFilePath(fileInfo);
        if (!TextUtils.isEmpty(vedioFilePath)){
            return vedioFilePath;
        }
        return fileInfo.getPath();
    }
}
