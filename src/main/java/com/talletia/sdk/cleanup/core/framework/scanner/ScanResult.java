/*
 * Holds a fixed path, builds its File on first use and caches it, and carries an optional package
 * name.
 */
package com.talletia.sdk.cleanup.core.framework.scanner;

import android.text.TextUtils;

import java.io.File;

/**
 * A file or folder found by a scan.
 */
public class ScanResult {
    private final String path;
    private File file;
    private String pkg;

    public ScanResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        if (file == null) {
            file = new File(path);
        }
        return file;
    }

    /**
     * True while the file still exists.
     */
    public boolean isValid() {
        // A null or empty path is invalid without any disk access; otherwise every call asks the
        // file system again.
        return !TextUtils.isEmpty(path) && getFile().exists();
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
