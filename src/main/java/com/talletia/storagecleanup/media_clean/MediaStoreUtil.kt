/*
 * Reads the external volume's MediaStore version and generation, packs them into a
 * MediaProviderDataVersion, and compares a saved pair against the live values to tell whether
 * media data changed.
 */
package com.talletia.storagecleanup.media_clean

import android.content.Context
import android.os.Build
import android.provider.MediaStore

/**
 * 当前MediaStore version.该值变化表示元数据更新(删除、替换等)
 */
fun getMediaStoreVersion(mContext: Context): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // If getVersion throws IllegalArgumentException for the external volume, the text "null"
        // is returned instead.
        try {
            MediaStore.getVersion(mContext, MediaStore.VOLUME_EXTERNAL)
        } catch (e: IllegalArgumentException) {
            "null"
        }
    } else {
        MediaStore.getVersion(mContext)
    }
}

fun getMediaStoreGeneration(mContext: Context): Long {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        MediaStore.getGeneration(mContext, MediaStore.VOLUME_EXTERNAL)
    } else {
        // Below API 30 the generation is always 0, so two 0 values compare equal and only the
        // version can signal a change.
        0
    }
}

/**
 * 获得最新MediaProviderDataVersion
 */
fun getCurrentMediaDataVersion(context: Context): MediaProviderDataVersion {
    return MediaProviderDataVersion(
        getMediaStoreVersion(context),
        getMediaStoreGeneration(context)
    )
}

/**
 * 判断本次是否需要更新
 */
fun checkMediaStoreUpdate(context: Context, mediaProviderDataVersion: MediaProviderDataVersion): Boolean {
    // Either field differing returns true; the version is checked first.
    if (mediaProviderDataVersion.version != getMediaStoreVersion(context)) {
        return true
    }
    if (mediaProviderDataVersion.generation != getMediaStoreGeneration(context)) {
        return true
    }
    return false
}
