/*
 * Sends all four log levels through one filter, so nothing below ERROR prints while DEBUG stays
 * false; callers may omit the tag to use the shared default.
 */
package com.talletia.storagecleanup.utils

import android.util.Log

object LogUtil {

    private const val TAG = "ZTE_CLEAN_ENGINE"

    private const val DEBUG = false

    fun i(tag: String = TAG, msg: String) {
        realLog(tag, msg, Log.INFO)
    }

    fun w(tag: String = TAG, msg: String) {
        realLog(tag, msg, Log.WARN)
    }

    fun d(tag: String = TAG, msg: String) {
        realLog(tag, msg, Log.DEBUG)
    }

    fun e(tag: String = TAG, msg: String) {
        realLog(tag, msg, Log.ERROR)
    }

    // Only errors are printed unless debugging is enabled
    private fun realLog(tag: String, msg: String, type: Int) {
        // Log.ERROR and ASSERT are the highest Android priorities, so only e() passes here.
        if (DEBUG || type >= Log.ERROR) {
            Log.println(type, tag, msg)
        }
    }
}
