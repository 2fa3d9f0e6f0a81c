/*
 * Turns a byte count into display text by delegating to StringUtils.byteConverse2GMK, alongside
 * 1024-based size constants.
 */
package com.talletia.storagecleanup.utils

import com.talletia.storagecleanup.tempcommon.StringUtils

object FormatUtil {

    private const val GB_BYTE_COUNT = 1024 * 1024 * 1024
    const val MB_BYTE_COUNT = 1024 * 1024
    private const val KB_BYTE_COUNT = 1024

    fun formatDiskSpace(byteCount: Long): String {
        return StringUtils.byteConverse2GMK(byteCount)
    }
}
