/*
 * Shows photo groups and their files as a checkable, expandable list on top of the base checkable
 * adapter. Assigning `groups` stores a copy of the list, recomputes `maxCheckedNum` and drops
 * `checkedSet` entries whose group or file is gone. The bind methods turn each file's `isSelected`
 * flag into a check mode: 2, 1 or 0 for groups, and 2 or 0 for files. Payload binds update only
 * that mode. `enableFirstAllExpand` only has an effect once `groups` is non-empty, so it has to
 * run after the data is assigned.
 */
package com.talletia.storagecleanup.media_clean

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.dialog.AlertFragment
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter
import com.talletia.storagecleanup.shared.expandlist.FileGroupHolder
import com.talletia.storagecleanup.utils.DebugMode

/**
 * Checkable expandable list of photo groups and their files.
 */
class PhotoCheckExpandListAdapter :
    BaseCheckableExpandableRecyclerViewAdapter<PhotoGroup, PhotoFile,
            FileGroupHolder<PhotoFile, PhotoGroup>,
            PhotoFileHolder>() {
    /**
     * Becomes true after the first expand-all has run, so later calls to `enableFirstAllExpand` do
     * nothing.
     */
    var firstEnableExpandAll = false

    var groups: List<PhotoGroup> = emptyList()
        set(value) {
            field = ArrayList(value) // keep a copy of the given list
            // The maximum number of checks is the total number of files across all groups; for
            // example, groups with 3 and 5 children give 8.
            maxCheckedNum = if (value.isNotEmpty()) {
                value.sumBy { it.childCount }
            } else {
                0
            }
            // Removes a checked group entry when its group is no longer in the list. Removes a
            // checked child entry when its group is missing or that group's `fileChildren` no
            // longer contains the child. The `!= true` treats a failed `find` (null) as missing.
            checkedSet?.removeIf {
                (it.groupItem != null && !value.contains(it.groupItem)) ||
                        (it.childItem != null && value.find { group -> it.groupItem == group }
                            ?.fileChildren?.contains(it.childItem) != true)
            }
        }

    /**
     * While `groups` is empty, nothing happens and the flag stays false, so a later call after the
     * data arrives still expands every group.
     */
    fun enableFirstAllExpand() {
        if (!firstEnableExpandAll && groups.isNotEmpty()) {
            firstEnableExpandAll = true
            mExpandGroupSet.addAll(groups)
        }
    }

    override fun getGroupCount(): Int = groups.size

    override fun getGroupItem(groupIndex: Int): PhotoGroup = groups[groupIndex]

    override fun onCreateGroupViewHolder(
        parent: ViewGroup?,
        groupViewType: Int
    ): FileGroupHolder<PhotoFile, PhotoGroup> {
        // `parent` must be non-null because its context is used to inflate the group row.
        return FileGroupHolder(
            LayoutInflater.from(parent!!.context).inflate(
                R.layout.layout_expand_list_file_group, parent,
                false
            )
        )
    }

    override fun onCreateChildViewHolder(
        parent: ViewGroup?,
        childViewType: Int
    ): PhotoFileHolder {
        return PhotoFileHolder(
            LayoutInflater.from(parent!!.context).inflate(
                R.layout.layout_photo_expand_list_file_child,
                parent, false
            )
        )
    }

    override fun onBindGroupViewHolder(
        groupViewHolder: FileGroupHolder<PhotoFile, PhotoGroup>?,
        groupBean: PhotoGroup,
        isExpand: Boolean
    ) {
        super.onBindGroupViewHolder(groupViewHolder, groupBean, isExpand)
        groupViewHolder?.bind(groupBean, isExpand)
        val fileChildren = groupBean.fileChildren
        val selected = fileChildren.filter { it.isSelected }.size
        // 2: all selected, 1: partly selected, 0: none selected
        val mode =
            when {
                // If 4 of 4 files are selected in an expandable group, the mode is 2; 2 of 4 gives
                // 1; none gives 0. A group whose `isExpandable` is false never reaches 2 and drops
                // to 1 when any file is selected.
                selected == groupBean.fileChildren.size && groupBean.isExpandable -> 2
                selected > 0 -> 1
                else -> 0
            }
        groupViewHolder?.setCheckMode(mode, groupBean)
    }

    override fun onBindChildViewHolder(
        childViewHolder: PhotoFileHolder?,
        groupBean: PhotoGroup,
        childBean: PhotoFile
    ) {
        super.onBindChildViewHolder(childViewHolder, groupBean, childBean)
        childViewHolder?.bind(childBean)
        // A single file has no partial state, so it is either fully checked (2) or unchecked (0).
        val mode =
            if (childBean.isSelected) {
                2
            } else 0
        childViewHolder?.setCheckMode(mode, childBean)

        // Only in debug mode does a long press open a dialog with the file name, or "empty name"
        // when the name is null, and its path.
        if (DebugMode.isDebugMode()) {
            childViewHolder?.itemView?.setOnLongClickListener {
                showDebugInfo(
                    it.context,
                    childBean.name ?: "empty name", childBean.path
                )
                true
            }
        }
    }

    /**
     * The dialog is shown only when the context is an `AppCompatActivity`; in any other case
     * nothing happens.
     */
    private fun showDebugInfo(context: Context, title: String, message: String?) {
        if (context is AppCompatActivity) {
            // Both button callbacks are empty, so pressing a button does nothing beyond what the
            // dialog itself does.
            val listener = object : AlertFragment.Listener {
                override fun onPositiveButtonClicked() {
                }

                override fun onNegativeButtonClicked() {
                }

            }
            AlertFragment.show(context, listener, 0, title, 0,
                message, android.R.string.ok, 0)
        }
    }

    /**
     * A payload bind refreshes only the check mode and leaves the rest of the row as it is; a null
     * file is skipped.
     */
    override fun onBindChildViewHolder(
        childViewHolder: PhotoFileHolder?,
        groupBean: PhotoGroup?,
        childBean: PhotoFile?,
        payloads: MutableList<Any>?
    ) {
        super.onBindChildViewHolder(childViewHolder, groupBean, childBean, payloads)
        if (childBean != null) {
            val mode =
                if (childBean.isSelected) {
                    2
                } else 0
            childViewHolder?.setCheckMode(mode, childBean)
        }
    }

    /**
     * Uses the same 2/1/0 rule as the full group bind, but without calling `bind`, and skips a
     * null group.
     */
    override fun onBindGroupViewHolder(
        groupViewHolder: FileGroupHolder<PhotoFile, PhotoGroup>?,
        groupBean: PhotoGroup?,
        isExpand: Boolean,
        payloads: MutableList<Any>?
    ) {
        super.onBindGroupViewHolder(groupViewHolder, groupBean, isExpand, payloads)
        if (groupBean != null) {
            val fileChildren = groupBean.fileChildren
            val selected = fileChildren.filter { it.isSelected }.size
            val mode =
                when {
                    selected == groupBean.fileChildren.size && groupBean.isExpandable -> 2
                    selected > 0 -> 1
                    else -> 0
                }
            groupViewHolder?.setCheckMode(mode, groupBean)
        }
    }

    /**
     * Applies the same selected-to-mode rule as the other child binds.
     */
    override fun bindChildViewHolder(
        childViewHolder: PhotoFileHolder?,
        groupBean: PhotoGroup?,
        childBean: PhotoFile?,
        payloads: MutableList<Any>?
    ) {
        super.bindChildViewHolder(childViewHolder, groupBean, childBean, payloads)
        if (childBean != null) {
            var mode = 0
            if (childBean.isSelected) {
                mode = 2
            }
            childViewHolder?.setCheckMode(mode, childBean)
        }
    }

    companion object {
        const val TAG = "PhotoCheckExpandListAdapter"
    }
}
