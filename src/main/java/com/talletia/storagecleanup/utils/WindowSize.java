/*
 * Window size classes, from narrowest to widest, used to pick layouts.
 */
package com.talletia.storagecleanup.utils;

public enum WindowSize {
    COMPACT,
    MEDIUM,
    EXPANDED
}
