/*
 * Holds one file's path, optional display name, raw and formatted size, icon resource and
 * selection flag.
 */
package com.talletia.storagecleanup.shared.expandlist

open class FileChild(
    var path: String,
    var name: String? = null,
    var rawSize :Long = 0,
    var formatSize: String? = null,
    var icon : Int? = null,
    var isSelected :Boolean = false
) {
    override fun toString(): String {
        return "FileChild{title:${this.name}}"
    }
}
