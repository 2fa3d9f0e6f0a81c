/*
 * Gives large-file groups their own type; all data and behaviour come from TempCommonFileGroup,
 * whose constructor gets the five arguments unchanged.
 */
package com.talletia.storagecleanup.largefile;

import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;
import com.talletia.storagecleanup.tempcommon.TempCommonFileGroup;

import java.util.List;

public class LargeFileGroup<T extends TempCommonFileChild> extends TempCommonFileGroup<T> {
    public LargeFileGroup(String title, long size, String formatSize, List<T> items, boolean isEmptyItem) {
        super(title, size, formatSize, items, isEmptyItem);
    }
}
