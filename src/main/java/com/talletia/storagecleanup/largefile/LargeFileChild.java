/*
 * File entry for the large-file list. It adds an integer type code to the common child data, and
 * LargeFileChildHolder reads that code to pick a thumbnail or icon.
 */
package com.talletia.storagecleanup.largefile;

import android.graphics.drawable.Drawable;

import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;

public class LargeFileChild extends TempCommonFileChild {
    /**
     * Type code read by LargeFileChildHolder.bind; values other than 1, 2 and 4 fall back to an
     * icon chosen from the file path.
     */
    private int type;

    public LargeFileChild(String key, String path, long size, String formatSize, Integer order,
                          boolean selected, Object tag, Drawable imgDrawable, int type) {
        super(key, path, size, formatSize, order, selected, tag, imgDrawable);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
