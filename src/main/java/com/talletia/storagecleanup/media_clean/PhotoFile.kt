/*
 * Photo list entry with a date and an optional content Uri. Equality and hashing use only path,
 * raw size and date, so name, formatted size and Uri don't affect identity.
 */
package com.talletia.storagecleanup.media_clean

import android.net.Uri

import com.talletia.storagecleanup.shared.expandlist.FileChild

class PhotoFile(
    name: String,
    path: String,
    rawSize: Long,
    formatSize: String,
    val date: Long,
    val uri: Uri? = null,
) : FileChild(path, name, rawSize, formatSize) {

    override fun equals(other: Any?): Boolean {
        if (other !is PhotoFile) {
            return false
        }
        return path == other.path && rawSize == other.rawSize && date == other.date
    }

    override fun hashCode(): Int {
        return (path.hashCode() * 31 + rawSize.hashCode()) * 31 + date.hashCode()
    }
}
