package com.talletia.sdk.cleanup.core.module.spacemanager;

/**
 * A photo, video or audio file.
 */
public class FileMedia extends FileInfo {
    public String title;

    public FileMedia(String path) {
        super(path);
    }
}
