/*
 * Date-titled group of photo files with a mutable selection flag. Equality and hashing use group
 * date, title and raw size, ignoring the selection flag and first-group status.
 */
package com.talletia.storagecleanup.media_clean

import com.talletia.storagecleanup.shared.expandlist.FileGroup

class PhotoGroup(title: String, isFirst: Boolean, val groupDate: Long, var selected: Boolean = false) :
    FileGroup<PhotoFile>(title, isFirst = isFirst) {

    override fun equals(other: Any?): Boolean {
        if (other !is PhotoGroup) {
            return false
        }
        return groupDate == other.groupDate && title == other.title && rawSize == other.rawSize
    }

    override fun hashCode(): Int {
        return (groupDate.hashCode() * 31 + title.hashCode()) * 31 + rawSize.hashCode()
    }
}
