/*
 * Row for one app or file in the list, with a DiffUtil callback that matches rows by package name
 * and flags selection changes.
 */
package com.talletia.storagecleanup.appcache

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.DiffUtil

data class FileInfoData(
    val filePath: String,
    val pkgName: String? = null,
    var title: String,
    var selected: Boolean = false,
    var appIcon: Drawable?
) : ViewHolderData() {
    companion object {
        const val CHANGE_PAY_LOAD_SELECT = 1

        val DIFF_CB = object : DiffUtil.ItemCallback<FileInfoData>() {
            // File rows whose pkgName is null also match each other.
            override fun areItemsTheSame(oldItem: FileInfoData, newItem: FileInfoData): Boolean {
                // Rows are the same item when their pkgName values match.
                return oldItem.pkgName == newItem.pkgName
            }

            override fun areContentsTheSame(oldItem: FileInfoData, newItem: FileInfoData): Boolean {
                return oldItem == newItem
            }

            override fun getChangePayload(oldItem: FileInfoData, newItem: FileInfoData): Any? {
                // A change in selected yields payload 1, so the adapter can rebind just the
                // selection state; any other change gets the default null payload, which means a
                // full rebind.
                return if (oldItem.selected != newItem.selected) {
                    CHANGE_PAY_LOAD_SELECT
                } else {
                    super.getChangePayload(oldItem, newItem)
                }
            }
        }
    }
}
