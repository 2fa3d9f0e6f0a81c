/*
 * Sealed base for list rows, with one DiffUtil callback that handles mixed row types. File rows
 * defer to the rules in FileInfoData, two empty rows always count as the same unchanged item, and
 * a file row never matches an empty row.
 */
package com.talletia.storagecleanup.appcache

import androidx.recyclerview.widget.DiffUtil

sealed class ViewHolderData {
    companion object {
        val DIFF_CB = object : DiffUtil.ItemCallback<ViewHolderData>() {
            override fun areItemsTheSame(
                oldItem: ViewHolderData,
                newItem: ViewHolderData
            ): Boolean {
                if (oldItem is FileInfoData && newItem is FileInfoData) {
                    return FileInfoData.DIFF_CB.areItemsTheSame(oldItem, newItem)
                }

                if (oldItem is EmptyInfo && newItem is EmptyInfo) {
                    return true
                }

                // Because of this, switching between the empty row and file rows is shown as a
                // removal plus an insertion.
                return false
            }

            override fun areContentsTheSame(
                oldItem: ViewHolderData,
                newItem: ViewHolderData
            ): Boolean {
                if (oldItem is FileInfoData && newItem is FileInfoData) {
                    return FileInfoData.DIFF_CB.areContentsTheSame(oldItem, newItem)
                }

                if (oldItem is EmptyInfo && newItem is EmptyInfo) {
                    return true
                }

                return false
            }

            // DiffUtil asks for a payload only on items that are the same but differ in content,
            // which under these rules happens only between two file rows.
            override fun getChangePayload(oldItem: ViewHolderData, newItem: ViewHolderData): Any? {
                if (oldItem is FileInfoData && newItem is FileInfoData) {
                    return FileInfoData.DIFF_CB.getChangePayload(oldItem, newItem)
                }

                if (oldItem is EmptyInfo && newItem is EmptyInfo) {
                    return true
                }
                return false
            }
        }
    }
}
