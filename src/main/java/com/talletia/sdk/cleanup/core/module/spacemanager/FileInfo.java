package com.talletia.sdk.cleanup.core.module.spacemanager;

import com.talletia.sdk.cleanup.core.framework.scanner.ScanResult;

/**
 * A file found by a space scan.
 */
public class FileInfo extends ScanResult {
    /**
     * 1 audio, 2 video, 3 other, 4 image.
     */
    public int type;
    public long size;
    /**
     * Content URI of the file's MediaStore row, if it came from there.
     */
    public String uri;
    /**
     * Milliseconds.
     */
    public long date;
    public String mSrcName;

    public FileInfo(String path) {
        super(path);
    }

    public String getFileName() {
        return getFile().getName();
    }
}
