/*
 * A group of unused-app entries built on TempCommonFileGroup; the title-only constructor starts it
 * at size 0 with an empty list, non-static, and addRawSize accumulates member sizes into its
 * total.
 */
package com.talletia.storagecleanup.notusedapp;

import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;
import com.talletia.storagecleanup.tempcommon.TempCommonFileGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * big item
 *
 */
public class NotUsedAppsGroup<T extends TempCommonFileChild> extends TempCommonFileGroup<T> {


    public NotUsedAppsGroup(String title, long rawSize, String millSize, List<T> items, boolean isStatic) {
        super(title, rawSize, millSize, items, isStatic);
    }

    /**
     * Adds to the stored total, for example 100 plus 50 gives 150.
     */
    public void addRawSize(long otherSize) {
        long curSize = getRawSize();
        setRawSize(curSize + otherSize);
    }

    public NotUsedAppsGroup(String title) {
        this(title, 0, "", new ArrayList<>(), false);
    }

}
