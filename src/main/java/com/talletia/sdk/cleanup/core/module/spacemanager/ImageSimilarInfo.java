/*
 * Pairs an image URI with its 64-bit fingerprint as a value that is only read through getters.
 */
package com.talletia.sdk.cleanup.core.module.spacemanager;

import android.net.Uri;

/**
 * An image's fingerprint (see BitmapUtil). Equal when the URIs are.
 */
public class ImageSimilarInfo {
    private final Uri uri;
    private final long finger;

    public ImageSimilarInfo(Uri uri, long finger) {
        this.uri = uri;
        this.finger = finger;
    }

    public Uri getUri() {
        return uri;
    }

    public long getFinger() {
        return finger;
    }

    @Override
    public boolean equals(Object o) {
        // The fingerprint plays no part in equality, so a HashSet keeps one entry per URI; a null
        // uri would make equals and hashCode throw.
        return o instanceof ImageSimilarInfo && uri.equals(((ImageSimilarInfo) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
