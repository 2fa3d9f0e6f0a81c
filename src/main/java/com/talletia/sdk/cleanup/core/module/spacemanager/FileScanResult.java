/*
 * Adds up the byte sizes of a scan's four result lists on request. Each getter walks its list
 * through sizeOf each time it is called, so a total reflects the list as it is now and is 0 for an
 * empty list.
 */
package com.talletia.sdk.cleanup.core.module.spacemanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Big files by kind: mBigFiles holds those that are no audio, video or image.
 */
public class FileScanResult {
    public final List<FileMedia> mAudioFiles = new ArrayList<>();
    public final List<FileMedia> mVideoFiles = new ArrayList<>();
    public final List<FileInfo> mBigFiles = new ArrayList<>();
    public final List<FileInfo> mImageFiles = new ArrayList<>();

    public long getBigFileSize() {
        return sizeOf(mBigFiles);
    }

    public long getVideoSize() {
        return sizeOf(mVideoFiles);
    }

    public long getAudioSize() {
        return sizeOf(mAudioFiles);
    }

    public long getImageSize() {
        return sizeOf(mImageFiles);
    }

    /**
     * Both kinds of list fit here because FileMedia is a subtype of FileInfo; the sum is kept in a
     * long.
     */
    private static long sizeOf(List<? extends FileInfo> files) {
        long size = 0;
        for (FileInfo file : files) {
            size += file.size;
        }
        return size;
    }
}
