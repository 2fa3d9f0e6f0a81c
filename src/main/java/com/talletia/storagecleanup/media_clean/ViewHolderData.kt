/*
 * Defines the row types for a RecyclerView list and one DiffUtil callback shared across them. For
 * two FileInfoData rows, every comparison is passed to FileInfoData's own callback. Two EmptyInfo
 * rows always match, and a pair of mixed types never does.
 */
package com.talletia.storagecleanup.media_clean

import androidx.recyclerview.widget.DiffUtil

sealed class ViewHolderData{
    companion object {
        val DIFF_CB: DiffUtil.ItemCallback<ViewHolderData> =
            object : DiffUtil.ItemCallback<ViewHolderData>() {
                // Two EmptyInfo rows count as the same item, so DiffUtil keeps the placeholder in
                // place rather than removing it and inserting it again.
                override fun areItemsTheSame(
                    oldItem: ViewHolderData,
                    newItem: ViewHolderData
                ) = if (oldItem is FileInfoData && newItem is FileInfoData) {
                    FileInfoData.DIFF_CB.areItemsTheSame(oldItem, newItem)
                } else (oldItem is EmptyInfo && newItem is EmptyInfo)

                override fun areContentsTheSame(
                    oldItem: ViewHolderData,
                    newItem: ViewHolderData
                ) = if (oldItem is FileInfoData && newItem is FileInfoData) {
                    FileInfoData.DIFF_CB.areContentsTheSame(oldItem, newItem)
                } else (oldItem is EmptyInfo && newItem is EmptyInfo)

                // For file pairs the payload comes from FileInfoData's callback. For any other
                // pair, the Boolean result of the EmptyInfo type check is returned as the payload.
                override fun getChangePayload(
                    oldItem: ViewHolderData,
                    newItem: ViewHolderData
                ) = if (oldItem is FileInfoData && newItem is FileInfoData) {
                    FileInfoData.DIFF_CB.getChangePayload(oldItem, newItem)
                } else (oldItem is EmptyInfo && newItem is EmptyInfo)
            }
    }

}
