/*
 * Holds one file row for the lists and supplies the DiffUtil callback. The callback matches rows
 * by path and flags selection changes with a payload.
 */
package com.talletia.storagecleanup.media_clean

import android.net.Uri

import androidx.recyclerview.widget.DiffUtil

data class FileInfoData(
    val filePath: String,
    val uri: Uri? = null,
    val fileType: Int,
    val title: String,
    val rawSize: Long,
    val formatSize: String,
    var selected: Boolean = false
) : ViewHolderData() {

    companion object {
        const val CHANGE_PAY_LOAD_SELECT = 1


        val DIFF_CB: DiffUtil.ItemCallback<FileInfoData> = object : DiffUtil.ItemCallback<FileInfoData>() {
            override fun areItemsTheSame(
                oldItem: FileInfoData,
                newItem: FileInfoData
            ): Boolean {
                return oldItem.filePath == newItem.filePath
            }

            override fun areContentsTheSame(
                oldItem: FileInfoData,
                newItem: FileInfoData
            ): Boolean {
                return oldItem == newItem
            }

            override fun getChangePayload(
                oldItem: FileInfoData,
                newItem: FileInfoData
            ): Any? {
                // Example: same path, selected goes from false to true, everything else equal. The
                // rows match, the contents differ, and the payload is 1, so a bind can redraw only
                // the check state. Any other change returns super's null for a full rebind.
                if (oldItem.selected != newItem.selected) {
                    return CHANGE_PAY_LOAD_SELECT
                }
                return super.getChangePayload(oldItem, newItem)
            }
        }
    }
}
