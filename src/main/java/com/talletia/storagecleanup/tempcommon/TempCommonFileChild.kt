/*
 * A mutable record of one file entry. Only path, data and iconDrawable have no defaults, so they
 * must be passed, and toString shows only the name.
 */
package com.talletia.storagecleanup.tempcommon

import android.graphics.drawable.Drawable

open class TempCommonFileChild(
        var path: String,
        var name: String? = null,
        var rawSize: Long = 0L,
        var formatSize: String? = null,
        var icon: Int? = null,
        var isSelected: Boolean = false,
        var data: Any?,
        var iconDrawable: Drawable?
)
{
    override fun toString(): String {
        return "FileChild{title:" + name + "}"
    }
}
